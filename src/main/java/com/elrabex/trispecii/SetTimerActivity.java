/*
 * Screen where the user picks sunrise, sunset and blue-moon times on six cyclic wheels and sends
 * them to a connected Bluetooth LE device. Wheel listeners write the selections into the my_*
 * fields. The Set button checks them, copies them into static fields on MyApplication and writes a
 * checksummed packet through MyApplication's service and characteristic. MyApplication keeps the
 * blue-moon time only as minutes after sunset, so creation, resume and a BluetoothLeService data
 * broadcast each rebuild the wheels and fields from those shared values. nVersionCode picks one of
 * two packet layouts and decides whether the blue-moon wheels follow sunset plus three hours or
 * get disableWheel(true).
 */
package com.elrabex.trispecii;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.elrabex.wheel.NumericWheelAdapter1;
import com.elrabex.wheel.ScreenInfo;
import com.elrabex.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class SetTimerActivity extends Activity implements View.OnClickListener{
	private static final String TAG="SetTimerActivity";
	
	/**
	 * Connection icon, switched between the on and off drawables by init and by the receiver's
	 * connect and disconnect actions.
	 */
	private ImageView iv_interpet;
	/**
	 * Holds only the most recently created toast; each new message replaces it, and onDestroy
	 * drops it.
	 */
	private ExToast toastView;		//自定义的Toast

	private Button btn_set, btn_time_back;
	private WheelView wv_sunrise_hour, wv_sunrise_minute;
	private WheelView wv_sunset_hour, wv_sunset_minute;
	private WheelView wv_bluemoon_hour, wv_bluemoon_minute;
	/**
	 * The six my_* fields are the pending selection that Set validates and sends; wheel listeners,
	 * onResume and setTimerDataSynchronization write them.
	 */
	private int my_sunrise_hour, my_sunrise_minute; // 日出时间
	private int my_sunset_hour, my_sunset_minute; 	// 日落时间
	private int my_bluemoon_hour, my_bluemoon_minute; // 蓝月时间
	/**
	 * Written only by the Set click, from the button's current text.
	 */
	boolean isOpenSunriseSunset=false;
	
	/**
	 * Static handle to the live activity, used as the Context for toasts built in the receiver and
	 * in toast().
	 */
	public static SetTimerActivity instance;

	/**
	 * setTimerDataSynchronization has to run after initWheelView, because it moves wheels that
	 * initWheelView creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_set_timer);
		Log.e(TAG, "SetTimerActivity  onCreate");
		instance = this;
		init();
		
		initWheelView();
		setTimerDataSynchronization();
	}

	/**
	 * Wires the button and hint clicks to onClick and registers mBroadcastReceiver, which
	 * onDestroy unregisters.
	 */
	private void init() {
		btn_set = (Button) findViewById(R.id.btn_set);
		btn_set.setOnClickListener(this);
		btn_time_back = (Button) findViewById(R.id.btn_time_back);
		btn_time_back.setOnClickListener(this);
		
		//帮助
		findViewById(R.id.iv_sunrise_hint).setOnClickListener(this);
		findViewById(R.id.iv_sunset_hint).setOnClickListener(this);
		findViewById(R.id.iv_bluemoon_hint).setOnClickListener(this);
		findViewById(R.id.iv_set_hint).setOnClickListener(this);
		
		//蓝牙连接状态
		iv_interpet = (ImageView) findViewById(R.id.iv_interpet);
		// Sets the icon's starting state; after that, only connect and disconnect broadcasts
		// change it.
		if (MyApplication.isConnBluetooth) {
			iv_interpet.setImageResource(R.drawable.interpet);
		}else {
			iv_interpet.setImageResource(R.drawable.interpet_off);
		}

		//接收蓝牙连接的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_SAVE);
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	// 初始化滑轮的选项
	private void initWheelView() {
		// 日出时、分
		wv_sunrise_hour = (WheelView) findViewById(R.id.wv_sunrise_hour);
		wv_sunrise_hour.setAdapter(new NumericWheelAdapter1(0, 23));
		wv_sunrise_hour.setCyclic(true);
		// The listeners and setCurrentItem calls treat a wheel index as the hour or minute itself,
		// which matches adapters that start at 0.
		wv_sunrise_hour.setCurrentItem(MyApplication.sunrise_hour_temp);
		wv_sunrise_hour.setVisibleItems(5);

		wv_sunrise_minute = (WheelView) findViewById(R.id.wv_sunrise_minute);
		wv_sunrise_minute.setAdapter(new NumericWheelAdapter1(0, 59));
		wv_sunrise_minute.setCyclic(true);
		wv_sunrise_minute.setCurrentItem(MyApplication.sunrise_minute_temp);
		wv_sunrise_minute.setVisibleItems(5);

		// 日落时、分
		wv_sunset_hour = (WheelView) findViewById(R.id.wv_sunset_hour);
		wv_sunset_hour.setAdapter(new NumericWheelAdapter1(0, 23));
		wv_sunset_hour.setCyclic(true);
		wv_sunset_hour.setCurrentItem(MyApplication.sunset_hour_temp);
		wv_sunset_hour.setVisibleItems(5);

		wv_sunset_minute = (WheelView) findViewById(R.id.wv_sunset_minute);
		wv_sunset_minute.setAdapter(new NumericWheelAdapter1(0, 59));
		wv_sunset_minute.setCyclic(true);
		wv_sunset_minute.setCurrentItem(MyApplication.sunset_minute_temp);
		wv_sunset_minute.setVisibleItems(5);

		// 蓝月时、分
		wv_bluemoon_hour = (WheelView) findViewById(R.id.wv_bluemoon_hour);
		wv_bluemoon_hour.setAdapter(new NumericWheelAdapter1(0, 23));
		wv_bluemoon_hour.setCyclic(true);
		// The blue-moon position is sunset plus the stored offset, wrapped past midnight: sunset
		// 20:30 with 180 minutes gives 1410, so 23:30; sunset 22:30 gives 1530, so hour 25 % 24 =
		// 1 and minute 30.
		wv_bluemoon_hour.setCurrentItem((MyApplication.sunset_hour_temp * 60
				+ MyApplication.sunset_minute_temp + MyApplication.bluemoon_minutes) / 60 % 24);
		wv_bluemoon_hour.setVisibleItems(5);

		wv_bluemoon_minute = (WheelView) findViewById(R.id.wv_bluemoon_minute);
		wv_bluemoon_minute.setAdapter(new NumericWheelAdapter1(0, 59));
		wv_bluemoon_minute.setCyclic(true);
		wv_bluemoon_minute.setCurrentItem((MyApplication.sunset_hour_temp * 60
				+ MyApplication.sunset_minute_temp + MyApplication.bluemoon_minutes) % 60);
		wv_bluemoon_minute.setVisibleItems(5);
		
		// Starts both blue-moon wheels at disableWheel(false), then switches them to true with a
		// grey background when nVersionCode is 2 or more.
		wv_bluemoon_hour.disableWheel(false);
		wv_bluemoon_minute.disableWheel(false);
		//版本2，禁止蓝月时间
		if (MyApplication.nVersionCode >= 2) {
			wv_bluemoon_hour.disableWheel(true);
			wv_bluemoon_minute.disableWheel(true);
			//禁止时，充满灰色
			findViewById(R.id.timer_bluemoon_bg).setBackgroundResource(R.drawable.timer_bluemoon_bg_a);
		}

		ScreenInfo screenInfo=new ScreenInfo(SetTimerActivity.this);
		int curScreenHeight=screenInfo.getHeight();
		// The wheel text size scales with screen height: a 1920-pixel screen gives 19.2 * 2.3 =
		// 44.16, truncated to 44.
		double screen_ratio=curScreenHeight*0.01;
		int textSize=(int)(screen_ratio*2.3);
		
        wv_sunrise_hour.TEXT_SIZE=textSize;
        wv_sunrise_minute.TEXT_SIZE=textSize;
        wv_sunset_hour.TEXT_SIZE=textSize;
        wv_sunset_minute.TEXT_SIZE=textSize;
        wv_bluemoon_hour.TEXT_SIZE=textSize;
        wv_bluemoon_minute.TEXT_SIZE=textSize;
		
		// 添加文字改变监听器
		wv_sunrise_hour.setOnSelectListener(new WheelView.onSelectListener() {
			public void onSelect(int index) {
				my_sunrise_hour = index;
			}
		});

		wv_sunrise_minute.setOnSelectListener(new WheelView.onSelectListener() {
			public void onSelect(int index) {
				my_sunrise_minute = index;
			}
		});

		// With nVersionCode below 2, any sunset change moves the blue-moon wheels to sunset plus
		// 180 minutes, so they cannot be chosen on their own.
		wv_sunset_hour.setOnSelectListener(new WheelView.onSelectListener() {
			public void onSelect(int index) {
				my_sunset_hour = index;
				
				//如果版本<2，默认蓝月时间为3小时
				if (MyApplication.nVersionCode < 2) {
					// Example: sunset 22:15 is 1335 minutes, plus 180 gives 1515, so the wheels
					// show 01:15.
					wv_bluemoon_hour.setCurrentItem((my_sunset_hour * 60 + my_sunset_minute + 180) / 60 % 24);
					wv_bluemoon_minute.setCurrentItem((my_sunset_hour * 60 + my_sunset_minute + 180) % 60);
				}
			}
		});

		wv_sunset_minute.setOnSelectListener(new WheelView.onSelectListener() {
			public void onSelect(int index) {
				my_sunset_minute = index;
				
				//如果版本<2，默认蓝月时间为3小时
				if (MyApplication.nVersionCode < 2) {
					wv_bluemoon_hour.setCurrentItem((my_sunset_hour * 60 + my_sunset_minute + 180) / 60 % 24);
					wv_bluemoon_minute.setCurrentItem((my_sunset_hour * 60 + my_sunset_minute + 180) % 60);
				}
			}
		});

		wv_bluemoon_hour.setOnSelectListener(new WheelView.onSelectListener() {
			public void onSelect(int index) {
				my_bluemoon_hour = index;
			}
		});

		wv_bluemoon_minute.setOnSelectListener(new WheelView.onSelectListener() {
			public void onSelect(int index) {
				my_bluemoon_minute = index;
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.set_timer, menu);
		return true;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Resets the wheels and the pending fields to the shared MyApplication values each time the
	 * screen returns, discarding unsaved wheel moves.
	 */
	protected void onResume() {
		super.onResume();
		
		wv_sunrise_hour.setCurrentItem(MyApplication.sunrise_hour_temp);
		wv_sunrise_minute.setCurrentItem(MyApplication.sunrise_minute_temp);
		wv_sunset_hour.setCurrentItem(MyApplication.sunset_hour_temp);
		wv_sunset_minute.setCurrentItem(MyApplication.sunset_minute_temp);
		wv_bluemoon_hour.setCurrentItem((MyApplication.sunset_hour_temp * 60
				+ MyApplication.sunset_minute_temp + MyApplication.bluemoon_minutes) / 60 % 24);
		wv_bluemoon_minute.setCurrentItem((MyApplication.sunset_hour_temp * 60
				+ MyApplication.sunset_minute_temp + MyApplication.bluemoon_minutes) % 60);

		my_sunrise_hour=MyApplication.sunrise_hour_temp;
		my_sunrise_minute=MyApplication.sunrise_minute_temp;
		my_sunset_hour=MyApplication.sunset_hour_temp;
		my_sunset_minute=MyApplication.sunset_minute_temp;
		my_bluemoon_hour=(MyApplication.sunset_hour_temp * 60 + MyApplication.sunset_minute_temp + MyApplication.bluemoon_minutes) / 60 % 24;
		my_bluemoon_minute=(MyApplication.sunset_hour_temp * 60 + MyApplication.sunset_minute_temp + MyApplication.bluemoon_minutes) % 60;
		//获取日出日落时间信息
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (MyApplication.mBluetoothLeService != null
						&& MyApplication.send_characteristic_2A6C != null
						&& MyApplication.isConnBluetooth) {
					byte[] value = new byte[6];
					value[0] = (byte) 0xF1;
					value[1] = 0x03;
					value[2] = 0x01;
					value[3] = 0x01;
					value[4] = 0x05;
					value[5] = 0x55;
					// The write type is set before every write because the characteristic object
					// is shared through MyApplication.
					MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					MyApplication.send_characteristic_2A6C.setValue(value);
					MyApplication.mBluetoothLeService.writeCharacteristic(MyApplication.send_characteristic_2A6C);
				}
			}
		}, 50);
	}

	/**
	 * Unregisters the receiver registered in init; leaving it registered would deliver broadcasts
	 * to a destroyed screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// Clears the static handle only if it still points here, so a newer instance that set it
		// in its own onCreate keeps it.
		if (instance == this)
			instance = null;
		
		if (toastView != null) {
			toastView = null;
		}
	}

	// 接收蓝牙广播
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		// Handles the four actions registered in init and ignores any other.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) // 蓝牙连接成功
			{
				iv_interpet.setImageResource(R.drawable.interpet);
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) // 蓝牙连接断开
			{
				iv_interpet.setImageResource(R.drawable.interpet_off);
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) // 接收到底层传送的数据
			{
				// Refreshes the wheels from MyApplication, which the data broadcast is expected to
				// have updated.
				runOnUiThread(new Runnable() {
					public void run() {
						setTimerDataSynchronization();// 同步日出、日落时间
					}
				});
			} else if (BluetoothLeService.ACTION_DATA_SAVE.equals(action)) // 接收到底层传送的数据
			{
				byte[] data = intent.getByteArrayExtra("data");
				// Byte 3 of the "data" extra picks the toast: 0x01 shows standard_toast_hint_2,
				// and any other value shows standard_toast_hint_1.
				if (data[3] == 0x01) {
					toastView = ExToast.makeText(instance, getResources().getString(R.string.standard_toast_hint_2), Toast.LENGTH_LONG);
					toastView.show();
				} else {
					toastView = ExToast.makeText(instance, getResources().getString(R.string.standard_toast_hint_1), Toast.LENGTH_LONG);
					toastView.show();
				}
			}
		}
	};

	// 比较时间大小
	private boolean isDateCompare(String date1, String date2) {
		// Returns true when the first time is at least 30 minutes later than the second on the
		// same day. There is no wrap past midnight, so a sunset earlier than sunrise gives a
		// negative gap and false.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		Date now = new Date();
		Date date = new Date();
		try {
			now = df.parse(date1);
			date = df.parse(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Example: "18:0" minus "6:0" is 43200 seconds, which is true; "6:20" minus "6:0" is 1200
		// seconds, which is below 1800 and false.
		long l = (now.getTime() - date.getTime()) / 1000; // 算出的时间差以秒为单位
		Log.e("info", "time=" + l + "s");
		if (l < 30 * 60) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Hint icons open help images, Back finishes the activity, and Set runs the checks, save and
	 * send described below.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sunrise_hint:
			MyApplication.messageHint(this, R.drawable.dialog_img_timer_sunrise);
			break;
		case R.id.iv_sunset_hint:
			MyApplication.messageHint(this, R.drawable.dialog_img_timer_sunset);
			break;
		case R.id.iv_bluemoon_hint:
			MyApplication.messageHint(this, R.drawable.dialog_img_timer_moon);
			break;
		case R.id.iv_set_hint:
			MyApplication.messageHint(this, R.drawable.dialog_img_timer_save);
			break;
		case R.id.btn_set:
			// The strings are not zero-padded, for example "6:5", and the HH:mm pattern still
			// parses that as 06:05.
			String sunriseTime = my_sunrise_hour + ":" + my_sunrise_minute;
			String sunsetTime = my_sunset_hour + ":" + my_sunset_minute;
			String bluemoonTime = my_bluemoon_hour + ":" + my_bluemoon_minute;
			
			Log.e(TAG, "日出时间=" + sunriseTime + "-->日落时间=" + sunsetTime);
			
			// Sunset goes first, so a false result means sunset is less than 30 minutes after
			// sunrise.
			boolean isDateCompare = isDateCompare(sunsetTime, sunriseTime);
			Log.e(TAG, "isDateCompare=" + isDateCompare);
			
			if (!isDateCompare) {
				toastView = ExToast.makeText(this, getResources().getString(R.string.timer_toast_hint_7), Toast.LENGTH_LONG);
				toastView.show();
				return;
			}
			// Blue moon may fall after midnight, so its offset from sunset is counted around the
			// clock: sunset 22:30 and blue moon 01:30 give 180 minutes.
			isDateCompare = (my_bluemoon_hour * 60 + my_bluemoon_minute
					- (my_sunset_hour * 60 + my_sunset_minute) + 24 * 60) % (24 * 60) >= 30;
			Log.e(TAG, "isDateCompare=" + isDateCompare);
			
			// The blue-moon gap check is enforced only for nVersionCode of 2 or more; older
			// versions skip it.
			if (!isDateCompare&&MyApplication.nVersionCode >= 2) {
				toastView = ExToast.makeText(this, getResources().getString(R.string.timer_toast_hint_8), Toast.LENGTH_LONG);
				toastView.show();
				return;
			}
			Log.e(TAG, "日出时间=" + MyApplication.sunrise_hour_temp + ":" + MyApplication.sunrise_minute_temp);
			Log.e(TAG, "日落时间=" + MyApplication.sunset_hour_temp + ":" + MyApplication.sunset_minute_temp);
			
			// Switches the button background based on its text and records the choice in
			// isOpenSunriseSunset; the text itself is left unchanged.
			if (btn_set.getText().toString().equals(getResources().getString(R.string.btn_set))) {
				isOpenSunriseSunset=false;
				btn_set.setBackgroundResource(R.drawable.btn_cancel);
			}else {
				isOpenSunriseSunset=true;
				btn_set.setBackgroundResource(R.drawable.btn_save);
			}

			MyApplication.sunrise_hour_temp = my_sunrise_hour;
			MyApplication.sunrise_minute_temp = my_sunrise_minute;
			MyApplication.sunset_hour_temp = my_sunset_hour;
			MyApplication.sunset_minute_temp = my_sunset_minute;
			// Stores blue moon as minutes after sunset in the range 0 to 1439, the same value the
			// wheel formulas add back to sunset on the next refresh.
			MyApplication.bluemoon_minutes = (my_bluemoon_hour * 60 + my_bluemoon_minute
					- (my_sunset_hour * 60 + my_sunset_minute) + 24 * 60) % (24 * 60);
			// The selection is saved to MyApplication even when disconnected; only the packet
			// write is skipped and a toast shown.
			if (MyApplication.isConnBluetooth) {
				byte[] value;
				// nVersionCode chooses a 12-byte packet, which carries the blue-moon offset, or a
				// 10-byte packet, which does not; bytes 4 to 7 are the same in both.
				if (MyApplication.nVersionCode >= 2) {
					value = new byte[12];
					value[0] = (byte) 0xF1;
					value[1] = 0x0C;
					value[2] = 0x07;
					value[3] = 0x01;
				}else {
					value = new byte[10];
					value[0] = (byte) 0xF1;
					value[1] = 0x02;
					value[2] = 0x05;
					value[3] = 0x01;
				}
				
				// Hours and minutes stay below 60, so each fits in one byte without wrapping.
				value[4] = (byte) my_sunrise_hour;
				value[5] = (byte) my_sunrise_minute;
				value[6] = (byte) my_sunset_hour;
				value[7] = (byte) my_sunset_minute;

				if (MyApplication.nVersionCode >= 2) {
					// The offset can reach 1439, so it is split into a low and a high byte: 300
					// minutes gives 44 and 1.
					value[8] = (byte) ((my_bluemoon_hour * 60 + my_bluemoon_minute
							- (my_sunset_hour * 60 + my_sunset_minute) + 24 * 60) % (24 * 60) % 256);
					value[9] = (byte) ((my_bluemoon_hour * 60 + my_bluemoon_minute
							- (my_sunset_hour * 60 + my_sunset_minute) + 24 * 60) % (24 * 60) / 256);

					value[10] = 0x00;
					// The checksum adds bytes 1 to 9, and the byte compound assignment wraps it
					// mod 256. Example: 20 from bytes 1 to 3, plus 6, 0, 18, 0, 180 and 0 gives
					// 224, stored as the signed byte -32.
					for(int i=1;i<10;i++){ // 校验和
						value[10] += value[i];
					}

					value[11] = 0x55;
				}else {					
					value[8] = 0x00;
					// The shorter packet sums bytes 1 to 7 into byte 8 the same way.
					for(int i=1;i<8;i++){ // 校验和
						value[8] += value[i];
					}
					
					value[9] = 0x55;
				}

				// When the characteristic is null, nothing is written and no message is shown.
				if (null != MyApplication.send_characteristic_2A6C) {
					Log.e("SetTimerActivity", "设置日出日落时间");
					MyApplication.send_characteristic_2A6C.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
					MyApplication.send_characteristic_2A6C.setValue(value);
					MyApplication.mBluetoothLeService.writeCharacteristic(
							MyApplication.send_characteristic_2A6C);
				}
			} else {
				toastView = ExToast.makeText(this, getResources().getString(R.string.timer_toast_hint_3), Toast.LENGTH_LONG);
				toastView.show();
			}
			break;

		case R.id.btn_time_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Callable from any thread, because it posts to the UI thread. Index 1 copies the pending
	 * sunrise and sunset into MyApplication and shows timer_toast_hint_6, index 0 shows
	 * timer_toast_hint_5, and any other index does nothing.
	 */
	public void toast(final int index) {
        runOnUiThread(new Runnable() {
            public void run() {
            	if (index==1) {
            		MyApplication.sunrise_hour_temp = my_sunrise_hour;
        			MyApplication.sunrise_minute_temp = my_sunrise_minute;
        			MyApplication.sunset_hour_temp = my_sunset_hour;
        			MyApplication.sunset_minute_temp = my_sunset_minute;
				}
            	if (index==1) {
            		toastView = ExToast.makeText(instance, getResources().getString(R.string.timer_toast_hint_6), Toast.LENGTH_LONG);
            		toastView.show();
				}else if (index==0) {
					toastView = ExToast.makeText(instance, getResources().getString(R.string.timer_toast_hint_5), Toast.LENGTH_LONG);
					toastView.show();
				}
            }
        });
    }
	
	//初始化日出日落信息
	public void setTimerDataSynchronization() {
		// Pushes the shared MyApplication times onto the wheels. Called from onCreate and on each
		// data broadcast.
		wv_sunrise_hour.setCurrentItem(MyApplication.sunrise_hour_temp);
		wv_sunrise_minute.setCurrentItem(MyApplication.sunrise_minute_temp);
		wv_sunset_hour.setCurrentItem(MyApplication.sunset_hour_temp);
		wv_sunset_minute.setCurrentItem(MyApplication.sunset_minute_temp);
		// For nVersionCode below 2, the shared offset is forced back to 180 minutes, so a stored
		// offset never shows on these versions.
		if (MyApplication.nVersionCode < 2) {
			MyApplication.bluemoon_minutes=3*60;
		}
		wv_bluemoon_hour.setCurrentItem((MyApplication.sunset_hour_temp * 60
				+ MyApplication.sunset_minute_temp + MyApplication.bluemoon_minutes) / 60 % 24);
		wv_bluemoon_minute.setCurrentItem((MyApplication.sunset_hour_temp * 60
				+ MyApplication.sunset_minute_temp + MyApplication.bluemoon_minutes) % 60);
		// Set sends these fields, so they follow what the wheels now show.
		my_sunrise_hour = MyApplication.sunrise_hour_temp;
		my_sunrise_minute = MyApplication.sunrise_minute_temp;
		my_sunset_hour = MyApplication.sunset_hour_temp;
		my_sunset_minute = MyApplication.sunset_minute_temp;
		my_bluemoon_hour = (MyApplication.sunset_hour_temp * 60 + MyApplication.sunset_minute_temp + MyApplication.bluemoon_minutes) / 60 % 24;
		my_bluemoon_minute = (MyApplication.sunset_hour_temp * 60 + MyApplication.sunset_minute_temp + MyApplication.bluemoon_minutes) % 60;
	}
}
