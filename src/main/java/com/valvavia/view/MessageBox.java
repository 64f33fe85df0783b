/*
 * Wraps AlertDialog.Builder so that title, message and one positive button can be set in a single
 * chain, each setter returning this. show() then builds and displays the dialog.
 */
package com.valvavia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框，各设置方法可连写
 */
public class MessageBox {

	private AlertDialog.Builder builder;

	public MessageBox(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public MessageBox setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public MessageBox setMessage(String message) {
		builder.setMessage(message);
		return this;
	}

	/**
	 * A null listener just closes the box.
	 */
	public MessageBox setButton1(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
		return this;
	}

	public void show() {
		// Each call creates and shows a new dialog from the same settings.
		builder.show();
	}
}
