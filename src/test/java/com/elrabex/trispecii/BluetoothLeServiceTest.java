package com.elrabex.trispecii;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BluetoothLeServiceTest extends AppHarness {

	@Test
	public void lampFramesUpdateTheAppAndABadChecksumChangesNothing() {
		openHome();
		// levels 10 20 30, sunset on, 07:15 to 21:45, blue moon 300 minutes
		lamp.reply(0x03, 10, 20, 30, 1, 7, 15, 21, 45, 0x2C, 0x01);
		idle(100);
		assertEquals(20, MyApplication.count_blue);
		assertEquals(45, MyApplication.sunset_minute_temp);
		assertEquals(300, MyApplication.bluemoon_minutes);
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
		assertEquals(10, MyApplication.count_red);
		lamp.reply(0x07, 1);
		idle(100);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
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
		idle(1500);
		assertTrue(lamp.isConnected());
		assertTrue(MyApplication.isConnBluetooth);
	}
}
