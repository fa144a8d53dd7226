/*
 * Shows one special topic loaded from the URL of a NewsInfo. The reply's head supplies a
 * description, rendered as HTML in a WebView, and an image. Each collection in the reply's list
 * adds a coloured title bar and a list of its news to `togetherLayout`, in order. getViewData
 * fetches only while `headInfo` is still null, and the refresh button lets the user retry after a
 * failure. The `loading` and `refresh` views are shown during a request and hidden again when a
 * reply arrives.
 */
package com.lorvilin.zwt.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.adapter.NewsListAdapter;
import com.lorvilin.zwt.controller.JsonController;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.entity.SpecialTopicsEntity;
import com.lorvilin.zwt.entity.SpecialTopicsHead;
import com.lorvilin.zwt.entity.SpecialTopicsList;
import com.lorvilin.zwt.entity.SpecialTopicsListInfoHead;
import com.lorvilin.zwt.ui.NewPagerActivity;
import com.lorvilin.zwt.ui.base.BaseFragment;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.widget.MyListView;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class NewSpecialTopicsDetailsFragment extends BaseFragment {
	private View view;
	private NewsInfo info;
	private WebView mWebView;
	private ImageView img;
	private LinearLayout togetherLayout;
	private SpecialTopicsHead headInfo;
	private View loading;
	private View refresh;
	private Button refreshBtn;
	private String name;

	/**
	 * The retry button shows the loading and refresh views again and fetches the same topic.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int what = v.getId();
			switch (what) {
			case R.id.refresh:
				loading.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				getHttpData(info);
				break;
			default:
				break;
			}
		}
	};

	public NewSpecialTopicsDetailsFragment() {
	}

	public NewSpecialTopicsDetailsFragment(NewsInfo info, String name) {
		this.info = info;
		this.name = name;
		// kept in the arguments too, which the system hands back when it recreates the fragment
		Bundle args = new Bundle();
		args.putSerializable("info", info);
		args.putString("name", name);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the topic and title back from the arguments, so the values survive construction
		// through the no-argument constructor.
		info = (NewsInfo) getArguments().getSerializable("info");
		name = getArguments().getString("name");
		view = inflater.inflate(R.layout.fragment_special_topics_details, null);
		initView();
		return view;
	}

	private void initView() {
		img = (ImageView) view.findViewById(R.id.img);
		togetherLayout = (LinearLayout) view.findViewById(R.id.togetherLayout);
		loading = view.findViewById(R.id.loading);
		refresh = view.findViewById(R.id.refreshBtn);
		refreshBtn = (Button) view.findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(clickListener);
		mWebView = (WebView) view.findViewById(R.id.webView);
		WebSettings ws = mWebView.getSettings();
		// JavaScript is off; the page is only the static HTML built from the head description.
		ws.setJavaScriptEnabled(false);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(false);
		ws.setSupportZoom(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Maps the stored font size to a WebView text size: 0 (the default) and 2 give normal, 1
		// gives smaller and 3 gives larger; any other value leaves the WebView's own setting.
		int fontSize = PreferenceUtil.getValue(getActivity(), "zwt", "font_size", 0);
		switch (fontSize) {
		case 0:
		case 2:
			ws.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 1:
			ws.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 3:
			ws.setTextSize(WebSettings.TextSize.LARGER);
			break;
		}
	}

	@Override
	public void getViewData() {
		super.getViewData();
		// `headInfo` is set only by a successful reply, so after one load the sections are not
		// fetched or appended a second time.
		if (headInfo == null) {
			loading.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.VISIBLE);
			getHttpData(info);
		}

	}

	private void getHttpData(NewsInfo info) {
		String url = info.getUrl();
		MyApplication.getInstance().getFinalHttp().get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if (getActivity() != null) {
					// Both status views are hidden as soon as any reply arrives; the catch below
					// shows the retry view again if parsing fails.
					loading.setVisibility(View.GONE);
					refresh.setVisibility(View.GONE);
					try {
						SpecialTopicsEntity detailsEntity = (SpecialTopicsEntity) JsonController.getInstance().getSpecialTopicsDetails(getActivity(), t);
						if (detailsEntity != null) {
							// An error value of "0" marks a usable reply; any other value shows
							// the no-data message.
							if (detailsEntity.getError().equals("0")) {
								headInfo = detailsEntity.getHead();
								if (headInfo != null) {
									String imgUrl = headInfo.getImg();
									// Wraps the description in a minimal HTML page; a null or
									// empty description gives an empty body.
									String content = "<html><body>";
									content += TextUtils.isEmpty(headInfo.getDesc()) ? "" : headInfo.getDesc();
									content += "</body></html>";
									mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
									// With the display_pic setting off the image always loads;
									// with it on, it loads only when Utility.getAPNType returns 2.
									boolean isDisplayPic = PreferenceUtil.getValue(getActivity(), "zwt", "display_pic", false);
									if (!isDisplayPic) {
										MyApplication.getInstance().getBitmap(getActivity()).display(img, imgUrl);
									} else {
										if (Utility.getAPNType(getActivity()) == 2) {
											MyApplication.getInstance().getBitmap(getActivity()).display(img, imgUrl);
										}
									}

								}

								List<SpecialTopicsList> listInfos = detailsEntity.getList();
								if (listInfos != null && !listInfos.isEmpty()) {
									// Each collection appends a title bar followed by its list, so
									// the sections appear in the reply's order.
									for (int i = 0; i < listInfos.size(); i++) {
										SpecialTopicsListInfoHead head = listInfos.get(i).getHead();
										String collectionName = head.getCollectionName();
										RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.my_relativelayout, null);
										RelativeLayout textLayout = (RelativeLayout) relativeLayout.findViewById(R.id.text);
										// Even and odd collections get different bar colours, so
										// neighbouring sections alternate.
										switch (i % 2) {
										case 0:
											textLayout.setBackgroundColor(0xff36b618);
											break;
										case 1:
											textLayout.setBackgroundColor(0xff1086c7);
											break;
										}
										TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.my_textview, null);
										textView.setText(collectionName);
										textLayout.addView(textView);
										MyListView myListView = (MyListView) LayoutInflater.from(getActivity()).inflate(R.layout.mylistview, null);
										togetherLayout.addView(relativeLayout);
										togetherLayout.addView(myListView);
										// Final so the click listener can use it; each listener
										// opens the pager on its own collection's list.
										final List<NewsInfo> newslist = listInfos.get(i).getNewslist();
										if (newslist != null && !newslist.isEmpty()) {
											NewsListAdapter adapter = new NewsListAdapter(getActivity(), newslist);
											myListView.setAdapter(adapter);
											myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
													Bundle pBundle = new Bundle();
													pBundle.putString("title", name);
													// No offset is applied here, since no header rows
													// are added to these lists.
													pBundle.putInt("index", position);
													pBundle.putSerializable("data", (Serializable) newslist);
													openActivity(NewPagerActivity.class, pBundle);
												}
											});
										}
									}
								}

							} else {
								showShortToast(R.string.not_data);
							}
						}
					} catch (Exception e) {
						// a reply that can't be read is told as a failed request is, with the retry view
						showShortToast(R.string.network_warn);
						refresh.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (getActivity() != null) {
					// A failed request shows the retry view in place of the loading indicator.
					showShortToast(R.string.network_warn);
					loading.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
				}
			}
		});
	}

}
