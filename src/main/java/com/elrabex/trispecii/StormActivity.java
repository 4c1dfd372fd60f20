/*
 * Edits the on and off times of two storm windows kept in MyApplication's static fields, through
 * eight wheels whose picks are mirrored in my_times. setStormDataSynchronization copies
 * MyApplication into my_times and the wheels at creation, on each resume and whenever the service
 * broadcasts device data. Set copies my_times back into MyApplication and, with a link up, sends
 * them with both storm types as one 15-byte frame on characteristic 2A6C. A receiver, live from
 * onCreate to onDestroy, also keeps the link icon current and shows the device's save reply as a
 * toast.
 */
package com.elrabex.trispecii;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;
import com.elrabex.utils.ExToast;
import com.elrabex.wheel.NumericWheelAdapter1;
import com.elrabex.wheel.ScreenInfo;
import com.elrabex.wheel.WheelView;

/**
 * 雷电效果: edits the two storm windows that MyApplication holds. Set stores the wheels there and,
 * when connected, writes them to the device as one 0A frame.
 */
public class StormActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "StormActivity";
	private ImageView iv_interpet;
	private ExToast toastView;
	// 第一个、第二个雷电效果: on hour, on minute, off hour, off minute
	private WheelView[] wheels = new WheelView[8];
	/**
	 * Same order as wheels and my_times: indices 0 to 3 are the first window, 4 to 7 the second.
	 */
	private static final int[] WHEEL_IDS = { R.id.wv_storm_on_hour, R.id.wv_storm_on_minute,
			R.id.wv_storm_off_hour, R.id.wv_storm_off_minute, R.id.wv_storm_on_hour2,
			R.id.wv_storm_on_minute2, R.id.wv_storm_off_hour2, R.id.wv_storm_off_minute2 };
	/**
	 * Latest value picked on each wheel; Set reads it, and setStormDataSynchronization replaces
	 * the whole array.
	 */
	private int[] my_times = new int[8];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.activity_storm);
		findViewById(R.id.btn_set).setOnClickListener(this);
		findViewById(R.id.btn_time_back).setOnClickListener(this);
		findViewById(R.id.iv_storm_hint).setOnClickListener(this);
		iv_interpet = (ImageView) findViewById(R.id.iv_interpet);
		// This is only the state at creation; the receiver updates the icon after that.
		if (MyApplication.isConnBluetooth) {
			iv_interpet.setImageResource(R.drawable.interpet);
		} else {
			iv_interpet.setImageResource(R.drawable.interpet_off);
		}
		// 2.3% of the screen height, for example 44 pixels on a 1920-pixel-high screen.
		int textsize = (int) (0.01 * new ScreenInfo(this).getHeight() * 2.3);
		for (int i = 0; i < wheels.length; i++) {
			final int n = i;
			wheels[i] = (WheelView) findViewById(WHEEL_IDS[i]);
			// Even wheels are hours, odd ones minutes.
			wheels[i].setAdapter(new NumericWheelAdapter1(0, i % 2 == 0 ? 23 : 59));
			wheels[i].setCyclic(true);
			wheels[i].setVisibleItems(5);
			wheels[i].TEXT_SIZE = textsize;
			// The listener writes through the field, so it keeps working after
			// setStormDataSynchronization swaps in a new array.
			wheels[i].setOnSelectListener(new WheelView.onSelectListener() {
				@Override
				public void onSelect(int index) {
					my_times[n] = index;
				}
			});
		}
		// Needs the wheels above to exist, as it sets each one's current item.
		setStormDataSynchronization();

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		mIntentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		mIntentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		mIntentFilter.addAction(BluetoothLeService.ACTION_DATA_SAVE);
		// Registered here and unregistered in onDestroy, so broadcasts keep arriving while the
		// screen is paused.
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setStormDataSynchronization();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				iv_interpet.setImageResource(R.drawable.interpet);
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				iv_interpet.setImageResource(R.drawable.interpet_off);
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				// New device data overwrites any wheel changes not yet saved with Set.
				setStormDataSynchronization();
			} else if (BluetoothLeService.ACTION_DATA_SAVE.equals(action)) {
				byte[] rec = intent.getByteArrayExtra("data");
				// Byte 3 of the device's reply picks the message: 0x01 gives
				// standard_toast_hint_2, anything else hint_1; the duration 1 is
				// Toast.LENGTH_LONG.
				toastView = ExToast.makeText(StormActivity.this, getResources().getString(
						rec[3] == 0x01 ? R.string.standard_toast_hint_2 : R.string.standard_toast_hint_1), 1);
				toastView.show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_set:
			// The times are stored even with no link, so the screen shows them again when it next
			// syncs.
			MyApplication.storm_on_hour_temp = my_times[0];
			MyApplication.storm_on_minute_temp = my_times[1];
			MyApplication.storm_off_hour_temp = my_times[2];
			MyApplication.storm_off_minute_temp = my_times[3];
			MyApplication.storm_on_hour_temp2 = my_times[4];
			MyApplication.storm_on_minute_temp2 = my_times[5];
			MyApplication.storm_off_hour_temp2 = my_times[6];
			MyApplication.storm_off_minute_temp2 = my_times[7];
			if (MyApplication.isConnBluetooth) {
				// Frame: F1 0A 0A, window 1 and its type, window 2 and its type, checksum, 55.
				byte[] value = { (byte) 0xF1, 0x0A, 0x0A, (byte) my_times[0], (byte) my_times[1],
						(byte) my_times[2], (byte) my_times[3], (byte) MyApplication.storm_type,
						(byte) my_times[4], (byte) my_times[5], (byte) my_times[6], (byte) my_times[7],
						(byte) MyApplication.storm_type2, 0x00, 0x55 };
				// checksum over bytes 1..12
				for (int i = 1; i < 13; i++) {
					// Adds bytes 1 to 12 into byte 13, wrapping past 255. Example: window 1 from
					// 07:30 to 19:00 with type 1 and window 2 all zero with type 0 give 10 + 10 +
					// 7 + 30 + 19 + 1 = 77, so byte 13 is 0x4D.
					value[13] += value[i];
				}
				// With no characteristic yet, nothing is sent and no message appears.
				if (MyApplication.send_characteristic_2A6C != null) {
					Log.e(TAG, "设置雷电时间");
					MyApplication.send_characteristic_2A6C
							.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					MyApplication.send_characteristic_2A6C.setValue(value);
					MyApplication.mBluetoothLeService
							.writeCharacteristic(MyApplication.send_characteristic_2A6C);
				}
			} else {
				toastView = ExToast.makeText(this, getResources().getString(R.string.timer_toast_hint_3), Toast.LENGTH_LONG);
				toastView.show();
			}
			break;
		case R.id.btn_time_back:
			finish();
			break;
		case R.id.iv_storm_hint:
			MyApplication.messageHint(StormActivity.this, R.drawable.dialog_img_home_storm);
			break;
		}
	}

	/**
	 * The wheels and fields follow MyApplication.
	 */
	public void setStormDataSynchronization() {
		// setCurrentItem does not call the select listener, so my_times is filled here directly.
		my_times = new int[] { MyApplication.storm_on_hour_temp, MyApplication.storm_on_minute_temp,
				MyApplication.storm_off_hour_temp, MyApplication.storm_off_minute_temp,
				MyApplication.storm_on_hour_temp2, MyApplication.storm_on_minute_temp2,
				MyApplication.storm_off_hour_temp2, MyApplication.storm_off_minute_temp2 };
		for (int i = 0; i < wheels.length; i++) {
			wheels[i].setCurrentItem(my_times[i]);
		}
	}
}
