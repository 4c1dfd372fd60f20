/*
 * Main menu that opens the feature screens and owns the Bluetooth LE service and the reconnect
 * loop. onCreate binds BluetoothLeService, which is published in MyApplication.mBluetoothLeService
 * once connected, and registers a receiver for the service's broadcasts. While the link is down, a
 * self-rescheduling Runnable on mReConnectHandler tries to connect to the device whose address is
 * saved under Current_Device_MAC, and the GATT_CONNECTED broadcast stops that loop. Connection
 * state is shared with the other screens through the MyApplication flags isConnBluetooth and
 * isInConnection. onDestroy closes the connection, stops the service and cancels all pending
 * handler work.
 */
package com.elrabex.trispecii;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;
import com.elrabex.utils.ExToast;

public class HomeActivity extends Activity implements View.OnClickListener {
	private RelativeLayout rl_instant_controls, rl_timer, 
	rl_customize, rl_support, rl_fixmode, rl_storm;  
	private ExToast toastView;
	private ImageView iv_interpet;
	private BluetoothLeService mBluetoothLeService;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Created in onCreate on the main thread, so the reconnect Runnable and the delayed connect
	 * both run on the main looper.
	 */
	private Handler mReConnectHandler; // 重连蓝牙

	private Runnable mReConnectRunnable;
	/**
	 * True while the reconnect Runnable is queued or running, and checked before posting so only
	 * one loop is queued. It is cleared only when a GATT_CONNECTED broadcast removes the Runnable.
	 */
	private boolean isOpenReConnectRunnable = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.activity_home);
		init(); 
	}

	private void init() {
	 
		iv_interpet = (ImageView) findViewById(R.id.iv_interpet);
		if (MyApplication.isConnBluetooth) {
			iv_interpet.setImageResource(R.drawable.interpet);
		} else {
			iv_interpet.setImageResource(R.drawable.interpet_off);
		}

		rl_instant_controls = (RelativeLayout) findViewById(R.id.rl_instant_controls);
		rl_timer = (RelativeLayout) findViewById(R.id.rl_timer);
		rl_customize = (RelativeLayout) findViewById(R.id.rl_customize);
		rl_support = (RelativeLayout) findViewById(R.id.rl_support);
		rl_fixmode = (RelativeLayout) findViewById(R.id.rl_fixmode);
		rl_storm = (RelativeLayout) findViewById(R.id.rl_storm); 
		 

		findViewById(R.id.iv_hint_0).setOnClickListener(this);
		findViewById(R.id.iv_hint_1).setOnClickListener(this);
		findViewById(R.id.iv_hint_2).setOnClickListener(this);
		findViewById(R.id.iv_hint_3).setOnClickListener(this);
		findViewById(R.id.iv_hint_4).setOnClickListener(this);
		findViewById(R.id.iv_hint_5).setOnClickListener(this);

		rl_instant_controls.setOnClickListener(this);
		rl_timer.setOnClickListener(this);
		rl_customize.setOnClickListener(this);
		rl_support.setOnClickListener(this); 
		

		// The fix-mode and storm tiles get their active background and click listeners only when
		// nVersionCode is at least 2; otherwise taps on them are ignored.
		if (MyApplication.nVersionCode >= 2) {
			rl_fixmode.setBackgroundResource(R.drawable.rl_fixmode);
			rl_storm.setBackgroundResource(R.drawable.rl_storm);
			rl_fixmode.setOnClickListener(this);
			rl_storm.setOnClickListener(this);
		}
		mReConnectHandler = new Handler();
		mReConnectRunnable = new Runnable() {
			@Override
			public void run() {
				// Each run tries to connect only when not connected, no attempt is in progress and
				// the adapter is on. The saved address defaults to "XXX", which
				// checkBluetoothAddress rejects, so nothing is tried before a device address has
				// been saved.
				isOpenReConnectRunnable = true;
				if (!MyApplication.isConnBluetooth
						&& !MyApplication.isInConnection
						&& MyApplication.mBluetoothAdapter.isEnabled()) {
					String device_MAC = MyApplication.settings.getString(
							"Current_Device_MAC", "XXX");
					Log.e("TAG", "------------------重连-----------device_MAC--------------"+device_MAC);
					if (BluetoothAdapter.checkBluetoothAddress(device_MAC)) {
						Log.e("TAG", "------------------重连-----------scanLeDevice--------------");
						// Runs on the main looper, since the Handler was created in onCreate.
						connectBluetooth(device_MAC); 
					}
				}
				 
				// The Runnable always reposts itself, every 500 ms while Bluetooth is off and
				// every 2000 ms while it is on, until removeCallbacks in the receiver or onDestroy
				// stops it.
				if (!MyApplication.mBluetoothAdapter.isEnabled()) {
					mReConnectHandler.postDelayed(mReConnectRunnable, 500);
				} else {
					Log.e("TAG", "------------------重连-------3------------------");
					mReConnectHandler.postDelayed(mReConnectRunnable, 2000);
				}

			}
		};  
		Intent gattServiceIntent = new Intent(HomeActivity.this,BluetoothLeService.class);
		// BIND_AUTO_CREATE creates the service if needed; MyApplication.mBluetoothLeService is
		// assigned later in onServiceConnected, not here.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		mIntentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		mIntentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		mIntentFilter.addAction(BluetoothLeService.ACTION_DATA_SAVE);
		registerReceiver(mBroadcastReceiver, mIntentFilter);

	}

	/**
	 * Marks an attempt as in progress and closes the previous GATT session. After 500 ms it looks
	 * up the device, saves its address and opens a GATT connection using the service's own
	 * callback, then hands the BluetoothGatt to the service. isInConnection stays true until the
	 * device is null, GATT_CONNECTED arrives or onDestroy runs, which keeps the reconnect loop
	 * from starting a second attempt meanwhile.
	 */
	public void connectBluetooth(String address) {
		Log.e("TAG",
				"==============connectBluetooth2---------========" + address);
		MyApplication.isConnBluetooth = false;
		MyApplication.isInConnection = true;
		MyApplication.mBluetoothLeService.close();
		// The 500 ms pause after close() is waited on the handler, not on the UI thread.
		mReConnectHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final BluetoothDevice device = MyApplication.mBluetoothAdapter.getRemoteDevice(address);
				if (device == null) {
					MyApplication.isInConnection = false;
					return;
				}
				// commit() writes the preference synchronously, so the address is stored before
				// connectGatt is called.
				MyApplication.editor.putString("Current_Device_MAC", device.getAddress())
						.commit();
				// With autoConnect false, this is a direct connection attempt rather than a
				// background wait for the device.
				BluetoothGatt mBluetoothGatt = device.connectGatt(HomeActivity.this, false,
						MyApplication.mBluetoothLeService.mGattCallback);
				MyApplication.mBluetoothLeService.connect(mBluetoothGatt);
			}
		}, 500);

	} 
	private final ServiceConnection mServiceConnection = new ServiceConnection() { 
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			MyApplication.mBluetoothLeService = mBluetoothLeService;
			// If the service fails to initialize, the home screen finishes, and its onDestroy then
			// closes and stops the service.
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the local reference is cleared; MyApplication.mBluetoothLeService is left as it
			// was.
			mBluetoothLeService = null;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyApplication.isConnBluetooth) {
			iv_interpet.setImageResource(R.drawable.interpet);
		} else {
			iv_interpet.setImageResource(R.drawable.interpet_off);
		}  
		// Starts the reconnect loop when the screen resumes while disconnected and no loop is
		// queued, for example after a connection has stopped it.
		if (!MyApplication.isConnBluetooth && !isOpenReConnectRunnable) {
			mReConnectHandler.postDelayed(mReConnectRunnable, 500);
			isOpenReConnectRunnable = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_instant_controls:
			// isConnBle only shows a toast when disconnected; the screen below is started either
			// way.
			isConnBle();
			startActivity(new Intent(HomeActivity.this, InstantControlsActivity.class));
			break;
		case R.id.rl_timer:
			isConnBle();
			startActivity(new Intent(HomeActivity.this, SetTimerActivity.class));
			break;
		case R.id.rl_customize:
			isConnBle();
			startActivity(new Intent(HomeActivity.this, AdjustLightActivity.class));
			break;
		case R.id.rl_support:
			isConnBle();
			startActivity(new Intent(HomeActivity.this, SupportActivity.class));
			break;
		case R.id.rl_fixmode:
			isConnBle();
			startActivity(new Intent(HomeActivity.this, FixmodeActivity.class));
			break;
		case R.id.rl_storm:
			isConnBle();
			startActivity(new Intent(HomeActivity.this, StormActivity.class));
			break; 
		case R.id.iv_hint_0:
			MyApplication.messageHint(HomeActivity.this, R.drawable.dialog_img_home_controls);
			break;
		case R.id.iv_hint_1:
			MyApplication.messageHint(HomeActivity.this, R.drawable.dialog_img_home_timer);
			break;
		case R.id.iv_hint_2:
			MyApplication.messageHint(HomeActivity.this, R.drawable.dialog_img_home_lighting);
			break;
		case R.id.iv_hint_3:
			MyApplication.messageHint(HomeActivity.this, R.drawable.dialog_img_home_support);
			break;
		case R.id.iv_hint_4:
			MyApplication.messageHint(HomeActivity.this, R.drawable.dialog_img_home_fixmode);
			break;
		case R.id.iv_hint_5:
			MyApplication.messageHint(HomeActivity.this, R.drawable.dialog_img_home_storm);
			break; 
		}
	}
	/**
	 * Shows the not-connected toast when isConnBluetooth is false and returns nothing, so callers
	 * always continue.
	 */
	private void isConnBle(){
		if (!MyApplication.isConnBluetooth) {
			toastView = ExToast.makeText(this,getResources().getString(R.string.timer_toast_hint_3), Toast.LENGTH_LONG);                
            toastView.show();
            return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the GATT session through the shared service before unbinding and stopping it, and
		// marks the link as down for the other screens.
		if(MyApplication.mBluetoothLeService!=null){
			Log.e("TAG","断开蓝牙----------");
			MyApplication.mBluetoothLeService.close();
			MyApplication.isConnBluetooth = false;
		}
		MyApplication.isConnBluetooth = false;
		unregisterReceiver(mBroadcastReceiver);
		unbindService(mServiceConnection);
		stopService(new Intent(this, BluetoothLeService.class));
		// Stops the reconnect loop and any connect still waiting, and clears the flag that such a
		// connect set.
		mReConnectHandler.removeCallbacksAndMessages(null);
		MyApplication.isInConnection = false;
		Log.e("BaseMainActivity", "BaseMainActivity onDestroy()");
		if (toastView != null) {
			toastView = null;
		} 
		 
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// On connect, the attempt flag is cleared and the loop is removed, so a later
			// disconnect or onResume can start it again.
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {// 链接成功
				MyApplication.isInConnection = false;
				mReConnectHandler.removeCallbacks(mReConnectRunnable);
				isOpenReConnectRunnable = false;
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				// A disconnect restarts the loop after 500 ms unless it is already queued.
				if (!isOpenReConnectRunnable) {
					mReConnectHandler.postDelayed(mReConnectRunnable, 500);
					isOpenReConnectRunnable = true;
				}
			} 

			// Runs on every broadcast this receiver gets, so the fix-mode and storm tiles are
			// enabled once nVersionCode reaches 2 after onCreate.
			if (MyApplication.nVersionCode >= 2) {
				rl_fixmode.setBackgroundResource(R.drawable.rl_fixmode);
				rl_storm.setBackgroundResource(R.drawable.rl_storm);
				rl_fixmode.setOnClickListener(HomeActivity.this);
				rl_storm.setOnClickListener(HomeActivity.this);
			}
		}

	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}


}
