/*
 * Plain holder pairing a name with an address, built empty or with both values and read or changed
 * through its getters and setters.
 */
package com.torretro.dazhongwl.home.activity;

/**
 * The constructor takes address first, then name.
 */
public class Information {
    private String name; // 姓名
    private String address;
    public Information() {

    }
    public Information(String address, String name) {
        this.name = name;
        this.address = address;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
