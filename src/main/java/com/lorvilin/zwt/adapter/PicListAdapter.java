/*
 * Shows NewsInfo items as rows of the pic_world_item layout, each with a title and up to three
 * pictures. The item's img field holds comma-separated image addresses. With three or more
 * addresses, the secondView layout is shown and the first three images are loaded. With fewer,
 * that layout is hidden and only the first image is loaded. The "display_pic" preference in the
 * "zwt" store and Utility.getAPNType decide whether images come from the network through
 * MyApplication's bitmap loader or a default picture is shown instead.
 */
package com.lorvilin.zwt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PicListAdapter extends BaseAdapter {
	private Context pContext;
	private List<NewsInfo> mList;
	private LayoutInflater mInflater;

	private static class ViewHolder {
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public TextView descView;
		public LinearLayout imgLayout;
	}

	public PicListAdapter(Context context, List<NewsInfo> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getCount() == 0)
			return null;

		View view = null;
		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.pic_world_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.img1 = (ImageView) convertView.findViewById(R.id.img1);
		holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
		holder.img3 = (ImageView) convertView.findViewById(R.id.img3);
		holder.descView = (TextView) convertView.findViewById(R.id.desc);
		// This layout is shown or hidden below, depending on how many image addresses the item
		// has.
		holder.imgLayout = (LinearLayout) convertView.findViewById(R.id.secondView);

		if (null == mList || mList.isEmpty()) {
			view = convertView;
			return view;
		}

		NewsInfo info = mList.get(position);

		String img = info.getImg();
		String title = info.getTitle();

		holder.descView.setText(title);

		// 网络状态处理
		if (!TextUtils.isEmpty(img)) {
			// A null or empty img skips all image handling. For example, "a,b,c,d" splits into
			// four parts, so the three-image branch shows a, b and c and ignores d.
			String images[] = img.split(",");
			if (images.length >= 3) {
				holder.imgLayout.setVisibility(View.VISIBLE);

				// The preference defaults to false, and false means images are loaded on every
				// network. Only when it is true does the network type matter.
				boolean isDisplayPic = PreferenceUtil.getValue(pContext, "zwt",
						"display_pic", false);
				if (!isDisplayPic) {
					MyApplication.getInstance().getBitmap(pContext)
							.display(holder.img1, images[0]);
					MyApplication.getInstance().getBitmap(pContext)
							.display(holder.img2, images[1]);
					MyApplication.getInstance().getBitmap(pContext)
							.display(holder.img3, images[2]);
				} else {

					int apnType = Utility.getAPNType(pContext);
					// In this mode only an APN type of 2 loads the images. Any other value shows
					// the placeholder in all three views.
					if (apnType == 2) {
						MyApplication.getInstance().getBitmap(pContext)
								.display(holder.img1, images[0]);
						MyApplication.getInstance().getBitmap(pContext)
								.display(holder.img2, images[1]);
						MyApplication.getInstance().getBitmap(pContext)
								.display(holder.img3, images[2]);
					} else {
						// a reused row must not keep the pictures of the story it showed before
						holder.img1.setImageResource(R.drawable.defult_pic);
						holder.img2.setImageResource(R.drawable.defult_pic);
						holder.img3.setImageResource(R.drawable.defult_pic);
					}
				}
			} else {
				// 如果少于3张图片，则不显示第二行图片布局
				holder.imgLayout.setVisibility(View.GONE);
				// 第一图片显示
				boolean isDisplayPic = PreferenceUtil.getValue(pContext, "zwt",
						"display_pic", false);
				// With one or two addresses, for example "a" or "a,b", only images[0] is loaded
				// into img1.
				if (!isDisplayPic) {
					MyApplication.getInstance().getBitmap(pContext)
							.display(holder.img1, images[0]);
				} else {
					int apnType = Utility.getAPNType(pContext);
					// Same rule as the three-image branch: only type 2 loads the picture, and any
					// other type shows the placeholder.
					if (apnType == 2) {
						MyApplication.getInstance().getBitmap(pContext)
								.display(holder.img1, images[0]);
					} else {
						holder.img1.setImageResource(R.drawable.defult_pic);
					}

				}

			}
		}

		view = convertView;
		return view;
	}
}
