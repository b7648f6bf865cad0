package com.bbn.login;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.bluebeenapps.fblkr.R;

// The keypad's adapter: one cell a key, its text in R.id.button1.
public class BtnAdapter extends ArrayAdapter<String> {
	public BtnAdapter(Context context, String[] values) {
		super(context, R.layout.keypad_item, R.id.button1, values);
	}
}
