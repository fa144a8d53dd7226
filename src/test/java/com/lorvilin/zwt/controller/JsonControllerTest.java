/*
 * Tests JsonController's parsers with real answers from the stub server and with broken input. get
 * reads a stub path over HTTP as UTF-8 text. Each getX result is cast to its entity type and
 * checked against what the stub serves. The second test gives every parser the same five bad
 * strings and expects null from each.
 */
package com.lorvilin.zwt.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.entity.CommentEntity;
import com.lorvilin.zwt.entity.LoadingPicEntity;
import com.lorvilin.zwt.entity.LoginEntity;
import com.lorvilin.zwt.entity.NewsDetailsEntity;
import com.lorvilin.zwt.entity.NewsEntity;
import com.lorvilin.zwt.entity.NewsInfo;
import com.lorvilin.zwt.entity.PicWordDetailsEntity;
import com.lorvilin.zwt.entity.SpecialTopicsEntity;
import com.lorvilin.zwt.util.constants.Constant;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class JsonControllerTest extends AppTestBase {
	/**
	 * One shared instance from getInstance; each parser takes the application and the JSON text.
	 */
	private final JsonController json = JsonController.getInstance();

	private static String get(String path) throws Exception {
		// try-with-resources closes the stream even when reading fails.
		try (InputStream in = new URL(Constant.HTTPURL + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** JsonController: each getX maps the server's answer onto its entity. */
	@Test
	public void parsesServerAnswers() throws Exception {
		// Page 1 of two, so nextPage is already the last page, 2.
		NewsEntity news = (NewsEntity) json.getNews(app(), get("news?lm=jrgz&page=1"));
		assertEquals("2", news.getTotalPage());
		assertEquals("2", news.getNextPage());
		assertEquals(3, news.getHead().size());
		assertEquals(10, news.getList().size());
		NewsInfo first = news.getList().get(0);
		assertEquals("1001", first.getNewid());
		// Item URLs come back absolute, under Constant.HTTPURL.
		assertEquals(Constant.HTTPURL + "newdetail?lm=jrgz&newid=1001&newType=1", first.getUrl());

		NewsDetailsEntity detail = (NewsDetailsEntity) json.getNewsDetails(app(), get("newdetail?lm=jrgz&newid=1001&newType=1"));
		assertEquals("0", detail.getError());
		assertEquals("土右旗召开春耕生产动员会", detail.getHead().getTilte());
		assertEquals(1, detail.getHead().getImg().size());
		assertEquals(3, detail.getNews().size());

		// A special topic is read from newdetail with only a newid. Here only the shape and URL
		// prefixes are checked, not exact text.
		SpecialTopicsEntity topic = (SpecialTopicsEntity) json.getSpecialTopicsDetails(app(), get("newdetail?newid=1004"));
		assertTrue(topic.getHead().getImg().startsWith(Constant.HTTPURL + "files/"));
		assertTrue(topic.getList().get(0).getHead().getCollectionName().length() > 0);
		assertTrue(topic.getList().get(0).getNewslist().size() > 0);

		PicWordDetailsEntity story = (PicWordDetailsEntity) json.getPicWordDetails(app(), get("newdetail?lm=tstx&newid=3001"));
		assertEquals(3, story.getHead().getImg().size());
		assertTrue(story.getHead().getImg().get(0).getImgurl().startsWith(Constant.HTTPURL + "files/"));

		// A registered number gets code 0, a nickname and a 32-character key.
		LoginEntity login = (LoginEntity) json.getLogin(app(), get("login?terminalid=13800000001"));
		assertEquals("0", login.getCode());
		assertEquals("土右网友", login.getNickname());
		assertEquals(32, login.getKey().length());
		// A refused number comes back with SMS fields instead of a key.
		LoginEntity refused = (LoginEntity) json.getLogin(app(), get("login?terminalid=13700000000"));
		assertEquals("77", refused.getSmsContent());
		assertEquals("1065000000", refused.getSpcode());

		CommentEntity comments = (CommentEntity) json.getComment(app(), get("comment?newid=1001&page=1"));
		assertEquals("2", comments.getTotalPage());
		assertEquals(10, comments.getList().size());
		assertEquals("土右网友", comments.getList().get(0).getNickname());

		// The loading answer points to the splash file that WelcomeActivityTest caches.
		LoadingPicEntity loading = (LoadingPicEntity) json.getLoadingPic(app(), get("loading"));
		assertEquals("0", loading.getCode());
		assertEquals(Constant.HTTPURL + "files/splash_20140601.png", loading.getFilePath());
	}

	/** JsonController: null, empty, malformed or non-object JSON gives null, never an exception. */
	@Test
	public void badJsonGivesNull() {
		// Null, empty, a cut-off object, plain text, and a JSON array, which parses but is not an
		// object.
		String[] inputs = { null, "", "{\"list\":", "not json", "[1,2]" };
		for (String in : inputs) {
			// The input is the assertion message, so a failure names the case that broke.
			assertNull(in, json.getNews(app(), in));
			assertNull(in, json.getNewsDetails(app(), in));
			assertNull(in, json.getSpecialTopicsDetails(app(), in));
			assertNull(in, json.getPicWordDetails(app(), in));
			assertNull(in, json.getLogin(app(), in));
			assertNull(in, json.getComment(app(), in));
			assertNull(in, json.getLoadingPic(app(), in));
		}
	}
}
