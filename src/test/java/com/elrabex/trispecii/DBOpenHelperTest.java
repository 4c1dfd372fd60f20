/*
 * Opens a database through DBOpenHelper and checks that leds_data_table and time_data_table exist
 * by writing one row to each and reading a column back by MAC.
 */
package com.elrabex.trispecii;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrabex.db.DBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBOpenHelperTest {

	@Test
	public void createsBothTablesAndARowWrittenWithParametersReadsBack() {
		SQLiteDatabase db = new DBOpenHelper(RuntimeEnvironment.getApplication(), "lamp.db", null, 1).getWritableDatabase();
		String mac = "C4:BE:84:00:19:50";
		// Values go in as bind arguments, and columns that are not named take their defaults.
		db.execSQL("insert into leds_data_table(bluetoothMAC, white_leds, red_leds, blue_leds) values (?, ?, ?, ?)",
				new Object[] { mac, 10, 20, 30 });
		db.execSQL("insert into time_data_table(bluetoothMAC, sunrise_hour, sunset_hour) values (?, ?, ?)",
				new Object[] { mac, 8, 20 });
		Cursor leds = db.rawQuery("select red_leds from leds_data_table where bluetoothMAC = ?", new String[] { mac });
		// A cursor starts before the first row, so it must be moved before getInt.
		leds.moveToFirst();
		assertEquals(20, leds.getInt(0));
		Cursor times = db.rawQuery("select sunset_hour from time_data_table where bluetoothMAC = ?", new String[] { mac });
		times.moveToFirst();
		assertEquals(20, times.getInt(0));
	}
}
