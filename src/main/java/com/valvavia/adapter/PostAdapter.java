/*
 * Shows Post items as TitleListAdapter rows whose only text is each post's getTitle value.
 */
package com.valvavia.adapter;

import android.content.Context;

import com.valvavia.model.Post;

import java.util.List;

/**
 * 文章列表
 */
public class PostAdapter extends TitleListAdapter<Post> {

	public PostAdapter(List<Post> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getTitle(Post item) {
		return item.getTitle();
	}
}
