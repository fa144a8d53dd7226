/*
 * Shows a list of NewsInfo items as rows of the online_item layout, each with a title and an
 * indented description. The constructor turns a null list into an empty one, so getCount, getItem
 * and getView can read mList without checking for null. getView fills the two text views and picks
 * one of five background drawables from the row position. The adapter keeps the caller's list
 * reference, so later changes to that list show up after the view is refreshed.
 */
package com.lorvilin.zwt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.entity.NewsInfo;

import java.util.ArrayList;
import java.util.List;

public class OnlineListAdapter extends BaseAdapter {
	private Context pContext;
	private List<NewsInfo> mList;
	private LayoutInflater mInflater;

	private static class ViewHolder {
		public TextView titleTextView;
		public TextView contentTextView;
	}

	public OnlineListAdapter(Context context, List<NewsInfo> list) {
		this.pContext = context;
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list != null) {
			mList = list;
		} else {
			mList = new ArrayList<NewsInfo>();
		}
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
		// The id is the position itself, so it stays stable only while items are not inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no items this returns null before any layout is inflated.
		if (getCount() == 0)
			return null;

		View view = null;
		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.online_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
		holder.contentTextView = (TextView) convertView
				.findViewById(R.id.contentTextView);

		if (null == mList || mList.isEmpty()) {
			view = convertView;
			return view;
		}

		// 设置背景
		int backgroundIndex = position % 5;
		// The backgrounds cycle every five rows: position 7 gives 7 % 5 = 2, so row 7 uses
		// three_btn. The default case is reached only for a negative position, because Java's %
		// keeps the sign of the left operand.
		switch (backgroundIndex) {
		case 0:
			convertView.setBackgroundDrawable(pContext.getResources()
					.getDrawable(R.drawable.one_btn));
			break;
		case 1:
			convertView.setBackgroundDrawable(pContext.getResources()
					.getDrawable(R.drawable.two_btn));
			break;
		case 2:
			convertView.setBackgroundDrawable(pContext.getResources()
					.getDrawable(R.drawable.three_btn));
			break;
		case 3:
			convertView.setBackgroundDrawable(pContext.getResources()
					.getDrawable(R.drawable.four_btn));
			break;
		case 4:
			convertView.setBackgroundDrawable(pContext.getResources()
					.getDrawable(R.drawable.five_btn));
			break;
		default:
			convertView.setBackgroundDrawable(pContext.getResources()
					.getDrawable(R.drawable.one_btn));
			break;
		}

		NewsInfo info = mList.get(position);

		String title = info.getTitle();
		String type = info.getNewsType();
		String desc = info.getDesc();
		String time = info.getTime();

		holder.titleTextView.setText(title);
		// Two full-width spaces are put before the description so it reads as an indented
		// paragraph.
		holder.contentTextView.setText("　　" + desc);

		view = convertView;
		return view;
	}
}
