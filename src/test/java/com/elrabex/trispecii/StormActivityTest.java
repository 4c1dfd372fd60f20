/*
 * Checks that Set on the storm screen sends both storm windows as cmd 0A on 2A6C, each with its on
 * time, off time and type.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StormActivityTest extends AppHarness {

	@Test
	public void setSendsTheWindowsOfTheWheels() {
		HomeActivity home = openHome();
		lamp.stormWindows[4] = 1; // the storm types go back as the lamp gave them
		lamp.stormWindows[9] = 2;
		home.findViewById(R.id.rl_instant_controls).performClick();
		// This sync reports version 2, which enables the storm tile.
		follow(InstantControlsActivity.class).finish();
		idle(100);
		home.findViewById(R.id.rl_storm).performClick();
		StormActivity storm = follow(StormActivity.class);
		drag(storm.findViewById(R.id.wv_storm_on_hour), -2); // 6 to 8
		drag(storm.findViewById(R.id.wv_storm_off_minute2), 1); // 0 wraps to 59
		storm.findViewById(R.id.btn_set).performClick();
		// The windows are 08:00 to 16:00 with type 1, then 17:00 to 23:59 with type 2, and their
		// byte sum is 0x92.
		assertEquals("2A6C F1 0A 0A 08 00 10 00 01 11 00 17 3B 02 92 55", lastFrame());
		idle(100);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}
}
