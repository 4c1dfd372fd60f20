/*
 * Wraps an activity so callers such as StormActivity can get its screen height from
 * MyApplication.getScreenHeight.
 */
package com.elrabex.wheel;

import android.app.Activity;

import com.elrabex.application.MyApplication;

/**
 * 屏幕信息
 */
public class ScreenInfo {
	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	// 屏幕高度（像素）
	public int getHeight() {
		return MyApplication.getScreenHeight(activity);
	}
}
