/*
 * Start screen that binds BluetoothLeService, asks for Bluetooth to be turned on, reconnects to
 * the last saved device address and moves on to HomeActivity once connected. onResume posts two
 * handler runnables. The first is a reconnect loop that retries the address saved under
 * Current_Device_MAC, every 2 s or every 500 ms while the adapter is off. The second, after 2 s,
 * opens HomeActivity if a link already exists; otherwise it sets firstConnectionBluetooth so that
 * the next GATT_CONNECTED broadcast opens it. The scan button opens DialogActivity, whose result
 * picks the device to connect. onPause and onDestroy cancel the pending runnables.
 */
package com.elrabex.trispecii;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;
import com.elrabex.utils.ExToast;

public class AquariumLampActivity extends Activity implements View.OnClickListener{
	/**
	 * Request code for the enable-Bluetooth intents; onActivityResult checks it only in the
	 * cancelled case, to reset the on/off button.
	 */
	private final static int REQUEST_ENABLE_BT = 1;

	private Button btn_on_off, btn_scan;
	
	private BluetoothAdapter mBluetoothAdapter;
	private ImageView iv_interpet;
	
	private Handler mHandler;
	private Runnable jumpInterface_runnable, bluetoothReconn_runnable;

	private ExToast toastView; //提示框

	/** 获取读写sd卡权限 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 0x65:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				toastView = ExToast.makeText(this, "Permission request success", Toast.LENGTH_LONG);
				toastView.show();
				
			} else {
				System.exit(0);
			}
			break;
		
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_aquarium_lamp);
		//绑定服务
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// Binding is asynchronous, so mBluetoothLeService stays null until onServiceConnected
		// runs; connectBluetooth needs it to be set.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
		
		//IntentFilter是ACTION_GATT_CONNECTED等状态
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		registerReceiver(mBroadcastReceiver, intentFilter);
		
		init();
		initBluetooth();
		// The runtime request is made only on API 23 and above, and only when storage permission
		// is missing; the two location permissions are asked for in the same request.
		if(Build.VERSION.SDK_INT >= 23){
			if(ContextCompat.checkSelfPermission(AquariumLampActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(AquariumLampActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},0x65);
			}

		}


		
		
		
	}

	/**
	 * Ends the activity when the device lacks Bluetooth LE or has no adapter. Otherwise it
	 * publishes the adapter to MyApplication, where the reconnect loop and connectBluetooth read
	 * it.
	 */
	private void initBluetooth(){
		BluetoothManager manager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager.getAdapter();   //手机的蓝牙适配器
		// 检查设备上是否支持蓝牙
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				|| (mBluetoothAdapter == null) ) {
			      finish();
			     return;
		 }
		//将bluetoothAdapter赋值过去
		MyApplication.mBluetoothAdapter = mBluetoothAdapter;
		// Ensures Bluetooth is enabled on the device.  If Bluetooth is not
		// currently enabled,fire an intent to display a dialog asking the user to
		// grant permission to enable it.
		if (!mBluetoothAdapter.isEnabled()) {
			//打开系统蓝牙设置
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent,REQUEST_ENABLE_BT);
		}
	}
	
	private void init() {
		btn_scan = (Button) findViewById(R.id.btn_scan_2);
		iv_interpet = (ImageView) findViewById(R.id.iv_interpet);
		btn_on_off = (Button) findViewById(R.id.aquarium_lamp_btn_on_off);
		btn_scan.setOnClickListener(this);
		btn_on_off.setOnClickListener(this);
		mHandler = new Handler();	
		// Runs 2 s after onResume. It goes straight to HomeActivity when already connected and no
		// scan was started; otherwise it arms firstConnectionBluetooth so a later GATT_CONNECTED
		// makes the jump.
		jumpInterface_runnable = new Runnable() {
			@Override
			public void run() {
				Log.e("TAG","-----------------2s\u5b9a\u65f6\u65f6\u95f4\u5230-------------------------");
				//如果进入本界面之前蓝牙已经连接的话，isConnection = false而isConnBluetooth =true，这样两个都满足跳转条件
				if(MyApplication.isConnBluetooth && whetherScanningFlag){
					Intent intent = new Intent(AquariumLampActivity.this,HomeActivity.class);
					AquariumLampActivity.this.startActivity(intent);
					AquariumLampActivity.this.finish();
				}else{
					firstConnectionBluetooth = true;
				}
			}
		};
		
		
		// Attempts a connect only when there is no link, no connect in progress, the adapter is on
		// and the saved address is valid. The default "XXX" fails checkBluetoothAddress, so with
		// no saved device the loop makes no attempt and stops rescheduling.
		bluetoothReconn_runnable = new Runnable() {

			@Override
			public void run() {
				Log.e("TAG","------------"+MyApplication.isConnBluetooth+"------\u91cd\u8fde------------"+MyApplication.mBluetoothAdapter.isEnabled()+"-------------"+MyApplication.isInConnection);
				String device_MAC = MyApplication.settings.getString("Current_Device_MAC", "XXX");
				boolean isValidAddress = BluetoothAdapter.checkBluetoothAddress(device_MAC);
				if(!MyApplication.isConnBluetooth && !MyApplication.isInConnection && MyApplication.mBluetoothAdapter.isEnabled()){
					Log.e("TAG","------------------\u91cd\u8fde-----------device_MAC--------------"+device_MAC);
					if(isValidAddress){
						Log.e("TAG","------------------\u91cd\u8fde-----------scanLeDevice--------------");
						connectBluetooth(device_MAC);
					}
				}
				// Reschedules itself only while the address is valid: after 500 ms while the
				// adapter is off, otherwise after 2000 ms, including just after starting a
				// connect.
				if(!MyApplication.mBluetoothAdapter.isEnabled() && isValidAddress){
					mHandler.postDelayed(bluetoothReconn_runnable, 500);//手机蓝牙未打开就是没连上蓝牙，就快速连接	
				}else if(isValidAddress){
					Log.e("TAG","------------------\u91cd\u8fde-------3------------------");
					mHandler.postDelayed(bluetoothReconn_runnable, 2000);
				}
			}
		};
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_scan_2:
				// Clearing this flag keeps the 2 s jump and the connect broadcast from opening
				// HomeActivity while the user picks a device; onResume sets it again after
				// onActivityResult on return.
				whetherScanningFlag = false;
				if (!mBluetoothAdapter.isEnabled()) {
					// The button is shown as on before the user answers; a cancelled enable
					// request resets it to off in onActivityResult.
					btn_on_off.setBackgroundResource(R.drawable.btn_on);
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}else{
					Intent intent = new Intent(this, DialogActivity.class);
					startActivityForResult(intent, 0);
				}
				break;
			case R.id.aquarium_lamp_btn_on_off:
				if(mBluetoothAdapter.isEnabled()){
					// disable() turns the adapter off directly, without asking the user.
					mBluetoothAdapter.disable();
					btn_on_off.setBackgroundResource(R.drawable.btn_off);	
				}else{
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
					btn_on_off.setBackgroundResource(R.drawable.btn_on);
				}
				break;
		}//switch
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switched on resultCode: 2 comes back from the device dialog with the chosen address
		// under EXTRA_DEVICE.
		switch (resultCode) {
		case RESULT_CANCELED:
			if(requestCode == REQUEST_ENABLE_BT){
				Log.e("info", "resultCode = "
						+ resultCode);
				btn_on_off.setBackgroundResource(R.drawable.btn_off);
				break;
			}
			break;
		// If the chosen address is the saved one and is already connected, there is no reconnect
		// and no jump. Otherwise the app connects and sets firstConnectionBluetooth so that the
		// next GATT_CONNECTED opens HomeActivity.
		case 2:
			// 连接后返回该页面获取MAC值
			String deviceMAC = data.getExtras().getString(BluetoothDevice.EXTRA_DEVICE);  
			
			String device_MAC = MyApplication.settings.getString("Current_Device_MAC", "XXX");
			
			if(device_MAC.equals(deviceMAC) && MyApplication.isConnBluetooth){
				//如果只是在配对列表中点到以前连上的自己，说明没有换挂，无须重连
				firstConnectionBluetooth = false;
			}else{
				//在对话框里点到另一台,重新连接此设备
				connectBluetooth(deviceMAC);
				firstConnectionBluetooth = true;
			}
			break;
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		changeInterpetState();
		Log.e("tag", "MyApplication.isConnBluetooth"+MyApplication.isConnBluetooth);
		// The reconnect loop is started only when there is no link; the jump check is always
		// posted, 2 s later.
		if(!MyApplication.isConnBluetooth){
			mHandler.postDelayed(bluetoothReconn_runnable, 500);
		}
		whetherScanningFlag = true;
		mHandler.postDelayed(jumpInterface_runnable, 2000);
	}
	
	private BluetoothLeService mBluetoothLeService;
	/**
	 * Set by the 2 s jump check or by picking a new device, and cleared when the jump to
	 * HomeActivity happens or the picked device is already connected.
	 */
	private boolean firstConnectionBluetooth = false; //手机第一次连接蓝牙成功意味着Gatt连接上
	
	/**
	 * Set on connect and cleared on disconnect, so only a disconnect that follows a connect seen
	 * here restarts the reconnect loop, and repeated disconnects post it only once.
	 */
	private boolean removeCallbacksFlag = false;
	private boolean whetherScanningFlag = true;
	
	/**
	 * Publishes the bound service to MyApplication for the other screens; if initialize() fails,
	 * the activity finishes.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			MyApplication.mBluetoothLeService = mBluetoothLeService;
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
		}
	};
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		//用来接收连接服务中发过来的消息
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// A new connection resets the four shared light-on flags to false and ends the
			// in-progress state, so the reconnect loop may run again later.
			if(BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)){
				changeInterpetState();
				MyApplication.isOnLight = false;
				MyApplication.isOnLight01 = false;
				MyApplication.isOnLight02 = false;
				MyApplication.isOnLight03 = false;
				Log.e("TAG","whetherScanningFlag===="+whetherScanningFlag);
				MyApplication.isInConnection = false;
				removeCallbacksFlag = true;
				// Both flags are needed, so a connect that finishes while the device dialog is
				// open does not leave this screen.
				if(firstConnectionBluetooth && whetherScanningFlag){
					//从对话框回来和初始化连上都开启HomeActivity
					Intent inte = new Intent(AquariumLampActivity.this,HomeActivity.class);
					AquariumLampActivity.this.startActivity(inte);
					firstConnectionBluetooth = false;
					mHandler.removeCallbacks(bluetoothReconn_runnable);
					mHandler.removeCallbacks(jumpInterface_runnable);
					AquariumLampActivity.this.finish();
				}
				
			}else if(BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)){
				// Updates the icon, then restarts the reconnect loop after 500 ms when this screen
				// saw the previous connect.
				changeInterpetState();
				if(removeCallbacksFlag)
					mHandler.postDelayed(bluetoothReconn_runnable, 500);
				removeCallbacksFlag = false;
			}
		}
	};
	
	
	/**
	 * Closes any current GATT connection and waits 500 ms on mHandler. It then saves the
	 * new address as the reconnect target and connects with autoConnect false. isInConnection is
	 * cleared by the GATT_CONNECTED broadcast; until then the reconnect loop starts no second
	 * attempt.
	 */
	public void connectBluetooth(String device_MAC){
		Log.e("TAG", "==============connectBluetooth2---------========"+device_MAC);
		
		// Marks the link down and a connect in progress before closing, so the reconnect loop
		// makes no overlapping attempt.
		MyApplication.isConnBluetooth = false;
		MyApplication.isInConnection = true;
		mBluetoothLeService.close();	
		// The 500 ms pause after close() is waited on the handler, not on the UI thread.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BluetoothDevice bluetoothDevice = MyApplication.mBluetoothAdapter.getRemoteDevice(device_MAC);
				if(bluetoothDevice == null){
					MyApplication.isInConnection = false;
					return;
				}
				// Saves the address as the reconnect target with commit(), which writes
				// synchronously, before the connect starts.
				MyApplication.editor.putString("Current_Device_MAC", bluetoothDevice.getAddress()).commit();
				// Connects with autoConnect false using the service's own callback, then hands the
				// resulting BluetoothGatt to the service.
				BluetoothGatt bluetoothGatt = bluetoothDevice.connectGatt(AquariumLampActivity.this, false,
														MyApplication.mBluetoothLeService.mGattCallback);
				MyApplication.mBluetoothLeService.connect(bluetoothGatt);
			}
		}, 500);
	}
	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.aquarium_lamp, menu);
		return true;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(bluetoothReconn_runnable);
		mHandler.removeCallbacks(jumpInterface_runnable);
	}

	/**
	 * Shows the connected or disconnected icon from the shared flag; called from onResume and from
	 * both GATT broadcasts.
	 */
	public void changeInterpetState(){
		Log.e("TAG", "MyApplication.isConnBluetooth========="+MyApplication.isConnBluetooth);
		if(MyApplication.isConnBluetooth){
			iv_interpet.setImageResource(R.drawable.interpet);
		}else{
			iv_interpet.setImageResource(R.drawable.interpet_off);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters and unbinds before stopping the service, so this screen's binding does not
		// keep it alive.
		unregisterReceiver(mBroadcastReceiver);
		unbindService(mServiceConnection);
		Intent bindIntent = new Intent(this, BluetoothLeService.class);
		stopService(bindIntent);
		// Drops any connect still waiting, and clears the flag that such a connect set.
		mHandler.removeCallbacksAndMessages(null);
		MyApplication.isInConnection = false;
		Log.e("AquariumLampActivity", "AquariumLampActivity onDestroy()");
		if (toastView != null) {
			toastView = null;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Closes the service's GATT connection before the default back handling finishes the
			// activity.
			if(MyApplication.mBluetoothLeService != null){
				Log.e("TAG", "\u65ad\u5f00\u84dd\u7259");
				MyApplication.mBluetoothLeService.close();
			}
			
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	
	
	
}//public class AquariumLampActivity
