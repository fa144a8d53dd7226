/*
 * Shows the news list for one category, given by `type`, with a carousel of headline items as the
 * list's header. getViewData picks one of three paths: re-show the rows already in memory, trigger
 * a refresh because they are stale, or show rows cached in the database and then refresh. Refresh
 * requests page `initPage` and load-more requests `nextPage`, both through getHttpData. A
 * first-page reply replaces `pList`, rewrites the database caches and saves the fetch time and
 * paging state in preferences under keys built from `type`. A load-more reply appends to `pList`.
 */
package com.lorvilin.zwt.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.adapter.ImageAdapter;
import com.lorvilin.zwt.adapter.NewsListAdapter;
import com.lorvilin.zwt.controller.JsonController;
import com.lorvilin.zwt.dbhelper.NewsBanderdb;
import com.lorvilin.zwt.dbhelper.Newsdb;
import com.lorvilin.zwt.entity.NewsEntity;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.NewPagerActivity;
import com.lorvilin.zwt.ui.base.BaseFragment;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.util.constants.Constant;
import com.lorvilin.zwt.util.constants.Variable;
import com.lorvilin.zwt.widget.bander.CircleFlowImage;
import com.lorvilin.zwt.widget.bander.ViewFlow;
import com.lorvilin.zwt.widget.mylist.SingleLayoutListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class NewItemFragment extends BaseFragment {
	private SingleLayoutListView mListView;
	private NewsListAdapter mylistAdapter;
	/**
	 * Backing list of the adapter, changed in place with clear and addAll so the adapter sees
	 * every change; the same list is handed whole to NewPagerActivity when a row is tapped.
	 */
	private List<NewsInfo> pList = new ArrayList<NewsInfo>();
	private String type;
	private View view;
	private ViewFlow viewFlow;
	private CircleFlowImage circleFlowImage;
	private View banderView;
	private LinearLayout banderImgView;
	private TextView banderNew;
	private FrameLayout topFrameLayout;
	private List<NewsInfo> headlinesTopList = new ArrayList<NewsInfo>();
	private long nowTime = 0;
	private Newsdb newdb;
	private NewsBanderdb topdb;
	private String name;
	/**
	 * Page value sent by load-more, taken from the last reply or, when the cache is shown, from
	 * preferences.
	 */
	private String nextPage;
	private String initPage = "1";
	private String totalPage;// 总页数
	private String currentPage;// 当前页数

	private SingleLayoutListView.OnRefreshListener onRefreshListener = new SingleLayoutListView.OnRefreshListener() {
		public void onRefresh() {
			// A refresh always asks for the first page with isMore false, so its reply replaces
			// the list instead of appending to it.
			getHttpData(initPage, false);
		}
	};

	private SingleLayoutListView.OnLoadMoreListener onLoadMoreListener = new SingleLayoutListView.OnLoadMoreListener() {
		public void onLoadMore() {
			getHttpData(nextPage, true);
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle pBundle = new Bundle();
			pBundle.putString("title", name);
			// Subtracts two to turn a list position into a pList index, since rows sit ahead of
			// the first news item, one of them the banner header added in initView; position 2
			// opens pList index 0.
			pBundle.putInt("index", position - 2);
			// The cast holds because pList is an ArrayList, which is Serializable.
			pBundle.putSerializable("data", (Serializable) pList);
			openActivity(NewPagerActivity.class, pBundle);
		}
	};

	public NewItemFragment() {
	}

	public NewItemFragment(String type, String name) {
		this.type = type;
		this.name = name;
		// kept in the arguments too, which the system hands back when it recreates the fragment
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("name", name);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads `type` and `name` back from the arguments, so a fragment built by the no-argument
		// constructor still gets them.
		type = getArguments().getString("type");
		name = getArguments().getString("name");
		view = inflater.inflate(R.layout.activity_news, null);
		// Time the view was created. getViewData measures cache age against the current time, not
		// against this.
		nowTime = System.currentTimeMillis();
		newdb = new Newsdb(getActivity());
		topdb = new NewsBanderdb(getActivity());
		initView();
		return view;
	}

	private void initView() {
		initBander();
		mListView = (SingleLayoutListView) view.findViewById(R.id.mListView);
		mylistAdapter = new NewsListAdapter(getActivity(), pList);
		// The banner is one header row in the list, which is why the click listener subtracts from
		// the position.
		mListView.addHeaderView(banderView);
		mListView.setAdapter(mylistAdapter);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnLoadListener(onLoadMoreListener);
		mListView.setOnItemClickListener(onItemClickListener);
		// Load-more stays off until a cached page state or a reply shows that more pages remain.
		mListView.setCanLoadMore(false);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setDoRefreshOnUIChanged(true);
	}

	private void initBander() {
		banderView = LayoutInflater.from(getActivity()).inflate(R.layout.bander, null);
		topFrameLayout = (FrameLayout) banderView.findViewById(R.id.PictureGuidLayout);
		// Both banner views start hidden; setTopFillData shows them only when it has headline
		// items to display.
		topFrameLayout.setVisibility(View.GONE);
		banderView.setVisibility(View.GONE);
		viewFlow = (ViewFlow) banderView.findViewById(R.id.viewflow);
		banderImgView = (LinearLayout) banderView.findViewById(R.id.bander);
		banderNew = (TextView) banderView.findViewById(R.id.banderNew);
		circleFlowImage = new CircleFlowImage(getActivity());
		circleFlowImage.setBanderNews(banderNew);
		circleFlowImage.setBanderView(banderImgView);
		circleFlowImage.setViewFlow(viewFlow);
		circleFlowImage.setSelectedImage(R.drawable.guide_dot_white);
		circleFlowImage.setNotSelectImage(R.drawable.guide_dot_black);
		viewFlow.setFlowIndicator(circleFlowImage);
	}

	@Override
	public void getViewData() {
		super.getViewData();
		List<NewsInfo> newsInfos = newdb.getLinesEntity(type);
		long saveTime = PreferenceUtil.getValue(getActivity(), "zwt", type, 0L);
		// Age in minutes of the last first-page fetch for this type; with no saved time the
		// default 0 gives a very large age, so the data counts as stale. A save 150000 ms ago
		// gives 2 minutes.
		long time = (System.currentTimeMillis() - saveTime) / 1000 / 60;// 分钟数
		// With rows already in memory, ones younger than Variable.LENGTH_TIME minutes are simply
		// re-bound together with the banner, and older ones trigger a refresh.
		if (pList != null && !pList.isEmpty()) {
			if (time < Variable.LENGTH_TIME) {
				setTopFillData(headlinesTopList);
				mylistAdapter.notifyDataSetChanged();
			} else {
				mListView.pull2RefreshManually();
			}

		} else {
			// 没有数据时先显示数据库缓存
			if (newsInfos != null && !newsInfos.isEmpty()) {
				if (pList != null && !pList.isEmpty()) {
					pList.clear();
				}
				List<NewsInfo> banderList = topdb.getLinesEntity(type);
				if (banderList != null && !banderList.isEmpty()) {
					setTopFillData(banderList);
				}
				pList.addAll(newsInfos);
				mylistAdapter.notifyDataSetChanged();
				totalPage = PreferenceUtil.getValue(getActivity(), "zwt", "totalPage" + type, "");
				currentPage = PreferenceUtil.getValue(getActivity(), "zwt", "currentPage" + type, "");
				nextPage = PreferenceUtil.getValue(getActivity(), "zwt", "nextPage" + type, "");
				// Load-more is turned on unless both saved page values are present and equal:
				// total "5" and current "2" turn it on, "5" and "5" turn it off, and a missing
				// value turns it on.
				if (TextUtils.isEmpty(totalPage) || TextUtils.isEmpty(currentPage) || !totalPage.equals(currentPage)) {
					mListView.setCanLoadMore(true);
				} else {
					mListView.setCanLoadMore(false);
				}
			}

			// 获取最新的数据
			mListView.pull2RefreshManually();

		}
	}

	// 从网络拿数据
	private void getHttpData(final String page, final boolean isMore) {
		AjaxParams params = new AjaxParams();
		params.put("lm", type);
		params.put("page", page);
		params.put("simid", Utility.getIMSI(getActivity()));
		params.put("key", "");
		String url = FinalHttp.getUrlWithQueryString(Constant.NEWURL, params);
		Log.e("url---", url);
		MyApplication.getInstance().getFinalHttp().get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Log.e("t---", t);
				try {
					// Both list indicators are ended before the reply is parsed, so a reply that
					// fails to parse does not leave them running.
					mListView.onRefreshComplete();
					mListView.onLoadMoreComplete();
					if (getActivity() != null) {
						NewsEntity newsEntity = (NewsEntity) JsonController.getInstance().getNews(getActivity(), t);
						if (newsEntity != null) {
							totalPage = newsEntity.getTotalPage();
							currentPage = newsEntity.getCurrentPage();
							nextPage = newsEntity.getNextPage();
							List<NewsInfo> headList = newsEntity.getHead();
							// The banner cache is rewritten only for a first-page reply that has
							// headline items.
							if (headList != null && !headList.isEmpty() && !isMore) {
								saveCache(newsEntity, true);
							}
							// The banner is refilled from every reply, load-more included, and a
							// null or empty head hides it.
							setTopFillData(headList);
							List<NewsInfo> mList = newsEntity.getList();
							if (mList != null && !mList.isEmpty()) {
								// For a first page, stores the fetch time that getViewData checks
								// and the paging state, then clears the list and rewrites the news
								// cache; for load-more, rows are only appended.
								if (!isMore) {
									PreferenceUtil.saveValue(getActivity(), "zwt", type, System.currentTimeMillis());
									PreferenceUtil.saveValue(getActivity(), "zwt", "totalPage" + type, totalPage);
									PreferenceUtil.saveValue(getActivity(), "zwt", "currentPage" + type, currentPage);
									PreferenceUtil.saveValue(getActivity(), "zwt", "nextPage" + type, nextPage);
									pList.clear();
									saveCache(newsEntity, false);
								}
								mListView.setCanLoadMore(true);
								pList.addAll(mList);
								mylistAdapter.notifyDataSetChanged();
							}
							// When the current page equals the total, the last page has been
							// reached and load-more is turned off.
							if (totalPage.equals(currentPage)) {
								mListView.setCanLoadMore(false);
							}
						}
					}
				} catch (Exception e) {
					// a reply that can't be read is told as a failed request is
					if (getActivity() != null) {
						showShortToast(R.string.network_warn);
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
				if (getActivity() != null) {
					showShortToast(getActivity().getResources().getString(R.string.network_warn));
				}
			}
		});
	}

	private void setTopFillData(List<NewsInfo> headlinesTopInfosList) {
		headlinesTopList = headlinesTopInfosList;
		// The banner is hidden for no items or for a single item without an image; any other list
		// rebuilds the carousel.
		if (headlinesTopList == null || headlinesTopList.isEmpty()) {
			banderView.setVisibility(View.GONE);
			topFrameLayout.setVisibility(View.GONE);
		} else if (headlinesTopList.size() == 1 && TextUtils.isEmpty(headlinesTopList.get(0).getImg())) {
			banderView.setVisibility(View.GONE);
			topFrameLayout.setVisibility(View.GONE);
		} else {
			viewFlow = null;
			viewFlow = (ViewFlow) banderView.findViewById(R.id.viewflow);
			viewFlow.setAdapter(new ImageAdapter(getActivity(), headlinesTopList, name));
			circleFlowImage.setBanderData(headlinesTopInfosList);
			viewFlow.setmSideBuffer(headlinesTopInfosList.size());
			viewFlow.setTimeSpan(4500);
			circleFlowImage.drawCircle();
			// Starts at a large multiple of the item count, so 3 items give position 3000, far
			// from position 0 and a whole number of rounds into the list.
			viewFlow.setSelection(headlinesTopInfosList.size() * 1000);
			viewFlow.startAutoFlowTimer();
			banderView.setVisibility(View.VISIBLE);
			topFrameLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Deletes this type's rows and inserts fresh ones, in the banner table when isBander is true
	 * and in the news table otherwise, so repeated saves do not stack duplicates.
	 */
	private void saveCache(NewsEntity newsEntity, boolean isBander) {
		if (getActivity() != null && newsEntity != null) {
			if (isBander) {
				topdb.deleteAllHeadline(type);
				topdb.insertHeadline(newsEntity, type);
			} else {
				newdb.deleteAllHeadline(type);
				newdb.insertHeadline(newsEntity, type);
			}
		}
	}
}
