/*
 * Tests the picture-story screens against the stub. story() fetches page 1 of the tstx column and
 * takes its first item, and start() passes it with a title to PicWordDetailsActivity. The tests
 * then wait for the detail request and the image load before checking text, the counter, the HTML
 * and started activities. A separate test builds ImageActivity from a hand-made list of three
 * images and pages through it.
 */
package com.lorvilin.zwt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.controller.JsonController;
import com.lorvilin.zwt.entity.NewsEntity;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.entity.PicImgInfo;
import com.lorvilin.zwt.util.constants.Constant;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PicWordDetailsActivityTest extends AppTestBase {

	/** The first tstx story (3001, three images) as PicWorldItemFragment passes it. */
	private static NewsInfo story() throws Exception {
		try (InputStream in = new URL(Constant.TSTXURL + "?lm=tstx&page=1").openStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return ((NewsEntity) JsonController.getInstance().getNews(app(), body)).getList().get(0);
		}
	}

	private static PicWordDetailsActivity start(NewsInfo info) {
		Bundle b = new Bundle();
		b.putString("title", "图说天下");
		// The single NewsInfo is the "data" extra here, unlike the list that NewPagerActivity
		// takes.
		b.putSerializable("data", info);
		Intent intent = new Intent(app(), PicWordDetailsActivity.class).putExtras(b);
		return Robolectric.buildActivity(PicWordDetailsActivity.class, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * This is the same 120-pixel-width check NewPagerActivityTest uses to tell the stub's picture
	 * from the placeholder.
	 */
	private static boolean loaded(ImageView img) {
		Drawable d = img.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 120;
	}

	private static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN at (5, 5) is dispatched, with equal down and event times. The image
		// opens the viewer or toasts on that down event alone, with no up event.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/** Title, counter, first image and HTML body; touching the image opens ImageActivity with the images. */
	@Test
	public void storyShowsFirstImageAndOpensViewer() throws Exception {
		PicWordDetailsActivity a = start(story());
		ImageView img = a.findViewById(R.id.img);
		waitUntil(() -> loaded(img));
		assertEquals("图说天下", text(a, R.id.top_title));
		assertEquals("黄河岸边的夏天", text(a, R.id.titleView));
		// The counter shows the current image's position and the image count in full-width
		// parentheses.
		assertEquals("（1/3）", text(a, R.id.countView));
		String html = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<p>初夏的黄河湿地，芦苇泛绿，水鸟成群。</p></body></html>"));
		assertEquals(View.GONE, a.findViewById(R.id.refreshBtn).getVisibility());
		touch(img);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), i.getComponent().getClassName());
		List<PicImgInfo> imgs = (List<PicImgInfo>) i.getSerializableExtra("data");
		assertEquals(3, imgs.size());
		// The image urls come out absolute: HTTPURL plus files/ plus the name.
		assertEquals(Constant.HTTPURL + "files/tstx_01a.png", imgs.get(0).getImgurl());
	}

	/** A network failure leaves the retry view (touching the image toasts not_data), and retry reloads. */
	@Test
	public void storyRetryAfterFailure() throws Exception {
		NewsInfo info = story();
		String url = info.getUrl();
		// This address is expected to refuse the connection, so the detail request fails.
		info.setUrl("http://127.0.0.1:1/client/newdetail?newid=3001");
		PicWordDetailsActivity a = start(info);
		waitUntil(() -> "网络不给力".equals(ShadowToast.getTextOfLatestToast()));
		// No detail has loaded, so touching the image toasts 暂无数据 instead of opening the viewer.
		touch(a.findViewById(R.id.img));
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.refreshBtn).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
		info.setUrl(url);
		a.findViewById(R.id.refresh).performClick();
		// Loading becomes visible as soon as retry is pressed.
		assertEquals(View.VISIBLE, a.findViewById(R.id.loading).getVisibility());
		// countView stays empty until the detail arrives, so its first text marks the end of the
		// reload.
		waitUntil(() -> text(a, R.id.countView).length() > 0);
		assertEquals("（1/3）", text(a, R.id.countView));
		assertEquals(View.GONE, a.findViewById(R.id.refreshBtn).getVisibility());
	}

	/** One page per image with the counter （i/N）; back finishes. */
	@Test
	public void imageViewerPagesAndBack() throws Exception {
		ArrayList<PicImgInfo> imgs = new ArrayList<PicImgInfo>();
		for (String name : new String[] { "tstx_01a.png", "tstx_01b.png", "tstx_01c.png" }) {
			PicImgInfo p = new PicImgInfo();
			p.setImgurl(Constant.HTTPURL + "files/" + name);
			imgs.add(p);
		}
		// ArrayList is Serializable, so putExtra stores the list through the Serializable
		// overload.
		Intent intent = new Intent(app(), ImageActivity.class).putExtra("data", imgs);
		ImageActivity a = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
		ViewPager pager = a.findViewById(R.id.vp);
		assertEquals("（1/3）", text(a, R.id.text_item));
		assertEquals(3, pager.getAdapter().getCount());
		pager.beginFakeDrag();
		// A 70% drag to the left settles on the second image, and the counter follows to （2/3）.
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		assertEquals("（2/3）", text(a, R.id.text_item));
		// Setting the item directly updates the counter as well, not only a swipe.
		pager.setCurrentItem(2);
		assertEquals("（3/3）", text(a, R.id.text_item));
		// The wait ends only when every page view the pager holds shows the stub's bitmap and at
		// least two pages are held.
		waitUntil(() -> {
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (!loaded((ImageView) pager.getChildAt(c).findViewById(R.id.img_item))) {
					return false;
				}
			}
			return pager.getChildCount() >= 2;
		});
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}
}
