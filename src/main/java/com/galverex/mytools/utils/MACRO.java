/*
 * Defines the string keys that screens use to pass values to each other.
 */
package com.galverex.mytools.utils;

/**
 * Keys shared between screens.
 */
public class MACRO {

	public static final String USER_MANAGER_DEFAULT_MODULE = "USER_MANAGER_DEFAULT_MODULE";
	public static final String NORMAL_PARAMER_FROM = "NORMAL_PARAMER_FROM";
}
