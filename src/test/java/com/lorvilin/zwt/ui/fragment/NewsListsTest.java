/*
 * Robolectric tests of the news column tabs in MainActivity. Each test starts the activity with
 * the seeded menu and waits until tab 0 holds ten rows. It then moves tabs through the ViewPager
 * and checks the cached and fetched rows, the banner, the load-more footer, pull-to-refresh and
 * the intent a tap starts. The static helpers below seed the cache (Newsdb, NewsBanderdb and the
 * "zwt" preferences), find a tab's ListView and read its header, banner and footer views.
 * PicWorldItemFragmentTest reuses these helpers.
 */
package com.lorvilin.zwt.ui.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.dbhelper.MenuDB;
import com.lorvilin.zwt.dbhelper.NewsBanderdb;
import com.lorvilin.zwt.dbhelper.Newsdb;
import com.lorvilin.zwt.entity.NewsEntity;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.MainActivity;
import com.lorvilin.zwt.ui.NewPagerActivity;
import com.lorvilin.zwt.util.constants.Constant;
import com.lorvilin.zwt.widget.bander.ViewFlow;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class NewsListsTest extends AppTestBase {
	/**
	 * Base URL on port 1 of the loopback address. Tests point a column URL, or the cached
	 * pictures, here and count on nothing answering, so the failure path runs.
	 */
	static final String CLOSED = "http://127.0.0.1:1/client/";

	@After
	public void restoreUrl() {
		// Constant.NEWURL is a static field shared by every later test, so a test that pointed it
		// at CLOSED must have it restored here.
		Constant.NEWURL = Constant.HTTPURL + "news";
	}

	/** Cached yqkb rows and banner show at once, then page 1 and its head replace them; a row tap opens the pager. */
	@Test
	public void newsColumnShowsCacheThenPage1AndOpensTappedRow() throws Exception {
		// The cache is written before the activity starts, so the tab can show these rows before
		// any answer arrives.
		cache("yqkb", 2);
		ViewPager pager = startMain();
		pager.setCurrentItem(3);
		ListView list = list(pager, 3);
		// Read straight after the tab is shown, with no wait, so these rows can only come from the
		// cache.
		assertEquals(Arrays.asList("yqkb0", "yqkb1"), titles(list));
		// Position 1 is the banner; the cached head items are named "头" + type + index, so the
		// first is "头yqkb0".
		assertEquals("头yqkb0", bannerTitle(list));
		// Page 1 replaces the cached rows instead of being added to them, which is why the list
		// ends with exactly these three titles.
		waitUntil(() -> titles(list).equals(Arrays.asList("网民关注城区停车难问题", "公交线路调整引发热议", "供暖费标准听证会召开")));
		assertEquals("一周舆情综述", bannerTitle(list));
		// Page 1 is written back over the two cached rows, leaving 3 list rows and 1 head item
		// under yqkb.
		assertEquals(3, new Newsdb(app()).getLinesEntity("yqkb").size());
		assertEquals(1, new NewsBanderdb(app()).getLinesEntity("yqkb").size());
		// Positions 0 and 1 are the refresh head and the banner, so position 2 is list row 0, as
		// the index extra 0 confirms.
		list.performItemClick(null, 2, 2);
		Intent intent = nextStartedActivity();
		assertEquals(NewPagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("index", -1));
		assertEquals("舆情快报", intent.getStringExtra("title"));
		assertEquals("网民关注城区停车难问题", ((List<NewsInfo>) intent.getSerializableExtra("data")).get(0).getTitle());
	}

	/** Banner: a dot per head item, the shown item's title and white dot, auto-advance, tap opens the pager at the shown item. */
	@Test
	public void bannerCyclesThroughHeadAndOpensShownItem() throws Exception {
		// Tab 0 is the jrgz column, whose page 1 startMain has already waited for.
		ViewPager pager = startMain();
		ListView list = list(pager, 0);
		View banner = list.getAdapter().getView(1, null, list);
		LinearLayout dots = (LinearLayout) banner.findViewById(R.id.bander);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// One dot per head item; the intent below carries the same 3 items.
		assertEquals(3, dots.getChildCount());
		assertEquals("全旗经济工作会议召开", bannerTitle(list));
		// The white dot marks the item on show, here the first one.
		assertEquals(R.drawable.guide_dot_white, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// Moving the main looper's clock 4.5 s forward lets the banner advance once, so the second
		// head item shows and the white dot moves to dot 1.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals("美岱召景区迎来旅游旺季", bannerTitle(list));
		assertEquals(R.drawable.guide_dot_black, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.guide_dot_white, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		((ViewFlow) banner.findViewById(R.id.viewflow)).getSelectedView().performClick();
		// The tap on the shown banner item opens the pager at that item's index (1), with the
		// whole head list as its data.
		Intent intent = nextStartedActivity();
		assertEquals(NewPagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("index", -1));
		assertEquals("今日关注", intent.getStringExtra("title"));
		List<NewsInfo> data = (List<NewsInfo>) intent.getSerializableExtra("data");
		assertEquals(3, data.size());
		assertEquals("美岱召景区迎来旅游旺季", data.get(1).getTitle());

		// in no-picture mode off wifi, a reused banner view shows the placeholder, not the old picture
		ViewFlow flow = (ViewFlow) banner.findViewById(R.id.viewflow);
		ImageView shown = (ImageView) flow.getSelectedView();
		// Waits until the fetched picture, a 120-pixel-wide bitmap, has replaced whatever resource
		// drawable the view held before.
		waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 120);
		prefs().edit().putBoolean("display_pic", true).commit();
		// Passing the shown view as convertView makes the adapter reuse it, so the adapter must
		// reset the drawable rather than keep the old bitmap.
		flow.getAdapter().getView(flow.getSelectedItemPosition() + 1, shown, flow);
		assertEquals(R.drawable.defult_pic, shadowOf(shown.getDrawable()).getCreatedFromResId());
	}

	/** The footer appends nextPage until totalPage == currentPage, only page 1 is cached, a re-shown tab refreshes only after 30 minutes. */
	@Test
	public void loadMoreStopsAtLastPageAndOnlyStaleTabRefreshes() throws Exception {
		ViewPager pager = startMain();
		ListView list = list(pager, 0);
		// The footer's text view is the first child of the last adapter position; it is visible
		// while a next page exists.
		TextView foot = footText(list);
		assertEquals(View.VISIBLE, foot.getVisibility());
		((View) foot.getParent()).performClick();
		// Clicking the footer fetches nextPage (2): the 10 rows of page 1 plus 3 of page 2 make
		// 13.
		waitUntil(() -> titles(list).size() == 13);
		assertEquals("明沙淖乡千亩葡萄园挂果", titles(list).get(12));
		// Page 2 is the last page (totalPage == currentPage), so the footer hides.
		assertEquals(View.GONE, foot.getVisibility());
		((View) foot.getParent()).performClick();
		// A second click at the last page starts no load, so the footer keeps its idle text.
		assertEquals("加载更多", foot.getText());
		// Only page 1 is cached, and the page counters stored with it stay at current 1 and next 2
		// even after page 2 was shown.
		assertEquals(10, new Newsdb(app()).getLinesEntity("jrgz").size());
		assertEquals("1", prefs().getString("currentPagejrgz", null));
		assertEquals("2", prefs().getString("nextPagejrgz", null));

		// Leaving the tab and coming back within 30 minutes leaves the refresh head hidden, so no
		// refresh starts.
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		assertEquals(View.GONE, headText(list).getVisibility());
		// Now the view is an hour old and the last fetch 40 minutes old, past the 30-minute limit,
		// so showing the tab again must refresh it.
		madeAnHourAgo(pager, 0, "jrgz");
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		assertEquals("正在刷新...", headText(list).getText());
		// The refresh loads page 1 again, so the 13 rows shrink back to 10.
		waitUntil(() -> titles(list).size() == 10);
	}

	/** After a rotation: the tab fragments the system rebuilds keep their columns and names. */
	@Test
	public void recreatedTabsKeepTheirColumns() throws Exception {
		// recreate() tears the activity down and builds it again as a rotation would;
		// FragmentStatePagerAdapter then restores the tab fragments from their saved state.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup();
		main.recreate();
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
		waitUntil(() -> titles(list(pager, 0)).size() == 10);
		for (int tab : new int[] { 1, 2, 4, 12 }) {
			pager.setCurrentItem(tab);
			ListView list = list(pager, tab);
			// A tab has loaded once its list holds more entries than its header and footer views.
			waitUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		}
		// Position 2 is the first row of tab 4; the title extra shows that the restored fragment
		// kept its column name.
		list(pager, 4).performItemClick(null, 2, 2);
		assertEquals("江苏在线", nextStartedActivity().getStringExtra("title"));
	}

	/** Cached online rows first in five cycling backgrounds; a failed refresh toasts and keeps them; pulling replaces them with page 1; a tap opens the pager. */
	@Test
	public void onlineRowsCycleBackgroundsAndPullReplacesThem() throws Exception {
		// Six cached rows, enough to see the five-background cycle wrap around once.
		cache("jszx", 6);
		ViewPager pager = startMain();
		// The URL is switched only after startMain, so tab 0 has loaded normally and only tab 4's
		// refresh fails.
		Constant.NEWURL = CLOSED + "news";
		pager.setCurrentItem(4);
		ListView list = list(pager, 4);
		// Backgrounds repeat every five rows: row 5 is back to one_btn.
		int[] backgrounds = { R.drawable.one_btn, R.drawable.two_btn, R.drawable.three_btn, R.drawable.four_btn, R.drawable.five_btn, R.drawable.one_btn };
		for (int i = 0; i < 6; i++) {
			// Adapter positions 2 + i skip the refresh head and the banner.
			assertEquals(backgrounds[i], shadowOf(list.getAdapter().getView(2 + i, null, list).getBackground()).getCreatedFromResId());
		}
		waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		// A failed refresh keeps all six cached rows.
		assertEquals(6, titles(list).size());
		Constant.NEWURL = Constant.HTTPURL + "news";
		// The URL is restored before the pull, so the pull's fetch of page 1 succeeds and replaces
		// the cached rows.
		pull(list);
		waitUntil(() -> titles(list).equals(Arrays.asList("江苏客商来旗考察", "两地干部交流挂职")));
		// Position 3 is list row 1, sent as index 1 together with both rows of page 1.
		list.performItemClick(null, 3, 3);
		Intent intent = nextStartedActivity();
		assertEquals(NewPagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("index", -1));
		assertEquals("江苏在线", intent.getStringExtra("title"));
		assertEquals(2, ((List<NewsInfo>) intent.getSerializableExtra("data")).size());
	}

	/** Caches n rows and banner items of a type (even rows name three pictures), with page counters saying there is no further page. */
	static void cache(String type, int n) {
		// For n rows, the same entity carries n list rows and n head items, so both tables get n
		// rows of this type.
		NewsEntity e = new NewsEntity();
		for (int i = 0; i < n; i++) {
			NewsInfo info = new NewsInfo();
			info.setTitle(type + i);
			info.setDesc("QK" + i);
			// Even rows name three comma-separated pictures and odd rows one, all under CLOSED, so
			// they never load.
			info.setImg(i % 2 == 0 ? CLOSED + "a.png," + CLOSED + "b.png," + CLOSED + "c.png" : CLOSED + "d.png");
			e.getList().add(info);
			NewsInfo head = new NewsInfo();
			head.setTitle("头" + type + i);
			head.setImg(info.getImg());
			e.getHead().add(head);
		}
		new Newsdb(app()).insertHeadline(e, type);
		new NewsBanderdb(app()).insertHeadline(e, type);
		// totalPage equal to currentPage (both "1") tells the tab there is no further page to
		// load.
		prefs().edit().putString("totalPage" + type, "1").putString("currentPage" + type, "1").commit();
	}

	/** MainActivity with the seeded menu as WelcomeActivity passes it; returns its pager once the first tab (jrgz) has loaded. */
	static ViewPager startMain() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent()).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Tab 0's page 1 holds ten rows; until they are there, tests could see a half-built list.
		waitUntil(() -> titles(list(pager, 0)).size() == 10);
		return pager;
	}

	private static Intent mainIntent() {
		MenuDB db = new MenuDB(app());
		// initData fills MenuDB so that getAllMessage returns the column list the tabs are built
		// from.
		db.initData();
		Bundle menu = new Bundle();
		menu.putSerializable("menu", (Serializable) db.getAllMessage());
		return new Intent(app(), MainActivity.class).putExtras(menu);
	}

	/** As if the tab's view was made an hour ago and its page 1 fetched 40 minutes ago. */
	static void madeAnHourAgo(ViewPager pager, int tab, String type) {
		// For a position that already has a fragment, FragmentStatePagerAdapter.instantiateItem
		// returns that fragment rather than a new one.
		Object fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, tab);
		ReflectionHelpers.setField(fragment, "nowTime", System.currentTimeMillis() - 60 * 60000L);
		// The preference key is the column type itself, and its value is the time of the last
		// page-1 fetch.
		prefs().edit().putLong(type, System.currentTimeMillis() - 40 * 60000L).commit();
	}

	static ListView list(ViewPager pager, int tab) {
		return (ListView) pager.getChildAt(tab).findViewById(R.id.mListView);
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("zwt", Context.MODE_PRIVATE);
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// The head, banner and footer positions hold items that are not NewsInfo, so only the
			// news rows are collected.
			if (list.getItemAtPosition(i) instanceof NewsInfo) {
				titles.add(((NewsInfo) list.getItemAtPosition(i)).getTitle());
			}
		}
		return titles;
	}

	static String bannerTitle(ListView list) {
		return ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.banderNew)).getText().toString();
	}

	static TextView headText(ListView list) {
		return (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
	}

	static TextView footText(ListView list) {
		// The last adapter position is the footer; its first child is the text that shows the load
		// state.
		return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	/**
	 * Drags the list down from y 50 to y 650 in 20 moves of 30 pixels, all stamped with the same
	 * time, and then releases it.
	 */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 80; y <= 650; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
	}
}
