/*
 * Holds one ProgressDialog whose message is set at construction; dialogShow and dialogDismiss act
 * on that same dialog.
 */
package com.symerio.txxapp.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog showing the given text.
 */
public class DialogShowUtil {
	private ProgressDialog progressDialog;

	public DialogShowUtil(Context context, String text) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(text);
	}

	public void dialogShow() {
		progressDialog.show();
	}

	public void dialogDismiss() {
		progressDialog.dismiss();
	}
}
