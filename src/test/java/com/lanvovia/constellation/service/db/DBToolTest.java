/*
 * Tests DBTool on the application's database. Before each test, init runs and the t_shensuan table
 * is created; IF NOT EXISTS keeps a repeat call harmless. insert and count work on rows by name.
 * One test round-trips an insert, query and delete and expects DBException for a missing table.
 * The other starts Main and expects rows whose time is more than a day old to be removed.
 */
package com.lanvovia.constellation.service.db;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanvovia.constellation.Await;
import com.lanvovia.constellation.activity.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBToolTest {
	private final DBTool db = DBTool.getInstance();

	@Before
	public void open() throws DBException {
		DBTool.init(RuntimeEnvironment.getApplication());
		db.creatTable("t_shensuan", false, "CREATE TABLE IF NOT EXISTS t_shensuan(flag INTEGER not null,title TEXT not null,httpurl TEXT,content TEXT,time TEXT not null,name TEXT)");
	}

	/**
	 * Every row gets flag 2 and title "88"; time is in milliseconds since the epoch.
	 */
	private void insert(String name, long time) throws DBException {
		ContentValues v = new ContentValues();
		v.put("flag", 2);
		v.put("title", "88");
		v.put("time", time);
		v.put("name", name);
		db.insertRecord("t_shensuan", v);
	}

	private int count(String name) throws DBException {
		Cursor c = db.query("t_shensuan", null, "name = ?", new String[] { name }, null, null, null);
		try {
			// The cursor is closed in finally, so a failing getCount does not leak it.
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Test
	public void roundTripAndBadStatement() throws DBException {
		insert("a", 1);
		Cursor c = db.query("t_shensuan", null, "name = ? and flag = ?", new String[] { "a", "2" }, null, null, null);
		assertTrue(c.moveToFirst());
		// Index 1 is title, since null columns return the table's declared order: flag, title,
		// httpurl, content, time, name.
		assertEquals("88", c.getString(1));
		c.close();
		assertEquals(1, db.deleteRecord("t_shensuan", "name = ?", new String[] { "a" }));
		assertEquals(0, count("a"));
		try {
			// An error from SQLite must reach the caller as DBException, not as an unchecked
			// exception.
			db.query("no_table", null, null, null, null, null, null);
			fail();
		} catch (DBException expected) {
		}
	}

	@Test
	public void mainStartDropsTaohuaOlderThanADay() throws DBException {
		long now = System.currentTimeMillis();
		// 3600000 ms is one hour and 86400000 ms is one day, so "new" is an hour old and kept,
		// while "old" is two days old and must be dropped.
		insert("new", now - 3600000L);
		insert("old", now - 2 * 86400000L);
		Robolectric.buildActivity(Main.class).setup();
		// Main deletes asynchronously after setup, so the test polls until the old row is gone.
		Await.until(() -> count("old") == 0);
		assertEquals(1, count("new"));
	}
}
