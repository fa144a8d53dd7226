/*
 * Tests page 2 of the main pager, where area buttons switch between lists of the zwgk column,
 * using helpers from NewsListsTest. One test loads area 1, switches quickly from area 2 to area 3,
 * returns to area 1 and taps a row. It finally fails a load against a closed address.
 * Constant.NEWURL is a static field that the last step rewrites, so @After resets it for later
 * tests.
 */
package com.lorvilin.zwt.ui.fragment;

import static com.lorvilin.zwt.ui.fragment.NewsListsTest.CLOSED;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.bannerTitle;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.list;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.prefs;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.startMain;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.dbhelper.Newsdb;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.NewPagerActivity;
import com.lorvilin.zwt.util.constants.Constant;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GovItemFragmentTest extends AppTestBase {
	/**
	 * These are the area 1 titles the stub returns, in display order.
	 */
	static final List<String> AREA1 = Arrays.asList("自治区出台稳增长十条措施", "全区高考考务工作安排", "自治区公布环保督查结果");

	@After
	public void restoreUrl() {
		Constant.NEWURL = Constant.HTTPURL + "news";
	}

	/** Each area button lists its own rows, a switch cancels the running request without a toast, cache and page counters are kept per area, a failure toasts. */
	@Test
	public void areaButtonsListEachAreaAndCancelSilently() throws Exception {
		ViewPager pager = startMain();
		pager.setCurrentItem(2);
		View page = pager.getChildAt(2);
		ListView list = list(pager, 2);
		waitUntil(() -> titles(list).equals(AREA1));
		assertEquals("自治区政府常务会议召开", bannerTitle(list));
		// Area 3 is pressed right after area 2, which cancels area 2's request. The zero toast
		// count and the empty area 2 cache below show the cancel stayed silent and stored nothing.
		page.findViewById(R.id.gov_area_2).performClick();
		page.findViewById(R.id.gov_area_3).performClick();
		waitUntil(() -> titles(list).equals(Arrays.asList("农机购置补贴申报通知", "旗防汛值班安排")));
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).getVisibility());
		Newsdb db = new Newsdb(app());
		// Rows are cached per column and area: 3 for area 1, none for the cancelled area 2 and 2
		// for area 3.
		assertEquals(3, db.getLinesEntity("zwgk", "1").size());
		assertEquals(0, db.getLinesEntity("zwgk", "2").size());
		assertEquals(2, db.getLinesEntity("zwgk", "3").size());
		// The page-count key is "totalPage" plus the column plus the area, so area 3 stores
		// totalPagezwgk3 = "1" and area 2 has none.
		assertEquals("1", prefs().getString("totalPagezwgk3", null));
		assertNull(prefs().getString("totalPagezwgk2", null));

		page.findViewById(R.id.gov_area_1).performClick();
		// Returning to area 1 shows its rows at once, with no wait.
		assertEquals(AREA1, titles(list));
		// Position 2 is the first row, index 0, because the rows come after the list's header
		// views.
		list.performItemClick(null, 2, 2);
		Intent intent = nextStartedActivity();
		assertEquals(NewPagerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("index", -1));
		assertEquals("政务公开", intent.getStringExtra("title"));
		assertEquals(AREA1.get(0), ((List<NewsInfo>) intent.getSerializableExtra("data")).get(0).getTitle());

		// Area 2 was never cached, so once its request fails against CLOSED the list is empty and
		// exactly one toast has been shown.
		Constant.NEWURL = CLOSED + "news";
		page.findViewById(R.id.gov_area_2).performClick();
		waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, titles(list).size());
	}
}
