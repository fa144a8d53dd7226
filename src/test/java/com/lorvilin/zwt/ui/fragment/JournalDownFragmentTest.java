/*
 * Tests the journal page at index 12 of the main pager, which lays journals out three to a list
 * row and sends a tapped journal to the logged-in phone. Each test seeds the qkxz cache with
 * NewsListsTest.cache, starts the main screen and checks the cached rows. It then waits for the
 * server's answer to replace them. Taps are followed through the MyDialog message, toasts or the
 * LoginActivity intent. Constant.NEWURL and Constant.PERIODICALSEND are static, so @After restores
 * both.
 */
package com.lorvilin.zwt.ui.fragment;

import static com.lorvilin.zwt.ui.fragment.NewsListsTest.CLOSED;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.cache;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.list;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.prefs;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.pull;
import static com.lorvilin.zwt.ui.fragment.NewsListsTest.startMain;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.ui.LoginActivity;
import com.lorvilin.zwt.util.constants.Constant;
import com.lorvilin.zwt.widget.MyDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JournalDownFragmentTest extends AppTestBase {

	@After
	public void restoreUrls() {
		Constant.NEWURL = Constant.HTTPURL + "news";
		Constant.PERIODICALSEND = Constant.HTTPURL + "periodicalSend";
	}

	/** 10 cached journals show as rows of 3, 3, 3, 1, then the server's 5 as 3, 2; a tap when logged in sends it and shows the server's desc, a refusal 发送失败. */
	@Test
	public void journalsInRowsOfThreeAndTapSendsWhenLoggedIn() throws Exception {
		// With 10 cached journals the rows fill as 3, 3, 3 and 1, since 10 = 3 × 3 + 1.
		cache("qkxz", 10);
		login("13800000001");
		ViewPager pager = startMain();
		pager.setCurrentItem(12);
		ListView list = list(pager, 12);
		assertEquals(Arrays.asList(3, 3, 3, 1), slots(list));
		// The fourth row holds only the tenth cached journal.
		assertEquals("qkxz9", text(list, 3, R.id.firstText));
		// The server's five journals replace the cache as rows of 3 and 2.
		waitUntil(() -> slots(list).equals(Arrays.asList(3, 2)) && text(list, 1, R.id.secondText).equals("《今日土右》2014年第5期"));
		// A row's item is its list of journal maps, so the first row's first map holds newid 6001.
		assertEquals("6001", ((List<Map<String, String>>) list.getItemAtPosition(list.getHeaderViewsCount())).get(0).get("newid"));
		row(list, 0).findViewById(R.id.firstBtn).performClick();
		waitUntil(() -> "《今日土右》2014年第1期已发送至13800000001，请注意查收".equals(dialogMessage()));
		// Switching the saved phone to this number makes the next send come back refused.
		login("13700000000");
		row(list, 1).findViewById(R.id.secondBtn).performClick();
		waitUntil(() -> "发送失败".equals(dialogMessage()));
	}

	/** Two journals make one row of two from the cache and from the server; failed loading and sending toast; a tap logged out opens LoginActivity. */
	@Test
	public void twoJournalsMakeOneRowAndFailuresToast() throws Exception {
		cache("qkxz", 2);
		ViewPager pager = startMain();
		// NEWURL is closed only after startMain, so the cached row shows and then the refresh
		// fails with a single toast.
		Constant.NEWURL = CLOSED + "news";
		pager.setCurrentItem(12);
		ListView list = list(pager, 12);
		assertEquals(Arrays.asList(2), slots(list));
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		row(list, 0).findViewById(R.id.secondBtn).performClick();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		// the stub's pajq column holds two items
		Constant.NEWURL = Constant.HTTPURL + "news?lm=pajq&x=";
		// The pull refresh reloads from the rewritten NEWURL.
		pull(list);
		waitUntil(() -> text(list, 0, R.id.firstText).equals("走失老人三天后平安回家"));
		assertEquals(Arrays.asList(2), slots(list));
		login("13800000001");
		// The send address is closed, so sending fails with a second 网络不给力 toast.
		Constant.PERIODICALSEND = CLOSED + "periodicalSend";
		row(list, 0).findViewById(R.id.firstBtn).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
	}

	private static void login(String phone) {
		prefs().edit().putString("access_key", "key").putString("iphone", phone).commit();
	}

	private static View row(ListView list, int row) {
		// Each call builds a fresh row view, with a null convertView, at the row index shifted
		// past the header views.
		return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	/** The number of journals shown in each row. */
	private static List<Integer> slots(ListView list) {
		List<Integer> rows = new ArrayList<Integer>();
		// The loop counts only the rows between the headers and the footers.
		for (int i = 0; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			int shown = 0;
			for (int id : new int[] { R.id.firstBtn, R.id.secondBtn, R.id.thirdBtn }) {
				shown += row(list, i).findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
			}
			rows.add(shown);
		}
		return rows;
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// This returns null unless the newest dialog is a showing MyDialog, so waitUntil keeps
		// polling until the message appears.
		return dialog instanceof MyDialog && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.message)).getText().toString() : null;
	}
}
