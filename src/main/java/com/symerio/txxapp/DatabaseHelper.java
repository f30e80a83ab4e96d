/*
 * Opens the SQLite database message.db at version 1 and, on first creation, builds ConfigTable
 * (ID, ISFIRST) and MessageTable (ID, MESSAGE).
 */
package com.symerio.txxapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static String DATABASE_NAME = "message.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table is dropped before it is created, so an existing table of that name cannot
		// make the CREATE fail; both IDs auto-increment.
		db.execSQL("DROP TABLE IF EXISTS ConfigTable");
		db.execSQL("CREATE TABLE " + "ConfigTable" + "(" 
				+ "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ISFIRST" + " VARCHAR"
				+ ")");
		
		db.execSQL("DROP TABLE IF EXISTS MessageTable");
		db.execSQL("CREATE TABLE " + "MessageTable" + "(" 
				+ "ID" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "MESSAGE" + " VARCHAR"
				+ ")");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 
	}

}
