/*
 * A plain enum of three constants that carry no data.
 */
package com.torretro.dazhongwl.utils;

public enum PullStatus {
	NORMAL, UP, DOWN
}
