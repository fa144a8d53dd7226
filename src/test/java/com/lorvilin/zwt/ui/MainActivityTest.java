/*
 * Tests MainActivity's tabs, version dialog, column editor and back key. startMain() starts it
 * with the menu rows from MenuDB, seeding them only when the table is empty, so a column swap
 * saved in one step carries into the next start in the same test. The version dialog is awaited
 * because the version check is asynchronous. The drag test touches PagedDragDropGrid directly,
 * then checks the database, the reloaded tabs and the menu extra that WelcomeActivity passes on a
 * restart.
 */
package com.lorvilin.zwt.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.WelcomeActivity;
import com.lorvilin.zwt.dbhelper.MenuDB;
import com.lorvilin.zwt.entity.MenuEntity;
import com.lorvilin.zwt.service.UpdateApkService;
import com.lorvilin.zwt.util.constants.Constant;
import com.lorvilin.zwt.widget.MyDialog;
import com.lorvilin.zwt.widget.menu.PagedDragDropGrid;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	/** Starts MainActivity as WelcomeActivity does: with the menu rows, seeded when the table is empty. */
	private static MainActivity startMain() {
		MenuDB db = new MenuDB(app());
		// Seeding only an empty table keeps any reordering made earlier in the same test.
		if (db.getAllMessage().isEmpty()) {
			db.initData();
		}
		Intent intent = new Intent(app(), MainActivity.class);
		// MainActivity reads the rows from the menu extra, not from the database.
		intent.putExtra("menu", (Serializable) db.getAllMessage());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static List<String> tabs(MainActivity main) {
		// The indicator's first child holds one TextView per tab, in tab order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	private static MyDialog versionDialog() throws InterruptedException {
		// The dialog only appears once the version check finishes, so the test polls until it is
		// showing.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
		return (MyDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(MyDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * The sort button opens the column editor as a PopupWindow.
	 */
	private static PopupWindow openColumns(MainActivity main) {
		main.findViewById(R.id.sortBtn).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static void back(MainActivity main) {
		// Only the key-down event is sent, and it is enough to trigger the back handling.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** One tab per menu row in order, each page the fragment its abbreviation picks. */
	@Test
	public void tabsFollowMenuRows() {
		MainActivity main = startMain();
		List<String> titles = new ArrayList<String>();
		for (MenuEntity row : new MenuDB(app()).getAllMessage()) {
			titles.add(row.getTopicName());
		}
		assertEquals(titles, tabs(main));
		// One entry per seeded row in index order; abbreviations that share a page kind share a
		// fragment class.
		String[] kinds = { "NewItem", "PicWorldItem", "GovItem", "NewItem", "OnlineItem", "OnlineItem", "OnlineItem",
				"OnlineItem", "OnlineItem", "OnlineItem", "OnlineItem", "OnlineItem", "JournalDown" };
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
		for (int i = 0; i < kinds.length; i++) {
			// instantiateItem creates each page's fragment, so its class name shows which kind
			// each row chose.
			assertEquals(kinds[i] + "Fragment", adapter.instantiateItem(pager, i).getClass().getSimpleName());
		}
	}

	/** Version code 0 offers 稍后再说/现在下载; 现在下载 starts UpdateApkService with the APK url. */
	@Test
	public void versionCodeZeroOffersDownload() throws Exception {
		MainActivity main = startMain();
		MyDialog dialog = versionDialog();
		assertEquals("稍后再说", text(dialog, R.id.left));
		assertEquals("现在下载", text(dialog, R.id.rigth));
		dialog.findViewById(R.id.rigth).performClick();
		assertFalse(dialog.isShowing());
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(UpdateApkService.class.getName(), service.getComponent().getClassName());
		// The download URL in the dialog is the same one the service test downloads.
		assertEquals(Constant.HTTPURL + "files/zwt_1.1.apk", service.getStringExtra("url"));
		assertFalse(main.isFinishing());
	}

	/** 稍后再说 only closes; below the oldest version (code 1) the dialog can't be cancelled, 现在下载 downloads and finishes, 退出 finishes. */
	@Test
	public void versionCodeOneForcesDownloadOrExit() throws Exception {
		MainActivity later = startMain();
		// With the default version the left button is 稍后再说; it closes the dialog and starts
		// nothing.
		versionDialog().findViewById(R.id.left).performClick();
		assertNull(shadowOf(app()).getNextStartedService());
		assertFalse(later.isFinishing());

		// A version name of 0.9 falls below the oldest accepted version, so the next dialog forces
		// a choice.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
		MainActivity download = startMain();
		MyDialog dialog = versionDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("现在下载", text(dialog, R.id.left));
		assertEquals("退出", text(dialog, R.id.rigth));
		// In the forced dialog, left is 现在下载: it starts the download and finishes the activity.
		dialog.findViewById(R.id.left).performClick();
		assertEquals(Constant.HTTPURL + "files/zwt_1.1.apk", shadowOf(app()).getNextStartedService().getStringExtra("url"));
		assertTrue(download.isFinishing());

		// The version name is still 0.9, so this start shows the same forced dialog; its right
		// button, 退出, finishes without a download.
		MainActivity exit = startMain();
		versionDialog().findViewById(R.id.rigth).performClick();
		assertNull(shadowOf(app()).getNextStartedService());
		assertTrue(exit.isFinishing());
	}

	/** Dragging 图说天下 onto 政务公开 swaps them in MenuDB; 返回 and a restart show the tabs in the new order. */
	@Test
	@SuppressWarnings("unchecked")
	public void dragSwapsColumnsAndBackReloadsTabs() throws Exception {
		MainActivity main = startMain();
		List<String> swapped = tabs(main);
		// Tabs 1 and 2 are expected to trade places.
		Collections.swap(swapped, 1, 2);
		PopupWindow popup = openColumns(main);
		PagedDragDropGrid grid = (PagedDragDropGrid) popup.getContentView().findViewById(R.id.column_edit_grid_gv);
		assertEquals(13, grid.getChildCount());
		// A measure and layout pass gives the cells real bounds, so the touch point below lands on
		// the target cell.
		grid.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
		View from = grid.getChildAt(1);
		View onto = grid.getChildAt(2);
		assertEquals("图说天下", ((TextView) from.findViewById(R.id.column_tv_newstitle)).getText().toString());
		assertEquals("政务公开", ((TextView) onto.findViewById(R.id.column_tv_newstitle)).getText().toString());
		// The long click starts the drag of cell 1.
		assertTrue(from.performLongClick());
		long t = SystemClock.uptimeMillis();
		// The centre of the target cell is where the drop happens.
		float x = (onto.getLeft() + onto.getRight()) / 2f;
		float y = (onto.getTop() + onto.getBottom()) / 2f;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		// The up event 50 ms later ends the drag and saves the swap.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The tstx row, which is 图说天下, now holds index 2.
		assertEquals("tstx", new MenuDB(app()).getMessage("2").get(0).getAbbreviation());

		// Closing the editor rebuilds the tabs from the new order.
		popup.getContentView().findViewById(R.id.cancelBtn).performClick();
		assertFalse(popup.isShowing());
		assertEquals(swapped, tabs(main));

		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Advances the main looper 2600 ms so that WelcomeActivity's delayed work can run.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2600));
		// A one-element array lets the lambda keep the intent it polled.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = nextStartedActivity()) != null);
		List<String> restarted = new ArrayList<String>();
		// The restart passes the menu rows, in their saved order, in the menu extra.
		for (MenuEntity row : (List<MenuEntity>) next[0].getSerializableExtra("menu")) {
			restarted.add(row.getTopicName());
		}
		assertEquals(swapped, restarted);
	}

	/** Back closes the popup first; else it toasts 再按一次退出程序, and again after 2 s (the exit within 2 s calls System.exit, not run here). */
	@Test
	public void backClosesPopupThenAsksBeforeExit() throws Exception {
		MainActivity main = startMain();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back press only toasts; it does not exit.
		assertEquals(1, ShadowToast.shownToastCount());

		PopupWindow popup = openColumns(main);
		// While the popup is open, back closes it and shows no toast.
		back(main);
		assertFalse(popup.isShowing());
		assertEquals(1, ShadowToast.shownToastCount());

		// The test waits for more than 2 s of real time so that the next press falls outside the
		// exit window and toasts again instead of exiting.
		Thread.sleep(2050);
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}
}
