/*
 * Shows Request items in TitleListAdapter's one-title rows, with each row's text taken from the
 * request's getTitle value.
 */
package com.valvavia.adapter;

import android.content.Context;

import com.valvavia.model.Request;

import java.util.List;

/**
 * 我的工单列表
 */
public class FeedBackAdapter extends TitleListAdapter<Request> {

	public FeedBackAdapter(List<Request> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getTitle(Request item) {
		return item.getTitle();
	}
}
