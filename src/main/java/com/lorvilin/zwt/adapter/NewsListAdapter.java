/*
 * Lists NewsInfo items, inflating a new row view for every position. Each row shows the title and
 * description, a type flag picked from newsType, a badge picked from tagName, and a head picture
 * from the application's bitmap loader. Whether the picture loads depends on the display_pic
 * preference and the network type. A null list given to the constructor is replaced with an empty
 * one, so the count is then 0.
 */
package com.lorvilin.zwt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	private List<NewsInfo> mList;
	private Context pContext;

	public NewsListAdapter(Context pContext, List<NewsInfo> mList)
    {
		this.pContext = pContext;
		mInflater = LayoutInflater.from(pContext);
		// Keeping a non-null list lets getCount and getItem run without null checks.
		if (mList != null)
        {
			this.mList = mList;
		}
		else
        {
			this.mList = new ArrayList<NewsInfo>();
		}
	}

	@Override
	public int getCount()
    {
		return mList.size();
	}

	@Override
	public Object getItem(int position)
    {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position)
    {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
		// With no items, null is returned instead of a row.
		if(getCount() == 0)
        {
			return null;
		}

		ViewHolder holder = null;
		// a fresh item view is always inflated
		if (true)
        {
				 holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.new_item, null);
				convertView.setTag(holder);
			}
			else
            {
				holder = (ViewHolder) convertView.getTag();
			}
		// Since the row is new, the holder is filled by looking up each child view on every call.
		holder.headImageView= ((ImageView) convertView.findViewById(R.id.headImageView));
		holder.flagImageView= ((ImageView) convertView.findViewById(R.id.flagImageView));
		holder.lineImageView= ((ImageView) convertView.findViewById(R.id.line));
		holder.djImageView= ((ImageView) convertView.findViewById(R.id.djImageView));
		holder.titleTextView= ((TextView) convertView.findViewById(R.id.titleTextView));
		holder.contentTextView= ((TextView) convertView.findViewById(R.id.contentTextView));
		 if (mList == null || mList.isEmpty())
	        {
	            return convertView;
	        }
		 NewsInfo info = mList.get(position);
		 String imgUrl = info.getImg();
         String title = info.getTitle();
         String newsType = info.getNewsType();
         String desc = info.getDesc();
         String time = info.getTime();
         String tagName = info.getTagName();
		 
         // newsType "2" shows pic_type, "3" shows video_type and "4" shows zt_type. Any other
         // value, such as "5", or an empty one clears the flag to transparent.
         if(!TextUtils.isEmpty(newsType))
         {
        	 if(newsType.equals("2"))
        	 {
        		 holder.flagImageView.setImageResource(R.drawable.pic_type);
        	 } 
        	 else if(newsType.equals("3"))
        	 {
        		 holder.flagImageView.setImageResource(R.drawable.video_type);
     		}
        	 else if(newsType.equals("4"))
        	 {
        		 holder.flagImageView.setImageResource(R.drawable.zt_type);
     		} 
        	 else
        	 {
        		 holder.flagImageView.setImageResource(android.R.color.transparent);
        	 }
         }
         else
         {
        	 holder.flagImageView.setImageResource(android.R.color.transparent);
         }
         
         // tagName "独家" shows dujia and "推荐" shows tuijian, and an empty tag clears the badge. Any
         // other non-empty tag is left alone, so the badge keeps whatever the freshly inflated
         // layout holds.
         if(!TextUtils.isEmpty(tagName))
         {
        	 if(tagName.equals("独家"))
        	 {
        		 holder.djImageView.setImageResource(R.drawable.dujia);
        	 } 
        	 else if(tagName.equals("推荐"))
        	 {
        		 holder.djImageView.setImageResource(R.drawable.tuijian);
     		}
         }
         else
        {
        	 holder.djImageView.setImageResource(android.R.color.transparent);
        }
		 	
		 	holder.titleTextView.setText(title);
		 	holder.contentTextView.setText(desc);
		 	// With display_pic false the picture always loads; with it true, it loads only when
		 	// getAPNType returns 2.
		 	boolean isDisplayPic = PreferenceUtil.getValue(pContext, "zwt", "display_pic", false);
			if(!isDisplayPic){
				// A null or empty URL is replaced with the bare scheme string before it reaches
				// the loader.
				if (TextUtils.isEmpty(imgUrl)) {
		            imgUrl = "http://";
		        }
				MyApplication.getInstance().getBitmap(pContext).display(holder.headImageView, imgUrl);
				
			}
			else{
				if(Utility.getAPNType(pContext) == 2){
					if (TextUtils.isEmpty(imgUrl)) {
			            imgUrl = "http://";
			        }
					MyApplication.getInstance().getBitmap(pContext).display(holder.headImageView, imgUrl);
				}else{
					// a reused row must not keep the picture of the item it showed before
					holder.headImageView.setImageResource(R.drawable.defult_pic);
				}
			}

		return convertView;
	}

	/**
	 * 优化ListView
	 */
	private static class ViewHolder
    {
		public TextView titleTextView;
		public TextView contentTextView;
		public TextView timeTextView;
		public ImageView headImageView;
		public ImageView lineImageView;
		public ImageView djImageView;
		public ImageView flagImageView;
	}
}
