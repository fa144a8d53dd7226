/*
 * Turns a list of news items into swipeable pages, one page per item, building a new fragment for
 * a position whenever the pager asks for one.
 */
package com.lorvilin.zwt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.fragment.NewDetailsFragment;
import com.lorvilin.zwt.ui.fragment.NewSpecialTopicsDetailsFragment;

import java.util.List;

/**
 * 新闻详情的翻页适配器：每条新闻一页，newsType为"4"（专题）时用专题页，其余用新闻详情页。
 * 用FragmentStatePagerAdapter，它通过setMenuVisibility标出当前页，BaseFragment据此调用getViewData。
 */
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {
	private List<NewsInfo> mList;
	/**
	 * The same title is handed to every page.
	 */
	private String title;

	public MyFragmentPagerAdapter(FragmentManager fm, List<NewsInfo> list, String title) {
		super(fm);
		this.mList = list;
		this.title = title;
	}

	@Override
	public Fragment getItem(int position) {
		// Any other newsType, null included, gets the news detail page, because the comparison is
		// written as "4".equals(...).
		NewsInfo info = mList.get(position);
		// 专题
		if ("4".equals(info.getNewsType())) {
			return new NewSpecialTopicsDetailsFragment(info, title);
		}
		return new NewDetailsFragment(info, title);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
}
