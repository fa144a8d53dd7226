/*
 * Shows one news item's detail page, fetched as JSON from the item's own URL. On success the
 * head's content is wrapped in HTML for the WebView, title and time are set, a lead image is shown
 * for news type "3", and related items fill a list. Tapping a related item opens NewPagerActivity
 * over the whole list at that position, and the video button plays the head's videoPath.
 * getViewData requests only while headInfo is still null, and the retry button starts the same
 * request again.
 */
package com.lorvilin.zwt.ui.fragment;

import android.os.Bundle;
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
import com.lorvilin.zwt.entity.NewsDetailsEntity;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.entity.PicDetailsHead;
import com.lorvilin.zwt.ui.NewPagerActivity;
import com.lorvilin.zwt.ui.PlayActivity;
import com.lorvilin.zwt.ui.base.BaseFragment;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.widget.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class NewDetailsFragment extends BaseFragment {
	private View view;
	private NewsInfo info;
	private PicDetailsHead headInfo;
	/**
	 * title, time, content and videoPath are taken from the last reply's head; imgUrl is used only
	 * for news type "3".
	 */
	private String name, title, time, content, videoPath, imgUrl;
	private TextView titleView, timeView;
	private WebView mWebView;
	private List<NewsInfo> pList = new ArrayList<NewsInfo>();
	private NewsListAdapter mylistAdapter;
	private MyListView mListView;
	private LinearLayout fristView;
	/**
	 * loading and refresh are both shown when a request starts and both hidden on success; on
	 * failure refresh stays visible for a retry.
	 */
	private View loading, refresh;
	private RelativeLayout imgLayout;
	private ImageView img;
	private Button videoBtn, refreshBtn;
	private String newsType;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int what = v.getId();
			Bundle bundle = new Bundle();
			switch (what) {
			case R.id.videoBtn:
				bundle.putString("url", videoPath);
				// PlayActivity gets an empty name here, only the video URL.
				bundle.putString("name", "");
				openActivity(PlayActivity.class, bundle);
				break;
			case R.id.refresh:
				loading.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				// Same request as getViewData, but it runs even when a header has already been
				// loaded.
				getHttpData(info);
				break;

			default:
				break;
			}
		}
	};

	public NewDetailsFragment() {
		super();
	}

	/**
	 * info is given through this constructor and kept in the arguments, because initView reads its
	 * news type and the request uses its URL.
	 */
	public NewDetailsFragment(NewsInfo info, String name) {
		super();
		this.info = info;
		this.name = name;
		// kept in the arguments too, which the system hands back when it recreates the fragment
		Bundle args = new Bundle();
		args.putSerializable("info", info);
		args.putString("name", name);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read back from the arguments, so the fragment must be built with the two-argument
		// constructor; initView then needs a non-null info for its news type.
		info = (NewsInfo) getArguments().getSerializable("info");
		name = getArguments().getString("name");
		view = inflater.inflate(R.layout.fragment_new_details, null);
		initView();

		return view;
	}

	private void initView() {
		titleView = (TextView) view.findViewById(R.id.titleView);
		timeView = (TextView) view.findViewById(R.id.timeView);
		img = (ImageView) view.findViewById(R.id.img);
		videoBtn = (Button) view.findViewById(R.id.videoBtn);

		mWebView = (WebView) view.findViewById(R.id.webView);
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(false);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(false);
		ws.setSupportZoom(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 设置字体
		int fontSize = PreferenceUtil.getValue(getActivity(), "zwt",
				"font_size", 0);
		// 0 and 2 both give NORMAL, 1 SMALLER and 3 LARGER; any other stored value leaves the
		// WebView's default size.
		switch (fontSize) {
		case 0:
			ws.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 1:
			ws.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 2:
			ws.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 3:
			ws.setTextSize(WebSettings.TextSize.LARGER);
			break;
		}

		// Focus goes to the top block first, so the page starts at the title rather than scrolled
		// to the list or WebView.
		fristView = (LinearLayout) view.findViewById(R.id.fristView);
		fristView.setFocusable(true);
		fristView.setFocusableInTouchMode(true);
		fristView.requestFocus();
		imgLayout = (RelativeLayout) view.findViewById(R.id.imgLayout);

		mListView = (MyListView) view.findViewById(R.id.mListView);
		mylistAdapter = new NewsListAdapter(getActivity(), pList);
		mListView.setAdapter(mylistAdapter);
		mylistAdapter.notifyDataSetChanged();

		videoBtn.setOnClickListener(clickListener);
		mListView.setOnItemClickListener(onItemClickListener);

		loading = view.findViewById(R.id.loading);
		// refresh holds the view with id refreshBtn and refreshBtn the button with id refresh, the
		// id the click listener switches on.
		refresh = view.findViewById(R.id.refreshBtn);
		refreshBtn = (Button) view.findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(clickListener);
		newsType = info.getNewsType();
		// Only news type "3" shows the image area; for other types it keeps its layout visibility.
		if (newsType.equals("3")) {
			imgLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void getViewData() {
		super.getViewData();
		// Once a reply has set headInfo, later calls draw from memory and make no new request.
		if (headInfo == null) {
			loading.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.VISIBLE);
			getHttpData(info);
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Bundle pBundle = new Bundle();
			pBundle.putString("title", name);
			pBundle.putInt("index", position);
			// Passes the fragment's own list with the tapped position, so the pager can move
			// through every related item.
			pBundle.putSerializable("data", (Serializable) pList);
			openActivity(NewPagerActivity.class, pBundle);

		}
	};

	private void getHttpData(NewsInfo info) {
		String url = info.getUrl();
		System.out.println(url + "         eeeeee");
		MyApplication.getInstance().getFinalHttp()
				.get(url, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Checked before touching any view, since the reply can arrive after the
						// fragment is detached.
						if (getActivity() == null) {
							return;
						}
						loading.setVisibility(View.GONE);
						refresh.setVisibility(View.GONE);
						try {
							Object object = JsonController.getInstance()
									.getNewsDetails(getActivity(), t);
							if (object != null) {
								NewsDetailsEntity detailsEntity = (NewsDetailsEntity) object;
								// Only an error value of "0" is treated as content; any other
								// value shows not_data and leaves the page as it was.
								if (detailsEntity.getError().equals("0")) {
									headInfo = detailsEntity.getHead();
									if (headInfo != null) {
										title = headInfo.getTilte();
										time = headInfo.getUpdateTime();
										videoPath = headInfo.getVideoPath();
										content = "<html><body>"
												+ headInfo.getContent()
												+ "</body></html>";
										// A null base URL, so the HTML is loaded as given.
										mWebView.loadDataWithBaseURL(null,
												content, "text/html", "utf-8",
												null);
										if (newsType.equals("3")) {
											try {
												// First image of the head; if the image list is null
												// or empty the exception falls back to a fixed
												// placeholder.
												imgUrl = headInfo
														.getImg().get(0)
														.getImgurl();
											} catch (Exception e) {
												imgUrl = "http://";
											}
											// With display_pic false the image is always loaded;
											// with it true, only when getAPNType returns 2.
											boolean isDisplayPic = PreferenceUtil
													.getValue(getActivity(),
															"zwt",
															"display_pic",
															false);
											if (!isDisplayPic) {
												MyApplication
														.getInstance()
														.getBitmap(getActivity())
														.display(img, imgUrl);
											} else {
												int apnType = Utility
														.getAPNType(getActivity());
												if (apnType == 2) {
													MyApplication
															.getInstance()
															.getBitmap(
																	getActivity())
															.display(img,
																	imgUrl);
												}
											}

										}
										titleView.setText(title);
										timeView.setText(time);

									}
									// Read even when no head came, so related items can still be
									// shown.
									List<NewsInfo> listInfos = detailsEntity
											.getNews();
									if (listInfos != null
											&& !listInfos.isEmpty()) {
										// a fetch again (no header came) replaces the list, not adds to it
										pList.clear();
										pList.addAll(listInfos);
										mylistAdapter.notifyDataSetChanged();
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

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);

						if (getActivity() == null) {
							return;
						}
						// Failure leaves headInfo as it was, so the next getViewData asks again.
						showShortToast(R.string.network_warn);
						loading.setVisibility(View.GONE);
						refresh.setVisibility(View.VISIBLE);
					}
				});

	}
}
