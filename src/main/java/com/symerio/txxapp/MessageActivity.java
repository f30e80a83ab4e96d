/*
 * Shows the text from the launch intent's "message" extra on a screen without a title bar; close
 * finishes it and takes a View, the signature a layout click handler needs.
 */
package com.symerio.txxapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.symerio.txxappA.R;

public class MessageActivity extends Activity {
	TextView message_tv;
	String message;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		
		message = getIntent().getStringExtra("message");
		message_tv = this.findViewById(R.id.message);
		
		message_tv.setText(message);
	}
	
	public void close(View v) {
		finish();
	}
}
