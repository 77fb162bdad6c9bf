/*
 * Checks that WebDataProcessor keys page data by URL plus parameter string: a second save under
 * the same key replaces the first, another parameter or URL is stored separately, an unknown URL
 * gives null, and deleteAll clears every entry.
 */
package com.lanvovia.constellation.logic;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebDataProcessorTest {
	@Test
	public void savesFindsAndDeletesPageData() {
		Context c = RuntimeEnvironment.getApplication();
		WebDataProcessor p = new WebDataProcessor();
		p.saveData(c, "u", "a=1", "old");
		p.saveData(c, "u", "a=1", "new");
		p.saveData(c, "u", "a=2", "other");
		assertEquals("new", p.getData(c, "u", "a=1"));
		assertEquals("other", p.getData(c, "u", "a=2"));
		assertNull(p.getData(c, "v", "a=1"));
		p.deleteAll(c);
		assertNull(p.getData(c, "u", "a=1"));
	}
}
