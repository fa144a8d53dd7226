/*
 * Tests MenuDB on the app database reached through app(). row() builds rows whose topic name and
 * abbreviation are the same string, and ids() reduces any result to its id list. The first test
 * shows that getAllMessage sorts by index and that getMessage matches one index. The second test
 * seeds with initData, then moves rows with upDate; its assertions show that upDate takes the new
 * index first and the row id second.
 */
package com.lorvilin.zwt.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvilin.zwt.AppTestBase;
import com.lorvilin.zwt.entity.MenuEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MenuDBTest extends AppTestBase {

	/**
	 * Topic name and abbreviation get the same value, so either getter can be checked against the
	 * one string.
	 */
	private static MenuEntity row(int id, int index, String name) {
		MenuEntity row = new MenuEntity();
		row.setId(id);
		row.setIndex(index);
		row.setTopicName(name);
		row.setAbbreviation(name);
		return row;
	}

	private static List<Integer> ids(List<MenuEntity> rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (MenuEntity row : rows) {
			ids.add(row.getId());
		}
		return ids;
	}

	/** MenuDB: getAllMessage orders by index whatever the insert order; getMessage matches that index only. */
	@Test
	public void rowsComeBackByIndex() {
		MenuDB db = new MenuDB(app());
		// The rows go in with indexes 2 then 0, and the third row comes later, so any 0-1-2 order
		// in the result can only come from the query's sort.
		db.insertMessageAll(Arrays.asList(row(30, 2, "c"), row(10, 0, "a")));
		db.insertMessage(row(20, 1, "b"));
		assertEquals(Arrays.asList(10, 20, 30), ids(db.getAllMessage()));
		List<MenuEntity> one = db.getMessage("1");
		assertEquals(Arrays.asList(20), ids(one));
		assertEquals("b", one.get(0).getTopicName());
		assertEquals("b", one.get(0).getAbbreviation());
		// An index no row has gives an empty list, not null.
		assertTrue(db.getMessage("5").isEmpty());
	}

	/** MenuDB: initData seeds indexes 0-12; upDate moves only the row with that id, an unknown id changes nothing. */
	@Test
	public void upDateMovesOneRowById() {
		MenuDB db = new MenuDB(app());
		db.initData();
		List<MenuEntity> seeded = db.getAllMessage();
		assertEquals(13, seeded.size());
		assertEquals(12, seeded.get(12).getIndex());
		// The jrgz row moves to index 13; after that, index 0 is empty and tstx, at index 1, sorts
		// first.
		db.upDate("13", "211200");
		// The id 999 matches no row, so the table is unchanged and the row count stays 13.
		db.upDate("0", "999");
		List<MenuEntity> rows = db.getAllMessage();
		assertEquals(13, rows.size());
		assertEquals("jrgz", rows.get(12).getAbbreviation());
		assertEquals(13, rows.get(12).getIndex());
		assertEquals("tstx", rows.get(0).getAbbreviation());
		assertTrue(db.getMessage("0").isEmpty());
	}
}
