/*
 * Callback that receives the paged grid and its new page index.
 */
package com.lorvilin.zwt.widget.menu;

public interface OnPageChangedListener {
	public void onPageChanged(PagedDragDropGrid pagedView, int newIndex);
}
