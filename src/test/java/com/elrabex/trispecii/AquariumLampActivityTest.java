/*
 * Checks that the start screen inflates its layout, and that with a saved lamp it connects, opens
 * home and sends a time frame first.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elrabex.application.MyApplication;
import com.elrabex.stubs.StartApp;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AquariumLampActivityTest extends AppHarness {

	@Test
	public void opensWithItsLayout() {
		StartApp.prepareHost(false);
		AquariumLampActivity activity = Robolectric.buildActivity(AquariumLampActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.btn_scan_2));
		assertNotNull(activity.findViewById(R.id.aquarium_lamp_btn_on_off));
	}

	@Test
	public void connectsTheSavedLampAndOpensHome() {
		HomeActivity home = openHome();
		assertTrue(MyApplication.isConnBluetooth);
		assertNotNull(home.findViewById(R.id.rl_instant_controls));
		// The time sync that follows the link carries today's date.
		Calendar now = Calendar.getInstance();
		// The date fields are two-digit upper-case hex: the year modulo 100, and the month plus
		// one because Calendar counts months from zero; the frame itself is the failure message.
		assertTrue(lamp.received.get(0), lamp.received.get(0).startsWith(String.format("2A6C F1 00 06 %02X %02X %02X",
				now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))));
	}
}
