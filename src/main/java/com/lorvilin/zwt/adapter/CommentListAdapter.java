/*
 * Binds a list of comments to list rows, each row showing a comment's nickname, time and content.
 * getView inflates a row only when the list offers no recycled view, stores the row's three text
 * views in a holder set as the view's tag, and on later calls reads them back from the tag, so
 * recycled rows skip the view lookups.
 */
package com.lorvilin.zwt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.entity.CommentInfo;

import java.util.List;

/**
 * 评论列表：每条评论一行，显示昵称、时间和内容
 */
public class CommentListAdapter extends BaseAdapter {
	/**
	 * The caller's list object itself is kept, so after changing it the caller must call
	 * notifyDataSetChanged for the rows to follow.
	 */
	private List<CommentInfo> mList;
	private LayoutInflater mInflater;

	private static class ViewHolder {
		public TextView nameView;
		public TextView timeView;
		public TextView contentView;
	}

	public CommentListAdapter(Context context, List<CommentInfo> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so an item's id changes when items are inserted or
		// removed above it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.comment_name);
			holder.timeView = (TextView) convertView.findViewById(R.id.comment_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentInfo info = mList.get(position);
		holder.nameView.setText(info.getNickname());
		holder.timeView.setText(info.getTime());
		holder.contentView.setText(info.getContent());
		return convertView;
	}
}
