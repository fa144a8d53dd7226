/*
 * Shows the views of page 0 of a PagedDragDropGridAdapter in a grid and lets the user swap two of
 * them by dragging. notifyDataSetChanged fills items, which holds the display order. onMeasure
 * derives the column count and cell size, and layoutItems places each item by its index in items.
 * A long click sets dragged; from then on dispatchTouchEvent keeps events from the children and
 * moves the item with the finger. On release, drop swaps the item in both the adapter and items.
 */
package com.lorvilin.zwt.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 可拖动排序的网格，显示adapter第0页的各项。长按一项后拖到另一项上松开，两项交换位置。
 */
public class PagedDragDropGrid extends ViewGroup implements View.OnLongClickListener {

	/**
	 * Read in notifyDataSetChanged without a null check, so setAdapter has to be called before it.
	 */
	private PagedDragDropGridAdapter adapter;
	// 按当前显示顺序排列的各项
	private final List<View> items = new ArrayList<View>();

	/**
	 * Recomputed in every onMeasure. It starts at 1 so the division and modulo in layoutItems have
	 * a nonzero divisor before the first measure.
	 */
	private int columns = 1;
	private int cellWidth;
	private int cellHeight;

	// 正在拖动的项的下标，-1表示没有拖动
	private int dragged = -1;
	/**
	 * Set once the cancel event has gone to the children, so it is sent only once per drag.
	 */
	private boolean childrenCancelled;
	/**
	 * Touch point where the gesture began. A dragged item's translation is the current point minus
	 * this one.
	 */
	private float downX;
	private float downY;

	public PagedDragDropGrid(Context context) {
		super(context);
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged();
	}

	/**
	 * 按adapter重新生成各项
	 */
	public void notifyDataSetChanged() {
		// Ends any drag first, because stopDrag reads items at the dragged index, which would
		// point into the wrong list once items is rebuilt.
		stopDrag();
		removeAllViews();
		items.clear();
		int count = adapter.itemCountInPage(0);
		for (int i = 0; i < count; i++) {
			View view = adapter.view(0, i);
			items.add(view);
			addView(view);
		}
	}

	/**
	 * 长按开始拖动该项
	 */
	@Override
	public boolean onLongClick(View v) {
		// Only views held in items start a drag; for any other view, false leaves the long click
		// unhandled here.
		int index = items.indexOf(v);
		if (index == -1) {
			return false;
		}
		dragged = index;
		childrenCancelled = false;
		// This changes the ViewGroup's child order so the dragged item draws on top, which is why
		// layout and hit tests go through items rather than child indices.
		bringChildToFront(v);
		if (getParent() != null) {
			// Keeps a scrolling parent from taking over the gesture during the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	// columnCount()为-1时，列数按rowCount()行放下全部项计算
	private int computeColumns() {
		if (adapter == null) {
			return 1;
		}
		if (adapter.columnCount() > 0) {
			return adapter.columnCount();
		}
		int rows = adapter.rowCount();
		int count = items.size();
		// Ceiling division: 13 items in 3 rows gives (13 + 2) / 3 = 5 columns, with at least 1
		// column for an empty grid.
		return Math.max(1, (count + rows - 1) / rows);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		columns = computeColumns();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec;
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// Without a width limit, children take their natural width, and the widest one becomes
			// the cell width further down.
			childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			// Each column gets an equal share of the inner width, and children are measured
			// AT_MOST that share so none is wider than its cell.
			cellWidth = (width - getPaddingLeft() - getPaddingRight()) / columns;
			childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.AT_MOST);
		}
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxWidth = 0;
		cellHeight = 0;
		for (View child : items) {
			child.measure(childWidthSpec, childHeightSpec);
			maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
			cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
		}
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			cellWidth = maxWidth;
			width = cellWidth * columns + getPaddingLeft() + getPaddingRight();
		}
		// Rows in use, rounded up: 10 items in 4 columns give 3 rows.
		int rowsUsed = (items.size() + columns - 1) / columns;
		int height = rowsUsed * cellHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems();
	}

	// 第i项放在第i / columns行、第i % columns列的格子中央
	private void layoutItems() {
		for (int i = 0; i < items.size(); i++) {
			View child = items.get(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Centred in its cell: with 4 columns, item 6 sits in row 1, column 2.
			int left = getPaddingLeft() + (i % columns) * cellWidth + (cellWidth - w) / 2;
			int top = getPaddingTop() + (i / columns) * cellHeight + (cellHeight - h) / 2;
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Outside a drag, events reach the children as usual; the down point is kept in case a
		// long click turns this gesture into a drag.
		if (dragged == -1) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX();
				downY = ev.getY();
			}
			return super.dispatchTouchEvent(ev);
		}
		// 拖动中事件不再交给子项，先让按下的子项取消
		if (!childrenCancelled) {
			// A copy of the event, turned into ACTION_CANCEL, goes through normal dispatch so the
			// child that got the down clears its pressed and click state.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			childrenCancelled = true;
		}
		View view = items.get(dragged);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 拖动的项跟随手指
			view.setTranslationX(ev.getX() - downX);
			view.setTranslationY(ev.getY() - downY);
			break;
		case MotionEvent.ACTION_UP:
			drop(ev.getX(), ev.getY());
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	// 松开在另一项上时交换两项
	private void drop(float x, float y) {
		int from = dragged;
		int to = -1;
		for (int i = 0; i < items.size(); i++) {
			View child = items.get(i);
			// The hit test uses layout bounds, which ignore translation, and skips the dragged
			// item itself. A release over empty space leaves to at -1, so nothing swaps.
			if (i != from && x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				to = i;
				break;
			}
		}
		// Must come before the swap: it clears translation on items.get(dragged), which after
		// Collections.swap would be the other view.
		stopDrag();
		if (to != -1) {
			// Adapter and items are swapped with the same indices so both keep the same order.
			// Sizes don't change, so layoutItems is enough without a new measure.
			adapter.swapItems(0, from, to);
			Collections.swap(items, from, to);
			layoutItems();
			invalidate();
		}
	}

	private void stopDrag() {
		if (dragged != -1) {
			View view = items.get(dragged);
			view.setTranslationX(0);
			view.setTranslationY(0);
		}
		dragged = -1;
		childrenCancelled = false;
	}
}
