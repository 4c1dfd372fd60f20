/*
 * Builds the local SQLite schema: one table of LED levels and one of sunrise/sunset times, each
 * row tied to a non-null Bluetooth MAC text column. The caller supplies the database name and
 * version.
 */
package com.elrabex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the database file is first created, so later changes here do not reach
	 * existing installs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建灯颜色数据存储表
		db.execSQL("create table leds_data_table(_id Integer primary key autoincrement," +
				"bluetoothMAC text  not null,"+
				"white_leds Integer,"+
				"red_leds Integer,"+
				"blue_leds Integer,"+
				"all_leds Integer,"+
				"current_leds text)");
		//创建时间数据存储
		db.execSQL("create table time_data_table(_id Integer primary key autoincrement," +
				"bluetoothMAC text  not null,"+
				"sunrise_hour Integer,"+
				"sunrise_minute Integer,"+
				"sunset_hour Integer,"+
				"sunset_minute Integer)");
	}

	/**
	 * The body is empty, so a higher version number leaves the old tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
