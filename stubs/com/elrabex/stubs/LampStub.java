/*
 * LampStub: a plain stand-in for the aquarium lamp, a BLE device that can't be had here. It is
 * not the lamp's firmware. Built on Robolectric's Bluetooth shadows, it serves service 1950 with
 * 2A6B, 2A6C and 2A6D (and 2A6D's 2902 descriptor), connects when the app calls connectGatt,
 * keeps its state as the app's frames set it and answers on 2A6D with the frames of JOBS.md.
 */
package com.elrabex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class LampStub {
	public static final String NAME = "Tri_Spec lamp";
	private static final int PROPS = BluetoothGattCharacteristic.PROPERTY_WRITE
			| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;

	public final BluetoothDevice device;
	private final BluetoothGattService service = new BluetoothGattService(uuid(0x1950),
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic c2A6B = characteristic(0x2A6B);
	private final BluetoothGattCharacteristic c2A6C = characteristic(0x2A6C);
	private final BluetoothGattCharacteristic c2A6D = characteristic(0x2A6D);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private boolean notifying;

	/** Every frame that reached the lamp, in order, with the characteristic's short id first. */
	public final List<String> received = new ArrayList<>();
	/** 2: answers the sync request with 03 and 0B; 1: with 03 only. */
	public int version = 2;
	// r b w sunsetOn riseH riseM setH setM
	public final int[] lightAndTime = { 255, 255, 255, 1, 8, 0, 20, 0 };
	public int bluemoonMinutes = 180;
	public int mode = 1;
	public int storm = 0;
	// onH onM offH offM type, twice
	public final int[] stormWindows = { 6, 0, 16, 0, 0, 17, 0, 23, 0, 0 };

	public LampStub(BluetoothAdapter adapter, String address, String name) {
		c2A6D.addDescriptor(new BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(c2A6B);
		service.addCharacteristic(c2A6C);
		service.addCharacteristic(c2A6D);
		device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Advertises once, so that a later LE scan finds the lamp. */
	public void advertise(BluetoothAdapter adapter) {
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
	}

	/** The link drops, as when the lamp is switched off. */
	public void disconnect() {
		notifying = false;
		shadowOf(gatt).notifyDisconnection(device.getAddress());
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	private void accept(BluetoothGatt newGatt) {
		gatt = newGatt;
		notifying = false;
		final ShadowBluetoothGatt shadow = shadowOf(newGatt);
		app = shadow.getGattCallback();
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(c2A6D);
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				app.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				receive(c.getUuid(), c.getValue().clone());
				app.onCharacteristicWrite(g, c, status);
			}
		});
		// A real link comes up after connectGatt has returned.
		handler.post(() -> shadow.notifyConnection(device.getAddress()));
	}

	private void receive(UUID uuid, byte[] f) {
		received.add(Integer.toHexString((int) (uuid.getMostSignificantBits() >>> 32)).toUpperCase() + " " + hex(f));
		if (uuid.equals(c2A6B.getUuid())) {
			if (f.length == 3) {
				for (int i = 0; i < 3; i++)
					lightAndTime[i] = f[i] & 0xFF;
			} else if (f.length == 1 && f[0] >= 0x0A && f[0] <= 0x0C) {
				// presets A, B, C: full light, 9-19, 11-21, 9-21
				Arrays.fill(lightAndTime, 0, 3, 255);
				int[] times = { 9, 0, 19, 0, 11, 0, 21, 0, 9, 0, 21, 0 };
				System.arraycopy(times, (f[0] - 0x0A) * 4, lightAndTime, 4, 4);
			} else if (isFrame(f) && f[1] == 0x05) {
				reply(0x05, 1);
			}
			return;
		}
		if (!isFrame(f))
			return;
		int[] d = new int[f[2]];
		for (int i = 0; i < d.length; i++)
			d[i] = f[3 + i] & 0xFF;
		switch (f[1]) {
		case 0x00: // time sync
			reply(0x00, 1);
			break;
		case 0x03: // sync request
			reply(0x03, lightAndTime[0], lightAndTime[1], lightAndTime[2], lightAndTime[3], lightAndTime[4],
					lightAndTime[5], lightAndTime[6], lightAndTime[7], bluemoonMinutes & 0xFF, bluemoonMinutes >> 8);
			if (version >= 2) {
				int[] r = new int[12];
				r[0] = mode;
				r[1] = storm;
				System.arraycopy(stormWindows, 0, r, 2, 10);
				reply(0x0B, r);
			}
			break;
		case 0x02: // times, version 1
		case 0x0C: // times, version 2
			System.arraycopy(d, 1, lightAndTime, 4, 4);
			if (f[1] == 0x0C)
				bluemoonMinutes = d[5] | d[6] << 8;
			reply(0x02, 1);
			break;
		case 0x04: // one channel, 0 on, 1 off
			lightAndTime[d[0] - 1] = d[1] == 0 ? 255 : 0;
			break;
		case 0x06: // master
			Arrays.fill(lightAndTime, 0, 3, d[0] == 0 ? 255 : 0);
			break;
		case 0x08:
			storm = d[0];
			break;
		case 0x07: // fixed mode and its time
			mode = d[0];
			lightAndTime[4] = d[1];
			lightAndTime[5] = d[2];
			reply(0x07, 1);
			break;
		case 0x0A:
			System.arraycopy(d, 0, stormWindows, 0, 10);
			reply(0x0A, 1);
			break;
		}
	}

	/** F1, cmd, len, data, byte sum of 1 up to it, 55. */
	private static boolean isFrame(byte[] f) {
		if (f.length < 5 || f[0] != (byte) 0xF1 || f.length != f[2] + 5 || f[f.length - 1] != 0x55)
			return false;
		byte sum = 0;
		for (int i = 1; i < f.length - 2; i++)
			sum += f[i];
		return sum == f[f.length - 2];
	}

	/** Notifies AB, cmd, len, data, byte sum of 1 up to it, 55 on 2A6D. */
	public void reply(int cmd, int... data) {
		final byte[] r = new byte[data.length + 5];
		r[0] = (byte) 0xAB;
		r[1] = (byte) cmd;
		r[2] = (byte) data.length;
		for (int i = 0; i < data.length; i++)
			r[3 + i] = (byte) data[i];
		for (int i = 1; i < r.length - 2; i++)
			r[r.length - 2] += r[i];
		r[r.length - 1] = 0x55;
		sendNotification(r);
	}

	/** Sends any bytes on 2A6D, as the lamp's notification, once the main looper runs. */
	public void sendNotification(final byte[] value) {
		final BluetoothGatt link = gatt;
		handler.post(() -> {
			if (notifying && link == gatt) {
				c2A6D.setValue(value);
				app.onCharacteristicChanged(link, c2A6D);
			}
		});
	}

	private static String hex(byte[] f) {
		StringBuilder s = new StringBuilder();
		for (byte b : f)
			s.append(String.format(" %02X", b));
		return s.toString().trim();
	}

	private static UUID uuid(int id) {
		return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id));
	}

	private static BluetoothGattCharacteristic characteristic(int id) {
		return new BluetoothGattCharacteristic(uuid(id), PROPS, BluetoothGattCharacteristic.PERMISSION_WRITE);
	}
}
