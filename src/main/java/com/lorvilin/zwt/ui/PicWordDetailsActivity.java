/*
 * Shows one picture-and-text article. The launching intent's extras supply the title and a
 * NewsInfo whose URL is fetched with the app's shared FinalHttp client. The reply is parsed by
 * JsonController into a PicWordDetailsEntity. When its error code is "0", the head's title, image
 * list and HTML body fill the title view, a "（1/n）" counter, the first image and the WebView.
 * imgUrls is shared state: it is null until a load succeeds, and the image touch handler then
 * reads it to open ImageActivity. A failed or unreadable load shows a retry view whose button
 * repeats the request.
 */
package com.lorvilin.zwt.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.controller.JsonController;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.entity.PicDetailsHead;
import com.lorvilin.zwt.entity.PicImgInfo;
import com.lorvilin.zwt.entity.PicWordDetailsEntity;
import com.lorvilin.zwt.ui.base.BaseActivity;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;

import java.io.Serializable;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * @ClassName PicWordDetailsActivity
 * 
 */
public class PicWordDetailsActivity extends BaseActivity implements
		BaseActivity.TopOnClickListener {
	/**
	 * Article descriptor taken from the intent's "data" extra; only its URL is used, by every
	 * load.
	 */
	private NewsInfo newsInfo;
	private WebView mWebView;
	/**
	 * refresh holds the view with id refreshBtn, which is shown when a load fails and hidden on
	 * success; loading is the progress view.
	 */
	private View refresh, loading;
	private TextView titleView, countView;
	private ImageView img;
	/**
	 * The intent's extras, kept so the image touch handler can reuse them.
	 */
	private Bundle pBundle;
	/**
	 * Image list from the last successful load; it is null before that, so the touch handler
	 * checks it first.
	 */
	private List<PicImgInfo> imgUrls;
	/**
	 * The button with id refresh; its click shows both the loading and retry views and reruns
	 * getHttpData.
	 */
	private Button refreshBtn;
	private String name;
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (imgUrls != null && !imgUrls.isEmpty()) {
				// Writes into the intent's own extras, so ImageActivity's bundle still holds the
				// "title" entry, with "data" now replaced by the image list.
				pBundle.putSerializable("data", (Serializable) imgUrls);
				openActivity(ImageActivity.class, pBundle);
			} else {
				showShortToast(R.string.not_data);
			}
			// Returning false leaves the touch event unconsumed.
			return false;
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int what = v.getId();
			// A fresh bundle that shadows the field, so this path sends only the image list.
			Bundle pBundle = new Bundle();
			switch (what) {
			case R.id.img:
				pBundle.putSerializable("data", (Serializable) imgUrls);
				openActivity(ImageActivity.class, pBundle);
				break;
			case R.id.refresh:
				// Both views stay visible until the request callback hides them.
				loading.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				getHttpData();
				break;
			default:
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_word_detail);
		initView();
		getHttpData();
	}
	
	
	private void initView() {
		// Requires extras holding a "title" string and a NewsInfo under "data"; without extras
		// this line throws.
		pBundle = getIntent().getExtras();
		name = pBundle.getString("title");
		newsInfo = (NewsInfo) pBundle.get("data");
		showTop(name, true, false, 0, "", this);
		titleView = (TextView) findViewById(R.id.titleView);
		countView = (TextView) findViewById(R.id.countView);
		img = (ImageView) findViewById(R.id.img);
		img.setOnTouchListener(onTouchListener);
		mWebView = (WebView) findViewById(R.id.webView);
		WebSettings ws = mWebView.getSettings();
		// Scripts stay off; the page is only the static HTML built in getHttpData.
		ws.setJavaScriptEnabled(false);
		ws.setAllowFileAccess(true);
		ws.setBuiltInZoomControls(false);
		ws.setSupportZoom(false);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		// This is the same preference the settings font radio group writes. A value of 0 (nothing
		// stored) or 2 gives normal text, 1 gives smaller and 3 gives larger; any other value
		// leaves the WebView default.
		int fontSize = PreferenceUtil.getValue(this, "zwt", "font_size", 0);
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
		default:
			break;
		}
		loading = findViewById(R.id.loading);
		refresh = findViewById(R.id.refreshBtn);
		refreshBtn = (Button) findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(clickListener);
	}

	private void getHttpData() {
		// Each call issues a new request for the same URL; the views change only from the
		// callback.
		String url = newsInfo.getUrl();
		MyApplication.getInstance().getFinalHttp()
				.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						// Both views are hidden before parsing, so a null parse result or a
						// non-zero error code leaves neither view showing.
						loading.setVisibility(View.GONE);
						refresh.setVisibility(View.GONE);
						try {
							Object object = JsonController.getInstance()
									.getPicWordDetails(
											PicWordDetailsActivity.this,
											response);
							if (object != null) {
								PicWordDetailsEntity detailsEntity = (PicWordDetailsEntity) object;
								// 返回值正常
								if (detailsEntity.getError().equals("0")) {
									PicDetailsHead headInfo = detailsEntity
											.getHead();
									// With no head, nothing is filled in and no message appears.
									if (headInfo != null) {
										String title = headInfo.getTilte();
										imgUrls = headInfo.getImg();
										// Null or empty content gives an empty body rather than
										// the text "null".
										String content = "<html><body>"
												+ "<head><meta http-equiv=\"Content-Type\" "
												+ "content=\"text/html; charset=GBK\"></head>"
												+ (TextUtils.isEmpty(headInfo
														.getContent()) ? ""
														: headInfo.getContent())
												+ "</body></html>";
										titleView.setText(title);
										if (imgUrls != null
												&& !imgUrls.isEmpty()) {
											// The counter always starts at the first image; for
											// example, five images show "（1/5）".
											countView
													.setText("（1/"
															+ imgUrls.size()
															+ "）");
											boolean isDisplayPic = PreferenceUtil
													.getValue(
															PicWordDetailsActivity.this,
															"zwt",
															"display_pic",
															false);
											// With display_pic false, the first image always
											// loads. With it true, the image loads only when
											// Utility.getAPNType returns 2; otherwise nothing is
											// loaded into the view.
											if (!isDisplayPic) {
												MyApplication
														.getInstance()
														.getBitmap(
																PicWordDetailsActivity.this)
														.display(
																img,
																imgUrls.get(0)
																		.getImgurl());
											} else {
												if (Utility
														.getAPNType(PicWordDetailsActivity.this) == 2) {
													MyApplication
															.getInstance()
															.getBitmap(
																	PicWordDetailsActivity.this)
															.display(
																	img,
																	imgUrls.get(
																			0)
																			.getImgurl());
												}
											}
										} else {
											// With no images the image view is hidden, which also
											// removes the only way to open ImageActivity.
											img.setVisibility(View.GONE);
										}
										// The HTML is passed as a string with no base URL and
										// declared as utf-8.
										mWebView.loadDataWithBaseURL(null,
												content, "text/html", "utf-8",
												null);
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

					// A failed request hides the spinner and shows the retry view; imgUrls keeps
					// any list from an earlier load.
					@Override
					public void onFailure(Throwable error, int errorNo,
							String strMsg) {
						super.onFailure(error, errorNo, strMsg);
						showShortToast(R.string.network_warn);
						loading.setVisibility(View.GONE);
						refresh.setVisibility(View.VISIBLE);
					}
				});

	}

	@Override
	public void leftOnClickListener() {
		// The top bar's left button closes the screen.
		defaultFinish();
	}

	@Override
	public void rigthOnClickListener() {

	}


}
