/*
 * Feeds a list of Comment objects to a list view, one row per comment showing its content,
 * creation time and author name. The constructor initializes ResourceIDFinder, and getView then
 * uses it to look up the row layout and view IDs by name, so rows can only be built after
 * construction. Inflated rows keep their looked-up TextViews in a ViewHolder stored as the view's
 * tag.
 */
package com.valvavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvavia.model.Comment;
import com.valvavia.utils.ResourceIDFinder;

import java.util.List;

public class FeedBackDetailAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> list;

	public FeedBackDetailAdapter(Context context, List<Comment> list) {
		this.context = context;
		this.list = list;
		ResourceIDFinder.init(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Comment getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID, so IDs do not stay with a comment if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// Without a recycled row, the layout is inflated and its three TextViews are found once
		// and cached in the holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					ResourceIDFinder.getResLayoutID("feed_back_detail_item"),
					null);
			holder.tvContent = (TextView) convertView.findViewById(ResourceIDFinder
					.getResIdID("feed_back_detail_content"));
			holder.tvDate = (TextView) convertView.findViewById(ResourceIDFinder
					.getResIdID("feed_back_detail_date"));
			holder.tvName = (TextView) convertView.findViewById(ResourceIDFinder
					.getResIdID("feed_back_detail_name"));
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set in the branch above, so no
			// findViewById lookups are repeated.
			holder = (ViewHolder) convertView.getTag();
		}

		Comment details = getItem(position);

		holder.tvContent.setText(details.getContent());
		holder.tvDate.setText(details.getCreated_at());
		holder.tvName.setText(details.getAuthor_name());

		return convertView;
	}

	private class ViewHolder {
		TextView tvContent, tvName, tvDate;
	}
}
