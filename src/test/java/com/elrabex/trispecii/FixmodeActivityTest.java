/*
 * Drives the fixed-mode screen and checks the frame its Set button writes on 2A6C. The frame is
 * cmd 07 carrying mode, hour and minute, followed by a byte sum of cmd through data, with the mode
 * coming from the tapped tile and the time from the wheels.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FixmodeActivityTest extends AppHarness {

	@Test
	public void aTileAndATimeGiveThe07Frame() {
		HomeActivity home = openSyncedHome();
		home.findViewById(R.id.rl_fixmode).performClick();
		FixmodeActivity fixmode = follow(FixmodeActivity.class);
		fixmode.findViewById(R.id.iv_fixmode_african).performClick();
		assertEquals(R.drawable.africa_a, background(fixmode.findViewById(R.id.iv_fixmode_african)));
		assertEquals(R.drawable.amazon_g, background(fixmode.findViewById(R.id.iv_fixmode_amazon)));
		drag(fixmode.findViewById(R.id.wv_fixmode_hour), -2); // 08 to 10
		drag(fixmode.findViewById(R.id.wv_fixmode_minute), -30);
		fixmode.findViewById(R.id.btn_set).performClick();
		// Data 02 0A 1E is mode 2 at 10:30, and the sum 07+03+02+0A+1E gives 0x34.
		assertEquals("2A6C F1 07 03 02 0A 1E 34 55", lastFrame());
		idle(100);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTileLeftUnsavedIsDroppedWhenTheScreenReturns() {
		openSyncedHome(); // the lamp is in mode 1
		ActivityController<FixmodeActivity> screen = Robolectric.buildActivity(FixmodeActivity.class).setup();
		FixmodeActivity fixmode = screen.get();
		fixmode.findViewById(R.id.iv_fixmode_african).performClick();
		screen.pause().stop().restart().resume();
		// Restarting the screen reloads the lamp's mode 1, so the amazon tile is active again.
		assertEquals(R.drawable.amazon_a, background(fixmode.findViewById(R.id.iv_fixmode_amazon)));
		assertEquals(R.drawable.africa_g, background(fixmode.findViewById(R.id.iv_fixmode_african)));
		fixmode.findViewById(R.id.btn_set).performClick();
		// The frame carries mode 1 at the lamp's 08:00, and 07+03+01+08+00 gives the sum 0x13.
		assertEquals("2A6C F1 07 03 01 08 00 13 55", lastFrame());
	}
}
