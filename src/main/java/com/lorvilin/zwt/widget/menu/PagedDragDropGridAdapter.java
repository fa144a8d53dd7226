/*
 * Gives a paged drag-and-drop grid its page count, grid size and item views. It also receives the
 * grid's requests to swap, move or delete items by page and position.
 */
package com.lorvilin.zwt.widget.menu;

import android.view.View;

public interface PagedDragDropGridAdapter {
	public final static int AUTOMATIC = -1;
	public final static int TOP = 1;
	public final static int BOTTOM = 2;

	public int deleteDropZoneLocation();

	public int pageCount();

	public int rowCount();

	public int columnCount();

	public boolean showRemoveDropZone();

	public int itemCountInPage(int page);

	public View view(int page, int position);

	public void swapItems(int page, int position1, int position2);

	public void moveItemToNextPage(int page, int position);

	public void moveItemToPreviousPage(int page, int position);

	public void deleteItem(int page, int position);

	public void printLayout();
}
