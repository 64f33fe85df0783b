/*
 * TextView subclass with only the XML-inflation constructor, so it can be declared in layouts.
 */
package com.valvavia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示文档内容的 TextView
 */
public class MoreTextView extends TextView {

	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
