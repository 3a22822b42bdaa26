/*
 * Keeps a local SQLite file with four tables: user profiles and settings, timed exercise rows per
 * user, weight readings per user, and machine totals. SQLiteOpenHelper calls onCreate on first
 * open and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
package com.lannera.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannera.utility.iout;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes existing installs run onUpgrade the next time the database is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 4;
	private static final String DATABASE_NAME = "treadmill.db";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Each CREATE uses IF NOT EXISTS, so onUpgrade can call this again without failing on tables
	 * that are still present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 用户表
		db.execSQL(
			"CREATE TABLE IF NOT EXISTS user("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name VARCHAR," 
				+ "nickname VARCHAR,"
				+ "password VARCHAR," 
				+ "birthday DATETIME," 
				+ "sex INTEGER,"
				+ "height INTEGER," 
				+ "weight INTEGER,"
				+ "permition INTEGER,"
				+ "score INTEGER,"
				+ "level INTEGER,"
				+ "scene INTEGER,"
				+ "scene2 INTEGER,"
				+ "programtype INTEGER," 
				+ "programvalue INTEGER,"
				+ "begincoach DATETIME,"
				+ "memo NTEXT,"
				+ "machinespeed INTEGER,"
				+ "machineslope INTEGER,"
				+ "machinefan INTEGER,"
				+ "heartrate INTEGER,"
				+ "calorieofplan INTEGER,"
				+ "totaldistance REAL,"
				+ "totaltime REAL,"
				+ "totalcalorie INTEGER)");
		// 运动详细
		db.execSQL("CREATE TABLE IF NOT EXISTS exercisepiece("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "userid INTEGER," 
				+ "rdate DATETIME,"
				+ "indexinsection INTEGER,"
				+ "time INTEGER," 
				+ "speed REAL," 
				+ "slope INTEGER," 
				+ "heartrate INTEGER,"
				+ "distance REAL,"
				+ "calorie INTEGER)");
		// 称体重表
		db.execSQL("CREATE TABLE IF NOT EXISTS btscale("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "userid INTEGER,"
				+ "rdate DATETIME,"
				+ "weight INTEGER)");

		// 机械参数表
		db.execSQL("CREATE TABLE IF NOT EXISTS machine("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "totaldistance REAL," 
				+ "totaltime INTEGER," 
				+ "totalcalorie INTEGER," 
				+ "lasterror INTEGER," 
				+ "refueldistance1 REAL,"
				+ "refueldistance2 REAL," 
				+ "refueldistance3 REAL," 
				+ "refueltime1 DATETIME," 
				+ "refueltime2 DATETIME," 
				+ "refueltime3 DATETIME)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		iout.println("DBHelper  onUpgrade");	
		// A move from version 3 to 4 drops all four tables and loses their rows. A move from 4
		// upward skips the drops, so existing tables keep their old columns.
		if(oldVersion<4)
		{
			db.execSQL("DROP TABLE IF EXISTS user");
			db.execSQL("DROP TABLE IF EXISTS exercisepiece");
			db.execSQL("DROP TABLE IF EXISTS btscale");
			db.execSQL("DROP TABLE IF EXISTS machine");		    	
		}
		
        // This runs on every upgrade, rebuilding the dropped tables or adding only missing ones.
        onCreate(db); 
	}

}
