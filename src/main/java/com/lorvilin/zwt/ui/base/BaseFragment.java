/*
 * Serves as the base for pager pages, tracking three flags so that getViewData runs once each time
 * the page becomes the shown one with its view ready, whichever of the two happens last.
 */
package com.lorvilin.zwt.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 所有碎片的基类。碎片所在页成为ViewPager当前显示的页时（视图已创建后），调用一次getViewData。
 * support-v4 r7的FragmentStatePagerAdapter用setMenuVisibility标出当前页：instantiateItem时为false，
 * setPrimaryItem时当前页为true、其余为false；此时视图可能还没有创建，所以onActivityCreated时再检查一次。
 */
public class BaseFragment extends Fragment {
	/** 是否为当前显示的页（默认false：系统重建的碎片也要等适配器的setPrimaryItem标出当前页，不会先加载一次） */
	private boolean isShownPage = false;
	/** 视图是否已创建 */
	private boolean isViewCreated = false;
	/** 这次显示是否已调用过getViewData */
	private boolean isDataLoaded = false;

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		isShownPage = menuVisible;
		// Leaving the shown state clears the loaded flag, so swiping away and back loads the data
		// again.
		if (!menuVisible) {
			isDataLoaded = false;
		}
		checkViewData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isViewCreated = true;
		checkViewData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A destroyed view also clears the loaded flag, so a rebuilt view on the still-shown page
		// loads again from onActivityCreated.
		isViewCreated = false;
		isDataLoaded = false;
	}

	private void checkViewData() {
		if (isShownPage && isViewCreated && !isDataLoaded) {
			// The flag is set before getViewData runs, so a nested setMenuVisibility(true) during
			// loading cannot start a second load.
			isDataLoaded = true;
			getViewData();
		}
	}

	/**
	 * 页面显示时加载数据，子类覆盖
	 */
	public void getViewData() {
	}

	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		// Uses getActivity(), so the fragment must be attached when this or showShortToast is
		// called.
		Intent intent = new Intent(getActivity(), pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	protected void showShortToast(String pMsg) {
		Toast.makeText(getActivity(), pMsg, Toast.LENGTH_SHORT).show();
	}

	protected void showShortToast(int pResId) {
		Toast.makeText(getActivity(), pResId, Toast.LENGTH_SHORT).show();
	}
}
