/*
 * A centered loading dialog. Build it with createDialog so the style and layout are in place
 * before setMessage looks up the text view.
 */
package com.dallerio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.velleVio.R;

/**
 * 加载中对话框（布局 customprogressdialog）
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public CustomProgressDialog setMessage(String message) {
		TextView msg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// Without that layout the view is missing and the message is silently dropped.
		if (msg != null) {
			msg.setText(message);
		}
		// Returns the dialog for chaining, as in createDialog(context).setMessage(text).show().
		return this;
	}
}
