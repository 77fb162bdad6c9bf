/*
 * Robolectric tests for picking two signs on MatchActivity, the result screen that follows, and
 * the title bar's share and back buttons. setUp starts Main before building a MatchActivity for
 * each test.
 */
package com.lanvovia.constellation.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvovia.constellation.Await;
import com.lanvovia.constellation.R;
import com.lanvovia.constellation.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 星座配对与标题栏
 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	private MatchActivity match;

	@Before
	public void setUp() {
		StubServer.pointApp();
		Robolectric.buildActivity(Main.class).setup();
		match = Robolectric.buildActivity(MatchActivity.class).setup().get();
	}

	/** 选两个星座并提交 */
	private void submit(int man, int woman) {
		((Spinner) match.findViewById(R.id.pd_man_select_list)).setSelection(man);
		((Spinner) match.findViewById(R.id.pd_woman_select_list)).setSelection(woman);
		// Idling delivers the spinner selection callbacks before the submit click reads them.
		shadowOf(Looper.getMainLooper()).idle();
		match.findViewById(R.id.pd_submit_btn).performClick();
	}

	@Test
	public void matchShowsResult() {
		submit(0, 1);
		// A one-element array lets the polling lambda store the intent it finds.
		Intent[] next = new Intent[1];
		Await.until(() -> (next[0] = shadowOf(match).getNextStartedActivity()) != null);
		MatchResultActivity r = Robolectric.buildActivity(MatchResultActivity.class, next[0]).setup().get();
		String[] names = r.getResources().getStringArray(R.array.xingzuo_name);
		assertEquals(names[0], text(r, R.id.man_text_xing_zuo));
		assertEquals(names[1], text(r, R.id.woman_text_xing_zuo));
		// The index, ratio and description for signs 0 and 1 come from the server's answer.
		assertEquals("80", text(r, R.id.peidui_zhishu));
		assertEquals("6:4", text(r, R.id.peidui_bizhong));
		assertTrue(text(r, R.id.peidui_desc).startsWith("一个热情冲动"));
		// The sign images follow the chosen indices: 0 shows x_01 and 1 shows x_02.
		assertEquals(R.drawable.x_01, image(r, R.id.pd_man_selected_pic));
		assertEquals(R.drawable.x_02, image(r, R.id.pd_woman_selected_pic));
	}

	@Test
	public void unknownPairShowsToast() {
		// Signs 2 and 3 have no pairing data, so a toast appears and no result screen starts.
		submit(2, 3);
		String none = match.getString(R.string.data_is_null);
		Await.until(() -> none.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(match).getNextStartedActivity());
	}

	@Test
	public void titleBarSharesAndGoesBack() {
		match.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(match).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a plain-text ACTION_SEND that carries the share message.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(match.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
		match.findViewById(R.id.title_back).performClick();
		assertTrue(match.isFinishing());
	}

	private static String text(MatchResultActivity r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	private static int image(MatchResultActivity r, int id) {
		// Compares images by the resource id Robolectric recorded when the drawable was made.
		return shadowOf(((ImageView) r.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
