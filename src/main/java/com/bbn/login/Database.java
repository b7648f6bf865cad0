/*
 * Opens login.db at version 1. onCreate builds the AdminPass table, with PID as the integer
 * primary key and Pass as text, only when the file is first created.
 */
package com.bbn.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Holds the PIN: table AdminPass, one row with PID 1.
public class Database extends SQLiteOpenHelper {
	public Database(Context context) {
		super(context, "login.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE AdminPass (PID INTEGER PRIMARY KEY, Pass TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
