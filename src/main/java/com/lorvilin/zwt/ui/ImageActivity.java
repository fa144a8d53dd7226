/*
 * Full-screen image gallery: it reads a list of PicImgInfo from the "data" extra and pages through
 * it in a ViewPager, one PhotoView per page, with a "(current/total)" counter. The adapter
 * inflates a fresh page on each instantiateItem call and removes it on destroyItem. Each image
 * loads through the app's shared bitmap loader, subject to the "display_pic" preference. The page
 * listener keeps the counter in step, and the back area closes the activity.
 */
package com.lorvilin.zwt.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.entity.PicImgInfo;
import com.lorvilin.zwt.ui.base.BaseActivity;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.widget.photo.PhotoView;

import java.util.List;

public class ImageActivity extends BaseActivity {

	private ViewPager viewPager;
	private RelativeLayout backLayout;
	private TextView textView;
	private Bundle bundle;
	private List<PicImgInfo> imgUrls;
	private PhotoView photoView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop);
		bundle = getIntent().getExtras();
		// This is an unchecked cast of the serialized extra. The list must be non-null, since its
		// size is used right away for the counter and the page count.
		imgUrls = (List<PicImgInfo>) bundle.getSerializable("data");
		viewPager = (ViewPager) findViewById(R.id.vp);
		textView = (TextView) findViewById(R.id.text_item);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		backLayout.setOnClickListener(clickListener);
		// The counter starts at 1 because the pager opens on the first page.
		textView.setText("（1/" + imgUrls.size() + "）");
		viewPager.setAdapter(new MyAdapter(imgUrls));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int what = v.getId();
			switch (what) {
			case R.id.back:

				defaultFinish();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Each page is the inflated layout itself, so isViewFromObject is an identity check and
	 * destroyItem removes the same view that instantiateItem added.
	 */
	private class MyAdapter extends PagerAdapter {
		private List<PicImgInfo> imgUrls = null;

		public MyAdapter(List<PicImgInfo> imgUrls) {
			super();
			this.imgUrls = imgUrls;
		}

		@Override
		public int getCount() {
			return imgUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View layout = LayoutInflater.from(ImageActivity.this).inflate(
					R.layout.pop_item, null);
			PhotoView imageView = (PhotoView) layout
					.findViewById(R.id.img_item);
			// When display_pic is false, the default, every page loads its image. When it is true,
			// the image loads only under the condition below; otherwise the PhotoView stays empty.
			boolean isDisplayPic = PreferenceUtil.getValue(ImageActivity.this, "zwt",
					"display_pic", false);
			if (!isDisplayPic) {
				MyApplication
						.getInstance()
						.getBitmap(ImageActivity.this)
						.display(imageView, imgUrls.get(position).getImgurl());
			} else {
				// 仅在 getAPNType 返回 2 时加载图片
				if (Utility.getAPNType(ImageActivity.this) == 2) {
					MyApplication
							.getInstance()
							.getBitmap(ImageActivity.this)
							.display(imageView, imgUrls.get(position).getImgurl());
				}
			}
			// Adds the page to the viewPager field rather than the container argument; they are
			// the same pager because this adapter is set only on viewPager.
			viewPager.addView(layout);
			return layout;

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		/**
		 * No state is saved, so pages are rebuilt from the list.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// index is zero-based; for example, index 2 of 5 images shows "（3/5）".
			textView.setText("（" + (index + 1) + "/" + imgUrls.size() + "）");
		}
	}
}
