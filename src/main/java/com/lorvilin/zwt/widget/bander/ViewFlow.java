/*
 * Shows adapter items as full-width horizontal pages while keeping at most three children, the
 * current item and its neighbours, laid side by side and viewed through the horizontal scroll
 * offset. Swipes, setSelection and the optional timer all go through fillViews, which rebuilds
 * that window and reuses views still in range. snapToScreen then shifts the scroll so the picture
 * does not jump and animates to the new page, with a main-thread Handler driving both timer and
 * animation.
 */
package com.lorvilin.zwt.widget.bander;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向翻页的轮播控件。只保留当前项和左右各一项的View，滑动或定时切换到相邻项。
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		/**
		 * position is the adapter position now shown.
		 */
		public void onSwitched(View view, int position);
	}

	/**
	 * A release faster than this many pixels per second flips the page even after a short drag.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int SNAP_DURATION = 300;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Adapter mAdapter;
	// 当前显示的adapter位置，以及第一个子View对应的adapter位置
	private int mCurrentAdapterIndex;
	/**
	 * Child i shows adapter position mFirstAdapterIndex + i, which is how fillViews tells which
	 * old children are still needed.
	 */
	private int mFirstAdapterIndex;
	// 当前项在子View中的下标
	private int mCurrentBufferIndex;
	/**
	 * Views dropped from the window wait here and are handed to the adapter as convertView for the
	 * next missing position.
	 */
	private final LinkedList<View> mRecycledViews = new LinkedList<View>();

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mDownX;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;

	private FlowIndicator mIndicator;
	// 实际图片张数
	private int mSideBuffer;

	/**
	 * Milliseconds between automatic switches; a new value takes effect the next time the runnable
	 * is posted.
	 */
	private long timeSpan = 3000;
	private boolean mAutoFlow;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			// At the last item the clamp in snapToScreen leaves delta at 0, so the tick only
			// realigns the same page.
			snapToScreen(mCurrentBufferIndex + 1);
			mHandler.postDelayed(this, timeSpan);
		}
	};
	// 滑动动画，每16毫秒按Scroller移动一次
	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset returns false once the animation ends or is aborted, which stops
			// the reposting.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
				mHandler.postDelayed(this, 16);
			}
		}
	};

	public ViewFlow(Context context) {
		super(context);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		mIndicator = flowIndicator;
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	/**
	 * 圆点个数，即setmSideBuffer设置的实际图片张数
	 */
	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/**
	 * 每隔timeSpan毫秒切换到下一项
	 */
	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing first means repeated calls keep one pending switch instead of stacking timers.
		mHandler.removeCallbacks(mAutoFlowRunnable);
		mHandler.postDelayed(mAutoFlowRunnable, timeSpan);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mRecycledViews.clear();
		removeAllViewsInLayout();
		mCurrentAdapterIndex = 0;
		mFirstAdapterIndex = 0;
		mCurrentBufferIndex = 0;
		if (mAdapter != null && mAdapter.getCount() > 0) {
			// Builds children for positions 0 and 1, or just 0 with a single item; the indicator
			// is not notified here.
			fillViews(0);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(mCurrentBufferIndex);
	}

	/**
	 * 直接显示position这一项
	 */
	@Override
	public void setSelection(int position) {
		// Stopping the scroller lets onLayout realign on the new page; an adapter must be set and
		// position must lie between 0 and getCount() - 1.
		mScroller.forceFinished(true);
		fillViews(position);
		scrollTo(mCurrentBufferIndex * getWidth(), 0);
		notifySwitched();
	}

	// 重新生成position及其左右两项的子View，仍显示的位置沿用原View
	private void fillViews(int position) {
		// Example with 10 items: position 4 gives the window 3 to 5, position 0 gives 0 to 1, and
		// position 9 gives 8 to 9.
		int first = Math.max(0, position - 1);
		int last = Math.min(mAdapter.getCount() - 1, position + 1);
		int oldCount = getChildCount();
		View[] oldViews = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			oldViews[i] = getChildAt(i);
		}
		removeAllViewsInLayout();

		View[] newViews = new View[last - first + 1];
		boolean[] used = new boolean[oldCount];
		for (int p = first; p <= last; p++) {
			// Example: the window was 2 to 4 and is now 3 to 5, so positions 3 and 4 reuse old
			// children 1 and 2, child 0 is recycled, and position 5 is built from it.
			int old = p - mFirstAdapterIndex;
			if (old >= 0 && old < oldCount) {
				newViews[p - first] = oldViews[old];
				used[old] = true;
			}
		}
		for (int i = 0; i < oldCount; i++) {
			if (!used[i]) {
				mRecycledViews.add(oldViews[i]);
			}
		}
		for (int p = first; p <= last; p++) {
			View child = newViews[p - first];
			if (child == null) {
				child = mAdapter.getView(p, mRecycledViews.poll(), this);
			}
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		mFirstAdapterIndex = first;
		mCurrentAdapterIndex = position;
		mCurrentBufferIndex = position - first;
		requestLayout();
		invalidate();
	}

	private void notifySwitched() {
		if (mIndicator != null) {
			mIndicator.onSwitched(getChildAt(mCurrentBufferIndex), mCurrentAdapterIndex);
		}
	}

	/**
	 * 切换到第whichScreen个子View对应的项，位置立即更新，画面用Scroller滑过去
	 */
	private void snapToScreen(int whichScreen) {
		if (getChildCount() == 0) {
			return;
		}
		// A running animation is cut short at its current position, so the offset below starts
		// from what is on screen.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			scrollTo(mScroller.getCurrX(), 0);
		}
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int width = getWidth();
		int delta = whichScreen - mCurrentBufferIndex;
		// 相对当前项的可见偏移
		int offset = getScrollX() - mCurrentBufferIndex * width;
		// Example, width 100, children for 2, 3, 4 with 3 current at scrollX 160: snapping to
		// child 2 gives delta 1 and offset 60; fillViews(4) makes children 3, 4, 5 with current
		// index 1, offset becomes -40, startX 60 shows the same picture, and the scroller moves
		// +40 to 100.
		if (delta != 0) {
			fillViews(mCurrentAdapterIndex + delta);
			offset -= delta * width;
		}
		int startX = mCurrentBufferIndex * width + offset;
		scrollTo(startX, 0);
		// The animation always ends at mCurrentBufferIndex * width, the aligned position of the
		// current item.
		mScroller.startScroll(startX, 0, -offset, 0, SNAP_DURATION);
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.post(mScrollRunnable);
		if (delta != 0) {
			notifySwitched();
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			// Example: AT_MOST 500 with a tallest child of 300 gives 300, while EXACTLY 500 gives
			// 500 whatever the children need.
			height = Math.min(maxHeight, heightSize);
		} else {
			height = maxHeight;
		}
		setMeasuredDimension(widthSize, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
			childLeft += width;
		}
		// 没有拖动和滑动动画时，对准当前项
		if (mTouchState == TOUCH_STATE_REST) {
			// computeScrollOffset updates the finished flag, so isFinished reflects elapsed time
			// rather than a stale value.
			mScroller.computeScrollOffset();
			if (mScroller.isFinished()) {
				scrollTo(mCurrentBufferIndex * width, 0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_SCROLLING) {
			return true;
		}
		// Tracking events here, even ones a child will receive, lets a drag past the touch slop be
		// claimed from the child; from then on the events arrive in onTouchEvent.
		handleTouch(ev);
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return true;
	}

	private void handleTouch(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(ev);
			if (!mScroller.isFinished()) {
				// Touching during an animation freezes the page where it is, so the drag continues
				// from the visible position.
				mScroller.abortAnimation();
				scrollTo(mScroller.getCurrX(), 0);
			}
			mDownX = x;
			mLastMotionX = x;
			// 按住时暂停自动播放
			mHandler.removeCallbacks(mAutoFlowRunnable);
			break;
		case MotionEvent.ACTION_MOVE:
			mVelocityTracker.addMovement(ev);
			// Measured from the down point, not the last move, so a slow drag still starts a swipe
			// once it totals more than the slop.
			if (mTouchState == TOUCH_STATE_REST && Math.abs(x - mDownX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				scrollBy((int) (mLastMotionX - x), 0);
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.addMovement(ev);
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				float velocityX = mVelocityTracker.getXVelocity();
				float dx = x - mDownX;
				mTouchState = TOUCH_STATE_REST;
				// Example, width 300: a slow drag of 120 px to the right passes the third (100)
				// and goes back one item, a 40 px flick faster than 1000 px/s does the same, and a
				// slow 60 px drag snaps back.
				if (velocityX > SNAP_VELOCITY || dx > getWidth() / 3) {
					snapToScreen(mCurrentBufferIndex - 1);
				} else if (velocityX < -SNAP_VELOCITY || dx < -getWidth() / 3) {
					snapToScreen(mCurrentBufferIndex + 1);
				} else {
					snapToScreen(mCurrentBufferIndex);
				}
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// The timer paused on ACTION_DOWN restarts with a full timeSpan after the finger
			// lifts.
			if (mAutoFlow) {
				mHandler.removeCallbacks(mAutoFlowRunnable);
				mHandler.postDelayed(mAutoFlowRunnable, timeSpan);
			}
			break;
		}
	}
}
