package com.torretro.dazhongwl.home.activity;

/**
 * The constructor takes address first, then name; getMan and setMan read and write the name field.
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
    public String getMan() {
        return name;
    }
    public void setMan(String man) {
        name = man;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
