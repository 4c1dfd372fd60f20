/*
 * Tests how BluetoothLeService, driven by LampStub, turns lamp notifications into MyApplication
 * state and broadcasts, reconnects after a dropped link, leaves a device without service 1950
 * unconnected, and times its 12-second scans.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;
import com.elrabex.stubs.StartApp;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BluetoothLeServiceTest extends AppHarness {

	@Test
	public void lampFramesUpdateTheAppAndABadChecksumChangesNothing() {
		openHome();
		// levels 10 20 30, sunset on, 07:15 to 21:45, blue moon 300 minutes
		lamp.reply(0x03, 10, 20, 30, 1, 7, 15, 21, 45, 0x2C, 0x01);
		idle(100);
		// count_blue is the frame's second level; the bytes 0x2C and 0x01, read low byte first,
		// give 44 + 256 = 300.
		assertEquals(20, MyApplication.count_blue);
		assertEquals(45, MyApplication.sunset_minute_temp);
		assertEquals(300, MyApplication.bluemoon_minutes);
		// Only some of the 0B frame's fields are checked, one of each kind the app stores from it.
		lamp.reply(0x0B, 2, 1, 5, 10, 15, 20, 3, 16, 30, 22, 45, 4);
		idle(100);
		assertEquals(2, MyApplication.nVersionCode);
		assertEquals(2, MyApplication.fixmode_sel);
		assertTrue(MyApplication.isOnStorm);
		assertEquals(16, MyApplication.storm_on_hour_temp2);
		assertEquals(4, MyApplication.storm_type2);
		// the same 03 frame with its checksum off by one
		lamp.sendNotification(new byte[] { (byte) 0xAB, 0x03, 0x0A, 99, 20, 30, 1, 7, 15, 21, 45, 0x2C, 0x01, 0x00, 0x55 });
		idle(100);
		// count_red still holds the 10 from the first frame, so the frame carrying red 99 was
		// dropped.
		assertEquals(10, MyApplication.count_red);
		lamp.reply(0x07, 1);
		idle(100);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The 07 reply is rebroadcast as ACTION_DATA_SAVE with the whole frame; its checksum byte
		// is 0x07 + 0x01 + 0x01 = 0x09.
		Intent save = sent.get(sent.size() - 1);
		assertEquals(BluetoothLeService.ACTION_DATA_SAVE, save.getAction());
		assertArrayEquals(new byte[] { (byte) 0xAB, 0x07, 0x01, 0x01, 0x09, 0x55 }, save.getByteArrayExtra("data"));
	}

	@Test
	public void afterALostLinkTheReconnectLoopConnectsAgain() {
		openHome();
		lamp.disconnect();
		idle(100);
		assertFalse(MyApplication.isConnBluetooth);
		idle(500); // the loop has run; it waits out its 500 ms pause on the looper, not the UI thread
		assertFalse(lamp.isConnected());
		// By 1.6 seconds after the drop, the loop has connected again and the flag follows.
		idle(1000);
		assertTrue(lamp.isConnected());
		assertTrue(MyApplication.isConnBluetooth);
	}

	@Test
	public void aSavedDeviceWithoutTheLampsServiceLeavesTheAppUnconnected() {
		StartApp.prepareHost(false);
		MyApplication.editor.putString("Current_Device_MAC", "00:11:22:33:44:55").commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		idle(1000); // the reconnect loop connects the saved device
		BluetoothGatt gatt = MyApplication.mBluetoothLeService.mBluetoothGatt;
		// it serves a battery service and no service 1950
		shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
				UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
		// Once the connection is reported, the app finds no usable service, so neither the
		// characteristic nor the link flag is set.
		shadowOf(gatt).notifyConnection("00:11:22:33:44:55");
		idle(100);
		assertNull(MyApplication.send_characteristic_2A6C);
		assertFalse(MyApplication.isConnBluetooth);
	}

	@Test
	public void aScanStoppedEarlyLeavesTheNextScanItsTwelveSeconds() {
		openHome();
		BluetoothAdapter.LeScanCallback found = (device, rssi, record) -> { };
		MyApplication.mBluetoothLeService.scanLeDevice(true, found);
		idle(1000);
		MyApplication.mBluetoothLeService.scanLeDevice(false, found);
		// Stopping and restarting at 1 second means the new scan should run until 13 seconds, not
		// end at the first scan's 12.
		MyApplication.mBluetoothLeService.scanLeDevice(true, found);
		idle(11500); // the first scan's 12 seconds are over
		assertTrue(shadowOf(MyApplication.mBluetoothAdapter).getLeScanCallbacks().contains(found));
		// At 13.5 seconds the second scan's 12 seconds are over and its callback is gone.
		idle(1000);
		assertFalse(shadowOf(MyApplication.mBluetoothAdapter).getLeScanCallbacks().contains(found));
	}
}
