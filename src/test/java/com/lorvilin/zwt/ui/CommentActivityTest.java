/*
 * Tests CommentActivity's paged comment list and its posting. start() opens the comments for a
 * news id through the same newdetail URL the push receiver builds. comments() unwraps the
 * ListView's header/footer adapter so the counts cover comment rows only. Posting depends on the
 * access key that LoginActivity saves under the "zwt" preferences, so the second test logs in
 * between its two activities. Every network result is awaited with waitUntil, because the requests
 * finish off the main thread.
 */
package com.lorvilin.zwt.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.R;
import com.lorvilin.zwt.entity.CommentInfo;
import com.lorvilin.zwt.util.PreferenceUtil;
import com.lorvilin.zwt.util.constants.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentActivityTest extends AppTestBase {

	private static CommentActivity start(String newid) {
		String url = Constant.HTTPURL + "newdetail?lm=jrgz&newid=" + newid + "&newType=1";
		Intent intent = new Intent(app(), CommentActivity.class).putExtra("url", url);
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	/** Opens the comments of an item that has none and waits, as a user does, for its first page: 暂无数据. */
	private static CommentActivity startEmpty(String newid) throws InterruptedException {
		// Records the toast count first, so an earlier 暂无数据 toast cannot satisfy the wait.
		int shown = ShadowToast.shownToastCount();
		CommentActivity a = start(newid);
		waitUntil(() -> ShadowToast.shownToastCount() > shown
				&& "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		return a;
	}

	private static ListAdapter comments(CommentActivity a) {
		// The ListView wraps its adapter in a HeaderViewListAdapter because of its footer; the
		// wrapped adapter holds only comments.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.mListView)).getAdapter()).getWrappedAdapter();
	}

	private static void send(CommentActivity a, String text) {
		((EditText) a.findViewById(R.id.commentInput)).setText(text);
		a.findViewById(R.id.sendBtn).performClick();
	}

	/** Page 1 of `comment` on open, page 2 on load more, then no more loading. */
	@Test
	public void commentsLoadPageByPage() throws Exception {
		CommentActivity a = start("1001");
		ListView list = a.findViewById(R.id.mListView);
		// The outer adapter's last position is the load-more footer; its first child is the part
		// that is shown or hidden.
		ViewGroup more = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The first page holds at least 10 comments, and the footer stays visible because more may
		// follow.
		waitUntil(() -> comments(a).getCount() >= 10);
		assertEquals("春耕准备得很充分", ((CommentInfo) comments(a).getItem(0)).getContent());
		assertEquals(View.VISIBLE, more.getChildAt(0).getVisibility());
		more.performClick();
		// The second page brings the total to 12, and since it is short the footer hides.
		waitUntil(() -> comments(a).getCount() == 12);
		assertEquals(View.GONE, more.getChildAt(0).getVisibility());
	}

	/** Empty input toasts; a bad key gets the server's desc; a key from login posts and the list shows it. */
	@Test
	public void postingComments() throws Exception {
		// A key the server rejects, so the post returns the server's desc and no comment.
		PreferenceUtil.saveValue(app(), "zwt", app().getString(R.string.access_key), "nokey");
		CommentActivity a = startEmpty("1002");
		send(a, "");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		send(a, "好");
		waitUntil(() -> "请先登录后再评论".equals(ShadowToast.getTextOfLatestToast()));

		// Auto-save is checked by default, so this login saves a valid key for activity b to use.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.inputEdit)).setText("13800000001");
		login.findViewById(R.id.loginBtn).performClick();
		waitUntil(login::isFinishing);
		CommentActivity b = startEmpty("1002");
		send(b, "公园环境很好");
		waitUntil(() -> comments(b).getCount() > 0);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		CommentInfo first = (CommentInfo) comments(b).getItem(0);
		assertEquals("公园环境很好", first.getContent());
		assertEquals("土右网友", first.getNickname());
		// After a successful post, the input field is cleared.
		assertEquals("", ((EditText) b.findViewById(R.id.commentInput)).getText().toString());
	}
}
