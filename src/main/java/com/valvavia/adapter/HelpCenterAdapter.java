/*
 * Shows Category items in TitleListAdapter's one-title rows, with each row's text taken from the
 * category's getTitle value and nothing else.
 */
package com.valvavia.adapter;

import android.content.Context;

import com.valvavia.model.Category;

import java.util.List;

/**
 * 帮助中心分类列表
 */
public class HelpCenterAdapter extends TitleListAdapter<Category> {

	public HelpCenterAdapter(List<Category> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getTitle(Category item) {
		return item.getTitle();
	}
}
