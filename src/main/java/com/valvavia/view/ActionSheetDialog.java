/*
 * Builds a choice menu in code. builder() must run first, since it creates the dialog and the
 * vertical layout that setCancelable, setCanceledOnTouchOutside and addSheetItem use. Each added
 * item is a TextView appended to the layout. A tap dismisses the dialog and then calls that item's
 * listener with its position. show() displays the result.
 */
package com.valvavia.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部选择菜单：列出各项，点击一项后关闭并回调该项的监听
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout sheetLayout;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		sheetLayout = new LinearLayout(context);
		sheetLayout.setOrientation(LinearLayout.VERTICAL);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(sheetLayout);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * The items are numbered from 1 in the order they are added.
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Counted before the view is added, so the first item gets 1 and the second gets 2.
		final int which = sheetLayout.getChildCount() + 1;
		TextView item = new TextView(context);
		item.setText(strItem);
		item.setTextSize(18);
		// parseColor reads the enum's hex string.
		item.setTextColor(Color.parseColor(color.getName()));
		item.setPadding(60, 30, 60, 30);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback, so a listener that starts another
				// screen leaves no menu open.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		sheetLayout.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public enum SheetItemColor {
		/**
		 * Only one color is defined; its text is passed to Color.parseColor.
		 */
		Blue("#037BFF");

		private String name;

		SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}
}
