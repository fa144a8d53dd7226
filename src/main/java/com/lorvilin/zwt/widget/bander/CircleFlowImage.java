/*
 * Draws one dot ImageView per ViewFlow page into a LinearLayout, and on each page switch
 * highlights the current page's dot and shows that page's news title. Call the setters first, then
 * drawCircle. onSwitched changes nothing until drawCircle has created at least one dot.
 */
package com.lorvilin.zwt.widget.bander;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.zwt.entity.NewsInfo;

import java.util.List;

@SuppressLint("NewApi")
public class CircleFlowImage implements FlowIndicator {
	private LinearLayout banderView;
	private ViewFlow viewFlow;

	private ImageView banImageView;
	private int selectedImage;
	private int notSelectImage;
	private Context context;
	private List<NewsInfo> newsInfos;

	public CircleFlowImage(Context context) {
		this.context = context;
	}

	public void setBanderView(LinearLayout banderView) {
		this.banderView = banderView;
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
	}

	public void setSelectedImage(int resId) {
		selectedImage = resId;
	}

	public void setNotSelectImage(int resId) {
		notSelectImage = resId;
	}

	public void setBanderData(List<NewsInfo> newsInfos) {
		this.newsInfos = newsInfos;
	}

	private TextView banderNew;

	public void setBanderNews(TextView banderNew) {
		this.banderNew = banderNew;
	}

	@SuppressLint("NewApi")
	public void drawCircle() {
		// Clears earlier dots so calling drawCircle again does not add a second set.
		banderView.removeAllViews();
		for (int i = 0; i < viewFlow.getViewsCount(); i++) {
			banImageView = new ImageView(context);
			// Each dot's id equals its page index, counting from zero.
			banImageView.setId(i);
			// Every dot starts unselected, and onSwitched later picks the one to highlight.
			banImageView.setBackgroundDrawable(context.getResources()
					.getDrawable(notSelectImage));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = 5;
			layoutParams.leftMargin = 5;
			banImageView.setLayoutParams(layoutParams);
			banderView.addView(banImageView);
		}
	}

	@Override
	public void onSwitched(View view, int position) {
		// Wraps the position onto the page count, so with 4 views position 6 maps to dot 2; a view
		// count of zero throws ArithmeticException here.
		int pos = (position % viewFlow.getViewsCount());
		// Only drawCircle sets banImageView, so this returns early until dots exist.
		if (banImageView == null) {
			return;
		}
		for (int i = 0; i < banderView.getChildCount(); i++) {
			if (i != pos) {
				banderView.getChildAt(i).setBackgroundDrawable(
						context.getResources().getDrawable(notSelectImage));
			} else {
				banderView.getChildAt(i).setBackgroundDrawable(
						context.getResources().getDrawable(selectedImage));
			}
		}
		if (newsInfos == null || newsInfos.isEmpty() || banderNew == null) {
			return;
		}
		// Reads the title with the same wrapped index, and an exception, such as a list shorter
		// than the view count, is swallowed and leaves the text unchanged.
		try {
			banderNew.setText(newsInfos.get(pos).getTitle());

		} catch (Exception e) {
		}

	}

}
