/*
 * Backs a list in which each row shows one title string. Subclasses supply getTitle, and getView
 * inflates the title_list_item layout, keeps its item_title view in a holder tagged on the row,
 * and refills it for each position. The adapter keeps the list it is given, so that list's size
 * and order at call time decide getCount and every row.
 */
package com.valvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavia.utils.ResourceIDFinder;

import java.util.List;

/**
 * 每行显示一项标题的列表，子类给出各自实体的标题
 */
public abstract class TitleListAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;

	public TitleListAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
		// This runs before any getView call so that the layout and id lookups there can resolve.
		ResourceIDFinder.init(context);
	}

	protected abstract String getTitle(T item);

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					ResourceIDFinder.getResLayoutID("title_list_item"),
					null);
			holder.tvTitle = (TextView) convertView.findViewById(ResourceIDFinder
					.getResIdID("item_title"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(getTitle(getItem(position)));

		return convertView;
	}

	private class ViewHolder {
		TextView tvTitle;
	}
}
