package com.elrabex.application;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 异常收集: writes the time and stack trace of an uncaught exception to a crash log on external
 * storage, logs them, then hands the exception on to the handler that was there before.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "MyCrashHandler";
	public static final String FILENAME = "trispecii_crash.log";
	private static MyCrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private MyCrashHandler() {
	}

	public static synchronized MyCrashHandler instance() {
		if (instance == null)
			instance = new MyCrashHandler();
		return instance;
	}

	public void init() {
		// Each Application start calls this; the handler never becomes its own predecessor.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		String report = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n" + trace;
		Log.e(TAG, report);
		try {
			FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), FILENAME), true);
			writer.write(report);
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "crash log not written", e);
		}
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
