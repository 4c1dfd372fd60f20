/*
 * Holds the app's process-wide state as static fields: the Bluetooth LE service, adapter, device
 * and GATT characteristics, connection flags, and the lamp's colour levels, sunrise/sunset times
 * and two storm schedules. Incoming byte packets are unpacked into these fields by
 * setLightAndTime, setStormAndMode and setLightColor, and screens can then read the same fields.
 * onCreate opens the shared preferences and their editor, so both stay null until the application
 * has been created. It also builds the app's small styled hint dialogs, sized from the screen of
 * the calling Activity.
 */
package com.elrabex.application;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrabex.service.BluetoothLeService;
import com.elrabex.trispecii.R;

public class MyApplication extends Application {
	public static BluetoothLeService mBluetoothLeService;
	public static BluetoothGattCharacteristic send_characteristic_2A6B;
	public static BluetoothGattCharacteristic send_characteristic_2A6C;
	public static BluetoothGattCharacteristic receive_characteristic_2A6D;
	
	//保存值
	public static SharedPreferences settings;
	public static int nVersionCode = 1;
	private static final String FILENAME = "myfilename";
	
	/**
	 * Unlike the other state, this is a per-instance field, reached through the Application
	 * object.
	 */
	private byte[] temp = null;

	public byte[] getTemp() {
		return temp;
	}

	public void setTemp(byte[] temp) {
		this.temp = temp;
	}

	public static boolean isConnBluetooth = false;
	public static BluetoothAdapter mBluetoothAdapter;
	public static BluetoothDevice mBluetoothDevice;
	
	public static boolean isInConnection = false;

	public static int fixmode_sel = 0; // 固定模式下选择的模式

	public static boolean isOnLight = false;
	public static boolean isOnLight01 = false;
	public static boolean isOnLight02 = false;
	public static boolean isOnLight03 = false;

	public static int sunrise_hour_temp = 6;
	public static int sunrise_minute_temp = 0;
	public static int sunset_hour_temp = 18;
	public static int sunset_minute_temp = 0;

	public static int count_white = 255;
	public static int count_red = 255;
	public static int count_blue = 255;

	public static boolean isOnStorm = false;
	//雷电效果
	public static int storm_on_hour_temp = 6;
	public static int storm_on_minute_temp = 0;
	public static int storm_off_hour_temp = 16;
	public static int storm_off_minute_temp = 0;

	public static int isOpenSunset = 1;//是否打开日出日落
	public static int storm_type = 0;//雷电类型
	//雷电效果
	public static int storm_on_hour_temp2 = 17;
	public static int storm_on_minute_temp2 = 0;
	public static int storm_off_hour_temp2 = 23;
	public static int storm_off_minute_temp2 = 0;
	public static int storm_type2 = 0;//雷电类型
	
	public static int bluemoon_minutes = 180;//蓝月亮时长
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any Activity, so settings and editor below are set before screens use them.
		settings = getSharedPreferences(FILENAME, Context.MODE_APPEND);
		editor = settings.edit();
		// 异常收集
		MyCrashHandler.instance().init();
	}

	public static SharedPreferences.Editor editor;

	/**
	 * Needs at least 13 bytes. Indexes 0 to 2 are not read. Each "& 0xFF" turns a signed byte into
	 * 0 to 255, so 0xC8 gives 200 and not -56.
	 */
	public static void setLightAndTime(byte[] data) {
		count_red = data[3] & 0xFF;
		count_blue = data[4] & 0xFF;
		count_white = data[5] & 0xFF;//亮度
		isOpenSunset = data[6] & 0xFF;
		sunrise_hour_temp = data[7] & 0xFF;
		sunrise_minute_temp = data[8] & 0xFF;
		sunset_hour_temp = data[9] & 0xFF;
		sunset_minute_temp = data[10] & 0xFF;
		
		// These lines only set the on flags to true, never back to false; setLightColor both sets
		// and clears them.
		if (count_red != 0)
			isOnLight01 = true;
		if (count_blue != 0)
			isOnLight02 = true;
		if (count_white != 0)
			isOnLight03 = true;
		if ((count_red != 0)||(count_blue != 0)||(count_white != 0))
			isOnLight = true;
		
		//蓝月亮时长
		bluemoon_minutes = data[12]*256+(data[11]&0xFF);
	}

	/**
	 * Needs at least 15 bytes. Index 3 is the fixed-mode choice, 4 turns the storm on, 5 to 9 hold
	 * the first storm window and type, and 10 to 14 hold the second.
	 */
	public static void setStormAndMode(byte[] data) {
		fixmode_sel = data[3] & 0xFF;

		// Only a byte equal to exactly 1 turns the storm on; 2 or 0xFF give false.
		isOnStorm = data[4] == 1;
		storm_on_hour_temp = data[5] & 0xFF;
		storm_on_minute_temp = data[6] & 0xFF;
		storm_off_hour_temp = data[7] & 0xFF;
		storm_off_minute_temp = data[8] & 0xFF;
		storm_type = data[9] & 0xFF;
		//第二个雷电效果
		storm_on_hour_temp2 = data[10] & 0xFF;
		storm_on_minute_temp2 = data[11] & 0xFF;
		storm_off_hour_temp2 = data[12] & 0xFF;
		storm_off_minute_temp2 = data[13] & 0xFF;
		storm_type2 = data[14] & 0xFF;
	}

	/**
	 * Reads the red, blue and white levels from the first three bytes, then sets each channel flag
	 * to whether its level is nonzero. isOnLight is false only when all three are 0.
	 */
	public static void setLightColor(byte[] data) {
		count_red = data[0] & 0xFF;
		count_blue = data[1] & 0xFF;
		count_white = data[2] & 0xFF;//亮度
		if (count_red != 0)
			isOnLight01 = true;
		else
			isOnLight01 = false;
		if (count_blue != 0)
			isOnLight02 = true;
		else
			isOnLight02 = false;
		if (count_white != 0)
			isOnLight03 = true;
		else
			isOnLight03 = false;
		if ((count_red == 0) && (count_blue == 0) && (count_white == 0))
			isOnLight = false;
		else
			isOnLight = true;
	}

	/**
	 * Shows a cancelable dialog with a title and the given text. The context must be an Activity,
	 * because the width comes from getScreenWidth or getScreenHeight.
	 */
	public static void messageHint(Context context, String msg) {
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.dialog, null);
		dialogView.setBackgroundResource(R.drawable.dialog_background);
		dialog.setContentView(dialogView);
		TextView dialog_tv_point = (TextView) dialogView
				.findViewById(R.id.dialog_point);
		dialog_tv_point.setText(context.getResources().getString(
				R.string.dialog_title));
		TextView tv_msg = (TextView) dialogView.findViewById(R.id.dialog_tv);
		tv_msg.setText(msg);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int mOrientation = context.getResources().getConfiguration().orientation;
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the height is the shorter side. Division comes before multiplication,
			// so 1085 gives 1085/10*8 = 108*8 = 864.
			lp.width = getScreenHeight(context) / 10 * 8;
		} else {
			lp.width = getScreenWidth(context) / 10 * 8;
		}
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	/**
	 * Same dialog, but the title and text are hidden and the given drawable resource is shown as
	 * the image's background.
	 */
	public static void messageHint(Context context, int resId) {
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.dialog, null);
		dialog.setContentView(dialogView);
		dialogView.findViewById(R.id.dialog_point).setVisibility(View.GONE);
		dialogView.findViewById(R.id.dialog_tv).setVisibility(View.GONE);
		dialogView.findViewById(R.id.dialog_img).setVisibility(View.VISIBLE);
		dialogView.findViewById(R.id.dialog_img).setBackgroundResource(resId);

		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int mOrientation = context.getResources().getConfiguration().orientation;
		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			lp.width = getScreenHeight(context) / 10 * 8;
		} else {
			lp.width = getScreenWidth(context) / 10 * 8;
		}
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

	// 获得屏幕宽度
	public static int getScreenWidth(Context mContext) {
		// Casts the Context to Activity, so any other Context throws ClassCastException.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		return metric.widthPixels; // 屏幕宽度（像素）
	}

	// 获得屏幕高度
	public static int getScreenHeight(Context mContext) {
		// Same cast as getScreenWidth, so the context must be an Activity here too.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		return metric.heightPixels; // 屏幕高度（像素）
	}
}
