/*
 * Checks that the app installs MyCrashHandler as the default handler. It then checks that an
 * uncaught exception is written to its crash file on external storage and also handed to whichever
 * handler was the default when init ran.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.elrabex.application.MyCrashHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCrashHandlerTest {

	@Test
	public void anUncaughtExceptionIsWrittenToTheCrashFileAndHandedOn() throws Exception {
		// MyApplication.onCreate has set it up.
		assertSame(MyCrashHandler.instance(), Thread.getDefaultUncaughtExceptionHandler());
		final Throwable[] handedOn = new Throwable[1];
		// A recording handler becomes the default before init runs again, so the crash handler
		// passes exceptions on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
		MyCrashHandler.instance().init();
		RuntimeException crash = new RuntimeException("lamp screen crashed");
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn[0]);
		File log = new File(Environment.getExternalStorageDirectory(), MyCrashHandler.FILENAME);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("lamp screen crashed"));
	}
}
