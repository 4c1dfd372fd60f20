/*
 * Shows a remote-control screen whose five toggle buttons mirror on/off flags held in static
 * fields of MyApplication. When a Bluetooth LE link is up, each tap writes a short byte frame to
 * the shared send_characteristic_2A6C through the shared BluetoothLeService. A tap builds the
 * frame from the current flag, updates the button, writes without waiting for a reply, then flips
 * the flag; the master button and the three colour buttons keep each other consistent through
 * setONorOFF and setONorOFF1. A receiver registered in init and unregistered in onDestroy swaps
 * the connection icon, and onResume repaints every button and sends one fixed frame.
 */
package com.elrabex.trispecii;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.elrabex.application.MyApplication;
import com.elrabex.service.BluetoothLeService;
import com.elrabex.utils.ExToast;

/**
 * 即时控制界面
 */
public class InstantControlsActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Master toggle, backed by MyApplication.isOnLight; it either sets the three colour flags or
	 * is derived from them.
	 */
	private Button control_btn_master_remote;//遥控界面手动遥控开关
	/**
	 * Backed by MyApplication.isOnLight03; its frame carries 0x03 in byte 3.
	 */
	private Button control_btn_white ;//遥控界面白光开关
	/**
	 * Backed by MyApplication.isOnLight01; its frame carries 0x01 in byte 3.
	 */
	private Button control_btn_red;//遥控界面红光开关
	/**
	 * Backed by MyApplication.isOnLight02; its frame carries 0x02 in byte 3.
	 */
	private Button control_btn_blue;//遥控界面蓝光开关
	/**
	 * Backed by MyApplication.isOnStorm.
	 */
	private Button control_btn_storm;//遥控界面风暴模式开关
	private ImageView iv_interpet;//连接状态图
	/**
	 * Holds the last not-connected toast from isConnBle; onDestroy and a touch on the scroll view
	 * only set this reference to null.
	 */
	private ExToast toastView;
	
	
	//在启动activity时完成相关初始化操作
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects requestWindowFeature once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_instant_controls);
		Log.e("InstantControlsActivity", "InstantControlsActivity  onCreate");
		init();
	}
	//初始化
	private void init() {
		// Each view is painted from the shared static flags, so the screen shows whatever another
		// screen or an earlier visit left there; onResume repeats the button part.
		iv_interpet = (ImageView) findViewById(R.id.iv_interpet);
		if(MyApplication.isConnBluetooth){
			iv_interpet.setImageResource(R.drawable.interpet);
		}else{
			iv_interpet.setImageResource(R.drawable.interpet_off);
		}
		control_btn_master_remote = (Button) findViewById(R.id.control_btn_master_remote);//手动遥控开关
		
		
		control_btn_white = (Button) findViewById(R.id.control_btn_white);
		control_btn_red = (Button) findViewById(R.id.control_btn_red);
		control_btn_blue = (Button) findViewById(R.id.control_btn_blue);//蓝光开关
		control_btn_storm = (Button) findViewById(R.id.control_btn_storm);//风暴模式开关
		
		if(MyApplication.isOnLight){
			control_btn_master_remote.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_master_remote.setBackgroundResource(R.drawable.btn_off);
		}
		if(MyApplication.isOnLight01){
			control_btn_red.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_red.setBackgroundResource(R.drawable.btn_off);
		}
		if(MyApplication.isOnLight02){
			control_btn_blue.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_blue.setBackgroundResource(R.drawable.btn_off);
		}
		if(MyApplication.isOnLight03){
			control_btn_white.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_white.setBackgroundResource(R.drawable.btn_off);
		}

		
		if(MyApplication.isOnStorm){
			control_btn_storm.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_storm.setBackgroundResource(R.drawable.btn_off);
		}
		
		control_btn_master_remote.setOnClickListener(this);//手动遥控开关
		control_btn_white.setOnClickListener(this);//白光开关
		control_btn_red.setOnClickListener(this);//红光开关
		control_btn_blue.setOnClickListener(this);//蓝光开关
		
		control_btn_storm.setOnClickListener(this);//风暴模式开关
		findViewById(R.id.control_btn_back).setOnClickListener(this);//返回
		findViewById(R.id.control_iv_master_remote_hint).setOnClickListener(this);//手动遥控提示
		findViewById(R.id.control_iv_white_hint).setOnClickListener(this);//白光提示
		findViewById(R.id.control_iv_red_hint).setOnClickListener(this);//红光提示
		findViewById(R.id.control_iv_blue_hint).setOnClickListener(this);//蓝光提示
		
		findViewById(R.id.control_iv_storm_hint).setOnClickListener(this);//风暴模式提示
		
		//接收者的过滤器
		IntentFilter intentFilter = new IntentFilter();
		// Registered here in onCreate and undone only in onDestroy; the two calls must stay
		// paired, since unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		// Subscribed to, but the receiver takes no action on this one.
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		//注册接收者
		registerReceiver(mBroadcastReceiver,intentFilter);
		// The listener only sees touches that land on this scroll view.
		ScrollView sv_leds = (ScrollView) findViewById(R.id.msv_leds);
		sv_leds.setOnTouchListener(onTouchListener);
	}
	//在界面显示的时候执行 
	@Override
	protected void onResume() {
		// The flags are static and may change while another activity is in front, and init runs
		// only once per instance, so the buttons are repainted on every resume.
		super.onResume();
		
		if(MyApplication.isOnLight){
			control_btn_master_remote.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_master_remote.setBackgroundResource(R.drawable.btn_off);
		}
		if(MyApplication.isOnLight01){
			control_btn_red.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_red.setBackgroundResource(R.drawable.btn_off);
		}
		if(MyApplication.isOnLight02){
			control_btn_blue.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_blue.setBackgroundResource(R.drawable.btn_off);
		}
		if(MyApplication.isOnLight03){
			control_btn_white.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_white.setBackgroundResource(R.drawable.btn_off);
		}
		if(MyApplication.isOnStorm){
			control_btn_storm.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_storm.setBackgroundResource(R.drawable.btn_off);
		}
		

	    // After 50 ms on the main thread, a fixed six-byte frame ending in 0x55 is written, but
	    // only if the service, the characteristic and the connection flag are all present;
	    // otherwise nothing is sent and there is no retry.
	    new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (MyApplication.mBluetoothLeService != null && MyApplication.send_characteristic_2A6C != null&&MyApplication.isConnBluetooth) {
	    			byte[] temp = new byte[6];
	    			temp[0] = -15;
	    			temp[1] = 0x03;
	    			temp[2] = 0x01;
	    			temp[3] = 0x01;
	    			temp[4] = 0x05;
	    			temp[5] = 0x55;
	    			
	    			// WRITE_TYPE_NO_RESPONSE requests a write without acknowledgement from the
	    			// peripheral, so no confirmation that the frame arrived comes back here.
	    			MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
	    			MyApplication.send_characteristic_2A6C.setValue(temp);
	    			MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
            	}
            }
        }, 50);
		
	}
///////////////////////////////////////////////广播接收者  开始//////////////////////////////////////////
	/**
	 * 接收者
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// A context-registered receiver runs on the main thread, so the icon can be changed
		// directly; connection broadcasts swap the icon and data broadcasts are ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {//连接成功
				iv_interpet.setImageResource(R.drawable.interpet);
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {//断开连接
				iv_interpet.setImageResource(R.drawable.interpet_off);
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {//读取数据

			}
		}
	};
	/**销毁
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Undoes the registration made in init; setting toastView to null only drops the
		// reference.
		super.onDestroy();
		//取消注册接收者
		unregisterReceiver(mBroadcastReceiver);
		if(toastView!=null){
			toastView=null;
		}
	}
///////////////////////////////////////////////广播接收者 结束//////////////////////////////////////////

	//点击事件
	@Override
	public void onClick(View v) {
		// Each toggle calls isConnBle, which may show a toast, and then its send method; hint
		// icons open a help image through MyApplication.messageHint, and back finishes the
		// activity.
		switch (v.getId()) {
		case R.id.control_btn_back://返回
			finish();//直接退出
			break;
			
		case R.id.control_btn_master_remote://手动遥控
			isConnBle();
			sendONOrOFFCommand();//手动遥控
			break;
			
		case R.id.control_btn_white://白光
			isConnBle();
			sendONOrOFFCommand03();//白光
			break;
			
		case R.id.control_btn_red://红光
			isConnBle();
			sendONOrOFFCommand01();//红光
			break;
			
		case R.id.control_btn_blue:
			isConnBle();
			sendONOrOFFCommand02();//蓝光
			break;
			
		case R.id.control_btn_storm://风暴模式
			isConnBle();//是否连接蓝牙
			sendONOrOFFCommand04();//风暴模式
			break;
			
		case R.id.control_iv_master_remote_hint://手动遥控提示
			MyApplication.messageHint(InstantControlsActivity.this, R.drawable.dialog_img_controls_master);
			break;
			
		case R.id.control_iv_white_hint://白光提示
			MyApplication.messageHint(InstantControlsActivity.this, R.drawable.dialog_img_controls_white);
			break;
			
		case R.id.control_iv_red_hint://红光提示
			MyApplication.messageHint(InstantControlsActivity.this, R.drawable.dialog_img_controls_red);
			break;
			
		case R.id.control_iv_blue_hint://蓝光提示
			MyApplication.messageHint(InstantControlsActivity.this, R.drawable.dialog_img_controls_blue);
			break;

		case R.id.control_iv_storm_hint://风暴模式提示
			MyApplication.messageHint(InstantControlsActivity.this, R.drawable.dialog_img_home_storm);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Shows the toast when the shared connection flag is false. The return leaves only this
	 * method, so the caller still runs its send method, whose own guard then skips the write and
	 * leaves flags and buttons unchanged.
	 */
	private void isConnBle() {
		if(!MyApplication.isConnBluetooth){
			toastView=ExToast.makeText(InstantControlsActivity.this,getResources().getString(R.string.timer_toast_hint_3) , Toast.LENGTH_LONG);
			toastView.show();
			return;
		}
	}
	//主遥控开关命令
	public void sendONOrOFFCommand() {
		
		// All four send methods share this guard: without the service, the characteristic and the
		// connection flag, nothing is written and no flag or button changes.
		if (MyApplication.mBluetoothLeService != null
				&& MyApplication.send_characteristic_2A6C != null&&MyApplication.isConnBluetooth) {
			byte[] temp = new byte[6];
			temp[0] = -15;
			temp[1] = 0x06;
			temp[2] = 0x01;
			// The branch uses the state before the flip. Off (false) sends bytes 3 and 4 as 0x00
			// and 0x07 and shows the button on; on sends 0x01 and 0x08 and shows it off.
			if (!MyApplication.isOnLight) {
				temp[3] = 0x00;
				temp[4] = 0x07;
				control_btn_master_remote.setBackgroundResource(R.drawable.btn_on);
			} else {
				temp[3] = 0x01;
				temp[4] = 0x08;
				control_btn_master_remote.setBackgroundResource(R.drawable.btn_off);
			}
			temp[5] = 0x55;
			
			MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			MyApplication.send_characteristic_2A6C.setValue(temp);
			MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
			
			// Must run before the flip below, because setONorOFF reads the old isOnLight. Master
			// off to on turns all three colour flags true, and on to off turns them false;
			// swapping these lines would invert the colour buttons.
			setONorOFF();

			 MyApplication.isOnLight = !MyApplication.isOnLight;//取非
		}
	}
	//设置主遥机开关
	public void setONorOFF() {
		 // isOnLight still holds its value from before the toggle here. The three colour buttons
		 // are repainted from their new flags, and the caller paints the master button.
		 if(MyApplication.isOnLight){//是否开启
			 MyApplication.isOnLight01=false;
			 MyApplication.isOnLight02=false;
			 MyApplication.isOnLight03=false;
		 }else{
			 MyApplication.isOnLight01=true;
			 MyApplication.isOnLight02=true;
			 MyApplication.isOnLight03=true;
		 }
		if(MyApplication.isOnLight01){
			control_btn_red.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_red.setBackgroundResource(R.drawable.btn_off);
		}
		if(MyApplication.isOnLight02){
			control_btn_blue.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_blue.setBackgroundResource(R.drawable.btn_off);
		}
		if(MyApplication.isOnLight03){
			control_btn_white.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_white.setBackgroundResource(R.drawable.btn_off);
		}
		
	}
	//红光
	public void sendONOrOFFCommand01() {
		
		// The frame has seven bytes: byte 3 picks the colour, and bytes 4 and 5 depend on the
		// current flag. Unlike the master toggle, the flag flips first and setONorOFF1 runs after
		// it, because it derives the master state from the new colour flags.
		if (MyApplication.mBluetoothLeService != null
				&& MyApplication.send_characteristic_2A6C != null&&MyApplication.isConnBluetooth) {
			byte[] temp = new byte[7];
			temp[0] = -15;
			temp[1] = 0x04;
			temp[2] = 0x02;
			temp[3] = 0x01;
			// Example: red off gives bytes 4 and 5 as 0x00 and 0x07 and shows the button on;
			// isOnLight01 then becomes true, and setONorOFF1 turns the master on.
			if (!MyApplication.isOnLight01) {
				temp[4] = 0x00;
				temp[5] = 0x07;
				control_btn_red.setBackgroundResource(R.drawable.btn_on);
			} else {
				temp[4] = 0x01;
				temp[5] = 0x08;
				control_btn_red.setBackgroundResource(R.drawable.btn_off);
			}
			temp[6] = 0x55;
			
			MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			MyApplication.send_characteristic_2A6C.setValue(temp);
			MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
		
				
			MyApplication.isOnLight01 = !MyApplication.isOnLight01;
			
			setONorOFF1();
		}
		
	}
	//蓝光
	public void sendONOrOFFCommand02() {
		
		if (MyApplication.mBluetoothLeService != null
				&& MyApplication.send_characteristic_2A6C != null&&MyApplication.isConnBluetooth) {
			byte[] temp = new byte[7];
			temp[0] = -15;
			temp[1] = 0x04;
			temp[2] = 0x02;
			temp[3] = 0x02;
			// Same layout as red, but with 0x08 when turning on and 0x09 when turning off.
			if (!MyApplication.isOnLight02) {
				temp[4] = 0x00;
				temp[5] = 0x08;
				control_btn_blue.setBackgroundResource(R.drawable.btn_on);
			} else {
				temp[4] = 0x01;
				temp[5] = 0x09;
				control_btn_blue.setBackgroundResource(R.drawable.btn_off);
			}
			temp[6] = 0x55;
			
			MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			MyApplication.send_characteristic_2A6C.setValue(temp);
			MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
		
				
			MyApplication.isOnLight02 = !MyApplication.isOnLight02;
			
			setONorOFF1();
		}
		
	}
	//白光
	public void sendONOrOFFCommand03() {
		
		if (MyApplication.mBluetoothLeService != null
				&& MyApplication.send_characteristic_2A6C != null&&MyApplication.isConnBluetooth) {
			byte[] temp = new byte[7];
			temp[0] = -15;
			temp[1] = 0x04;
			temp[2] = 0x02;
			temp[3] = 0x03;
			// Same layout as red, but with 0x09 when turning on and 0x0A when turning off.
			if (!MyApplication.isOnLight03) {
				temp[4] = 0x00;
				temp[5] = 0x09;
				control_btn_white.setBackgroundResource(R.drawable.btn_on);
			} else {
				temp[4] = 0x01;
				temp[5] = 0x0A;
				control_btn_white.setBackgroundResource(R.drawable.btn_off);
			}
			temp[6] = 0x55;
			
			MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			MyApplication.send_characteristic_2A6C.setValue(temp);
			MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
		
				
			MyApplication.isOnLight03 = !MyApplication.isOnLight03;
			
			setONorOFF1();
		}
		
	}
	/**
	 * The master flag becomes the OR of the three colour flags. Example: only red is on and red is
	 * toggled off, so all three are false, isOnLight becomes false and the master button shows
	 * off; any one colour left on keeps the master on.
	 */
	public void setONorOFF1() {
			if(MyApplication.isOnLight01||MyApplication.isOnLight02||MyApplication.isOnLight03){
				MyApplication.isOnLight=true;//开启主开关
			}else{
				MyApplication.isOnLight=false;//关主开关
			}
		 if(MyApplication.isOnLight){//是否开启
			 control_btn_master_remote.setBackgroundResource(R.drawable.btn_on);
		 }else{
			 control_btn_master_remote.setBackgroundResource(R.drawable.btn_off);
		 }
	}

	
	//风暴模式
	public void sendONOrOFFCommand04() {
		
		// The storm frame has six bytes. Unlike the light toggles, this button is not painted
		// inside the branch; setONorOFF4 paints it after the flag flips.
		if (MyApplication.mBluetoothLeService != null
				&& MyApplication.send_characteristic_2A6C != null&&MyApplication.isConnBluetooth) {
			byte[] temp = new byte[6];
			temp[0] = -15;
			temp[1] = 0x08;
			temp[2] = 0x01;
			// This branch tests for the flag being on: storm on sends 0x00 and 0x09, storm off
			// sends 0x01 and 0x0A. Example: off sends 0x01 and 0x0A, then isOnStorm becomes true.
			if (MyApplication.isOnStorm) {
				temp[3] = 0x00;
				temp[4] = 0x09;
			} else {
				temp[3] = 0x01;
				temp[4] = 0x0A;
			}
			temp[5] = 0x55;
			
			MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			MyApplication.send_characteristic_2A6C.setValue(temp);
			MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
			 MyApplication.isOnStorm = !MyApplication.isOnStorm;
			 setONorOFF4();
		}
		
	}
	/**
	 * Paints from the already flipped flag, so it must be called after the toggle.
	 */
	public void setONorOFF4() {
		if(MyApplication.isOnStorm){
			control_btn_storm.setBackgroundResource(R.drawable.btn_on);
		}else{
			control_btn_storm.setBackgroundResource(R.drawable.btn_off);
		}
	}
	
	
	/**
	 * 屏幕滑动、触摸监听器
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		// ACTION_DOWN only drops the toast reference; returning false leaves the event to the
		// ScrollView, so scrolling still works.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(toastView!=null){
					toastView=null;
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			default:
				break;
			}
			return false;
		}

	};
	/**
	 * 屏幕触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Plain delegation that adds nothing of its own.
		return super.onTouchEvent(event);
	}
}
