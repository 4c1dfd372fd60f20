/*
 * Tests the tabbed main screen: the Scenes tab's selection and styling, the link icon of a Scenes
 * screen once the reconnect loop has connected, and that destroying the tab screen stops that
 * loop.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrabex.application.MyApplication;
import com.elrabex.stubs.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost.ShadowTabSpec;

public class BaseMainActivityTest extends AppHarness {

	@Test
	public void scenesTabShowsScenesAndItsIconFollowsTheLink() {
		lamp = StartApp.prepareHost(true);
		BaseMainActivity base = Robolectric.buildActivity(BaseMainActivity.class).setup().get();
		// Selecting the tab swaps icons and text colours: Scenes takes the on icon and black text,
		// and Home the off icon and white text.
		base.findViewById(R.id.rl_scenesc).performClick();
		TabHost tabs = (TabHost) base.findViewById(android.R.id.tabhost);
		assertEquals("Scenes", tabs.getCurrentTabTag());
		// Robolectric runs no activity inside a tab, so the tab's intent is read instead.
		ShadowTabSpec scenesTab = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
		assertEquals(Scenesctivity.class.getName(), scenesTab.getContentAsIntent().getComponent().getClassName());
		assertEquals(R.drawable.timer_on, background(base.findViewById(R.id.iv_scenesc)));
		assertEquals(R.drawable.home_off, background(base.findViewById(R.id.iv_home)));
		assertEquals(base.getColor(R.color.black_1), ((TextView) base.findViewById(R.id.tv_scenesc)).getCurrentTextColor());
		assertEquals(base.getColor(R.color.white), ((TextView) base.findViewById(R.id.tv_home)).getCurrentTextColor());
		// The tabs' reconnect loop connects the saved lamp, and the Scenes icon follows.
		Scenesctivity scenes = Robolectric.buildActivity(Scenesctivity.class).setup().get();
		// 1.5 seconds gives the reconnect loop time to connect the saved lamp before the icon is
		// checked.
		idle(1500);
		assertTrue(lamp.isConnected());
		ImageView icon = (ImageView) scenes.findViewById(R.id.iv_interpet);
		assertEquals(R.drawable.interpet, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aClosedTabsScreenStopsItsReconnectLoop() {
		lamp = StartApp.prepareHost(true);
		ActivityController<BaseMainActivity> base = Robolectric.buildActivity(BaseMainActivity.class).setup();
		idle(600); // the loop has run and its connect waits
		// Destroying the screen while the loop's connect is still pending must cancel it.
		base.pause().stop().destroy();
		// Three seconds is longer than the loop took to connect in the first test, so a loop left
		// running would have connected by now.
		idle(3000);
		assertFalse(lamp.isConnected());
		assertFalse(MyApplication.isInConnection);
	}
}
