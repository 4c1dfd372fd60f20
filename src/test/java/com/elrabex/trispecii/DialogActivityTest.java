/*
 * Tests the scan dialog opened from the start screen: it lists each lamp once and hides other
 * devices, returns the picked one to the start screen, which connects it, and shows a no-devices
 * message when a scan finds nothing.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elrabex.application.MyApplication;
import com.elrabex.stubs.LampStub;
import com.elrabex.stubs.StartApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class DialogActivityTest extends AppHarness {
	private ActivityController<AquariumLampActivity> start;
	private IntentForResult request;

	private DialogActivity openScan() {
		start = Robolectric.buildActivity(AquariumLampActivity.class).setup();
		start.get().findViewById(R.id.btn_scan_2).performClick();
		// The start screen is paused, as it would be under the dialog, and its request is kept so
		// the result can be delivered later.
		start.pause();
		request = shadowOf(start.get()).getNextStartedActivityForResult();
		return Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
	}

	@Test
	public void listsEachLampOnceAndThePickedOneGetsConnected() {
		lamp = StartApp.prepareHost(false);
		BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
		LampStub second = new LampStub(adapter, "C4:BE:84:00:19:51", LampStub.NAME);
		LampStub speaker = new LampStub(adapter, "C4:BE:84:00:19:52", "Speaker");
		lamp.advertise(adapter);
		lamp.advertise(adapter);
		second.advertise(adapter);
		speaker.advertise(adapter);
		DialogActivity dialog = openScan();
		ListView list = (ListView) dialog.findViewById(R.id.lv_scan);
		// Two rows: the lamp advertised twice shows once, and the device with another name is left
		// out.
		assertEquals(2, list.getAdapter().getCount());
		// Row order is not fixed, so the row holding the second lamp is looked up.
		int picked = ((BluetoothDevice) list.getAdapter().getItem(0)).getAddress().equals(second.device.getAddress()) ? 0 : 1;
		list.performItemClick(null, picked, picked);
		assertTrue(dialog.isFinishing());
		assertEquals(2, shadowOf(dialog).getResultCode());
		// The dialog's result goes back to the start screen, which then connects the picked lamp
		// and not the other one.
		shadowOf(start.get()).receiveResult(request.intent, 2, shadowOf(dialog).getResultIntent());
		start.resume();
		idle(2500);
		assertTrue(second.isConnected());
		assertFalse(lamp.isConnected());
		assertTrue(MyApplication.isConnBluetooth);
		follow(HomeActivity.class);
	}

	@Test
	public void anEmptyScanSaysNoDevicesFound() {
		StartApp.prepareHost(false);
		DialogActivity dialog = openScan();
		// Ten seconds lets the scan end with nothing found.
		idle(10000);
		assertEquals("No devices found", ((TextView) dialog.findViewById(R.id.tv_in_scan)).getText().toString());
	}
}
