package com.bbn.service;

import android.content.Context;

public class Utility {
	// Keeps the PIN in the app's SharedPreferences.
	public static void savepass(Context context, String pass) {
		context.getSharedPreferences("pass", Context.MODE_PRIVATE).edit().putString("pass", pass).commit();
	}
}
