/*
 * Lists one news item's comments page by page and posts new comments to it. initView takes the
 * news id from the "url" extra and the access key from preferences, wires the pull-to-refresh
 * list, then asks it to refresh. Refresh fetches page initPage and load-more fetches the page
 * named by the last reply's nextPage, both through the app's shared FinalHttp client. A successful
 * post clears the input and refreshes the list again, so the new comment shows. Paging state lives
 * in fields that each parsed reply overwrites.
 */
package com.lorvilin.zwt.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.adapter.CommentListAdapter;
import com.lorvilin.zwt.controller.JsonController;
import com.lorvilin.zwt.entity.CommentEntity;
import com.lorvilin.zwt.entity.CommentInfo;
import com.lorvilin.zwt.ui.base.BaseActivity;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.util.constants.Constant;
import com.lorvilin.zwt.widget.mylist.SingleLayoutListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements BaseActivity.TopOnClickListener {
	private SingleLayoutListView mListView;
	private List<CommentInfo> pList = new ArrayList<CommentInfo>();
	private CommentListAdapter mylistAdapter;
	private String newsId;
	private String urls;
	private Bundle pBundle;
	/**
	 * The paging fields are set only from a parsed reply, so nextPage is null until the first page
	 * arrives.
	 */
	private String totalPage;
	private String currentPage;
	private String nextPage;
	private String initPage = "1";
	private EditText commentInput;
	private Button sendBtn;
	/**
	 * LoginActivity stores this key only when its auto-login box was checked; otherwise it stays
	 * empty and is still sent as-is.
	 */
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();
	}

	private void initView() {
		showTop("评论", true, false, 0, "", this);
		key = PreferenceUtil.getValue(this, "zwt",
				getText(R.string.access_key).toString(), "");
		// The activity needs extras holding a "url" string; with no extras, getString is called on
		// null and throws.
		pBundle = getIntent().getExtras();
		urls = pBundle.getString("url");
		// Splits on "&" and keeps the text after the first "=" of any part containing "newid". For
		// example, "a?x=1&newid=42" gives "42". If several parts match, the last one wins, and
		// with no match newsId stays null.
		if (!TextUtils.isEmpty(urls)) {
			String[] IdArr = urls.split("&");
			if (IdArr.length > 0) {
				for (int i = 0; i < IdArr.length; i++) {
					if (IdArr[i].indexOf("newid") != -1) {
						newsId = IdArr[i].substring(IdArr[i].indexOf("=") + 1,
								IdArr[i].length());
					}
				}
			}
		}
		commentInput = (EditText) findViewById(R.id.commentInput);
		sendBtn = (Button) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(clickListener);
		mListView = (SingleLayoutListView) findViewById(R.id.mListView);
		mylistAdapter = new CommentListAdapter(this, pList);
		mListView.setAdapter(mylistAdapter);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnLoadListener(onLoadMoreListener);
		mListView.setOnItemClickListener(onItemClickListener);
		// Load-more starts off and is turned on only once a page with items arrives, so onLoadMore
		// never runs before nextPage is known.
		mListView.setCanLoadMore(false);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setDoRefreshOnUIChanged(true);
		// Asks the list to refresh at startup, so the first page loads without a user pull.
		mListView.pull2RefreshManually();
	}

	// 设置点击事件
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String comment = commentInput.getText().toString();
			// Only an empty string is rejected; whitespace-only text is still sent.
			if (TextUtils.isEmpty(comment))
				showShortToast("请输入评论内容");
			else
				sendHttp(comment);
		}
	};

	// 下拉刷新
	private SingleLayoutListView.OnRefreshListener onRefreshListener = new SingleLayoutListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh always restarts at page "1" with isMore false, so the reply replaces the
			// list.
			getHttpData(initPage, false);
		}
	};
	// 加载更多
	private SingleLayoutListView.OnLoadMoreListener onLoadMoreListener = new SingleLayoutListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Uses nextPage from the previous reply, with isMore true, so the new items are
			// appended.
			getHttpData(nextPage, true);
		}
	};
	// item点击监听
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	// 获取数据
	private void getHttpData(final String page, final boolean isMore) {
		AjaxParams params = new AjaxParams();
		params.put("newid", newsId);
		params.put("page", page);
		params.put("simid", Utility.getIMSI(this));
		params.put("key", key);
		String url = FinalHttp.getUrlWithQueryString(Constant.COMMENTLIST,
				params);
		MyApplication.getInstance().getFinalHttp()
				.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						try {
							// Both completion calls run on every reply, so whichever of refresh or
							// load-more started this request stops its indicator.
							mListView.onRefreshComplete();
							mListView.onLoadMoreComplete();
							Object object = JsonController.getInstance()
									.getComment(CommentActivity.this, t);
							if (object != null) {
								CommentEntity commentEntity = (CommentEntity) object;
								totalPage = commentEntity.getTotalPage();
								currentPage = commentEntity.getCurrentPage();
								nextPage = commentEntity.getNextPage();
								List<CommentInfo> mList = commentEntity.getList();
								if (mList == null || mList.isEmpty()) {
									showShortToast(R.string.not_data);
								} else {
									// Old items are dropped only when the new page has items; an
									// empty reply leaves the list as it was and only shows the
									// not-data toast.
									if (!isMore)
										pList.clear();
									mListView.setCanLoadMore(true);
									pList.addAll(mList);
									mylistAdapter.notifyDataSetChanged();
								}
								// Paging stops when the current page equals the total; for
								// example, totalPage "3" and currentPage "3" switch load-more off
								// again right after it was turned on. The values are compared as
								// strings, and a null totalPage throws into the catch.
								if (totalPage.equals(currentPage)) {
									mListView.setCanLoadMore(false);
								}
							}
						} catch (Exception e) {
							// a reply that can't be read is told as a failed request is
							showShortToast(R.string.network_warn);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mListView.onRefreshComplete();
						mListView.onLoadMoreComplete();
						showShortToast(R.string.network_warn);
					}
				});
	}

	/**
	 * 发送评论
	 * 
	 * @param comment 评论内容
	 */
	private void sendHttp(String comment) {
		// A progress dialog covers the request, and both callbacks dismiss it.
		showProgressDialog(null, null, null, null);
		AjaxParams params = new AjaxParams();
		params.put("newid", newsId);
		params.put("comment", comment);
		params.put("key", key);
		String url = FinalHttp.getUrlWithQueryString(Constant.SUBCMNT, params);
		MyApplication.getInstance().getFinalHttp()
				.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						dissProgressDialog();
						try {
							JSONObject jb = new JSONObject(t);
							String code = jb.getString("code");
							String desc = jb.getString("desc");
							// Only code "1" clears the input, shows desc and reloads the list from
							// page 1 through a refresh.
							if (code.equals("1")) {
								commentInput.setText("");
								showShortToast(desc);
								mListView.pull2RefreshManually();
							} else {
								// Any other code shows the server's desc, or a fixed failure text
								// when desc is empty. A reply missing code or desc throws and ends
								// in the catch.
								if (TextUtils.isEmpty(desc)) {
									showShortToast("评论失败");
								} else {
									showShortToast(desc);
								}
							}
						} catch (Exception e) {
							showShortToast("评论失败");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dissProgressDialog();
						showShortToast(R.string.network_warn);
					}
				});
	}

	@Override
	public void leftOnClickListener() {
		defaultFinish();
	}

	@Override
	public void rigthOnClickListener() {
	}
}
