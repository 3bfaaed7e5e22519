/*
 * Declares an empty User class with no fields or methods.
 */
package com.torretro.dazhongwl.base;

public class User {
}
