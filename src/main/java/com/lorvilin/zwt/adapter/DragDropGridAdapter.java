/*
 * Supplies a PagedDragDropGrid with a single page of menu entries taken from the shared list,
 * building a new item view for each request. The first entry gets a grey title and a different
 * background from the rest. Long presses on an item are passed back to the grid, and plain clicks
 * do nothing. Swapping two items rewrites stored ids through MenuDB and does not reorder the list,
 * while deleting removes the entry from the list and tells the grid to redraw.
 */
package com.lorvilin.zwt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.dbhelper.MenuDB;
import com.lorvilin.zwt.entity.MenuEntity;
import com.lorvilin.zwt.widget.menu.PagedDragDropGrid;
import com.lorvilin.zwt.widget.menu.PagedDragDropGridAdapter;

import java.util.List;

public class DragDropGridAdapter implements PagedDragDropGridAdapter
{
    private List<MenuEntity> list;
    private Activity activity;
    private LayoutInflater mInflater;
    private PagedDragDropGrid gridview;
    private MenuDB db;
    
    public DragDropGridAdapter(Activity activity,PagedDragDropGrid gridview,List<MenuEntity> list)
    {
        super();
        // MenuDB is built from the activity context, and swapItems is the only method here that
        // uses it.
        this.db = new MenuDB(activity);
        this.activity = activity;
        this.gridview = gridview;
        this.list = list;
        this.mInflater = LayoutInflater.from(activity);
    }

	@Override
	public int pageCount() {
		return 1;
	}

	@Override
	public int itemCountInPage(int page) {
        // Every item in the list belongs to the one page that pageCount reports, so the page
        // argument is ignored.
        return list.size();
	}

	@Override
	public View view(int page, int index) {
		 // No view is recycled, so each call returns a separate, newly inflated view with its own
		 // listeners.
		 View convertView = mInflater.inflate(R.layout.column_edit_items, null);
	        TextView tvTitle = (TextView) convertView
	                .findViewById(R.id.column_tv_newstitle);
	        TextView idTextView = (TextView) convertView.findViewById(R.id.column_tv_id);
	        RelativeLayout bgLayout = (RelativeLayout) convertView.findViewById(R.id.view);
	        
	        tvTitle.setText(list.get(index).getTopicName());
	        
	        // Position 0 is styled apart from the others, with a lighter text colour and the
	        // menu_cancel_bg background; every other index uses menu_bg.
	        if(index == 0){
	        	tvTitle.setTextColor(0xff939393);
	        	bgLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_cancel_bg));
	        }else{
	        	tvTitle.setTextColor(0xff545454);
	        	bgLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.menu_bg));
	        }
	        convertView.setTag(index);
	        convertView.setOnClickListener(onClickListener);
	        convertView.setOnLongClickListener(onLongClickListener);
	        return convertView;
	}

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The grid's result is returned as is, and Android treats true as meaning the long
            // press was consumed.
            return gridview.onLongClick(v);
        }
    };

	@Override
	public void printLayout() {
	}

	@Override
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
		// Each grid index is sent to MenuDB as a string, and the id of the first matching row is
		// read; an empty result makes get(0) throw IndexOutOfBoundsException.
		List<MenuEntity> itemIndexAList=db.getMessage(itemIndexA+"");
		int itemIndexAId=itemIndexAList.get(0).getId();
		List<MenuEntity> itemIndexBList=db.getMessage(itemIndexB+"");
		int itemIndexBId=itemIndexBList.get(0).getId();
		
		// The ids are crossed over: index B is written with A's id and index A with B's id. For
		// example, indices 1 and 4 holding ids 7 and 9 end up holding 9 and 7.
		db.upDate(itemIndexB+"", itemIndexAId+"");
		db.upDate(itemIndexA+"", itemIndexBId+"");
		
	}

	@Override
	public void moveItemToPreviousPage(int pageIndex, int itemIndex) {
	}

	@Override
	public void moveItemToNextPage(int pageIndex, int itemIndex) {
	}

	@Override
	public void deleteItem(int pageIndex, int itemIndex) {
		// The list is the caller's own object, so the caller sees the removal too, and the grid is
		// asked to rebuild from the shorter list.
		list.remove(itemIndex);
        gridview.notifyDataSetChanged();
    }

	@Override
	public int deleteDropZoneLocation() {
		return BOTTOM;
	}

	@Override
	public boolean showRemoveDropZone() {
		return false;
	}

	@Override
	public int rowCount() {
		return 3;
	}

	@Override
	public int columnCount() {
		return -1;
	}

}
