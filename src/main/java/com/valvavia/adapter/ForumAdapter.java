/*
 * Shows Forum items in TitleListAdapter's one-title rows, with each row's text taken from the
 * forum's getTitle value.
 */
package com.valvavia.adapter;

import android.content.Context;

import com.valvavia.model.Forum;

import java.util.List;

/**
 * 论坛列表
 */
public class ForumAdapter extends TitleListAdapter<Forum> {

	public ForumAdapter(List<Forum> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getTitle(Forum item) {
		return item.getTitle();
	}
}
