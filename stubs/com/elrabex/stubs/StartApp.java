/*
 * StartApp: the start command, run in Robolectric, which is the host (it stands for the phone).
 * It does only the host's part: it serves the bound BluetoothLeService, switches on BLE and the
 * Bluetooth adapter, puts the lamp stand-in (LampStub) in the device's place and grants the
 * permissions that the start screen asks for. Then it launches AquariumLampActivity and prints
 * what the screens show. Run it with: mvn -q test -Dtest=StartApp
 */
package com.elrabex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;
import com.elrabex.trispecii.AquariumLampActivity;
import com.elrabex.trispecii.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	public static final String LAMP_ADDRESS = "C4:BE:84:00:19:50";

	/** The host's part; the lamp is saved as the last lamp when saveLamp is true. */
	public static LampStub prepareHost(boolean saveLamp) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				Robolectric.setupService(BluetoothLeService.class).onBind(null));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (saveLamp)
			MyApplication.editor.putString("Current_Device_MAC", LAMP_ADDRESS).commit();
		return new LampStub(adapter, LAMP_ADDRESS, LampStub.NAME);
	}

	@Test
	public void start() throws Exception {
		LampStub lamp = prepareHost(true);
		Activity front = Robolectric.buildActivity(AquariumLampActivity.class).setup().get();
		print(front);
		// The start screen's reconnect loop connects the saved lamp, then it opens the next screen.
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 20 && host.peekNextStartedActivity() == null; i++)
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		Intent next = host.getNextStartedActivity();
		front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		print(front);
		System.out.println("lamp connected: " + lamp.isConnected() + "; frames that reached the lamp: " + lamp.received);
	}

	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), texts);
		ImageView icon = (ImageView) activity.findViewById(R.id.iv_interpet);
		System.out.println("in front: " + activity.getClass().getSimpleName() + "; connection icon: "
				+ activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())
				+ "; on the screen:" + texts);
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.append(" [").append(((TextView) view).getText()).append(']');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}
}
