package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

public class AdjustLightActivityTest extends AppHarness {

	@Test
	public void aBarSendsLevelsWhileDraggedAndLampDataResyncsIt() {
		HomeActivity home = openHome();
		home.findViewById(R.id.rl_customize).performClick();
		AdjustLightActivity adjust = follow(AdjustLightActivity.class);
		SeekBar red = (SeekBar) adjust.findViewById(R.id.seekBar_red);
		adjust.onStartTrackingTouch(red);
		red.setProgress(50);
		idle(200);
		assertEquals("2A6B 7F FF FF", lastFrame()); // sent while held
		int sent = lamp.received.size();
		adjust.onStopTrackingTouch(red);
		assertEquals(sent + 1, lamp.received.size());
		assertEquals("2A6B 7F FF FF", lastFrame());
		assertEquals("50%", ((TextView) adjust.findViewById(R.id.tv_red_value)).getText().toString());
		lamp.reply(0x03, 51, 255, 255, 1, 8, 0, 20, 0, 180, 0);
		idle(100);
		assertEquals(20, red.getProgress());
		assertEquals("20%", ((TextView) adjust.findViewById(R.id.tv_red_value)).getText().toString());
		adjust.findViewById(R.id.btn_led_next).performClick();
		follow(SetTimerActivity.class);
		adjust.findViewById(R.id.btn_led_back).performClick();
		assertTrue(adjust.isFinishing());
	}
}
