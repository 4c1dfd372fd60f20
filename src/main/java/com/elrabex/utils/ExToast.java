package com.elrabex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框: shows text as a toast. duration is a Toast length.
 */
public class ExToast {
	private Toast mToast;

	private ExToast(Toast toast) {
		mToast = toast;
	}

	public static ExToast makeText(Context context, CharSequence text, int duration) {
		return new ExToast(Toast.makeText(context, text, duration));
	}

	public void show() {
		mToast.show();
	}
}
