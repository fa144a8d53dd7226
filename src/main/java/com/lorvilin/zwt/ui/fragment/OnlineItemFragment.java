/*
 * Shows one news channel, picked by the type argument, as a pull-to-refresh list below a sliding
 * headline banner. getViewData fills the list. If the list already has items, it redraws them, or
 * it refreshes once LENGTH_TIME minutes have passed since the last save. Otherwise it shows the
 * cached rows and banner from the two databases, restores paging from preferences, and always
 * starts a refresh. Refresh and load-more both go through getHttpData. It fetches a page, stores
 * the paging values, replaces the caches on a first-page reply and appends the rows.
 * setTopFillData drives the banner, and a tap on a row opens a pager over the whole list.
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
import com.lorvilin.zwt.adapter.OnlineListAdapter;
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

/**
 * 头条模块的fragment
 */
public class OnlineItemFragment extends BaseFragment {
	/**
	 * Root layout inflated in onCreateView; initView looks up the list inside it, so it must be
	 * set before initView runs.
	 */
	private View view;

	//在线列表的上下弹框
	private SingleLayoutListView mListView;

	//上下滚动的头部
	private View banderView;
	private ViewFlow viewFlow;
	private LinearLayout banderImgView;
	private TextView banderNew;

	//头条海报的布局，当没有海报新闻的时候，隐藏
	private FrameLayout topFrameLayout;

	//头条海报的适配
	private CircleFlowImage circleFlowImage;

	//在线列表的数据
	private List<NewsInfo> pList = new ArrayList<NewsInfo>();

	//装载上下滚动的头部的数据
	private List<NewsInfo> headlinesTopList = new ArrayList<NewsInfo>();

	//在线列表的数据adapter
	private OnlineListAdapter mylistAdapter;

	//类型，效用是请求网络数据的时候得到区域数据
	private String type;
	//当前item的title值
	private String name;

	/**
	 * Set once when the view is created; the 30-minute check in getViewData measures from the
	 * moment it runs, not from view creation.
	 */
	private long nowTime = 0;

	/**
	 * Page requested by every pull-to-refresh; load-more asks for nextPage instead.
	 */
	private String initPage = "1";
	public OnlineItemFragment() {
	}
	public OnlineItemFragment(String type,String name) {
		this.type = type;
		this.name = name;
		// kept in the arguments too, which the system hands back when it recreates the fragment
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putString("name", name);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads type and name back from the arguments, so a fragment recreated through the empty
		// constructor still knows its channel.
		type = getArguments().getString("type");
		name = getArguments().getString("name");
		view = inflater.inflate(R.layout.activity_online, null);
		nowTime = System.currentTimeMillis();
		// Both databases are opened with the view, so getViewData, which reads them, and
		// saveCache, which rewrites them, work only after onCreateView.
		newdb = new Newsdb(getActivity());
		topdb = new NewsBanderdb(getActivity());
		initView();
		return view;
	}
	private Newsdb newdb;
	private NewsBanderdb topdb;
	/**
	 * 加载在线列表以及头条海报的适配
	 */
	private void initView() {
		// The banner header has to exist before it is added to the list a few lines below.
		initBander();
		mListView = (SingleLayoutListView) view.findViewById(R.id.mListView);
		mylistAdapter = new OnlineListAdapter(getActivity(), pList);
		mListView.addHeaderView(banderView);
		mListView.setAdapter(mylistAdapter);

		//设置上下拉列表的状态
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnLoadListener(onLoadMoreListener);
		mListView.setOnItemClickListener(onItemClickListener);
		// Load-more stays off until data and paging values arrive in getViewData or onSuccess.
		mListView.setCanLoadMore(false);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setDoRefreshOnUIChanged(true);
	}
	/**
	 * 加载头条海报的数据适配
	 */
	private void initBander() {
		//海报的view
		banderView = LayoutInflater.from(getActivity()).inflate(R.layout.bander, null);

		//海报的布局
		topFrameLayout = (FrameLayout) banderView.findViewById(R.id.PictureGuidLayout );
		// The banner starts hidden; only setTopFillData with a usable headline list shows it.
		topFrameLayout.setVisibility(View.GONE);
		banderView.setVisibility(View.GONE);

		//滚动的flow
		viewFlow = (ViewFlow) banderView.findViewById(R.id.viewflow);
		//主要是flow上的循环点点
		banderImgView = (LinearLayout) banderView.findViewById(R.id.bander);
		banderNew = (TextView)banderView.findViewById(R.id.banderNew);
		circleFlowImage = new CircleFlowImage(getActivity());

		// CircleFlowImage gets the headline text view, the dot row and the flow, and is then set
		// as the flow's indicator.
		circleFlowImage.setBanderNews(banderNew);
		circleFlowImage.setBanderView(banderImgView);

		circleFlowImage.setViewFlow(viewFlow);

		//选中和为选中的point
		circleFlowImage.setSelectedImage(R.drawable.guide_dot_white);
		circleFlowImage.setNotSelectImage(R.drawable.guide_dot_black);
		//设置
		viewFlow.setFlowIndicator(circleFlowImage);

	}


	/**
	 * Paging values kept as strings from the server or from preferences; load-more requests
	 * nextPage and turns off when totalPage equals currentPage.
	 */
	private String totalPage;
	private String currentPage;
	private String nextPage;

	@Override
	public void getViewData() {
		super.getViewData();

		// Cached rows for this type; they are used only when the list is still empty.
		List<NewsInfo> newsInfos = newdb.getLinesEntity(type);

		// Time of the last first-page save for this type, or 0 when there is none, which makes the
		// gap huge and forces a refresh.
		long saveTime = PreferenceUtil.getValue(getActivity(), "zwt", type, 0L);

		//计算当前时间与上次获取数据的间隔，分钟
		long time = (System.currentTimeMillis() - saveTime)/1000/60;

		// The gap is in whole minutes, e.g. 119999 ms since the save gives 1. A list that is
		// already filled is reused: within the limit it is only redrawn from memory, otherwise a
		// refresh starts.
		if(pList!=null&&!pList.isEmpty())
		{
		  if(time<Variable.LENGTH_TIME)
		  {
			  setTopFillData(headlinesTopList);
			  mylistAdapter.notifyDataSetChanged();
		  }else
		  {
			  mListView.pull2RefreshManually();
		  }
		}else
		{
			// With an empty list the cached rows show at once, while the refresh started below
			// fetches fresh ones.
			if (newsInfos != null && !newsInfos.isEmpty()) {
				if ((pList != null) && !pList.isEmpty()) pList.clear();

				List<NewsInfo> banderList = topdb.getLinesEntity(type);
				if(banderList!=null&&!banderList.isEmpty())
				{
					//如果得到的结果不为0，则把数据设置到对应的地方
					setTopFillData(banderList);
				}
				pList.addAll(newsInfos);
				mylistAdapter.notifyDataSetChanged();

				//判断数据是否加载完成
				mListView.setCanLoadMore(true);
				// Paging saved by the last first-page reply, so load-more can go on from where
				// that reply stopped.
				totalPage = PreferenceUtil.getValue(getActivity(),"zwt","totalPage"+type,"");
				currentPage = PreferenceUtil.getValue(getActivity(),"zwt","currentPage"+type,"");
				nextPage =PreferenceUtil.getValue(getActivity(),"zwt","nextPage"+type,"");

				// Both values must be non-empty to turn load-more off, e.g. total "3" and current
				// "3"; missing values leave it on.
				if (!TextUtils.isEmpty(totalPage)&&!TextUtils.isEmpty(currentPage)&&totalPage.equals(currentPage)) {
					mListView.setCanLoadMore(false);
				} else {
					mListView.setCanLoadMore(true);
				}
			}
			// Runs even when the cache was empty, so every first open reaches the network.
			mListView.pull2RefreshManually();
		}
	}
	private SingleLayoutListView.OnRefreshListener onRefreshListener = new SingleLayoutListView.OnRefreshListener(){
		@Override
		public void onRefresh() {
			// Since isMore is false, onSuccess clears the list and the caches before it adds this
			// page.
			getHttpData(initPage, false);
		}
	};
	private SingleLayoutListView.OnLoadMoreListener onLoadMoreListener = new SingleLayoutListView.OnLoadMoreListener(){
		@Override
		public void onLoadMore() {
			// Asks for the page the last reply named as next; with isMore true the rows are
			// appended and the caches and saved paging stay as they are.
			getHttpData(nextPage,true);
		}
	};

	/**
	 * 解析网络数据
	 * @param page
	 */
	private void getHttpData(String page, final boolean isMore)
	{
		AjaxParams params = new AjaxParams();
		//添加参数
		params.put("lm", type);
		//加载额外的数据的时候，需要添加页数参数
		params.put("page",page);
		params.put("simid", Utility.getIMSI(getActivity()));

		//验证签名的
		params.put("key", "");
		// The parameters go onto Constant.NEWURL as a query string, and the request is a GET.
		String url = FinalHttp.getUrlWithQueryString(Constant.NEWURL,params);
		Log.e("url",url);
		MyApplication.getInstance().getFinalHttp().get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String response) {
				try {
				// Both spinners stop first, so the list leaves its loading state even if parsing
				// fails later.
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
				// A reply that arrives after the fragment has left its activity is dropped,
				// because parsing and preferences need a Context.
				if (getActivity() != null) {

						Object object = JsonController.getInstance().getNews(getActivity(),response);

						if (object != null) {
							NewsEntity newsEntity = (NewsEntity) object;
							// Paging is taken from every reply, whether first page or load-more.
							OnlineItemFragment.this.totalPage = newsEntity.getTotalPage();
							OnlineItemFragment.this.currentPage = newsEntity.getCurrentPage();
							OnlineItemFragment.this.nextPage = newsEntity.getNextPage();

							List<NewsInfo> headList = newsEntity.getHead();
							if (headList != null && !headList.isEmpty()) {
								// Only a first-page reply replaces the cached banner; pages
								// fetched by load-more leave it as it is.
								if(!isMore)
								{
								saveCache(newsEntity,true);
								}
							}
							// Called for load-more replies too, and with a null or empty list,
							// which hides the banner.
							setTopFillData(headList);

							List<NewsInfo> mList = newsEntity.getList();
							if (mList != null && !mList.isEmpty()) {
								// A first-page reply resets state: it saves the time and paging,
								// clears the list and rewrites the row cache. An empty first page
								// skips all of this and keeps the old rows.
								if(!isMore)
								{
									PreferenceUtil.saveValue(getActivity(),"zwt",type, System.currentTimeMillis());
									PreferenceUtil.saveValue(getActivity(),"zwt","totalPage"+type,totalPage);
									PreferenceUtil.saveValue(getActivity(),"zwt","currentPage"+type, currentPage);
									PreferenceUtil.saveValue(getActivity(),"zwt","nextPage"+type,nextPage);
									pList.clear();
									saveCache(newsEntity,false);
								}

								mListView.setCanLoadMore(true);
								pList.addAll(mList);
								mylistAdapter.notifyDataSetChanged();
							}
							// E.g. total "5" and current "5" after the fifth page turn load-more
							// off; a reply without totalPage throws here and ends in the catch
							// below.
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
			public void onFailure(Throwable throwable, int errorNo, String strMsg) {
				super.onFailure(throwable, errorNo, strMsg);
				// Stops both spinners as onSuccess does, then warns unless the fragment is
				// detached.
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
				if (getActivity() != null) {
					showShortToast(getActivity().getResources().getString(
							R.string.network_warn));
				}
			}

		});
	}

	/**
	 * Keeps the given list by reference, so getViewData can redraw the same banner later.
	 */
	private void setTopFillData(List<NewsInfo> headlinesTopInfosList) {
		this.headlinesTopList = headlinesTopInfosList;
		// A single headline with no image counts as no banner and is hidden, yet the flow below
		// still gets an adapter.
		if (headlinesTopList != null && !headlinesTopList.isEmpty()) {
			//当前没有头条
			if(headlinesTopList.size()==1&&TextUtils.isEmpty(headlinesTopList.get(0).getImg()))
			{
				banderView.setVisibility(View.GONE);
				topFrameLayout.setVisibility(View.GONE);
			}else
			{
				banderView.setVisibility(View.VISIBLE);
				topFrameLayout.setVisibility(View.VISIBLE);
				circleFlowImage.setBanderData(headlinesTopInfosList);
			}
			//设置适配
			viewFlow.setAdapter(new ImageAdapter(getActivity(), headlinesTopList,name));
			viewFlow.setmSideBuffer(headlinesTopInfosList.size()); // 实际图片张数,
			circleFlowImage.drawCircle();
			// The start is the count times 1000, e.g. 4 headlines start at 4000, a whole multiple
			// of the count far from position 0.
			viewFlow.setSelection(headlinesTopInfosList.size() * 1000); // 设置初始位置
			viewFlow.startAutoFlowTimer(); // 启动自动播放
		} else {
			banderView.setVisibility(View.GONE);
			topFrameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens the pager with the whole list and the tapped index. Subtracting 2 assumes two rows
	 * before the data, so the first item at position 2 gives index 0.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			Bundle pBundle = new Bundle();
			//标题
			pBundle.putString("title",name);
			//位置
			pBundle.putInt("index",position-2);
			//数据
			pBundle.putSerializable("data",(Serializable)pList);
			openActivity(NewPagerActivity.class,pBundle);
		}
	};

	/**
	 * Does nothing when detached or given null. isBander picks the banner database or the row
	 * database, and either way all rows for this type are deleted before the whole entity is
	 * inserted, so the cache holds only the latest first page.
	 */
	private void saveCache(NewsEntity newsEntity,boolean isBander)
	{
		if(getActivity()!=null&&newsEntity!=null)
		{
			if(isBander)
			{
				topdb.deleteAllHeadline(type);
				topdb.insertHeadline(newsEntity,type);
			}else
			{
				newdb.deleteAllHeadline(type);
				newdb.insertHeadline(newsEntity,type);
			}
		}
	}
}
