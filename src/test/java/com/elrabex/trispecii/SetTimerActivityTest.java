package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SetTimerActivityTest extends AppHarness {

	@Test
	public void wheelsSettleOnTheDraggedItemAndSetSendsThemToAVersion2Lamp() {
		HomeActivity home = openSyncedHome();
		lamp.lightAndTime[4] = 23; // sunrise 23:00, synced when the timer opens
		lamp.lightAndTime[6] = 22; // sunset 22:30, so blue moon falls after midnight
		lamp.lightAndTime[7] = 30;
		home.findViewById(R.id.rl_timer).performClick();
		SetTimerActivity timer = follow(SetTimerActivity.class);
		drag(timer.findViewById(R.id.wv_sunrise_hour), -1); // 23 wraps to 0
		drag(timer.findViewById(R.id.wv_sunrise_minute), -2.3f); // settles on 2
		drag(timer.findViewById(R.id.wv_bluemoon_hour), 3); // disabled from version 2
		timer.findViewById(R.id.btn_set).performClick();
		// sunrise 00:02, sunset 22:30, blue moon 180 minutes after it
		assertEquals("2A6C F1 0C 07 01 00 02 16 1E B4 00 FE 55", lastFrame());
		idle(100);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aVersion1LampGetsTheShortFrameAndATooShortDayIsRefused() {
		HomeActivity home = openHome();
		lamp.version = 1;
		lamp.lightAndTime[4] = 7; // sunrise 07:00, synced when the timer opens
		home.findViewById(R.id.rl_timer).performClick();
		SetTimerActivity timer = follow(SetTimerActivity.class);
		timer.findViewById(R.id.btn_set).performClick();
		assertEquals("2A6C F1 02 05 01 07 00 14 00 23 55", lastFrame()); // 07:00 to 20:00, as the wheels show
		drag(timer.findViewById(R.id.wv_sunset_hour), 13); // sunset 07:00
		int sent = lamp.received.size();
		timer.findViewById(R.id.btn_set).performClick();
		assertEquals("Sunset must be at least 30 minutes after sunrise", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, lamp.received.size());
	}
}
