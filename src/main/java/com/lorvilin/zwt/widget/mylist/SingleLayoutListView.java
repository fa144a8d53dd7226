/*
 * A ListView with pull-to-refresh and load-more rows built in code. The header's text stays GONE
 * until a pull, and the footer's text shows only while loading more is allowed. onTouchEvent
 * measures a pull from the top of the list, grows the header through its top padding and steps it
 * through the head states with setHeadState. A release in RELEASE_TO_REFRESH calls onRefresh, and
 * the caller ends the refresh with onRefreshComplete. Loading more starts from a footer click or
 * from onScroll, and loadMore allows one callback until onLoadMoreComplete.
 */
package com.lorvilin.zwt.widget.mylist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、加载更多的ListView。自己的刷新头是第一行（position 0），加载更多是最后一行。
 */
public class SingleLayoutListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	// 刷新头状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	// 手指移动距离与刷新头拉出距离之比
	private static final int RATIO = 3;

	private LinearLayout mHeadView;
	private TextView mHeadText;
	/**
	 * Natural height of the header text, measured once in init. A pull of at least this much means
	 * release to refresh.
	 */
	private int mHeadContentHeight;
	private int mHeadState = DONE;

	private LinearLayout mEndRootView;
	private TextView mEndText;

	/**
	 * True while a pull is measured from mStartY, which is set only while the list shows its first
	 * row.
	 */
	private boolean mIsRecord;
	private int mStartY;

	private boolean mCanRefresh;
	private boolean mCanLoadMore;
	private boolean mIsAutoLoadMore;
	private boolean mIsDoRefreshOnUIChanged;
	/**
	 * Set while a load-more callback is pending and cleared only by onLoadMoreComplete.
	 */
	private boolean mIsLoadingMore;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public SingleLayoutListView(Context context) {
		super(context);
		init(context);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SingleLayoutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		// 刷新头，平时高度为0
		mHeadView = new LinearLayout(context);
		mHeadView.setOrientation(LinearLayout.VERTICAL);
		mHeadView.setGravity(Gravity.CENTER_HORIZONTAL);
		mHeadText = new TextView(context);
		mHeadText.setGravity(Gravity.CENTER);
		mHeadText.setPadding(0, padding, 0, padding);
		mHeadText.setText("下拉刷新");
		mHeadView.addView(mHeadText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Measured before it is hidden, so its height is known while the header row itself is
		// collapsed.
		mHeadText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadContentHeight = mHeadText.getMeasuredHeight();
		mHeadText.setVisibility(View.GONE);
		addHeaderView(mHeadView, null, false);

		// 加载更多，不能加载时文字隐藏，该行高度为0
		mEndRootView = new LinearLayout(context);
		mEndRootView.setOrientation(LinearLayout.VERTICAL);
		mEndText = new TextView(context);
		mEndText.setGravity(Gravity.CENTER);
		mEndText.setPadding(0, padding, 0, padding);
		mEndText.setText("加载更多");
		mEndText.setVisibility(View.GONE);
		mEndRootView.addView(mEndText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A footer click asks for more; loadMore ignores it when loading more is off or already
		// running.
		mEndRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mEndRootView, null, false);

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		mEndText.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mIsAutoLoadMore = autoLoadMore;
	}

	/**
	 * 为true时，手动刷新也显示刷新头的“正在刷新...”
	 */
	public void setDoRefreshOnUIChanged(boolean doRefreshOnUIChanged) {
		mIsDoRefreshOnUIChanged = doRefreshOnUIChanged;
	}

	/**
	 * 不用下拉，直接进入刷新状态并回调onRefresh
	 */
	public void pull2RefreshManually() {
		// Shows the header only when asked, but calls onRefresh either way and doesn't check
		// mCanRefresh.
		if (mIsDoRefreshOnUIChanged) {
			setHeadState(REFRESHING);
		}
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		setHeadState(DONE);
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		// Resets only the footer text; mCanLoadMore stays as it was.
		mEndText.setText("加载更多");
	}

	// 每次只回调一次onLoadMore，直到onLoadMoreComplete
	private void loadMore() {
		if (!mCanLoadMore || mIsLoadingMore || mLoadMoreListener == null) {
			return;
		}
		mIsLoadingMore = true;
		mEndText.setText("正在加载...");
		mLoadMoreListener.onLoadMore();
	}

	private void setHeadState(int state) {
		mHeadState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			mHeadText.setVisibility(View.VISIBLE);
			mHeadText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			mHeadText.setVisibility(View.VISIBLE);
			mHeadText.setText("松开刷新");
			break;
		case REFRESHING:
			mHeadText.setVisibility(View.VISIBLE);
			mHeadText.setText("正在刷新...");
			// Zero top padding shows the whole text height and drops any pull offset.
			mHeadView.setPadding(0, 0, 0, 0);
			break;
		default:
			mHeadText.setVisibility(View.GONE);
			mHeadText.setText("下拉刷新");
			mHeadView.setPadding(0, 0, 0, 0);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only when the list is at its first row, which is the header.
			if (getFirstVisiblePosition() == 0) {
				mIsRecord = true;
				mStartY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If the list reaches its top during a move, the pull starts from that point rather
			// than from the down.
			if (!mIsRecord && getFirstVisiblePosition() == 0) {
				mIsRecord = true;
				mStartY = y;
			}
			if (mIsRecord && mCanRefresh && mHeadState != REFRESHING) {
				// Integer division. With a 40 px text height, a 150 px drag gives 50:
				// RELEASE_TO_REFRESH with top padding 10. A 60 px drag gives 20: PULL_TO_REFRESH
				// with padding -20, so only 20 px of the header show.
				int distance = (y - mStartY) / RATIO;
				if (distance > 0) {
					setHeadState(distance >= mHeadContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					// 刷新头随手指拉出
					mHeadView.setPadding(0, distance - mHeadContentHeight, 0, 0);
				} else if (mHeadState != DONE) {
					// Moving back above the start point collapses the header.
					setHeadState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never starts a refresh, and REFRESHING is kept until onRefreshComplete.
			if (mHeadState == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				setHeadState(REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mHeadState != REFRESHING && mHeadState != DONE) {
				setHeadState(DONE);
			}
			mIsRecord = false;
			break;
		}
		// Always passes the event on, so the list keeps scrolling during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滑到最后一行（加载更多）时自动加载
		if (mIsAutoLoadMore && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}
}
