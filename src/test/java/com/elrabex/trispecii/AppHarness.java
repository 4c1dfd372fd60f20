package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.elrabex.application.MyApplication;
import com.elrabex.stubs.LampStub;
import com.elrabex.stubs.StartApp;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as the phone does, with the lamp stand-in; MyApplication's statics outlive a test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected LampStub lamp;

	@Before
	public void resetSharedState() {
		MyApplication.isConnBluetooth = false;
		MyApplication.isInConnection = false;
		MyApplication.nVersionCode = 1;
		MyApplication.mBluetoothLeService = null;
		MyApplication.mBluetoothAdapter = null;
		MyApplication.send_characteristic_2A6B = null;
		MyApplication.send_characteristic_2A6C = null;
	}

	/** The start screen connects the saved lamp and opens the home menu. */
	protected HomeActivity openHome() {
		lamp = StartApp.prepareHost(true);
		ActivityController<AquariumLampActivity> start = Robolectric.buildActivity(AquariumLampActivity.class).setup();
		idle(2500);
		HomeActivity home = follow(HomeActivity.class);
		start.pause().stop().destroy();
		idle(500);
		return home;
	}

	/** As openHome, then Instant controls asks the lamp to sync, which reports its version. */
	protected HomeActivity openSyncedHome() {
		HomeActivity home = openHome();
		home.findViewById(R.id.rl_instant_controls).performClick();
		follow(InstantControlsActivity.class).finish();
		return home;
	}

	/** Drags wheel by items rows; a positive count drags down, towards smaller numbers. */
	protected static void drag(View wheel, float items) {
		float y = wheel.getHeight() / 5f * items;
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y / 2, 0));
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
	}

	/** Opens the screen that the app last asked for, which must be of class cls. */
	protected <T extends Activity> T follow(Class<T> cls) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, next).setup().get();
		idle(500);
		return activity;
	}

	protected static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The drawable resource that view's background was made from. */
	protected static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	protected String lastFrame() {
		return lamp.received.get(lamp.received.size() - 1);
	}
}
