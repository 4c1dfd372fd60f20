/*
 * Drives the custom-light screen against LampStub: dragging the red bar sends levels while it is
 * held and once more on release, and a later 03 frame from the lamp moves the bar and its label.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

public class AdjustLightActivityTest extends AppHarness {

	@Test
	public void aBarSendsLevelsWhileDraggedAndLampDataResyncsIt() {
		HomeActivity home = openHome();
		lamp.version = 1; // answers the screen's sync with one 03 frame
		lamp.lightAndTime[1] = 200; // blue and white, shown as 78%
		lamp.lightAndTime[2] = 200;
		home.findViewById(R.id.rl_customize).performClick();
		AdjustLightActivity adjust = follow(AdjustLightActivity.class);
		SeekBar red = (SeekBar) adjust.findViewById(R.id.seekBar_red);
		float left = red.getPaddingLeft();
		float half = left + (red.getWidth() - left - red.getPaddingRight()) / 2;
		// The thumb starts at the left edge and the move stops halfway along the track, so red
		// reads 50%; in the frame 0x7F is 127, about half of 255, and 0xC8 is 200.
		red.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, 0, 0));
		red.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, half, 0, 0));
		idle(200);
		assertEquals("2A6B 7F C8 C8", lastFrame()); // sent while held; the other bars keep 200
		int sent = lamp.received.size();
		red.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, half, 0, 0));
		assertEquals(sent + 1, lamp.received.size());
		assertEquals("2A6B 7F C8 C8", lastFrame());
		assertEquals("50%", ((TextView) adjust.findViewById(R.id.tv_red_value)).getText().toString());
		// A red level of 51 is 20% of 255, which the bar and its label must both show.
		lamp.reply(0x03, 51, 255, 255, 1, 8, 0, 20, 0, 180, 0);
		idle(100);
		assertEquals(20, red.getProgress());
		assertEquals("20%", ((TextView) adjust.findViewById(R.id.tv_red_value)).getText().toString());
		// Next opens the timer screen; back then finishes this one.
		adjust.findViewById(R.id.btn_led_next).performClick();
		follow(SetTimerActivity.class);
		adjust.findViewById(R.id.btn_led_back).performClick();
		assertTrue(adjust.isFinishing());
	}
}
