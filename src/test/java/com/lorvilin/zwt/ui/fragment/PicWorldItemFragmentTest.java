/*
 * Robolectric tests of the picture-story tab (tab 1, column tstx). They check how rows with three
 * pictures or one are laid out, the page-1 cache, load more followed by a pull, the refresh after
 * 40 minutes and a failed refresh over cached rows. They borrow NewsListsTest's static helpers for
 * starting MainActivity, seeding the cache and reading the list. assertImages checks one row's
 * title, second picture view and image drawables.
 */
package com.lorvilin.zwt.ui.fragment;

import static com.lorvilin.zwt.ui.fragment.NewsListsTest.CLOSED;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.cache;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.footText;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.headText;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.list;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.madeAnHourAgo;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.prefs;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.pull;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.startMain;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.dbhelper.Newsdb;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.ui.PicWordDetailsActivity;
import com.lorvilin.zwt.util.constants.Constant;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PicWorldItemFragmentTest extends AppTestBase {

	@After
	public void restoreUrl() {
		// TSTXURL is a static field shared by every later test, so it must be restored after a
		// test points it at CLOSED.
		Constant.TSTXURL = Constant.HTTPURL + "tstx";
	}

	/** tstx page 1 in rows of three images or one, cached; a tap opens PicWordDetailsActivity with the tapped story. */
	@Test
	public void pictureRowsShowThreeOrOneImageAndOpenTheStory() throws Exception {
		ViewPager pager = startMain();
		pager.setCurrentItem(1);
		ListView list = list(pager, 1);
		// Tab 1's page 1 holds ten stories; they load only once the tab is shown.
		waitUntil(() -> titles(list).size() == 10);
		assertEquals(Arrays.asList("黄河岸边的夏天", "九峰山云海", "美岱召古建筑", "丰收的田野"), titles(list).subList(0, 4));
		// Row 0 names three pictures, so its second picture view shows; row 1 names one, so that
		// view is gone.
		assertImages(list, 0, View.VISIBLE, "黄河岸边的夏天");
		assertImages(list, 1, View.GONE, "九峰山云海");
		// Page 1 is cached under tstx.
		assertEquals(10, new Newsdb(app()).getLinesEntity("tstx").size());
		list.performItemClick(null, 3, 3);
		Intent intent = nextStartedActivity();
		assertEquals(PicWordDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("图说天下", intent.getStringExtra("title"));
		// The tapped story itself, not a list, is passed as the data extra.
		assertEquals("3002", ((NewsInfo) intent.getSerializableExtra("data")).getNewid());

		// shown again 40 minutes after its last refresh, the tab refreshes
		madeAnHourAgo(pager, 1, "tstx");
		pager.setCurrentItem(0);
		pager.setCurrentItem(1);
		// The refresh head shows its refreshing text as soon as the stale tab is shown again.
		assertEquals("正在刷新...", headText(list).getText());
	}

	/** Paging: load more appends page 2; a pull to refresh then shows page 1 again and caches it. */
	@Test
	public void pullAfterLoadMoreShowsPage1Again() throws Exception {
		ViewPager pager = startMain();
		pager.setCurrentItem(1);
		ListView list = list(pager, 1);
		waitUntil(() -> titles(list).size() == 10);
		((View) footText(list).getParent()).performClick();
		// The footer click appends page 2, four more stories, making 14.
		waitUntil(() -> titles(list).size() == 14);
		pull(list);
		// The pull replaces both pages with page 1, so the list goes back to 10 rows.
		waitUntil(() -> titles(list).size() == 10);
		assertEquals("黄河岸边的夏天", titles(list).get(0));
		assertEquals("黄河岸边的夏天", new Newsdb(app()).getLinesEntity("tstx").get(0).getTitle());
		// The stored current page goes back to 1 after the pull.
		assertEquals("1", prefs().getString("currentPagetstx", null));
	}

	/** Cached rows show before the refresh, and a failed refresh toasts the network warning and keeps them. */
	@Test
	public void cachedPictureRowsStayWhenRefreshFails() throws Exception {
		cache("tstx", 2);
		ViewPager pager = startMain();
		// Set after startMain, so only this tab's refresh fails.
		Constant.TSTXURL = CLOSED + "tstx";
		pager.setCurrentItem(1);
		ListView list = list(pager, 1);
		// The cached rows keep the three-or-one layout even though their pictures, under CLOSED,
		// never load.
		assertImages(list, 0, View.VISIBLE, "tstx0");
		assertImages(list, 1, View.GONE, "tstx1");
		waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("tstx0", "tstx1"), titles(list));
	}

	private static void assertImages(ListView list, int row, int secondViewVisibility, String title) {
		// Rows are counted after the header views, so row 0 is the first story.
		View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		assertEquals(title, ((TextView) view.findViewById(R.id.desc)).getText().toString());
		assertEquals(secondViewVisibility, view.findViewById(R.id.secondView).getVisibility());
		// img3 gets a drawable only in rows with three pictures, while img1 always holds either
		// the picture or a placeholder.
		assertEquals(secondViewVisibility == View.VISIBLE, ((ImageView) view.findViewById(R.id.img3)).getDrawable() != null);
		assertNotNull(((ImageView) view.findViewById(R.id.img1)).getDrawable());
	}
}
