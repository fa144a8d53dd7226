/*
 * Tests NewPagerActivity with Robolectric against the stub server. Each test fetches page 1 of the
 * jrgz column over HTTP and parses it with JsonController, as the list fragment does. It then
 * passes that list, a title and a start index as extras. The helpers reach into the ViewPager
 * adapter for a page fragment's view and read its text, background resource ids, loaded bitmaps
 * and the HTML handed to its WebView. Loads are asynchronous, so the tests poll with waitUntil
 * before asserting. Started intents come from nextStartedActivity one at a time, in the order the
 * activity fires them.
 */
package com.lorvilin.zwt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.WelcomeActivity;
import com.lorvilin.zwt.controller.JsonController;
import com.lorvilin.zwt.entity.NewsEntity;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.constants.Constant;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

public class NewPagerActivityTest extends AppTestBase {
	private static final String TITLE = "今日关注";

	/** Page 1 of jrgz as NewItemFragment gets it: the stub's news answer parsed by JsonController. */
	private static List<NewsInfo> jrgz() throws Exception {
		// The body is decoded as UTF-8 because the titles and text are Chinese. readAllBytes reads
		// the whole response before parsing starts.
		try (InputStream in = new URL(Constant.NEWURL + "?lm=jrgz&page=1").openStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The parsed list keeps the stub's order, so an index used later in these tests is the
			// position of that item in the answer.
			return ((NewsEntity) JsonController.getInstance().getNews(app(), body)).getList();
		}
	}

	/**
	 * These are the extras NewPagerActivity reads: "title" for the bar, "index" for the first page
	 * shown, and "data" for the whole item list. The cast requires the list returned by
	 * JsonController to be Serializable.
	 */
	private static Intent pagerIntent(List<NewsInfo> data, int index) {
		Bundle b = new Bundle();
		b.putString("title", TITLE);
		b.putInt("index", index);
		b.putSerializable("data", (Serializable) data);
		return new Intent(app(), NewPagerActivity.class).putExtras(b);
	}

	private static NewPagerActivity start(List<NewsInfo> data, int index) {
		// setup() runs create, start, resume and the first layout, so the pager and the buttons
		// already exist when this returns.
		return Robolectric.buildActivity(NewPagerActivity.class, pagerIntent(data, index)).setup().get();
	}

	private static View page(NewPagerActivity a, int i) {
		ViewPager pager = a.findViewById(R.id.vPager);
		// The cast assumes the adapter hands out Fragments. getView is only non-null once the
		// fragment has built its view, so the tests ask only for the page the pager currently
		// shows.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int bg(View v) {
		// getCreatedFromResId gives the drawable resource the background was inflated from, so
		// assertions compare R.drawable ids and not pixels.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** A picture the stub served (120x90), not the loading placeholder. */
	private static boolean loaded(ImageView img) {
		Drawable d = img.getDrawable();
		// Any other drawable, or a bitmap of another width, counts as not loaded, so waitUntil
		// keeps polling.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 120;
	}

	private static String html(View root) {
		// The shadow keeps only the most recent loadDataWithBaseURL call, and data is the HTML
		// string passed to it.
		return shadowOf((WebView) root.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
	}

	/** 上一篇/下一篇 and swiping move the pager and keep the ends' buttons greyed. */
	@Test
	public void buttonsAndSwipeChangePage() throws Exception {
		List<NewsInfo> list = jrgz();
		NewPagerActivity a = start(list, 0);
		ViewPager pager = a.findViewById(R.id.vPager);
		View last = a.findViewById(R.id.lastBtn);
		View next = a.findViewById(R.id.nextBtn);
		// The title bar belongs to the activity's window and not to a page, so it is read from the
		// decor view.
		assertEquals(TITLE, text(a.getWindow().getDecorView(), R.id.top_title));
		// At index 0 the previous button shows the greyed last_pressed, while next keeps its
		// normal next_btn.
		assertEquals(R.drawable.last_pressed, bg(last));
		assertEquals(R.drawable.next_btn, bg(next));
		// Previous on the first page is a no-op, so the index stays 0.
		last.performClick();
		assertEquals(0, pager.getCurrentItem());
		pager.beginFakeDrag();
		// A drag of 70% of the pager width to the left is far enough that endFakeDrag settles on
		// page 1, and the previous button turns active again.
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.last_btn, bg(last));
		next.performClick();
		assertEquals(2, pager.getCurrentItem());
		last.performClick();
		assertEquals(1, pager.getCurrentItem());
		// Jumping straight to the last item also greys next, so the button state follows any page
		// change and not only button clicks.
		pager.setCurrentItem(list.size() - 1);
		assertEquals(R.drawable.next_pressed, bg(next));
		// Next on the last page leaves the index at size - 1.
		next.performClick();
		assertEquals(list.size() - 1, pager.getCurrentItem());
	}

	/** Write comment opens LoginActivity when logged out, else CommentActivity with the shown item's url. */
	@Test
	public void writeCommentNeedsLogin() throws Exception {
		List<NewsInfo> list = jrgz();
		NewPagerActivity a = start(list, 0);
		// Nothing is saved under access_key yet, so the click starts LoginActivity.
		a.findViewById(R.id.writeReview).performClick();
		assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		// Saving any access_key in the "zwt" preferences is enough for this test to count as
		// logged in. The value "k" itself is never asserted on.
		PreferenceUtil.saveValue(a, "zwt", a.getString(R.string.access_key), "k");
		// Moving to index 1 first proves the comment url comes from the page being shown and not
		// from the start index.
		a.findViewById(R.id.nextBtn).performClick();
		a.findViewById(R.id.writeReview).performClick();
		Intent i = nextStartedActivity();
		assertEquals(CommentActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(list.get(1).getUrl(), i.getStringExtra("url"));
	}

	/** Back restarts the app from its launcher without MainActivity, else only finishes. */
	@Test
	public void backRestartsAppWhenMainActivityGone() throws Exception {
		List<NewsInfo> list = jrgz();
		NewPagerActivity a = start(list, 0);
		// top_left is the back button in the title bar. With MainActivity.instance unset, the
		// activity finishes and starts WelcomeActivity as a new launcher task.
		a.findViewById(R.id.top_left).performClick();
		assertTrue(a.isFinishing());
		Intent i = nextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, i.getAction());
		assertTrue(i.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The activity is only constructed, not set up. Setting the static field is what makes the
		// second run see MainActivity as present.
		MainActivity.instance = Robolectric.buildActivity(MainActivity.class).get();
		NewPagerActivity b = start(list, 0);
		// The hardware back key takes the same path as the title button.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
		// A null here means no activity was started; the activity only finished.
		assertNull(nextStartedActivity());
	}

	/** Title, time, HTML body at the stored font size and related news opening the pager. */
	@Test
	public void detailShowsArticleAndRelatedNews() throws Exception {
		PreferenceUtil.saveValue(app(), "zwt", "font_size", 3);
		NewPagerActivity a = start(jrgz(), 0);
		View p = page(a, 0);
		// The detail arrives asynchronously, and the title becoming non-empty marks the end of the
		// request.
		waitUntil(() -> text(p, R.id.titleView).length() > 0);
		assertEquals("土右旗召开春耕生产动员会", text(p, R.id.titleView));
		assertEquals("2014-06-04 10:20", text(p, R.id.timeView));
		String html = html(p);
		// The stub's body is wrapped as an html document that starts with this paragraph. The
		// message argument prints the HTML when the check fails.
		assertTrue(html, html.startsWith("<html><body><p>本报讯 全旗春耕生产动员会今天召开。</p>"));
		assertEquals(WebSettings.TextSize.LARGER, ((WebView) p.findViewById(R.id.webView)).getSettings().getTextSize());
		// An article without a picture hides the image block, and both the loading view and the
		// retry view end up hidden.
		assertEquals(View.GONE, p.findViewById(R.id.imgLayout).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.refreshBtn).getVisibility());
		ListView related = p.findViewById(R.id.mListView);
		assertEquals(3, related.getAdapter().getCount());
		// Position 1 with id 1 taps the second related row. The pager is opened again with the
		// three related items as data, index 1 and the parent's title.
		related.performItemClick(null, 1, 1);
		Intent i = nextStartedActivity();
		assertEquals(NewPagerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(TITLE, i.getStringExtra("title"));
		assertEquals(1, i.getIntExtra("index", -1));
		List<NewsInfo> data = (List<NewsInfo>) i.getSerializableExtra("data");
		assertEquals(3, data.size());
		assertEquals("1003", data.get(1).getNewid());
	}

	/** A video item (newsType 3) shows its picture and the video button opens PlayActivity. */
	@Test
	public void videoItemShowsPictureAndPlayButton() throws Exception {
		// Index 2 is the video item in the stub's jrgz answer.
		NewPagerActivity a = start(jrgz(), 2);
		View p = page(a, 2);
		ImageView img = p.findViewById(R.id.img);
		waitUntil(() -> loaded(img));
		assertEquals(View.VISIBLE, p.findViewById(R.id.imgLayout).getVisibility());
		assertEquals("视频：敕勒川草原文化节开幕", text(p, R.id.titleView));
		p.findViewById(R.id.videoBtn).performClick();
		Intent i = nextStartedActivity();
		assertEquals(PlayActivity.class.getName(), i.getComponent().getClassName());
		// The play url is HTTPURL joined with the file path, so a relative video path becomes
		// absolute.
		assertEquals(Constant.HTTPURL + "files/chilechuan_2014.mp4", i.getStringExtra("url"));
	}

	/** An unknown id toasts not_data; a network failure leaves the retry view, and retry reloads. */
	@Test
	public void detailErrorsAndRetry() throws Exception {
		List<NewsInfo> list = jrgz();
		// The first item is pointed at a newid the stub does not know, which the page reports with
		// the 暂无数据 toast.
		NewsInfo unknown = list.get(0);
		unknown.setUrl(Constant.HTTPURL + "newdetail?lm=jrgz&newid=9999&newType=1");
		NewsInfo offline = list.get(1);
		String url = offline.getUrl();
		// This address is expected to refuse the connection, so loading page 1 ends in the 网络不给力
		// toast and the retry view.
		offline.setUrl("http://127.0.0.1:1/client/newdetail?newid=1002");
		NewPagerActivity a = start(list, 0);
		waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.nextBtn).performClick();
		View p = page(a, 1);
		waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, p.findViewById(R.id.refreshBtn).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.loading).getVisibility());
		// The original url is restored before retry, and the test then expects the title of item
		// 1002.
		offline.setUrl(url);
		p.findViewById(R.id.refresh).performClick();
		// Loading shows as soon as retry is pressed, before any response comes back.
		assertEquals(View.VISIBLE, p.findViewById(R.id.loading).getVisibility());
		waitUntil(() -> text(p, R.id.titleView).length() > 0);
		assertEquals("萨拉齐镇新建街心公园开放", text(p, R.id.titleView));
		assertEquals(View.GONE, p.findViewById(R.id.refreshBtn).getVisibility());
	}

	/** Header image, description, one coloured title bar and list per collection; rows open the pager. */
	@Test
	public void specialTopicShowsCollections() throws Exception {
		// Index 3 is the special-topic item.
		NewPagerActivity a = start(jrgz(), 3);
		View p = page(a, 3);
		ViewGroup together = p.findViewById(R.id.togetherLayout);
		ImageView img = p.findViewById(R.id.img);
		// togetherLayout gets a title bar and then a list for each collection, so four children
		// means two collections. The wait also covers the header picture.
		waitUntil(() -> together.getChildCount() == 4 && loaded(img));
		assertTrue(html(p).contains("<p>今年是全旗项目建设年，本专题集中报道重点项目和民生实事的进展。</p>"));
		String[] names = { "重点项目", "民生实事" };
		int[] colours = { 0xff36b618, 0xff1086c7 };
		for (int c = 0; c < 2; c++) {
			// Even children are the title bars and odd children the lists, which is why the loop
			// indexes them as 2*c and 2*c + 1.
			ViewGroup bar = together.getChildAt(2 * c).findViewById(R.id.text);
			assertEquals(colours[c], ((ColorDrawable) bar.getBackground()).getColor());
			assertEquals(names[c], ((TextView) bar.getChildAt(0)).getText().toString());
			assertEquals(2, ((ListView) together.getChildAt(2 * c + 1)).getAdapter().getCount());
		}
		((ListView) together.getChildAt(3)).performItemClick(null, 1, 1);
		Intent i = nextStartedActivity();
		assertEquals(NewPagerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(TITLE, i.getStringExtra("title"));
		assertEquals(1, i.getIntExtra("index", -1));
		List<NewsInfo> data = (List<NewsInfo>) i.getSerializableExtra("data");
		assertEquals("2001", data.get(0).getNewid());
		assertEquals("2002", data.get(1).getNewid());
	}

	/** After a rotation: the pages the system rebuilds keep their items and load them again. */
	@Test
	public void recreatedPagesKeepTheirItems() throws Exception {
		ActivityController<NewPagerActivity> controller = Robolectric.buildActivity(NewPagerActivity.class, pagerIntent(jrgz(), 3)).setup();
		// recreate destroys and rebuilds the activity. The rebuilt page fragments must still know
		// their items and fetch them again.
		controller.recreate();
		NewPagerActivity a = controller.get();
		ViewGroup together = page(a, 3).findViewById(R.id.togetherLayout);
		waitUntil(() -> together.getChildCount() == 4);
		// Going back to page 2 after recreation checks that a page other than the start page also
		// kept its item.
		a.findViewById(R.id.lastBtn).performClick();
		View p = page(a, 2);
		waitUntil(() -> text(p, R.id.titleView).equals("视频：敕勒川草原文化节开幕"));
	}

	/** PlayActivity plays the video at "url". */
	@Test
	public void playActivityPlaysUrl() {
		String url = Constant.HTTPURL + "files/chilechuan_2014.mp4";
		// The "name" extra is given empty; only "url" is checked.
		Intent intent = new Intent(app(), PlayActivity.class).putExtra("url", url).putExtra("name", "");
		PlayActivity a = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		ShadowVideoView v = shadowOf((VideoView) a.findViewById(R.id.play_video));
		assertEquals(url, v.getVideoURIString());
		// START means playback was started on the VideoView after the URI was set.
		assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
	}
}
