/*
 * Waiting dialog built in code, with a spinner and a line of text side by side. The constructor
 * builds the whole view, so setText works before or after show.
 */
package com.valvavia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待转圈框：一个转圈和一行文字
 */
public class ProgressDialogView extends Dialog {

	private TextView tvText;

	public ProgressDialogView(Context context) {
		super(context);
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		tvText = new TextView(context);
		tvText.setPadding(30, 0, 0, 0);
		layout.addView(tvText);
		setContentView(layout);
	}

	/**
	 * The text view exists from the constructor, so this never meets a null view.
	 */
	public void setText(String text) {
		tvText.setText(text);
	}
}
