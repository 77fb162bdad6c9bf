package com.lanvovia.constellation.logic;

import static org.junit.Assert.*;

import android.app.Activity;

import com.lanvovia.constellation.fusion.Variable;
import com.lanvovia.constellation.service.baseData.RawTemplate;
import com.lanvovia.constellation.service.baseData.SysConfProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainManagerTest {
	@Test
	public void initLoadsUrlsAndKeepsVersion() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The value is null before init, so the "2" checked later is written by init itself.
		assertNull(new SysConfProcessor().getValue("version", a));
		MainManager.init(a);
		assertTrue(Variable.SERVER_CHANGEPASS_URL.startsWith("http://127.0.0.1"));
		assertTrue(Variable.SERVER_SOFT_URL.startsWith("http://127.0.0.1"));
		assertEquals("2", new SysConfProcessor().getValue("version", a));
		assertTrue(a.getFileStreamPath("wqappsetting").exists());

		// 下次启动读回已保存的版本号
		Variable.SYS_VERSION = 9;
		MainManager.init(a);
		assertEquals(2, Variable.SYS_VERSION);

		// deleteAppRaw is expected to delete the whole wqappsetting file, not just clear its
		// values.
		new RawTemplate(a).deleteAppRaw();
		assertFalse(a.getFileStreamPath("wqappsetting").exists());
	}
}
