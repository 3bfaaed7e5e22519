package com.torretro.dazhongwl.utils;

/** Values shared across screens: the login, and the links from sys/data. */
public class Constant {
	public static String phone;
	public static String password;
	public static String foreign_policy;
	public static String driver_code;
	public static String software_instructions;
	public static String licensing_services;
	public static String notice_url;
}
