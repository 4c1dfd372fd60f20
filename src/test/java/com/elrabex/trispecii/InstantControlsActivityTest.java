/*
 * Checks that each switch on the instant-controls screen writes its frame to 2A6C: cmd 04 with
 * channel and 0 on or 1 off, cmd 06 for the master, or cmd 08 for the storm. It also checks that
 * the master button shows on while any channel is on.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InstantControlsActivityTest extends AppHarness {

	@Test
	public void switchesSendTheirFramesAndTheMasterFollowsTheChannels() {
		HomeActivity home = openHome();
		home.findViewById(R.id.rl_instant_controls).performClick();
		InstantControlsActivity controls = follow(InstantControlsActivity.class);
		assertTrue(lamp.received.contains("2A6C F1 03 01 01 05 55"));
		// The lamp's sync reported all three channels on.
		controls.findViewById(R.id.control_btn_red).performClick();
		// Channel 1 goes off, and 04+02+01+01 gives the sum 08.
		assertEquals("2A6C F1 04 02 01 01 08 55", lastFrame());
		assertEquals(R.drawable.btn_off, background(controls.findViewById(R.id.control_btn_red)));
		assertEquals(R.drawable.btn_on, background(controls.findViewById(R.id.control_btn_master_remote)));
		controls.findViewById(R.id.control_btn_master_remote).performClick();
		// Master off, data 01, also turns white off.
		assertEquals("2A6C F1 06 01 01 08 55", lastFrame());
		assertEquals(R.drawable.btn_off, background(controls.findViewById(R.id.control_btn_white)));
		controls.findViewById(R.id.control_btn_blue).performClick();
		assertEquals("2A6C F1 04 02 02 00 08 55", lastFrame());
		// Blue is back on, so the master shows on again.
		assertEquals(R.drawable.btn_on, background(controls.findViewById(R.id.control_btn_master_remote)));
		controls.findViewById(R.id.control_btn_storm).performClick();
		// Storm on: 08+01+01 gives 0x0A.
		assertEquals("2A6C F1 08 01 01 0A 55", lastFrame());
		assertEquals(R.drawable.btn_on, background(controls.findViewById(R.id.control_btn_storm)));
	}
}
