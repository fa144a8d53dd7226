/*
 * Shows the app's columns as tabbed pages built from a column list passed in the launching intent,
 * and checks a server for an update when it starts. The menu button opens a full-screen popup
 * whose drag-and-drop grid is handed the same menuList instance that the pager adapter reads.
 * Closing the popup with its return button or the back key clears that list and refills it in
 * place from MenuDB, then rebuilds every page. A forced update sets iscompel, after which the back
 * key does nothing.
 */
package com.lorvilin.zwt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorvilin.zwt.R;
import com.lorvilin.zwt.adapter.DragDropGridAdapter;
import com.lorvilin.zwt.dbhelper.MenuDB;
import com.lorvilin.zwt.entity.MenuEntity;
import com.lorvilin.zwt.service.UpdateApkService;
import com.lorvilin.zwt.ui.base.BaseActivity;
import com.lorvilin.zwt.ui.fragment.GovItemFragment;
import com.lorvilin.zwt.ui.fragment.JournalDownFragment;
import com.lorvilin.zwt.ui.fragment.NewItemFragment;
import com.lorvilin.zwt.ui.fragment.OnlineItemFragment;
import com.lorvilin.zwt.ui.fragment.PicWorldItemFragment;
import com.lorvilin.zwt.util.Utility;
import com.lorvilin.zwt.util.constants.Constant;
import com.lorvilin.zwt.widget.MyDialog;
import com.lorvilin.zwt.widget.menu.PagedDragDropGrid;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	// 实例化数据库方便之后调用。
	private MenuDB db;
	// 用来接收传值
	private Bundle bundle;
	// 栏目数据
	private List<MenuEntity> menuList = new ArrayList<MenuEntity>();
	// 标签页适配器
	private FragmentStatePagerAdapter adapter;
	/**
	 * Hosts one page per entry of menuList, each built by TabPageIndicatorAdapter.
	 */
	private ViewPager pager;
	// 导航标签样式
	private TabPageIndicator indicator;
	// 主页面布局
	private LinearLayout mainLayout;
	// 设置按钮布局
	private RelativeLayout settingLayout;
	// 菜单按钮
	private Button sortBtn;
	// 弹出管理窗口
	private PopupWindow arrowPopupWindow;
	// 弹出管理窗口View
	private View arrowView;
	// 栏目拖拽排序网格
	private PagedDragDropGrid dgvColumn;
	// 拖拽网格适配器
	private DragDropGridAdapter gridAdapter;
	// 强制升级标志
	private boolean iscompel;
	// 点击一次退出计时
	private long exitTime;
	// 升级对话框
	private MyDialog myDialog;
	/**
	 * Set to the running instance in onCreate; NewPagerActivity checks it for null to choose
	 * between just finishing and restarting the app.
	 */
	public static MainActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		db = new MenuDB(this);
		bundle = this.getIntent().getExtras();
		// The launching intent must carry the column list under "menu"; this list object is the
		// one every later refresh clears and refills in place.
		menuList = (List<MenuEntity>) bundle.getSerializable("menu");
		mainLayout = (LinearLayout) findViewById(R.id.main);

		sortBtn = (Button) findViewById(R.id.sortBtn);// 菜单按钮
		sortBtn.setOnClickListener(clickListener);

		settingLayout = (RelativeLayout) findViewById(R.id.settingBtn);// 设置按钮
		settingLayout.setOnClickListener(clickListener);

		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		// A limit equal to the number of columns keeps every page's fragment alive, not just the
		// neighbours of the current one.
		pager.setOffscreenPageLimit(menuList.size());
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator reads its tab titles through the pager's adapter, so it is bound only
		// after setAdapter.
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Starts the asynchronous update check; its reply may later open an update dialog over
		// this screen.
		UpdataHttp();
	}

	/**
	 * 菜单、设置、返回按钮点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// One listener serves the main screen's buttons and the popup's return and setting
			// buttons, so it picks a case by view id alone.
			int what = view.getId();
			switch (what) {
			case R.id.sortBtn:// 菜单按钮
				initPopupWindow();
				break;
			case R.id.settingBtn:// 设置按钮
				openActivity(SettingActivity.class);
				break;
			case R.id.cancelBtn:// 返回按钮
				// Return acts only while the popup is visible: it closes the popup and reloads the
				// column order from MenuDB.
				if (arrowPopupWindow != null && arrowPopupWindow.isShowing()) {
					arrowPopupWindow.dismiss();
					if (menuList != null && !menuList.isEmpty()) {
						// The list is cleared and refilled rather than replaced because the grid
						// adapter was handed this same instance; an empty list skips the refresh
						// entirely.
						menuList.clear();
						List<MenuEntity> list = db.getAllMessage();
						menuList.addAll(list);
						// Because getItemPosition returns POSITION_NONE, this rebuilds every page
						// in the new order; the indicator and offscreen limit are then updated to
						// match.
						adapter.notifyDataSetChanged();
						indicator.notifyDataSetChanged();
						pager.setOffscreenPageLimit(menuList.size());
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 弹出栏目管理窗口
	 */
	private void initPopupWindow() {
		// The popup and its view are built once and reused; only the grid adapter is rebuilt on
		// each opening.
		if (arrowPopupWindow == null) {
			arrowView = LayoutInflater.from(this).inflate(R.layout.activity_menu, null);
			arrowPopupWindow = new PopupWindow(mainLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);// 获取菜单界面
			// 动画效果
			arrowPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
			// 设置背景图片
			arrowPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			// 允许外部触摸，不获取焦点
			arrowPopupWindow.setOutsideTouchable(true);
			// Without focus, key events stay with the activity, so the back key is handled in
			// onKeyDown.
			arrowPopupWindow.setFocusable(false);
			arrowPopupWindow.setContentView(arrowView);
			LinearLayout cancelBtn = (LinearLayout) arrowView.findViewById(R.id.cancelBtn);// 返回按钮
			cancelBtn.setOnClickListener(clickListener);
			RelativeLayout settingLayout = (RelativeLayout) arrowView.findViewById(R.id.settingBtn);// 设置按钮
			settingLayout.setOnClickListener(clickListener);
		}
		// Runs on every opening so the grid reflects the current menuList, including any reload
		// done since the last close.
		initMenuView(arrowView);

		if (!arrowPopupWindow.isShowing()) {
			// A tap on the menu button while the popup is open only rebuilds the grid.
			arrowPopupWindow.showAsDropDown(mainLayout);
		}
	}

	/**
	 * 初始化分类导航
	 */
	public void initMenuView(View view) {
		dgvColumn = (PagedDragDropGrid) view.findViewById(R.id.column_edit_grid_gv);
		initColumn();
	}

	/**
	 * Gives the grid a fresh adapter over the same list instance the pager reads.
	 */
	private void initColumn() {
		// 初始化GirdView
		gridAdapter = new DragDropGridAdapter(this, dgvColumn, menuList);
		dgvColumn.setAdapter(gridAdapter);
	}

	/**
	 * Supplies one fragment per column, reading menuList directly, so a refill shows up after
	 * notifyDataSetChanged.
	 */
	class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		// 页卡内容
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			String abbreviation;
			String topicName;
			abbreviation = menuList.get(position).getAbbreviation();
			topicName = menuList.get(position).getTopicName();
			// The column's abbreviation picks the fragment type, e.g. "tstx" gives
			// PicWorldItemFragment; any code not listed falls through to JournalDownFragment. Each
			// fragment gets the abbreviation and the topic name.
			if (abbreviation.equals("jrgz") || abbreviation.equals("yqkb")) {
				fragment = new NewItemFragment(abbreviation, topicName);// 今日关注界面
			} else if (abbreviation.equals("tstx")) {
				fragment = new PicWorldItemFragment(abbreviation, topicName);// 图说天下界面
			} else if (abbreviation.equals("zwgk")) {
				fragment = new GovItemFragment(abbreviation, topicName);// 政务公开
			} else if (abbreviation.equals("jszx") || abbreviation.equals("pajq") || abbreviation.equals("tszs") || abbreviation.equals("jcyl") || abbreviation.equals("rdzz") || abbreviation.equals("gjgc") || abbreviation.equals("ffcl")
					|| abbreviation.equals("ht")) {
				fragment = new OnlineItemFragment(abbreviation, topicName);// 我要发声界面
			} else {
				fragment = new JournalDownFragment(abbreviation, topicName);
			}
			return fragment;
		}

		// 页卡标题
		@Override
		public CharSequence getPageTitle(int position) {
			return menuList.get(position).getTopicName();
		}

		@Override
		public int getCount() {
			return menuList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Without this, FragmentStatePagerAdapter would keep existing fragments at their old
			// positions after a reorder.
			return POSITION_NONE;// 刷新时重建所有页面
		}
	}

	private void UpdataHttp() {
		// The installed versionName is sent as the "version" query parameter on Constant.UPDATA,
		// and the GET runs asynchronously.
		String version = (String) Utility.getAndroidInfo(this).get("versionName");
		AjaxParams params = new AjaxParams();
		params.put("version", version);
		String str = FinalHttp.getUrlWithQueryString(Constant.UPDATA, params);
		FinalHttp http = new FinalHttp();
		AjaxCallBack<String> call = new AjaxCallBack<String>() {
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// The reply must hold a "Version" object with string fields code,
					// updateContent, version and url; bad JSON or a missing field throws, is
					// swallowed, and no dialog appears.
					JSONObject jsonObject = new JSONObject(t);
					JSONObject versionObject = jsonObject.getJSONObject("Version");
					String code = versionObject.getString("code");
					String updateContent = versionObject.getString("updateContent");
					String version = versionObject.getString("version");
					String url = versionObject.getString("url");
					// Code "0" offers an optional update and "1" a forced one; any other code does
					// nothing.
					if (code.equals("0")) {// 普通升级
						ordinaryUpdate(version, url, updateContent);
					} else if (code.equals("1")) {// 强制升级
						// Set before the dialog appears, so from now on the back key is ignored.
						iscompel = true;
						compelUpdate(version, url, updateContent);
					}
				} catch (Exception ex) {
				}
			}

			// A failed request gets nothing beyond the base callback, so the app carries on
			// without an update prompt.
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		};
		http.get(str, call);
	}

	/**
	 * 普通升级方法
	 */
	private void ordinaryUpdate(String version, final String url, String updateContent) {
		// The dialog is kept in a field so its own button listeners can dismiss it.
		myDialog = new MyDialog(this, new MyDialog.OnLeftClickListener() {
			@Override
			public void onLeftClick() {
				myDialog.dismiss();
			}
		}, new MyDialog.OnRigthClickListener() {
			@Override
			public void onRigthClick() {
				// The download service receives the address as the "url" extra, and this screen
				// stays open.
				myDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(MainActivity.this, UpdateApkService.class);
				MainActivity.this.startService(intent);
			}
		});
		myDialog.setMessage("有最新版本可供升级，是否下载？");
		myDialog.setLeftMessage("稍后再说");
		myDialog.setRigthMessage("现在下载");
		myDialog.show();
	}

	/**
	 * 强制升级方法
	 */
	private void compelUpdate(String version, final String url, String updateContent) {
		// Both buttons end this screen: the left one first starts the download service, the right
		// one just leaves.
		myDialog = new MyDialog(this, new MyDialog.OnLeftClickListener() {

			@Override
			public void onLeftClick() {
				myDialog.dismiss();
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(MainActivity.this, UpdateApkService.class);
				MainActivity.this.startService(intent);
				defaultFinish();
			}
		}, new MyDialog.OnRigthClickListener() {

			@Override
			public void onRigthClick() {
				myDialog.dismiss();
				defaultFinish();
			}
		});
		myDialog.setMessage("有最新版本可供升级，是否下载？");
		myDialog.setLeftMessage("现在下载");
		myDialog.setRigthMessage("退出");
		// Not cancelable, so the dialog can only be closed by choosing one of its two buttons.
		myDialog.setCancelable(false);
		myDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; while iscompel is set it does nothing at all.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (arrowPopupWindow != null && arrowPopupWindow.isShowing()) {
				// Same close-and-reload as the popup's return button.
				if (!iscompel) {
					arrowPopupWindow.dismiss();
					if (menuList != null && !menuList.isEmpty()) {
						menuList.clear();
						List<MenuEntity> list = db.getAllMessage();
						menuList.addAll(list);
						adapter.notifyDataSetChanged();
						indicator.notifyDataSetChanged();
						pager.setOffscreenPageLimit(menuList.size());
					}
				}
			} else {
				if (!iscompel) {
					// Exit needs two presses within 2000 ms: with exitTime 10000, a press at 11500
					// (1500 ms later) exits, while one at 12500 shows the toast again and resets
					// exitTime.
					if ((System.currentTimeMillis() - exitTime) > 2000) {
						showShortToast("再按一次退出程序");
						exitTime = System.currentTimeMillis();
					} else {
						// 退出应用
						finish();
						// Ends the whole process after finishing this activity.
						System.exit(0);
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
