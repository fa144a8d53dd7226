/*
 * Feeds a list of news images that repeats without end: whenever the list has entries, the count
 * is reported as Integer.MAX_VALUE, and every position is mapped back into the list with position
 * % size. Each view shows one image through the application's bitmap loader, and whether it loads
 * depends on the display_pic preference and the network type. A tap opens NewPagerActivity with
 * the title, the wrapped index and the whole list, so the pager can open at the tapped image.
 */
package com.lorvilin.zwt.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.NewPagerActivity;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐图集 图集列表
 */
public class ImageAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	private List<NewsInfo> mList;
	private Context context;
	private String name;

	public ImageAdapter(Context context, List<NewsInfo> mList,String nametitle)
    {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mList = mList;
		this.context = context;
		this.name=nametitle;
	}

	@Override
	public int getCount()
    {
		// For a list of 3 entries the adapter reports 2147483647 positions, and position 7 shows
		// entry 7 % 3 = 1; an empty list reports 0.
		return mList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position)
    {
		// This returns the raw position rather than the NewsInfo, so callers must wrap the number
		// themselves to find the entry.
		return position;
	}

	@Override
	public long getItemId(int position)
    {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
    {
		// A view passed in for reuse keeps the holder set when it was first inflated; a new view
		// gets one.
		if (convertView == null)
        {
			convertView = mInflater.inflate(R.layout.image_item, null);
			ViewHolder holder = new ViewHolder();
			holder.picImageView = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
		}
		else
        {
			ViewHolder holder = (ViewHolder) convertView.getTag();
		}

		ImageView imageView = (ImageView) convertView.findViewById(R.id.imgView);

		// Without this return, the modulo below would divide by zero and throw ArithmeticException
		// on an empty list.
		if (mList == null || mList.isEmpty())
        {
			return convertView;
		}

		// With display_pic off, images always load. With it on, they load only when
		// Utility.getAPNType returns 2; otherwise the view shows the placeholder picture.
		boolean isDisplayPic = PreferenceUtil.getValue(context, "zwt", "display_pic", false);
		// The modulo turns the unbounded position into a real list index, so any position the
		// count allows stays in range.
		String imgUrl = mList.get(position % mList.size()).getImg();
		if(!isDisplayPic){
			if (TextUtils.isEmpty(imgUrl))
	        {
				// A null or empty URL is replaced with the bare scheme string before display is
				// called.
				imgUrl = "http://";
			}
			MyApplication.getInstance().getBitmap(context).display(imageView, imgUrl);
		}else{
			if(Utility.getAPNType(context) == 2){
				if (TextUtils.isEmpty(imgUrl))
		        {
					imgUrl = "http://";
				}
				MyApplication.getInstance().getBitmap(context).display(imageView, imgUrl);
			}else{
				// a reused view must not keep the picture of the item it showed before
				imageView.setImageResource(R.drawable.defult_pic);
			}
		}

		imageView.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
            {
				Intent intent = new Intent();
				Bundle pBundle = new Bundle();
				pBundle.putString("title", name);
				// The wrapped index is passed rather than the raw position, so the receiver gets
				// an index that is valid for the list it is handed.
				pBundle.putInt("index", position % mList.size());
				// The cast requires the list to implement Serializable, as ArrayList does; any
				// other list type throws ClassCastException when tapped.
				pBundle.putSerializable("data", (Serializable) mList);
				intent.putExtras(pBundle);
				intent.setClass(context, NewPagerActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 存放控件
	 */
	public static class ViewHolder
    {
		public ImageView picImageView;
	}
}
