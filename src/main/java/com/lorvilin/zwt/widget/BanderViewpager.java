/*
 * A ViewPager that decides, on every touch event before normal dispatch, whether its parent may
 * intercept the gesture. On down it claims the gesture. A horizontal move past the first or the
 * last page notifies a BanderViewpagerListener. A move at least as vertical as it is horizontal
 * hands the gesture back to the parent.
 */
package com.lorvilin.zwt.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BanderViewpager extends ViewPager {
	private float firstDownX , firstDownY; 
	private float mLastMotionX, mLastMotionY; // 前一次移动的坐标
	private ViewPager mPager; 
	private int abc = 1;
	String TAG = "@";
	private BanderViewpagerListener banderViewpagerListener;
	private boolean flag = false;

	public BanderViewpager(Context context) {
		super(context);
	}

	public BanderViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.getParent().requestDisallowInterceptTouchEvent(true);
			abc = 1;
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The gesture has ended, so the parent may intercept the next one.
			this.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			this.getParent().requestDisallowInterceptTouchEvent(true);
			// Distance is measured from the down point, because mLastMotionX is set only on
			// ACTION_DOWN. For example, a down at x=100 on page 0 followed by a move to x=110
			// gives 10 > 5, and the left callback fires on each such move.
			if (x - mLastMotionX > 5 && this.getCurrentItem() == 0) {
				abc = 0;
				this.getParent().requestDisallowInterceptTouchEvent(true);
				OnBanderViewpager(true);
			}
			if (x - mLastMotionX < -5
					&& this.getCurrentItem() == (this.getAdapter().getCount() - 1)) {
				abc = 0;
				this.getParent().requestDisallowInterceptTouchEvent(true);
				OnBanderViewpager(false);
			}
			// Checked last so that a mostly vertical drag wins. With dy=20 and dx=10 the parent is
			// released even after an edge callback fired.
			if (Math.abs(y - mLastMotionY) >= Math
					.abs(x - mLastMotionX)) {
				abc = 0;
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setOnBanderViewpager(
			BanderViewpagerListener banderViewpagerListener) {
		this.banderViewpagerListener = banderViewpagerListener;
	}

	public interface BanderViewpagerListener {
		/*
		 * 展示图的可滑动判断
		 */
		public void banderViewpagerLeft();

		public void banderViewpagerRigth();
	}
	/**
	 * A listener must be set through setOnBanderViewpager before any edge swipe. true calls the
	 * left callback and false calls the right.
	 */
	public void OnBanderViewpager(boolean isleft){
		if(isleft){
			banderViewpagerListener.banderViewpagerLeft();
		}else{
			banderViewpagerListener.banderViewpagerRigth();
		}
	}
}
