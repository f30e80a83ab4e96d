/*
 * Reads and writes one int under Configs.TAG in the private SETTING_INFO preferences; getSerTag
 * returns 1 until rememberSerTag has stored a value.
 */
package com.symerio.txxapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtil {
	public static int getSerTag(Context context){
		SharedPreferences setting = context.getSharedPreferences(Configs.SETTING_INFO, Context.MODE_PRIVATE);
		return setting.getInt(Configs.TAG, 1);
	}
	
	public static void rememberSerTag(Context context, int serTag) {
		SharedPreferences setting = context.getSharedPreferences(Configs.SETTING_INFO, Context.MODE_PRIVATE);
		// commit writes synchronously, so a getSerTag call made right after this one sees the new
		// value.
		setting.edit().putInt(Configs.TAG, serTag).commit();
	}
}
