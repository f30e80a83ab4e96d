/*
 * Holds the preference file name and the key under which DataUtil stores its int.
 */
package com.symerio.txxapp.util;

public class Configs {
	public static final String SETTING_INFO = "SETTING_INFO";
	public static final String TAG = "TAG";
}
