/*
 * Shows a swipeable pager of news articles passed in the intent, opening at a given position.
 * Previous and next buttons move the pager, and their backgrounds take a pressed look at the first
 * and last article. The index field, kept current by the page-change listener, is shared by the
 * buttons and the comment action. Back returns to MainActivity if it is alive, or else restarts
 * the app.
 */
package com.lorvilin.zwt.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.adapter.MyFragmentPagerAdapter;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.base.BaseActivity;
import com.lorvilin.zwt.util.Utility;

import java.util.List;

/**
 * 新闻页面
 */
public class NewPagerActivity extends BaseActivity implements BaseActivity.TopOnClickListener {// 碎片Activity

	private Bundle bundle;
	private List<NewsInfo> newsList;// 新闻列表
	/**
	 * Position of the article on screen; only onPageSelected updates it, and the buttons and the
	 * comment action read it.
	 */
	private int index;// 当前碎片下标

	private ViewPager mPager;// 左右滑动碎片控件
	private Button lastBtn;// 上一篇按钮
	private Button nextBtn;// 下一篇按钮
	private String title;// 标题
	private LinearLayout writeReview;// 发表评论按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_pager);
		bundle = this.getIntent().getExtras();
		// The intent must supply "index", "title" and "data", the article list, and index must lie
		// inside that list.
		index = bundle.getInt("index");
		title = bundle.getString("title");
		newsList = (List<NewsInfo>) bundle.get("data");
		initView();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void initView() {
		showTop(title, true, false, 0, "", this);
		lastBtn = (Button) findViewById(R.id.lastBtn);// 上一篇按钮
		nextBtn = (Button) findViewById(R.id.nextBtn);// 下一篇按钮
		writeReview = (LinearLayout) findViewById(R.id.writeReview);// 写评论按钮
		lastBtn.setOnClickListener(clickListener);
		nextBtn.setOnClickListener(clickListener);
		writeReview.setOnClickListener(clickListener);

		mPager = (ViewPager) findViewById(R.id.vPager);
		// Keeps every article page alive rather than only its neighbours.
		mPager.setOffscreenPageLimit(newsList.size());
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), newsList, title));// 新闻碎片
		// The page-change listener is attached after this jump, so the button looks for the
		// starting page are set by hand below.
		mPager.setCurrentItem(index);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 界面切换时条目切换
		// With a single article, index 0 is both first and last, so both buttons get their pressed
		// look.
		if (index == 0) {// 如果是第一条
			lastBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_pressed));
		} else {
			lastBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_btn));
		}
		if (index == newsList.size() - 1) {// 如果是最后一条
			nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_pressed));
		} else {
			nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_btn));
		}
	}

	/**
	 * 评论，上一篇，下一篇
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int what = v.getId();
			switch (what) {
			case R.id.lastBtn:
				if (index > 0) {
					// index itself changes only when onPageSelected fires for the new page.
					mPager.setCurrentItem(index - 1);
				}
				break;
			case R.id.nextBtn:
				if (index < newsList.size()) {
					mPager.setCurrentItem(index + 1);
				}
				break;
			case R.id.writeReview:
				// Commenting needs a login; the current article's url is passed to
				// CommentActivity.
				if (Utility.isLogin(NewPagerActivity.this)) {
					Bundle pBundle = new Bundle();
					String url = newsList.get(index).getUrl();
					pBundle.putString("url", url);
					openActivity(CommentActivity.class, pBundle);
				} else {
					openActivity(LoginActivity.class);
				}
				break;
			}
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeping index current here is what the previous/next buttons and the comment action
			// rely on.
			index = position;// 滑动到当前页面
			if (position == 0) {// 第一页按钮显示为不可用
				lastBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_pressed));
			} else {
				lastBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.last_btn));
			}
			if (position == newsList.size() - 1) {// 最后一页按钮显示为不可用
				nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_pressed));
			} else {
				nextBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.next_btn));
			}
		}
	}

	@Override
	public void leftOnClickListener() {
		// If MainActivity is still alive this just finishes back to it; otherwise it finishes and
		// starts the app afresh through Utility.startApp.
		if (MainActivity.instance != null) {
			defaultFinish();
		} else {
			finish();
			Utility.startApp(this);
		}
	}

	@Override
	public void rigthOnClickListener() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key behaves like the top bar's left button and is always consumed.
			if (MainActivity.instance != null) {
				defaultFinish();
			} else {
				finish();
				Utility.startApp(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
