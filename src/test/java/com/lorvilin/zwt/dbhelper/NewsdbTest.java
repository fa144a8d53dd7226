/*
 * Tests two cache tables, Newsdb and NewsBanderdb, filled from NewsEntity objects built by
 * entity(). Newsdb stores an entity's list under a type, with each item's area code. NewsBanderdb
 * stores the head list under a type. The assertions show that both tables keep at most 10 items
 * per insert, skip a null type and skip an entity with nothing to store. They also show that every
 * delete returns true only when rows were actually removed.
 */
package com.lorvilin.zwt.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.entity.NewsEntity;
import com.lorvilin.zwt.entity.NewsInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NewsdbTest extends AppTestBase {

	/** News cache: an insert keeps its first 10 rows in order, empty fields read as "", queries and deletes go by type and by type and area, a null type stores nothing. */
	@Test
	public void newsdbKeepsTenRowsAndWorksByTypeAndArea() {
		Newsdb db = new Newsdb(app());
		// 12 items are offered, but only t0 to t9 are kept, so jrgz holds 10 rows.
		db.insertHeadline(entity(12, null), "jrgz");
		db.insertHeadline(entity(3, "1"), "zwgk");
		db.insertHeadline(entity(2, "2"), "zwgk");
		// A null type stores nothing, which is why the total below is 15 and not 17.
		db.insertHeadline(entity(2, "1"), null);
		// This entity has no list, so nothing is added for yqkb.
		db.insertHeadline(new NewsEntity(), "yqkb");
		List<NewsInfo> jrgz = db.getLinesEntity("jrgz");
		assertEquals(10, jrgz.size());
		assertEquals("t0", jrgz.get(0).getTitle());
		assertEquals("t9", jrgz.get(9).getTitle());
		assertEquals("", jrgz.get(0).getDesc());
		assertEquals(3, db.getLinesEntity("zwgk", "1").size());
		assertEquals(2, db.getLinesEntity("zwgk", "2").size());
		// 10 jrgz rows, plus 3 zwgk rows in area 1, plus 2 zwgk rows in area 2, gives 15.
		assertEquals(15, db.getAllHeadlinesEntity().size());

		assertTrue(db.deleteAllHeadline("zwgk", "1"));
		// The same delete again removes nothing and returns false.
		assertFalse(db.deleteAllHeadline("zwgk", "1"));
		assertEquals(2, db.getLinesEntity("zwgk").size());
		assertTrue(db.deleteAllHeadline("jrgz"));
		assertEquals(0, db.getLinesEntity("jrgz").size());
		// Only the two zwgk rows in area 2 survive the two deletes above.
		assertEquals(2, db.getAllHeadlinesEntity().size());
		assertTrue(db.deleteAllHeadline());
		assertFalse(db.deleteAllHeadline());
		assertEquals(0, db.getAllHeadlinesEntity().size());
	}

	/** Banner cache: an insert keeps its first 10 head items, queries and deletes go by type, a null type stores nothing. */
	@Test
	public void banderdbKeepsTenHeadRowsByType() {
		NewsBanderdb db = new NewsBanderdb(app());
		NewsEntity many = new NewsEntity();
		many.setHead(entity(11, null).getList());
		NewsEntity one = new NewsEntity();
		one.setHead(entity(1, null).getList());
		db.insertHeadline(many, "jrgz");
		db.insertHeadline(one, "yqkb");
		db.insertHeadline(one, null);
		// This entity has a list but no head, so the banner table stores nothing for zwgk: the 11
		// total is 10 jrgz rows plus 1 yqkb row.
		db.insertHeadline(entity(2, null), "zwgk");
		List<NewsInfo> jrgz = db.getLinesEntity("jrgz");
		assertEquals(10, jrgz.size());
		assertEquals("t9", jrgz.get(9).getTitle());
		assertEquals(11, db.getAllHeadlinesEntity().size());

		assertTrue(db.deleteAllHeadline("jrgz"));
		assertFalse(db.deleteAllHeadline("jrgz"));
		assertEquals(1, db.getLinesEntity("yqkb").size());
		assertTrue(db.deleteAllHeadline());
		assertFalse(db.deleteAllHeadline());
		assertEquals(0, db.getAllHeadlinesEntity().size());
	}

	/**
	 * Builds n items titled t0, t1, … with the given area code. It sets only the list, never the
	 * head.
	 */
	private static NewsEntity entity(int n, String areaCode) {
		List<NewsInfo> list = new ArrayList<NewsInfo>();
		for (int i = 0; i < n; i++) {
			NewsInfo info = new NewsInfo();
			info.setTitle("t" + i);
			info.setAreaCode(areaCode);
			list.add(info);
		}
		NewsEntity entity = new NewsEntity();
		entity.setList(list);
		return entity;
	}
}
