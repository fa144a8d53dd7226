/*
 * Shows one news column as a pull-to-refresh list topped by an auto-scrolling headline banner,
 * with a radio group that picks the area. Items are first shown from the local database and
 * preferences, then replaced from the network. getViewData and the area listener fill pList from
 * the cache and start a refresh; onRefresh and onLoadMore call getHttpData. Its callback updates
 * the paging fields, the banner through setTopFillData and the cache through saveCache. pList is
 * shared by the adapter, the request callback and the item click, and changes to it are followed
 * by notifyDataSetChanged.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import net.tsz.afinal.http.HttpHandler;

public class GovItemFragment extends BaseFragment {
	private SingleLayoutListView mListView;
	private NewsListAdapter mylistAdapter;
	private Newsdb newdb;
	private NewsBanderdb topdb;
	private HttpHandler handler;
	private RadioGroup group;
	
	/**
	 * Column id, sent as the "lm" request parameter and used as the key for the database cache,
	 * the refresh timestamp and the paging preferences.
	 */
	private String type;// 栏目
	private String name;// 栏目名字
	private List<NewsInfo> pList = new ArrayList<NewsInfo>();// 新闻列表
	/**
	 * Headline list last passed to setTopFillData, redrawn by getViewData while the list is still
	 * fresh.
	 */
	private List<NewsInfo> headlinesTopList = new ArrayList<NewsInfo>();// 头条新闻
	private long nowTime = 0;
	 /**
	  * Paging values kept as strings, taken from the server or, when the list is filled from the
	  * cache, from preferences keyed by type plus area code; load-more stops when totalPage equals
	  * currentPage, and nextPage is the page asked for next.
	  */
	 private String totalPage;// 总页数
	    private String currentPage;// 当前页数
	    private String nextPage;// 下一页
	    /**
	     * Page asked for on every pull-to-refresh, so a refresh always starts over from the first
	     * page.
	     */
	    private String initPage = "1";

	// 头条轮播
	private ViewFlow viewFlow;
	private CircleFlowImage circleFlowImage;
	private LinearLayout banderImgView;
	private View banderView;
	private TextView banderNew;
	private FrameLayout topFrameLayout;
	
	private View view;

	public GovItemFragment( ) {
		super();
		
	}
	public GovItemFragment( String type, String name) {
		super();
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
		// Reads type and name back from the arguments, so a fragment rebuilt through the
		// no-argument constructor gets the values given to the two-argument one.
		type = getArguments().getString("type");
		name = getArguments().getString("name");
		view = inflater.inflate(R.layout.activity_gov, null);
		// Time the view was created; cache age is measured against the time of each check.
		nowTime = System.currentTimeMillis(); 
		// newdb holds the news list per type and area, topdb the headlines per type only.
		newdb = new Newsdb(getActivity());
		topdb = new NewsBanderdb(getActivity());
		
		// Must run after the inflate above, because initView looks up its widgets inside view.
		initView();
		
		return view;
	}
	
private void initView() {
		
		initBander();
		
		group =  (RadioGroup) view.findViewById(R.id.main_tab);
		group.setOnCheckedChangeListener(changeListener);
		
		mListView = (SingleLayoutListView) view.findViewById(R.id.mListView);
		mylistAdapter = new NewsListAdapter(getActivity(), pList);
		mListView.addHeaderView(banderView);
		mListView.setAdapter(mylistAdapter);
		mListView.setOnRefreshListener(onRefreshListener);
		mListView.setOnLoadListener(onLoadMoreListener);
		mListView.setOnItemClickListener(onItemClickListener);

		// Load-more stays off until cached or downloaded paging data shows that more pages exist.
		mListView.setCanLoadMore(false);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setDoRefreshOnUIChanged(true);
	}
	
	/**
	 * The banner header starts hidden; setTopFillData shows it only when there are headlines to
	 * show.
	 */
	private void initBander() {
		banderView = LayoutInflater.from(getActivity()).inflate(R.layout.bander, null);
		topFrameLayout = (FrameLayout) banderView.findViewById(R.id.PictureGuidLayout);
		topFrameLayout.setVisibility(View.GONE);
		banderView.setVisibility(View.GONE);
		
		
		viewFlow = (ViewFlow) banderView.findViewById(R.id.viewflow);
		banderImgView = (LinearLayout) banderView.findViewById(R.id.bander);
		banderNew = (TextView) banderView.findViewById(R.id.banderNew);
		
		circleFlowImage = new CircleFlowImage(getActivity());	
		
		// Wires the indicator to the caption, the image strip and viewFlow, with a white dot for
		// the selected headline and black dots for the rest.
		circleFlowImage.setBanderNews(banderNew);
		circleFlowImage.setBanderView(banderImgView);
		circleFlowImage.setViewFlow(viewFlow);
		circleFlowImage.setSelectedImage(R.drawable.guide_dot_white);
		circleFlowImage.setNotSelectImage(R.drawable.guide_dot_black);
		viewFlow.setFlowIndicator(circleFlowImage);
	}
	
	/**
	 * Runs when the user picks another area: drops the items of the old area, shows the new area's
	 * cached list, headlines and paging state when the cache has any, and then always starts a
	 * refresh.
	 */
	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			List<NewsInfo> newsInfos = newdb.getLinesEntity(type, getAreaCode());
			long saveTime = PreferenceUtil.getValue(getActivity(),
					"zwt", type, 0l);
			long time = (System.currentTimeMillis() - saveTime) / 1000 / 60;

			if (pList != null && !pList.isEmpty()) {
				pList.clear();
				mylistAdapter.notifyDataSetChanged();
				mListView.setCanLoadMore(false); 
			}

		
			
				if (newsInfos != null && !newsInfos.isEmpty()) {
					if (pList != null && !pList.isEmpty()) {
						pList.clear();
						mylistAdapter.notifyDataSetChanged();
					}
					
					// 取出新闻头条信息
							List<NewsInfo> banderList = topdb.getLinesEntity(type);	
								if (banderList != null && !banderList.isEmpty()) {										 
									setTopFillData(banderList);																	
								} 
					
					
					pList.addAll(newsInfos);
					mylistAdapter.notifyDataSetChanged();
					mListView.setCanLoadMore(true);
					
					// 读取页面分页信息
					totalPage = PreferenceUtil.getValue(getActivity(), "zwt", "totalPage" + type + getAreaCode(), "");
			        currentPage = PreferenceUtil.getValue(getActivity(), "zwt", "currentPage" + type + getAreaCode(), "");
			        nextPage = PreferenceUtil.getValue(getActivity(), "zwt", "nextPage" + type + getAreaCode(), "");
			        // 如果当前页数即为总页数则不再加载更多
			        if (!TextUtils.isEmpty(totalPage) && !TextUtils.isEmpty(currentPage) && totalPage.equals(currentPage)) {
			            mListView.setCanLoadMore(false);
			        } else {
			            mListView.setCanLoadMore(true);
			        }
			        
		
				}

			
			mListView.pull2RefreshManually();

		}
	};
	
	private SingleLayoutListView.OnRefreshListener onRefreshListener = new SingleLayoutListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh always asks for initPage and replaces the list once data arrives.
			getHttpData(initPage, getAreaCode(), false);

		}
	};

	private SingleLayoutListView.OnLoadMoreListener onLoadMoreListener = new SingleLayoutListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Load-more asks for nextPage as last set from the server or preferences, and the
			// results are appended.
			getHttpData(nextPage, getAreaCode(),true);
		}
	};
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			Bundle pBundle = new Bundle(); // 创建Bundle对象
			pBundle.putString("title", name);
			// position counts the header rows above the news items, banderView among them, so two
			// is subtracted to get the index in pList; the whole list is passed so the next screen
			// can page through it.
			pBundle.putInt("index", position - 2);
			pBundle.putSerializable("data", (Serializable) pList);
			openActivity(NewPagerActivity.class, pBundle);

		}
	};
	
	/**
	 * An already filled list is kept if it was refreshed less than Variable.LENGTH_TIME minutes
	 * ago and refreshed otherwise; an empty list is filled from the cache first and then always
	 * refreshed.
	 */
	@Override
	public void getViewData() {
		super.getViewData();
		List<NewsInfo> newsInfos = newdb.getLinesEntity(type, getAreaCode());
		long saveTime = PreferenceUtil.getValue(getActivity(),
				"zwt", type, 0l);
		// Minutes since the last successful refresh of this type. For example, a save 45 minutes
		// earlier gives 45, so the list refreshes from the network.
		long time = (System.currentTimeMillis() - saveTime) / 1000 / 60;

		if (pList != null && !pList.isEmpty()) {
			if (time<Variable.LENGTH_TIME) {
				// The list is fresh, so only the banner is redrawn from the stored headlines.
				setTopFillData(headlinesTopList);
				mylistAdapter.notifyDataSetChanged();
			} else {
				mListView.pull2RefreshManually();
			}

		} else {
			if (newsInfos != null && !newsInfos.isEmpty()) {
				if (pList != null && !pList.isEmpty()) {
					pList.clear();
				}
				// 取出新闻头条信息
				List<NewsInfo> banderList = topdb.getLinesEntity(type);			
				if (banderList != null && !banderList.isEmpty()) {										 
					setTopFillData(banderList);																	
				} 
				pList.addAll(newsInfos);
				mylistAdapter.notifyDataSetChanged();
				mListView.setCanLoadMore(true);
				
				// 读取页面分页信息
				totalPage = PreferenceUtil.getValue(getActivity(), "zwt", "totalPage" + type + getAreaCode(), "");
		        currentPage = PreferenceUtil.getValue(getActivity(), "zwt", "currentPage" + type + getAreaCode(), "");
		        nextPage = PreferenceUtil.getValue(getActivity(), "zwt", "nextPage" + type + getAreaCode(), "");
		        // 如果当前页数即为总页数则不再加载更多
		        if (!TextUtils.isEmpty(totalPage) && !TextUtils.isEmpty(currentPage) && totalPage.equals(currentPage)) {
		            mListView.setCanLoadMore(false);
		        } else {
		            mListView.setCanLoadMore(true);
		        }
			}
			mListView.pull2RefreshManually();
		}

	}

	
	/**
	 * 请求新闻数据
	 * 
	 * @param page 页码
	 * @param areaCode 地区编码
	 * @param isMore 是否为加载更多
	 */
	private void getHttpData(String page, final String areaCode, final boolean isMore) {
		// Stops any request still running, so at most one request is active at a time.
		if (handler != null) {
			handler.stopString();
		}
		AjaxParams params = new AjaxParams();
		// The request carries the column, the page, the SIM's IMSI, the area code and a key, all
		// as query parameters on Constant.NEWURL.
		params.put("lm", type);
		params.put("page", page);
		params.put("simid", Utility.getIMSI(getActivity()));
		params.put("areaCode", areaCode);
		params.put("key", "");
		String url = FinalHttp.getUrlWithQueryString(Constant.NEWURL, params);
		Log.e("url-----", url);
		handler = new FinalHttp().get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					// Both indicators are finished, whichever mode started the request.
					mListView.onRefreshComplete();
					mListView.onLoadMoreComplete();
					// The fragment may have been detached while the request ran; with no activity
					// the reply is dropped.
					if (getActivity() != null) {
						Object object = JsonController.getInstance()
								.getNews(getActivity(), t);
						if (object != null) {
							NewsEntity newsEntity = (NewsEntity) object;
							// 获取页面分页信息且存入缓存
							 totalPage = newsEntity.getTotalPage();
				             currentPage = newsEntity.getCurrentPage();
				             nextPage = newsEntity.getNextPage();
							// 取出新闻头条信息
							List<NewsInfo> banderList = newsEntity.getHead();
							// Headlines are cached only on a refresh and only when the reply has
							// some, but setTopFillData runs either way, so a reply without
							// headlines hides the banner.
							if (banderList != null && !banderList.isEmpty() && !isMore) {
								saveCache(newsEntity,areaCode,true);
							} 
							setTopFillData(banderList);												
							// 取出新闻列表信息
							List<NewsInfo> list = newsEntity.getList();
							
							if (list != null && !list.isEmpty()) {						
								// On a refresh the timestamp is saved under the type alone, which
								// getViewData reads, and the paging values under type plus area
								// code; the old items are cleared and the database cache replaced
								// before the new page is added. A load-more page is only appended.
								if (!isMore) {
									PreferenceUtil.saveValue(getActivity(), "zwt",
										type, System.currentTimeMillis());
									 PreferenceUtil.saveValue(getActivity(), "zwt", "totalPage" + type + areaCode, totalPage);
									 PreferenceUtil.saveValue(getActivity(), "zwt", "currentPage" + type + areaCode, currentPage);
									 PreferenceUtil.saveValue(getActivity(), "zwt", "nextPage" + type + areaCode, nextPage);
									 pList.clear();//清空原有缓存	
									 saveCache(newsEntity, areaCode,false);
								}
								mListView.setCanLoadMore(true);
								pList.addAll(list);
								mylistAdapter.notifyDataSetChanged();
							}
							
							// 请求最新数据完成，获取总页数，判断是否为上一页到最后一页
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
				// A stopped request is not reported to the user; any other failure shows the
				// network warning.
				if (!TextUtils.isEmpty(strMsg)
						&& strMsg.equals("user stop download thread")) {

				} else {
					if (getActivity() != null) {
						showShortToast(getActivity().getResources().getString(
								R.string.network_warn));
					}
				}

			}
		});
	}

	/**
	 * 设置和显示头条新闻数据
	 * 
	 * @param headlinesTopInfosList
	 */
	private void setTopFillData(List<NewsInfo> headlinesTopInfosList) {
		// Keeps the list so getViewData can redraw the same headlines later.
		headlinesTopList = headlinesTopInfosList;
	if (headlinesTopList != null && !headlinesTopList.isEmpty()) {
			// A single headline without an image hides the banner; otherwise the banner is shown
			// and the indicator gets the headlines.
			if (headlinesTopList.size() == 1 && TextUtils.isEmpty(headlinesTopList.get(0).getImg())) {
				banderView.setVisibility(View.GONE);
				topFrameLayout.setVisibility(View.GONE);
			} else {
				banderView.setVisibility(View.VISIBLE);
				topFrameLayout.setVisibility(View.VISIBLE);
				circleFlowImage.setBanderData(headlinesTopInfosList);
			}
			// The adapter, side buffer, dots and timer are set up whenever the list has items,
			// even when the banner stays hidden.
			viewFlow.setAdapter(new ImageAdapter(getActivity(), headlinesTopList, name));
			viewFlow.setmSideBuffer(headlinesTopInfosList.size());
			circleFlowImage.drawCircle();
			// For 3 headlines the start position is 3000, a whole multiple of the count.
			viewFlow.setSelection(headlinesTopInfosList.size() * 1000); // 设置初始位置
			viewFlow.startAutoFlowTimer(); // 启动自动播放
			
		} else {
			banderView.setVisibility(View.GONE);
			topFrameLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 数据入库缓存
	 * 
	 * @param newsEntity
	 * @param areaCode
	 * @param ifBander
	 */
	private void saveCache(NewsEntity newsEntity, String areaCode,boolean ifBander) {
		// Writes nothing once the fragment is detached or when there is no entity.
		if (getActivity() != null) {
			if (newsEntity != null) {
				// Headline mode replaces the headlines for the type; list mode deletes the type's
				// rows for the given area before inserting the entity.
				if (ifBander) {
					topdb.deleteAllHeadline(type);
					topdb.insertHeadline(newsEntity, type);					
				} else {
					newdb.deleteAllHeadline(type, areaCode);				
					newdb.insertHeadline(newsEntity, type);					
				}
			
			}		
		}	
	}
	
	/**
	 * 获取当前地区编码
	 * 
	 */
	private String getAreaCode() {
		// The area code is the tag of the checked button in main_tab, turned into a string; the
		// button is looked up through the activity's view tree, so a button must be checked.
		int checkedId = group.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) getActivity().findViewById(checkedId);
			return "" + rb.getTag();
	}
}
