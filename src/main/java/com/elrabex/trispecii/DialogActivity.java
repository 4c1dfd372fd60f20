/*
 * Shows a device picker that scans for Bluetooth LE devices named with the "Tri_Spec" prefix and
 * returns the chosen device's address. onResume starts the scan. It stops after SCAN_PERIOD
 * through a handler runnable, or earlier on the button, an item pick or onDestroy. scanLeDevice
 * keeps the animation, status text, button label and list in step for both start and stop. Below
 * API 21 results come from the legacy LeScanCallback, and from API 21 on from BluetoothLeScanner
 * with a lazily created ScanCallback. Both paths feed addDevice, which drops repeated addresses.
 * Picking an entry sets result code 2 with the address under BluetoothDevice.EXTRA_DEVICE and
 * finishes.
 */
package com.elrabex.trispecii;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrabex.adapter.ScanListAdapter;
import com.elrabex.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends Activity implements View.OnClickListener {

	/** 蓝牙列表 */
	private ListView lv_scan_device;
	/**
	 * Backs the list adapter directly. Every change is followed by notifyDataSetChanged, so row i
	 * of the list is entry i for item clicks.
	 */
	private List<BluetoothDevice> list_scan;
	private ScanListAdapter mScanListAdapter;
	/** 蓝牙状态 */
	private TextView tv_in_scan;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Kept so the stop branch stops the same scanner the start branch used. It is null when the
	 * adapter returned no scanner.
	 */
	private BluetoothLeScanner nScanner;
	private Button btn_scan;
	private Handler handler;
	private Runnable runnable;
	/**
	 * In milliseconds. It also sets how many times the scan animation repeats.
	 */
	private final long SCAN_PERIOD = 10000;// 扫描周期
	/** 蓝牙扫描状态 */
	private LinearLayout ll_in_scan;
	private TextView tv_in_search;
	private Animation animation;
	private int DURATION = 2 * 1000;// 扫描动画单次时长
	private LinearLayout rl_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog);
		init();
		setListener();
	}

	private void init() {
		rl_dialog = (LinearLayout) findViewById(R.id.rl_dialog);
		lv_scan_device = (ListView) findViewById(R.id.lv_scan);
		list_scan = new ArrayList<BluetoothDevice>();
		mScanListAdapter = new ScanListAdapter(list_scan, DialogActivity.this);
		lv_scan_device.setAdapter(mScanListAdapter);
		btn_scan = (Button) findViewById(R.id.btn_scan);
		tv_in_scan = (TextView) findViewById(R.id.tv_in_scan);
		// 10s后停止扫描
		handler = new Handler();
		// Runs when a scan times out. If a connection came up in the meantime, the picker closes
		// itself.
		runnable = new Runnable() {
			public void run() {
				scanLeDevice(false);
				if (MyApplication.isConnBluetooth) {
					finish();
				}
			}
		};
		// 使用将BluetoothManager得到一个参考BluetoothAdapter
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// 检查设备是否支持BLE，不支持则结束
		final boolean Feature = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		// finish only schedules closing, so init still runs to its end after this point.
		if (!Feature || mBluetoothAdapter == null) {
			finish();
		}
		// 蓝牙扫描状态动画
		ll_in_scan = (LinearLayout) findViewById(R.id.ll_in_scan);
		tv_in_search = (TextView) findViewById(R.id.tv_in_search);
		animation = AnimationUtils.loadAnimation(this, R.anim.scan_anim);
		animation.setDuration(DURATION);
		animation.setInterpolator(new LinearInterpolator());
		// With 10000 ms and 2000 ms this is 10000 / 2000 - 1 = 4 repeats, that is five 2 s runs,
		// so the animation lasts as long as one scan.
		animation.setRepeatCount((int) (SCAN_PERIOD / DURATION) - 1);
		animation.setFillAfter(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks the shared adapter from MyApplication, which is the adapter the pre-21 path scans
		// with.
		if (MyApplication.mBluetoothAdapter != null) {
			scanLeDevice(true);
		}
	}

	private void setListener() {
		rl_dialog.setOnClickListener(this);
		// 搜索按键
		btn_scan.setOnClickListener(this);
		lv_scan_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				scanLeDevice(false);
				BluetoothDevice mBluetoothDevice = list_scan.get(position);
				Bundle bundle = new Bundle();
				// 把设备的MAC地址传回到调用这个活动的Activity
				bundle.putString(BluetoothDevice.EXTRA_DEVICE, mBluetoothDevice.getAddress());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// The calling activity receives result code 2, with the picked address under
				// EXTRA_DEVICE.
				setResult(2, intent);
				// 结束此活动
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan:
			String btn_scan_text = btn_scan.getText().toString();
			// The button's text doubles as scan state. The scan label starts a scan, and the
			// cancel label, shown while scanning, stops it.
			if (btn_scan_text.equals(this.getResources().getString(R.string.btn_scan))) {
				scanLeDevice(true);
			} else if (btn_scan_text.equals(this.getResources().getString(R.string.btn_cancel))) {
				scanLeDevice(false);
			}

			break;
		default:
			break;
		}
	}

	public void scanLeDevice(boolean enable) {
		if (enable) {
			tv_in_search.startAnimation(animation);
			Log.e("TAG", "xx开始扫描");
			// Each new scan starts with an empty list, so devices seen only in an earlier scan
			// disappear.
			list_scan.clear();
			mScanListAdapter.notifyDataSetChanged();
			tv_in_scan.setText(this.getResources().getString(R.string.tv_in_scan));
			ll_in_scan.setVisibility(View.VISIBLE);
			// 改变按键的显示文字
			btn_scan.setText(this.getResources().getString(R.string.btn_cancel));
			// 停止扫描蓝牙间隔后
			handler.postDelayed(runnable, SCAN_PERIOD);
			// 扫描列表
			if (Build.VERSION.SDK_INT < 21) {
				MyApplication.mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				// The callback is created once and reused, so stopScan receives the same object
				// that startScan got.
				if (mScanCallback == null)
					mScanCallback = new ScanCallback() {
						@Override
						public void onScanResult(int callbackType, ScanResult result) {
							BluetoothDevice device = result.getDevice();
							// Keeps only named devices whose name starts with Tri_Spec. Adverts
							// without a name are dropped.
							if (device != null && device.getName() != null) {
								if (device.getName().startsWith("Tri_Spec"))// 过滤蓝牙设备
									addDevice(device);
							}
						}

						@Override
						public void onBatchScanResults(List<ScanResult> results) {
						}

						@Override
						public void onScanFailed(int errorCode) {
						}
					};
				nScanner = mBluetoothAdapter.getBluetoothLeScanner();
				// 蓝牙关闭时没有扫描器
				if (nScanner != null) {
					nScanner.startScan(mScanCallback);
				}
			}
		} else {
			tv_in_search.clearAnimation();
			tv_in_search.setEnabled(false);
			Log.e("TAG", "xx停止扫描");
			// Removing the timeout here means a scan stopped by the button, a pick or onDestroy is
			// not stopped again by the runnable later.
			if (runnable != null) {
				handler.removeCallbacks(runnable);
			}
			// An empty list after stopping shows the no-devices text. Otherwise the status row is
			// hidden so the list is visible.
			if (list_scan.size() == 0) {
				tv_in_scan.setText(this.getResources().getString(R.string.tv_No_devices_found));
				ll_in_scan.setVisibility(View.VISIBLE);
			} else {
				ll_in_scan.setVisibility(View.INVISIBLE);
			}
			// 改变Button上面的显示文字
			btn_scan.setText(this.getResources().getString(R.string.btn_scan));
			// 停止扫描
			if (Build.VERSION.SDK_INT < 21) {
				MyApplication.mBluetoothAdapter.stopLeScan(mLeScanCallback);
			} else if (nScanner != null) {
				nScanner.stopScan(mScanCallback);
			}

		}
	}

	private ScanCallback mScanCallback = null;// api>21扫蓝牙的回调

	/**
	 * 扫描蓝牙的回调
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (device == null) {
				return;
			} else {
				String deviceName = device.getName();
				Log.e("TAG", deviceName + "=扫描到蓝牙-----------------------------" + device.getAddress());
				if (deviceName != null) {
					// 过滤蓝牙设备
					if (deviceName.startsWith("Tri_Spec")) {
						// The legacy callback can be called off the main thread, so the list
						// change is posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								addDevice(device);
							}
						});
					}
				}
			}
		}
	};

	private void addDevice(BluetoothDevice device) {
		// Linear search by address, so a device that advertises repeatedly is added only once.
		boolean deviceFound = false;
		for (BluetoothDevice listDev : list_scan) {
			// 检查是否在当前列表中
			if (listDev.getAddress().equals(device.getAddress())) {
				deviceFound = true;
			}
		}
		if (!deviceFound) {
			Log.e("TAG", "list_scan+扫描到蓝牙" + device.getAddress());
			Log.e("TAG", "list_scan.size=" + list_scan.size());
			list_scan.add(device);
			// The first device found hides the scanning status row.
			ll_in_scan.setVisibility(View.INVISIBLE);
			mScanListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dialog, menu);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity itself, not consumed by a child view, clears the
		// shared in-progress flag and closes the picker.
		MyApplication.isInConnection = false;
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also clears the shared in-progress flag before the default handling closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.isInConnection = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any running scan and removes its timeout, so neither keeps running after the
		// activity is gone.
		scanLeDevice(false);
	}
}
