/*
 * Checks the preset screen. Lamp data that fits a preset selects it, and a preset tap writes its
 * single byte to 2A6B and copies its light and times into MyApplication. Saving ends with the
 * lamp's reply toast and a closed screen.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.elrabex.application.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StandardActivityTest extends AppHarness {

	@Test
	public void presetsSendTheirByteAndASavedPresetClosesTheScreen() {
		openHome();
		StandardActivity standard = Robolectric.buildActivity(StandardActivity.class).setup().get();
		// Lamp data that matches preset C checks it, which sends C.
		lamp.reply(0x03, 255, 255, 255, 1, 9, 0, 21, 0, 180, 0);
		idle(100);
		assertTrue(((RadioButton) standard.findViewById(R.id.btn_standard_c)).isChecked());
		assertEquals("2A6B 0C", lastFrame());
		// The reset means a value of 255 after the tap proves that preset A set it.
		MyApplication.count_red = 0;
		standard.findViewById(R.id.btn_standard_a).performClick();
		assertEquals("2A6B 0A", lastFrame());
		assertEquals(255, MyApplication.count_red);
		assertEquals(9, MyApplication.sunrise_hour_temp);
		assertEquals(19, MyApplication.sunset_hour_temp);
		standard.findViewById(R.id.btn_standard_save).performClick();
		// Cmd 05 with data 00, where 05+01+00 gives the sum 06.
		assertEquals("2A6B F1 05 01 00 06 55", lastFrame());
		idle(100);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertTrue(standard.isFinishing());
	}
}
