/*
 * Shows three tab pages in a TabHost, each backed by its own activity, and retries a Bluetooth LE
 * link in the background. onCreate builds the tabs, binds BluetoothLeService and registers a
 * receiver for GATT connect and disconnect broadcasts. The bound service is copied into
 * MyApplication, and connectBluetooth and onDestroy use that copy. A self-reposting runnable on
 * mBaseHandler retries the saved device address while the shared MyApplication flags say no link
 * exists and no attempt is pending. isOpenBaseRunnable keeps more than one copy of the loop from
 * being queued. onDestroy closes the link, unbinds, stops the service and clears every pending
 * handler task.
 */
package com.elrabex.trispecii;

import android.app.TabActivity;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;

/**
 * TabActivity and the getDrawable and getColor overloads used below are deprecated, which this
 * annotation silences.
 */
@SuppressWarnings("deprecation")
public class BaseMainActivity extends TabActivity implements View.OnClickListener {

	/** 底部三个Tab选项卡页面 */
	private TabHost mTabHost;
	/**
	 * Each bottom tab has a clickable box (rl_), an icon (iv_) and a label (tv_), and
	 * setTabLabelAndIcon recolours the icons and labels together in home, timer, scenesc order.
	 */
	private RelativeLayout rl_home;
	private ImageView iv_home;
	private TextView tv_home;
	private RelativeLayout rl_timer;
	private ImageView iv_timer;
	private TextView tv_timer;
	private RelativeLayout rl_scenesc;
	private ImageView iv_scenesc;
	private TextView tv_scenesc;
	/** 蓝牙 */
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Main-thread handler that runs both the reconnect loop and the delayed connect step, so
	 * clearing it in onDestroy cancels both.
	 */
	private Handler mBaseHandler;
	private Runnable mBaseRunnable;
	/**
	 * True from the moment the loop is posted or runs until a GATT connected broadcast cancels it.
	 * onResume and the disconnect branch check it, so at most one copy of the loop is queued.
	 */
	private boolean isOpenBaseRunnable = false;
	/**
	 * Assigned from the binder in onServiceConnected and also copied into MyApplication, which is
	 * the reference connectBluetooth and onDestroy actually call.
	 */
	private BluetoothLeService mBluetoothLeService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_main);
		// initTab must run first because it looks up the tab views that setOnClickListener then
		// wires.
		initTab();
		setOnClickListener();
	}

	private void initTab() {

		/** 底部三个Tab选项卡页面 */
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// 底部标签
		rl_home = (RelativeLayout) findViewById(R.id.rl_home);
		rl_timer = (RelativeLayout) findViewById(R.id.rl_timer);
		rl_scenesc = (RelativeLayout) findViewById(R.id.rl_scenesc);
		// icon图标
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_timer = (ImageView) findViewById(R.id.iv_timer);
		iv_scenesc = (ImageView) findViewById(R.id.iv_scenesc);
		// 标签文字
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		tv_scenesc = (TextView) findViewById(R.id.tv_scenesc);
		// 添加Tab选项卡
		addTabSpec(getResources().getString(R.string.tv_home), getResources().getString(R.string.tv_home),
				R.drawable.home_red, new Intent(BaseMainActivity.this, AdjustLightActivity.class));
		// Each tab's tag equals its label string, and onClick compares getCurrentTabTag with these
		// same strings, so the two must stay in step.
		addTabSpec(getResources().getString(R.string.tv_timer), getResources().getString(R.string.tv_timer),
				R.drawable.timer_grey, new Intent(BaseMainActivity.this, SetTimerActivity.class));
		addTabSpec(getResources().getString(R.string.tv_scenesc), getResources().getString(R.string.tv_scenesc),
				R.drawable.timer_grey, new Intent(BaseMainActivity.this, Scenesctivity.class));

		/* ====蓝牙==== */

		// 蓝牙重连
		mBaseHandler = new Handler();
		// The reconnect loop. Once posted, it re-posts itself every 500 ms while Bluetooth is off
		// and every 2000 ms while it is on. ACTION_GATT_CONNECTED and onDestroy stop it.
		mBaseRunnable = new Runnable() {
			@Override
			public void run() {
				isOpenBaseRunnable = true;
				// Tries only when no link is up and no attempt is pending. connectBluetooth sets
				// isInConnection, so a slow attempt is not restarted on every 2 s tick.
				if (MyApplication.isConnBluetooth == false && MyApplication.isInConnection == false) {
					if (MyApplication.mBluetoothAdapter.isEnabled()) {
						// The address last saved by connectBluetooth. The "XXX" default fails
						// checkBluetoothAddress, so nothing is tried until a device has been
						// chosen once.
						String device_MAC = MyApplication.settings.getString("Current_Device_MAC", "XXX");
						Log.e("TAG", "------------------重连-----------device_MAC--------------" + device_MAC);
						if (BluetoothAdapter.checkBluetoothAddress(device_MAC)) {
							Log.e("TAG", "------------------重连-----------scanLeDevice--------------");
							connectBluetooth(device_MAC);
						}
					}
				}
				// The runnable reposts itself on every run, so it keeps running while a connect is
				// under way. Only the connected broadcast or onDestroy removes it.
				if (!MyApplication.mBluetoothAdapter.isEnabled()) {
					mBaseHandler.postDelayed(this, 500);
				} else {
					Log.e("TAG", "------------------重连-------3------------------");
					mBaseHandler.postDelayed(this, 2000);
				}
			}
		};

		// Binding completes later in onServiceConnected, which is where this class assigns
		// MyApplication.mBluetoothLeService.
		bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);
		// 注册广播接收器
		final IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		// Registered here and unregistered in onDestroy, so the receiver listens for the whole
		// life of the activity, not just while it is resumed.
		registerReceiver(mBroadcastReceiver, filter);

	}

	/**
	 * 设置点击事件
	 */
	private void setOnClickListener() {
		rl_home.setOnClickListener(this);
		rl_timer.setOnClickListener(this);
		rl_scenesc.setOnClickListener(this);
	}

	/**
	 * 连接蓝牙
	 * 
	 * @param device_MAC
	 */
	public void connectBluetooth(String device_MAC) {
		Log.e("TAG", "==============connectBluetooth2---------========" + device_MAC);
		// Marks the attempt as in progress, so the reconnect loop skips further tries until the
		// connected broadcast or a failed device lookup clears the flag.
		MyApplication.isConnBluetooth = false;
		MyApplication.isInConnection = true;
		// Closes the previous GATT link before a new one is opened for this address.
		MyApplication.mBluetoothLeService.close();
		// The 500 ms pause after close() is waited on the handler, not on the UI thread.
		mBaseHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BluetoothDevice mBluetoothDevice = MyApplication.mBluetoothAdapter.getRemoteDevice(device_MAC);
				// When no device is returned, the in-progress flag is cleared so the loop can
				// retry on its next tick.
				if (mBluetoothDevice == null) {
					MyApplication.isInConnection = false;
					return;
				}
				// Saved before connecting, so from now on the reconnect loop targets this address
				// even if this connect fails.
				MyApplication.editor.putString("Current_Device_MAC", mBluetoothDevice.getAddress()).commit();
				// autoConnect is false, so this makes a direct connect attempt. GATT events go to
				// the service's own callback.
				BluetoothGatt gatt = mBluetoothDevice.connectGatt(BaseMainActivity.this, false,
						MyApplication.mBluetoothLeService.mGattCallback);
				MyApplication.mBluetoothLeService.connect(gatt);
			}
		}, 500);
	}

	/*
	 * ============检测蓝牙连接============
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			MyApplication.mBluetoothLeService = mBluetoothLeService;
			// If the service cannot initialise, the whole tab host closes.
			if (!mBluetoothLeService.initialize()) {
				finish();
			}
		}

		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}

	};
	// 广播
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Connected: the attempt is over, so the flag is cleared and the loop is cancelled
			// until the next disconnect.
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				MyApplication.isInConnection = false;
				mBaseHandler.removeCallbacks(mBaseRunnable);
				isOpenBaseRunnable = false;

			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
				// Disconnected: restarts the loop after 500 ms only if it is not already queued. A
				// drop after a connect (flag false) starts it once, and a second disconnect
				// broadcast adds nothing.
				if (!isOpenBaseRunnable) {
					mBaseHandler.postDelayed(mBaseRunnable, 500);
					isOpenBaseRunnable = true;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the loop on each resume without a link. For example, after a connect has
		// stopped the loop and the link later reads as down, returning to the activity posts the
		// loop again after 500 ms.
		if (MyApplication.isConnBluetooth == false && !isOpenBaseRunnable) {
			mBaseHandler.postDelayed(mBaseRunnable, 500);
			isOpenBaseRunnable = true;
		}
	}

	/**
	 * 设置Tab选项卡
	 * 
	 * @param tabTag
	 *            选项卡Tag值
	 * @param label
	 *            选项卡文字
	 * @param drawable
	 *            选项卡图标
	 * @param intent
	 *            跳转
	 */
	private void addTabSpec(String tabTag, String label, int drawable, Intent intent) {
		// The tag is the key that setCurrentTabByTag looks up. The label and icon only form the
		// default indicator.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabTag);
		tabSpec.setIndicator(label, this.getResources().getDrawable(drawable));
		tabSpec.setContent(intent);
		mTabHost.addTab(tabSpec);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.base_main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_home:
			// Tapping the current tab again does nothing. Otherwise the tab switches, and the
			// icons and text colours are reset so only the chosen tab shows its on state.
			if (!getResources().getString(R.string.tv_home).equals(mTabHost.getCurrentTabTag())) {
				mTabHost.setCurrentTabByTag(getResources().getString(R.string.tv_home));
				setTabLabelAndIcon(R.drawable.home_on, R.drawable.timer_off, R.drawable.timer_off, R.color.black_1,
						R.color.white, R.color.white);
			}
			break;
		case R.id.rl_timer:
			if (!getResources().getString(R.string.tv_timer).equals(mTabHost.getCurrentTabTag())) {
				mTabHost.setCurrentTabByTag(getResources().getString(R.string.tv_timer));
				setTabLabelAndIcon(R.drawable.home_off, R.drawable.timer_on, R.drawable.timer_off, R.color.white,
						R.color.black_1, R.color.white);
			}
			break;
		case R.id.rl_scenesc:
			if (!getResources().getString(R.string.tv_scenesc).equals(mTabHost.getCurrentTabTag())) {
				mTabHost.setCurrentTabByTag(getResources().getString(R.string.tv_scenesc));
				setTabLabelAndIcon(R.drawable.home_off, R.drawable.timer_off, R.drawable.timer_on, R.color.white,
						R.color.white, R.color.black_1);
			}
			break;
		}
	}

	/**
	 * Arguments are in home, timer, scenesc order: first three icon drawables, then three text
	 * colour resources.
	 */
	private void setTabLabelAndIcon(int bg1, int bg2, int bg3, int color1, int color2, int color3) {
		iv_home.setBackground(getResources().getDrawable(bg1));
		iv_timer.setBackground(getResources().getDrawable(bg2));
		iv_scenesc.setBackground(getResources().getDrawable(bg3));
		tv_home.setTextColor(getResources().getColor(color1));
		tv_timer.setTextColor(getResources().getColor(color2));
		tv_scenesc.setTextColor(getResources().getColor(color3));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes through the shared service reference before unbinding, and the connected flag is
		// reset whether or not the service was set.
		if (MyApplication.mBluetoothLeService != null) {
			Log.e("TAG", "断开蓝牙----------");
			// 断开蓝牙连接
			MyApplication.mBluetoothLeService.close();
			MyApplication.isConnBluetooth = false;

		}
		MyApplication.isConnBluetooth = false;
		// 解注册广播接收器
		unregisterReceiver(mBroadcastReceiver);
		unbindService(mServiceConnection);
		stopService(new Intent(this, BluetoothLeService.class));
		// Stops the reconnect loop and any connect still waiting, and clears the flag that such a
		// connect set.
		mBaseHandler.removeCallbacksAndMessages(null);
		MyApplication.isInConnection = false;
		Log.e("BaseMainActivity", "BaseMainActivity onDestroy()");
	}
}
