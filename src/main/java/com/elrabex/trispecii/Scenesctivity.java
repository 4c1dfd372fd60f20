/*
 * Shows the scenes screen with a Bluetooth connection icon. The icon is set from
 * MyApplication.isConnBluetooth on creation and then kept current by a broadcast receiver
 * registered in init and unregistered in onDestroy.
 */
package com.elrabex.trispecii;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;

/**
 * 场景模式界面
 */
public class Scenesctivity extends Activity{
	private static final String TAG="Scenesctivity";
	private ImageView iv_interpet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenesctivity);
	
		init();
	}
	//初始化
	private void init() {
		
		// The first icon comes from the shared flag, because broadcasts sent before the receiver
		// is registered never reach it.
		iv_interpet = (ImageView) findViewById(R.id.iv_interpet);
		if(MyApplication.isConnBluetooth){
			iv_interpet.setImageResource(R.drawable.interpet);
		}else{
			iv_interpet.setImageResource(R.drawable.interpet_off);
		}
		
		//接收者的过滤器
		IntentFilter intentFilter = new IntentFilter();
		// Uses the same three actions as the instant-controls screen; this registration must stay
		// paired with the unregisterReceiver call in onDestroy.
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		//注册接收者
		registerReceiver(mBroadcastReceiver,intentFilter);
	}
///////////////////////////////////////////////广播接收者  开始//////////////////////////////////////////
	/**
	 * 接收者
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Connection broadcasts swap the icon.
			String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {//连接成功
				iv_interpet.setImageResource(R.drawable.interpet);
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {//断开连接
				iv_interpet.setImageResource(R.drawable.interpet_off);
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {//读取数据
				// A data broadcast only posts an empty Runnable to the UI thread, so nothing on
				// screen changes.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
					}
				});
			}
		}
	};
	/**销毁
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Undoes the registration made in init, so the receiver no longer refers to this destroyed
		// activity's views.
		super.onDestroy();
		//取消注册接收者
		unregisterReceiver(mBroadcastReceiver);
	}
///////////////////////////////////////////////广播接收者 结束//////////////////////////////////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scenesctivity, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

}
