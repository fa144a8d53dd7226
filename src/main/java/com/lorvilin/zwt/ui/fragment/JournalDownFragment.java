/*
 * Shows one column's news (chosen by type) as a pull-to-refresh list, three items per row, under
 * an auto-scrolling banner built from the reply's head items. getViewData fills an empty list
 * first from the two local database tables and the page markers kept in preferences, then starts a
 * refresh. A refresh asks for page initPage and replaces the rows, the caches and the stored
 * markers; load-more asks for nextPage and appends. pLists is the list the adapter draws from, so
 * every change to it is followed by notifyDataSetChanged. onCreateView must run before
 * getViewData, which uses newdb, topdb and mListView.
 */
package com.lorvilin.zwt.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilin.zwt.MyApplication;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.adapter.ImageAdapter;
import com.lorvilin.zwt.adapter.JournalDownListAdapter;
import com.lorvilin.zwt.controller.JsonController;
import com.lorvilin.zwt.dbhelper.NewsBanderdb;
import com.lorvilin.zwt.dbhelper.Newsdb;
import com.lorvilin.zwt.entity.NewsEntity;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.base.BaseFragment;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.util.constants.Constant;
import com.lorvilin.zwt.util.constants.Variable;
import com.lorvilin.zwt.widget.bander.CircleFlowImage;
import com.lorvilin.zwt.widget.bander.ViewFlow;
import com.lorvilin.zwt.widget.mylist.SingleLayoutListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 期刊下载
 * 
 */
public class JournalDownFragment extends BaseFragment {

	/**
	 * type selects the column for the request, the cache rows and the preference keys; name is
	 * handed to the banner's ImageAdapter.
	 */
	private String name, type;

	public JournalDownFragment() {
		super();
	}

	public JournalDownFragment(String type, String name) {
		super();
		this.type = type;
		this.name = name;
		// kept in the arguments too, which the system hands back when it recreates the fragment
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("name", name);
		setArguments(args);
	}

	private List<NewsInfo> pList = new ArrayList<NewsInfo>();
	/**
	 * Each inner list is one row of up to three maps made by assembleData; the adapter holds this
	 * same list object.
	 */
	private List<List<Map<String, String>>> pLists = new ArrayList<List<Map<String, String>>>();
	private JournalDownListAdapter mylistAdapter;
	private SingleLayoutListView mListView;
	private View view;

	private View banderView;
	private ViewFlow viewFlow;
	private FrameLayout topFrameLayout;
	private LinearLayout banderImgView;
	private TextView banderNew;
	private CircleFlowImage circleFlowImage;
	private List<NewsInfo> headlinesTopList = new ArrayList<NewsInfo>();
	/**
	 * Filled from each reply, or from preferences when rows come from the cache; load-more sends
	 * nextPage as the page parameter.
	 */
	private String nextPage, currentPage, totalPage;// 下一页，当前页，总共页数
	private Newsdb newdb;
	private NewsBanderdb topdb;
	private long nowTime = 0;
	private String initPage = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading back from the arguments means the fragment must be built with the two-argument
		// constructor.
		type = getArguments().getString("type");
		name = getArguments().getString("name");
		view = inflater.inflate(R.layout.activity_online, null);
		// Captured once per view creation; the 30-minute freshness check in getViewData measures
		// from the time it runs, not from when the view was built.
		nowTime = System.currentTimeMillis();
		newdb = new Newsdb(getActivity());
		topdb = new NewsBanderdb(getActivity());
		initView();
		return view;
	}

	private void initView() {
		initBander();
		mListView = (SingleLayoutListView) view.findViewById(R.id.mListView);
		mylistAdapter = new JournalDownListAdapter(getActivity(), pLists);
		// The banner header must be added before setAdapter; it stays hidden until setTopFillData
		// finds items to show.
		mListView.addHeaderView(banderView);
		mListView.setAdapter(mylistAdapter);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnLoadListener(onLoadMoreListener);
		// Load-more stays off until rows exist, so an empty list cannot ask for nextPage while it
		// is still null.
		mListView.setCanLoadMore(false);// 设置能否加载更多
		mListView.setCanRefresh(true);// 设置能否刷新
		mListView.setAutoLoadMore(true);// 设置自动加载更多
		mListView.setDoRefreshOnUIChanged(true);
	}

	private void initBander() {
		banderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.bander, null);
		topFrameLayout = (FrameLayout) banderView
				.findViewById(R.id.PictureGuidLayout);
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

	/**
	 * 下拉刷新
	 */
	private SingleLayoutListView.OnRefreshListener onRefreshListener = new SingleLayoutListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			getHttpData(initPage, false);
		}
	};

	/**
	 * 底部加载更多
	 */
	private SingleLayoutListView.OnLoadMoreListener onLoadMoreListener = new SingleLayoutListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			getHttpData(nextPage, true);
		}
	};

	@Override
	public void getViewData() {
		super.getViewData();
		// Cached rows for this column, read before the age check so an empty list can show them
		// while the refresh runs.
		List<NewsInfo> newsInfos = newdb.getLinesEntity(type);// 先初始化数据
		long saveTime = PreferenceUtil.getValue(getActivity(), "zwt", type,
				0L);// 保存时间
		// Age of the last saved refresh in minutes: a save 45 minutes ago gives 2,700,000 ms /
		// 1000 / 60 = 45. With no saved time the default 0 makes the age huge, so the refresh
		// branch is taken.
		long time = (System.currentTimeMillis() - saveTime) / 1000 / 60;
		// An empty list means first display, and the cache is shown at once.
		if (pLists == null || pLists.isEmpty()) {
			if (newsInfos != null && !newsInfos.isEmpty()) {
				if (pLists != null && !pLists.isEmpty()) {
					pLists.clear();
				}
				List<NewsInfo> banderList = topdb.getLinesEntity(type);
				if (banderList != null && !banderList.isEmpty()) {
					// Cached banner items are shown only when the list cache also has rows.
					setTopFillData(banderList);
				}
				List<List<Map<String, String>>> lists = assembleData(newsInfos);
				if (lists != null && !lists.isEmpty()) {
					pLists.addAll(lists);
					mylistAdapter.notifyDataSetChanged();
					totalPage = PreferenceUtil.getValue(getActivity(),
							"zwt", "totalPage" + type, "");
					currentPage = PreferenceUtil.getValue(getActivity(),
							"zwt", "currentPage" + type, "");
					nextPage = PreferenceUtil.getValue(getActivity(), "zwt",
							"nextPage" + type, "");
					// Markers come back as strings, so "5" and "5" compare equal and switch
					// load-more off; a missing marker leaves it on.
					if (!TextUtils.isEmpty(totalPage)
							&& !TextUtils.isEmpty(currentPage)
							&& totalPage.equals(currentPage)) {
						mListView.setCanLoadMore(false);
					} else {
						mListView.setCanLoadMore(true);
					}
				}
			}
			// Runs whether or not the cache had rows, so cached content is shown first and then
			// replaced by the fresh reply.
			mListView.pull2RefreshManually();
		} else {
			// Rows already exist: within Variable.LENGTH_TIME minutes of the last saved refresh
			// only the banner and list are redrawn; otherwise a new refresh starts.
			if (time < Variable.LENGTH_TIME) {
				setTopFillData(headlinesTopList);
				mylistAdapter.notifyDataSetChanged();
			} else {
				mListView.pull2RefreshManually();
			}
		}
	}

	private void getHttpData(String page, final boolean isMore) {
		AjaxParams params = new AjaxParams();
		// lm carries the column type and page the page marker; simid is read from the device
		// through Utility.getIMSI.
		params.put("lm", type);
		params.put("page", page);
		params.put("simid", Utility.getIMSI(getActivity()));
		params.put("key", "");
		String url = FinalHttp.getUrlWithQueryString(Constant.NEWURL, params);
		Log.e("url", url);
		MyApplication.getInstance().getFinalHttp()
				.get(url, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						try {
							// Both indicators are stopped whichever action started the request,
							// and before the activity check, so a detached fragment still ends
							// them.
							mListView.onRefreshComplete();
							mListView.onLoadMoreComplete();
							if (getActivity() == null) {
								return;
							}
							Object object = JsonController.getInstance()
									.getNews(getActivity(), t);
							if (object != null) {
								NewsEntity newsEntity = (NewsEntity) object;
								// Markers are taken from every reply, for load-more too, so the
								// next load-more asks for the page after the one just shown.
								totalPage = newsEntity.getTotalPage();
								currentPage = newsEntity.getCurrentPage();
								nextPage = newsEntity.getNextPage();
								List<NewsInfo> headList = newsEntity.getHead();
								// The banner cache is replaced only on a refresh whose head is
								// non-empty, so a reply without head items keeps the stored
								// banner.
								if (headList != null && !headList.isEmpty()
										&& !isMore) {
									saveCache(newsEntity, true);
								}
								// Runs for load-more replies too, so a page with an empty or
								// missing head hides the banner.
								setTopFillData(headList);
								List<NewsInfo> mList = newsEntity.getList();
								if (mList != null && !mList.isEmpty()) {
									// Only a refresh with a non-empty list saves the time, stores
									// the markers, clears the rows and replaces the list cache; an
									// empty refresh keeps the rows already shown.
									if (!isMore) {
										PreferenceUtil.saveValue(
												getActivity(), "zwt", type,
												System.currentTimeMillis());
										PreferenceUtil.saveValue(getActivity(),
												"zwt",
												"totalPage" + type, totalPage);
										PreferenceUtil.saveValue(getActivity(),
												"zwt", "currentPage" + type,
												currentPage);
										PreferenceUtil.saveValue(getActivity(),
												"zwt", "nextPage" + type,
												nextPage);
										pLists.clear();
										saveCache(newsEntity, false);
									}
									List<List<Map<String, String>>> lists = assembleData(mList);
									if (lists != null && !lists.isEmpty()) {
										mListView.setCanLoadMore(true);
										pLists.addAll(lists);
										mylistAdapter.notifyDataSetChanged();
									}
								}
								// A page equal to the total means nothing is left to load.
								if (totalPage.equals(currentPage)) {// 如果是最后一页，则去掉底部加载视图
									mListView.setCanLoadMore(false);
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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						mListView.onRefreshComplete();
						mListView.onLoadMoreComplete();
						if (getActivity() == null) {
							return;
						}
						showShortToast(getActivity().getResources().getString(
								R.string.network_warn));
					}
				});

	}

	/**
	 * 填充顶部view栏目数据
	 * 
	 * @param headlinesTopInfosList
	 */
	private void setTopFillData(List<NewsInfo> headlinesTopInfosList) {
		// The field is replaced before the checks, so getViewData can redraw the same list later.
		this.headlinesTopList = headlinesTopInfosList;
		if (headlinesTopList != null && !headlinesTopList.isEmpty()) {
			// One item without an image hides the banner, but the adapter and timer below are
			// still set up.
			if (headlinesTopList.size() == 1
					&& TextUtils.isEmpty(headlinesTopList.get(0).getImg())) {
				banderView.setVisibility(View.GONE);
				topFrameLayout.setVisibility(View.GONE);
			} else {
				banderView.setVisibility(View.VISIBLE);
				topFrameLayout.setVisibility(View.VISIBLE);
				circleFlowImage.setBanderData(headlinesTopInfosList);// 设置焦点
			}

			viewFlow.setAdapter(new ImageAdapter(getActivity(),
					headlinesTopList, name));
			viewFlow.setmSideBuffer(headlinesTopInfosList.size());
			circleFlowImage.drawCircle();
			// Starts at a position that is a multiple of the item count, e.g. 4 items give 4000.
			viewFlow.setSelection(headlinesTopInfosList.size() * 1000);
			viewFlow.startAutoFlowTimer();// 设置自动播放
		} else {
			banderView.setVisibility(View.GONE);
			topFrameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存缓存
	 * 
	 * @param newsEntity
	 * @param isBander
	 *            //是否保存图片集合
	 */
	private void saveCache(NewsEntity newsEntity, boolean isBander) {
		// Either table is rewritten from the whole entity; isBander picks the banner table (topdb)
		// or the list table (newdb).
		if (getActivity() == null || newsEntity == null) {
			return;
		}
		if (isBander) {
			// Rows for this type are deleted before the insert, so the cache holds one reply, not
			// a growing history.
			topdb.deleteAllHeadline(type);
			topdb.insertHeadline(newsEntity, type);
		} else {
			newdb.deleteAllHeadline(type);
			newdb.insertHeadline(newsEntity, type);
		}
	}

	/**
	 * Splits the list into rows of three in order, the last row holding what is left. E.g. 10
	 * items: size = 4 groups of count = 3, giving [0,3), [3,6), [6,9), [9,10).
	 */
	private List<List<Map<String, String>>> assembleData(List<NewsInfo> mList) {
		List<List<Map<String, String>>> lists = new ArrayList<List<Map<String, String>>>();
		int length = 3;
		// Division rounded up: 7 items give (7 + 2) / 3 = 3 rows; an empty list gives 0 rows and
		// an empty result.
		int size = (mList.size() + length - 1) / length;// 分组的数量
		int count = length;// 每组的大小
		for (int i = 0; i < size; i++) {
			List<NewsInfo> list = new ArrayList<NewsInfo>();
			List<NewsInfo> data;
			if (i == size - 1) {
				data = mList.subList(i * count, mList.size());
			} else {
				data = mList.subList(i * count, (i + 1) * count);
			}
			List<Map<String, String>> row = new ArrayList<Map<String, String>>();
			for (int k = 0; k < data.size(); k++) {
				NewsInfo newsInfo = data.get(k);
				Map<String, String> map = new HashMap<String, String>();
				map.put("img", newsInfo.getImg());
				map.put("NewsType", newsInfo.getNewsType());
				map.put("time", newsInfo.getTime());
				map.put("title", newsInfo.getTitle());
				map.put("url", newsInfo.getUrl());
				map.put("desc", newsInfo.getDesc());
				// "newsid" and "newid" both take getNewid.
				map.put("newsid", newsInfo.getNewid());
				map.put("imgNum", newsInfo.getImgNum());
				map.put("areaCode", newsInfo.getAreaCode());
				map.put("newid", newsInfo.getNewid());
				map.put("commentSum", newsInfo.getCommentSum());
				map.put("imgType", newsInfo.getImgType());
				row.add(map);
			}
			lists.add(row);
		}
		return lists;
	}

}
