/*
 * Walks the home screen's tiles. Storm and fixed mode stay closed until a sync has reported a
 * version 2 lamp, while the other tiles open their screens. With no saved lamp, a tile only warns
 * before opening. Destroying the screen must end its reconnect loop and leave no connection
 * pending.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.elrabex.application.MyApplication;
import com.elrabex.stubs.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppHarness {

	@Test
	public void tilesOpenTheirScreensAndVersion2ActivatesFixedModeAndStorm() {
		HomeActivity home = openHome();
		home.findViewById(R.id.rl_storm).performClick();
		home.findViewById(R.id.rl_fixmode).performClick();
		// No sync has yet reported version 2, so neither tap starts a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		home.findViewById(R.id.rl_instant_controls).performClick();
		follow(InstantControlsActivity.class); // its sync makes the lamp report version 2
		// The storm tile's active drawable shows it is now enabled.
		assertEquals(R.drawable.rl_storm, background(home.findViewById(R.id.rl_storm)));
		home.findViewById(R.id.rl_storm).performClick();
		follow(StormActivity.class);
		home.findViewById(R.id.rl_fixmode).performClick();
		follow(FixmodeActivity.class);
		home.findViewById(R.id.rl_timer).performClick();
		follow(SetTimerActivity.class);
		home.findViewById(R.id.rl_customize).performClick();
		follow(AdjustLightActivity.class);
		home.findViewById(R.id.rl_support).performClick();
		SupportActivity support = follow(SupportActivity.class);
		assertEquals(support.getString(R.string.support_text), ((TextView) support.findViewById(R.id.tv_support)).getText());
		support.findViewById(R.id.btn_support_back).performClick();
		assertTrue(support.isFinishing());
	}

	@Test
	public void withoutALampATileWarnsAndStillOpens() {
		// No lamp address is saved, so the app has no lamp to connect to.
		StartApp.prepareHost(false);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.rl_timer).performClick();
		assertEquals("No lamp connected", ShadowToast.getTextOfLatestToast());
		follow(SetTimerActivity.class);
	}

	@Test
	public void aClosedHomeScreenStopsItsReconnectLoop() {
		lamp = StartApp.prepareHost(true);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		idle(600); // the loop has run and its connect waits
		home.pause().stop().destroy();
		// Three more seconds of looper time would let a loop that kept running finish its connect.
		// Afterwards the lamp must stay disconnected and isInConnection must be cleared.
		idle(3000);
		assertFalse(lamp.isConnected());
		assertFalse(MyApplication.isInConnection);
	}
}
