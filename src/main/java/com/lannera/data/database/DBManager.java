/*
 * Wraps one writable SQLite database, opened in the constructor and kept in mDB, with helpers for
 * four tables: user, machine, exercisepiece and btscale. Rows move in and out as User, dMachine,
 * ExercisePiece and btscale objects, and utility converts dates to and from text. Apart from the
 * init seeding, every method that changes or drops data takes one static lock, so writes are
 * serialized across all instances, while queries run without it. After construction, init seeds
 * the guest user and the single machine row; after close_database, nothing here reopens mDB.
 */
package com.lannera.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannera.bluetooth.btscale;
import com.lannera.data.ExercisePiece;
import com.lannera.data.User;
import com.lannera.utility.MD5Encrypt;
import com.lannera.utility.iout;
import com.lannera.utility.utility;

import java.util.ArrayList;
import java.util.List;

public class DBManager
{
	/**
	 * Name of the seeded default user; init_user looks it up first, so calling init again adds no
	 * second guest row.
	 */
	public final static String user_default = "guest";
	private DBHelper mHelper;
	private SQLiteDatabase mDB;// 缓存SQLiteDatabase，这样在不需要关闭的情况下,每个表可以重复使用

	/**
	 * Opens the writable database at construction, so a failure to open shows up here and not on
	 * the first query; this one handle serves every later call.
	 */
	public DBManager(Context context)
	{
		mHelper = new DBHelper(context);
		mDB = mHelper.getWritableDatabase();
	}

	/**
	 * Both steps skip their insert when the data already exists, so repeated calls add nothing.
	 */
	public void init()// 初始化数据库
	{
		init_user();
		init_machine();
	}

	public void init_user()// 初始化用户数据
	{
		Cursor cur = mDB.rawQuery("SELECT * FROM user WHERE name=?", new String[] { user_default });
		if (cur.moveToNext())
			return;
		String sql = new String();
		// A positional insert of 25 values with a null _id, which SQLite fills in. Matched against
		// the bind order in user_add, it gives: name guest, nickname honey, password the MD5 of
		// guest, and birthday and begincoach set to now. It also sets sex 1, height 180, weight
		// 50, permition, level, scene and scene2 to 1, machinespeed 2.0 and machinefan 1, with
		// zeros for the rest.
		sql = "INSERT INTO user VALUES(" + "null" + "," + "'" + "guest" + "'," + "'" + "honey" + "'," + "'" + MD5Encrypt.createMD5(user_default) + "'," + "CURRENT_TIMESTAMP" + "," + "1" + "," + "180" + "," + "50" + "," + "1" + "," + "0" + "," + "1" + "," + "1" + "," + "1"
				+ "," + "0" + "," + "0" + "," + "CURRENT_TIMESTAMP" + "," + "''" + "," + "2.0" + "," + "0" + "," + "1" + "," + "0" + "," + "0" + "," + "0" + "," + "0" + "," + "0" + ")";
		mDB.execSQL(sql);
	}

	public void init_machine()
	{
		// Seeds only when the table has no rows, so the table normally holds one row, the one
		// machine_query reads.
		Cursor cur = mDB.rawQuery("SELECT * FROM machine", null);
		if (cur.getCount() == 0)
		{
			String sql = new String();
			// Eleven positional values: a null _id, seven zeros and three current timestamps. The
			// count must match the table's columns or execSQL throws.
			sql = "INSERT INTO machine VALUES(" + "null" + "," + "0" + "," + "0" + "," + "0" + "," + "0" + "," + "0" + "," + "0" + "," + "0" + "," + "CURRENT_TIMESTAMP" + "," + "CURRENT_TIMESTAMP" + "," + "CURRENT_TIMESTAMP" + ")";
			mDB.execSQL(sql);
		}
	}

	/**
	 * Being static, the lock is shared by every DBManager in the process; the empty array serves
	 * only as a monitor.
	 */
	private static final byte _writeLock[] = new byte[0];

	/**
	 * Returns 0 on success and -1 if the insert throws; ending the transaction without
	 * setTransactionSuccessful then rolls it back.
	 */
	public int user_add(User user)
	{
		synchronized (_writeLock)
		{
			int ret = 0;
			mDB.beginTransaction();
			try
			{
				// Values are positional, so the 24 bind arguments after the null _id must stay in
				// the table's column order.
				final String sql = "INSERT INTO user VALUES(null,?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				Object[] bindArgs = { user.Name, user.NickName, user.Password, utility.dateToStringL(user.Birthday), user.Sex, user.Height, user.Weight, user.Permition, user.Score, user.Level, user.Scene, user.Scene2, user.ProgramType, user.ProgramValue, utility.dateToStringS(user.BeginCoach), user.Memo, user.MachineSpeed, user.MachineSlope, user.MachineFan, user.HeartRate, user.CalorieOfPlan, user.TotalDistance, user.TotalTime,
						user.TotalCalorie };
				mDB.execSQL(sql, bindArgs);
				mDB.setTransactionSuccessful();
			} catch (Exception e)
			{
				ret = -1;
			} finally
			{
				mDB.endTransaction();
			}
			return ret;
		}
	}

	/**
	 * Overwrites every listed column of the row whose _id equals user.ID. It returns false only on
	 * an exception, so a user.ID matching no row still returns true with nothing changed.
	 */
	public boolean user_update(User user)
	{
		synchronized (_writeLock)
		{
			boolean ret = true;
			try
			{
				// ID指定
				ContentValues cv = new ContentValues();
				cv.put("name", user.Name);
				cv.put("nickname", user.NickName);
				cv.put("password", user.Password);
				// Birthday uses the long date form and begincoach the short form, matching the
				// parsers in user_query; changing one side alone breaks the round trip.
				cv.put("birthday", utility.dateToStringL(user.Birthday));
				cv.put("sex", user.Sex);
				cv.put("height", user.Height);
				cv.put("weight", user.Weight);
				cv.put("permition", user.Permition);
				cv.put("score", user.Score);
				cv.put("level", user.Level);
				cv.put("scene", user.Scene);
				cv.put("scene2", user.Scene2);
				cv.put("programtype", user.ProgramType);
				cv.put("programvalue", user.ProgramValue);
				cv.put("begincoach", utility.dateToStringS(user.BeginCoach));
				cv.put("memo", user.Memo);
				cv.put("machinespeed", user.MachineSpeed);
				cv.put("machineslope", user.MachineSlope);
				cv.put("machinefan", user.MachineFan);
				cv.put("heartrate", user.HeartRate);
				cv.put("calorieofplan", user.CalorieOfPlan);
				cv.put("totaldistance", user.TotalDistance);
				cv.put("totaltime", user.TotalTime);
				cv.put("totalcalorie", user.TotalCalorie);
				mDB.update("user", cv, "_id = ?", new String[] { String.valueOf(user.ID) });
				iout.println("user_update user=" + user.Name + " OK");
			} catch (Exception e)
			{
				ret = false;
			}
			return ret;
		}
	}

	public void user_delete(String username)
	{
		synchronized (_writeLock)
		{
			mDB.delete("user", "name = ?", new String[] { username });
		}
	}

	/**
	 * Always returns a User. When no row has the name, the fields keep the User defaults and ID is
	 * 0, and btscale_add and btscale_list then use that 0 as the userid. If several rows share the
	 * name, only the first is read.
	 */
	public User user_query(String username)
	{
		User user = new User();
		Cursor cur = mDB.rawQuery("SELECT * FROM user WHERE name=?", new String[] { username });
		if (cur.moveToNext())
		{
			user.ID = cur.getInt(cur.getColumnIndex("_id"));
			user.Name = cur.getString(cur.getColumnIndex("name"));
			user.NickName = cur.getString(cur.getColumnIndex("nickname"));
			user.Password = cur.getString(cur.getColumnIndex("password"));
			user.Birthday = utility.stringToDateL(cur.getString(cur.getColumnIndex("birthday")));
			user.Sex = cur.getInt(cur.getColumnIndex("sex"));
			user.Height = cur.getInt(cur.getColumnIndex("height"));
			user.Weight = cur.getInt(cur.getColumnIndex("weight"));
			user.Permition = cur.getInt(cur.getColumnIndex("permition"));
			user.Score = cur.getInt(cur.getColumnIndex("score"));
			user.Level = cur.getInt(cur.getColumnIndex("level"));
			user.Scene = cur.getInt(cur.getColumnIndex("scene"));
			user.Scene2 = cur.getInt(cur.getColumnIndex("scene2"));
			user.ProgramType = cur.getInt(cur.getColumnIndex("programtype"));
			user.ProgramValue = cur.getInt(cur.getColumnIndex("programvalue"));
			user.BeginCoach = utility.stringToDateS(cur.getString(cur.getColumnIndex("begincoach")));
			user.Memo = cur.getString(cur.getColumnIndex("memo"));
			user.MachineSpeed = cur.getInt(cur.getColumnIndex("machinespeed"));
			user.MachineSlope = cur.getInt(cur.getColumnIndex("machineslope"));
			user.MachineFan = cur.getInt(cur.getColumnIndex("machinefan"));
			user.HeartRate = cur.getInt(cur.getColumnIndex("heartrate"));
			user.CalorieOfPlan = cur.getLong(cur.getColumnIndex("calorieofplan"));
			user.TotalDistance = cur.getDouble(cur.getColumnIndex("totaldistance"));
			user.TotalTime = cur.getLong(cur.getColumnIndex("totaltime"));
			user.TotalCalorie = cur.getLong(cur.getColumnIndex("totalcalorie"));
			iout.println("user_query name=" + user.Name);
		} else
		{
			user.ID = 0;// 如果没有，返回0
		}
		cur.close();
		return user;
	}

	/**
	 * Collects the name of every user row in the order the query returns them; an empty table
	 * gives an empty list.
	 */
	public ArrayList<String> user_list()
	{
		ArrayList<String> list = new ArrayList<String>();
		Cursor cur = mDB.rawQuery("SELECT * FROM user", null);
		while (cur.moveToNext())
		{
			list.add(cur.getString(cur.getColumnIndex("name")));
		}
		cur.close();
		return list;
	}

	/**
	 * Logs every user row. One User object is reused and overwritten for each row, so nothing is
	 * kept after the loop.
	 */
	public void user_printtable()
	{
		User user = new User();
		Cursor cur = mDB.rawQuery("SELECT * FROM user", null);
		while (cur.moveToNext())
		{
			user.ID = cur.getInt(cur.getColumnIndex("_id"));
			user.Name = cur.getString(cur.getColumnIndex("name"));
			user.NickName = cur.getString(cur.getColumnIndex("nickname"));
			user.Password = cur.getString(cur.getColumnIndex("password"));
			user.Sex = cur.getInt(cur.getColumnIndex("sex"));
			user.Height = cur.getInt(cur.getColumnIndex("height"));
			user.Weight = cur.getInt(cur.getColumnIndex("weight"));
			user.Permition = cur.getInt(cur.getColumnIndex("permition"));
			user.Score = cur.getInt(cur.getColumnIndex("score"));
			user.Level = cur.getInt(cur.getColumnIndex("level"));
			user.Scene = cur.getInt(cur.getColumnIndex("scene"));
			user.Scene2 = cur.getInt(cur.getColumnIndex("scene2"));
			user.ProgramType = cur.getInt(cur.getColumnIndex("programtype"));
			user.ProgramValue = cur.getInt(cur.getColumnIndex("programvalue"));
			user.BeginCoach = utility.stringToDateS(cur.getString(cur.getColumnIndex("begincoach")));
			user.Memo = cur.getString(cur.getColumnIndex("memo"));
			user.MachineSpeed = cur.getInt(cur.getColumnIndex("machinespeed"));
			user.MachineSlope = cur.getInt(cur.getColumnIndex("machineslope"));
			user.MachineFan = cur.getInt(cur.getColumnIndex("machinefan"));
			user.HeartRate = cur.getInt(cur.getColumnIndex("heartrate"));
			user.CalorieOfPlan = cur.getLong(cur.getColumnIndex("calorieofplan"));
			user.TotalDistance = cur.getDouble(cur.getColumnIndex("totaldistance"));
			user.TotalTime = cur.getLong(cur.getColumnIndex("totaltime"));
			user.TotalCalorie = cur.getLong(cur.getColumnIndex("totalcalorie"));

			iout.println("user_printtable name=" + user.Name + " ID=" + user.ID + " nickname=" + user.NickName + " sex=" + user.Sex + " birthday=" + utility.dateToStringS(user.Birthday) + " ProgramType=" + user.ProgramType + " ProgramIndex=" + user.ProgramValue + " begincoach="
					+ utility.dateToStringS(user.BeginCoach) + " TotalDistance=" + user.TotalDistance + " TotalTime=" + user.TotalTime + " TotalCalorie=" + user.TotalCalorie);
		}
		cur.close();
	}

	/**
	 * Drops the user table, after which every user method fails until the table exists again.
	 */
	public void user_deletetable()
	{
		synchronized (_writeLock)
		{
			String sql = "DROP TABLE IF EXISTS user";
			mDB.execSQL(sql);
		}
	}

	/**
	 * The loop breaks after its first pass, so it acts as an if: only the first machine row is
	 * read, and an empty table leaves the dMachine at its defaults.
	 */
	public dMachine machine_query()
	{

		dMachine mac = new dMachine();
		String sql = "SELECT * FROM machine";
		Cursor cursor = mDB.rawQuery(sql, null);
		while (cursor.moveToFirst())
		{
			mac.ID = cursor.getInt(cursor.getColumnIndex("_id"));
			mac.TotalDistance = cursor.getDouble(cursor.getColumnIndex("totaldistance"));
			mac.TotalTime = cursor.getLong(cursor.getColumnIndex("totaltime"));
			mac.TotalCalorie = cursor.getLong(cursor.getColumnIndex("totalcalorie"));
			mac.RefuelDistanceLast = cursor.getDouble(cursor.getColumnIndex("refueldistance1"));
			break;
		}
		cursor.close();
		return mac;
	}

	/**
	 * Writes the totals back to the row with mac.ID, normally taken from machine_query, and resets
	 * lasterror to 0 on each call. Returns false only on an exception.
	 */
	public boolean machine_update(dMachine mac)
	{
		iout.println("machine_update begin id=" + mac.ID + " distance=" + mac.TotalDistance + " time=" + mac.TotalTime + " calorie=" + mac.TotalCalorie);
		synchronized (_writeLock)
		{
			boolean ret = true;
			try
			{
				// ID指定
				ContentValues cv = new ContentValues();
				cv.put("totaldistance", mac.TotalDistance);
				cv.put("totaltime", mac.TotalTime);
				cv.put("totalcalorie", mac.TotalCalorie);
				cv.put("lasterror", 0);
				cv.put("refueldistance1", mac.RefuelDistanceLast);
				mDB.update("machine", cv, "_id = ?", new String[] { String.valueOf(mac.ID) });
				iout.println("machine_update OK");
			} catch (Exception e)
			{
				ret = false;
			}
			return ret;
		}
	}

	/**
	 * Inserts one piece in its own transaction. A failure is only printed, so callers cannot tell
	 * it from success.
	 */
	public void piece_add(ExercisePiece epiece)
	{
		synchronized (_writeLock)
		{
			mDB.beginTransaction();
			try
			{
				// The nine bind arguments after the null _id are positional, so their order
				// decides which column gets each value.
				final String sql = "INSERT INTO exercisepiece VALUES(null,?,?,?,?,?,?,?,?,?)";
				Object[] bindArgs = { epiece.UserID, utility.dateToStringL(epiece.Date), epiece.IndexInSection, epiece.Time, epiece.Speed, epiece.Slope, epiece.HeartRate, epiece.Distance, epiece.Calorie };
				mDB.execSQL(sql, bindArgs);
				mDB.setTransactionSuccessful();
				iout.println("piece_add Distance=" + epiece.Distance + " Calorie=" + epiece.Calorie + " date=" + utility.dateToStringL(epiece.Date));
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				mDB.endTransaction();
			}
		}
	}

	/**
	 * Updates only the measured values of the piece whose _id is epicec.ID; userid, rdate and
	 * indexinsection keep their stored values.
	 */
	public void piece_update(ExercisePiece epicec)
	{
		synchronized (_writeLock)
		{
			ContentValues cv = new ContentValues();
			cv.put("time", epicec.Time);
			cv.put("speed", epicec.Speed);
			cv.put("slope", epicec.Slope);
			cv.put("heartrate", epicec.HeartRate);
			cv.put("distance", epicec.Distance);
			cv.put("calorie", epicec.Calorie);
			mDB.update("exercisepiece", cv, "_id = ?", new String[] { String.valueOf(epicec.ID) });
		}
	}

	/**
	 * The argument is matched against userid, not _id, so this removes all pieces of one user; its
	 * int type keeps the concatenated SQL a plain number.
	 */
	public void piece_delete(int ID)
	{
		synchronized (_writeLock)
		{
			String sql = "DELETE FROM exercisepiece WHERE userid=" + ID;
			mDB.execSQL(sql);
			iout.println("piece_delete ID=" + ID);
		}
	}

	/**
	 * Removes pieces whose rdate lies more than days days before the current local time, using the
	 * difference of Julian day numbers, which include fractions of a day. With days 30, a piece
	 * from 30.5 days ago is deleted and one from exactly 30 days ago stays. An rdate SQLite cannot
	 * parse gives NULL, and that row is kept.
	 */
	public void piece_delete_expire(int days)
	{
		synchronized (_writeLock)
		{
			mDB.beginTransaction();
			try
			{
				String sql = "DELETE FROM exercisepiece WHERE strftime('%J',datetime('now','localtime'))-strftime('%J',rdate)>" + days;
				mDB.execSQL(sql);
				mDB.setTransactionSuccessful();
			} finally
			{
				mDB.endTransaction();
			}
		}
	}

	// month==0表示按照一年的数据统计,其他的month>0按照一个月数据统计,按照精确到天数据统计
	public List<ExercisePiece> piece_query(int userid, int year, int month, int day)// month==0表示seldate按照一年的数据统计
	{
		List<ExercisePiece> elist = new ArrayList<ExercisePiece>();
		Cursor cur;
		iout.println("piece_query  intToStringS=" + utility.intToStringS(year, month, day));
		// A month above 0 picks the day or month mode, and 0 or below falls to the whole-year
		// query; then a day above 0 picks one day, and 0 or below the monthly totals. For example,
		// (year, 8, 0) returns one summed piece per day of month 8 that has data. Each filter
		// compares strftime of rdate with strftime of the intToStringS text, so text SQLite cannot
		// parse matches no rows.
		if (month > 0)
		{
			if (day > 0)
			{
				// 指每天
				cur = mDB.rawQuery("SELECT * FROM exercisepiece WHERE userid=? AND strftime('%Y-%m-%d',rdate)=strftime('%Y-%m-%d',?)" + " ORDER BY rdate ASC", new String[] { String.valueOf(userid), utility.intToStringS(year, month, day) });
			} else
			{
				// 指每月，按天汇总
				cur = mDB.rawQuery("SELECT SUM(time),SUM(distance),SUM(calorie),rdate FROM exercisepiece WHERE userid=? AND strftime('%Y-%m',rdate)=strftime('%Y-%m',?)" + " GROUP BY strftime('%d',rdate)", new String[] { String.valueOf(userid), utility.intToStringS(year, month, 1) });
				// Each group is one calendar day of the month. rdate is not aggregated, so SQLite
				// takes it from one row of the group, which still falls on that day.
				iout.println("piece_query ccount=" + cur.getColumnCount() + " ccount=" + cur.getCount());
				while (cur.moveToNext())
				{
					// These pieces carry only Time, Distance, Calorie and Date; the other fields
					// keep the ExercisePiece defaults, and the method returns before the row loop
					// below.
					ExercisePiece piece = new ExercisePiece();
					piece.Time = cur.getLong(0);
					piece.Distance = cur.getDouble(1);
					piece.Calorie = cur.getDouble(2);
					String dt = cur.getString(3);
					piece.Date = utility.stringToDateS(dt);
					elist.add(piece);
					iout.println("piece_query sum time=" + piece.Time + " dis=" + piece.Distance + " cal=" + piece.Calorie + " date=" + piece.Date);
				}
				cur.close();
				return elist;
			}
		} else
		// 按照精确到年的数据统计,指每年
		{
			// The first of January is passed only so that strftime('%Y') can take the year from
			// it.
			cur = mDB.rawQuery("SELECT * FROM exercisepiece WHERE userid=? AND strftime('%Y',rdate)=strftime('%Y',?)" + " ORDER BY rdate ASC", new String[] { String.valueOf(userid), utility.intToStringS(year, 1, 1) });
		}
		// Shared by the day and year modes, which both select whole rows in ascending rdate order;
		// here rdate is parsed in the long form, unlike the short form used for the monthly
		// totals.
		while (cur.moveToNext())
		{
			ExercisePiece piece = new ExercisePiece();
			piece.UserID = cur.getInt(cur.getColumnIndex("userid"));
			String dt = cur.getString(cur.getColumnIndex("rdate"));
			piece.Date = utility.stringToDateL(dt);
			piece.IndexInSection = cur.getInt(cur.getColumnIndex("indexinsection"));
			piece.Time = cur.getLong(cur.getColumnIndex("time"));
			piece.Speed = cur.getFloat(cur.getColumnIndex("speed"));
			piece.Slope = cur.getInt(cur.getColumnIndex("slope"));
			piece.HeartRate = cur.getInt(cur.getColumnIndex("heartrate"));
			piece.Distance = cur.getDouble(cur.getColumnIndex("distance"));
			piece.Calorie = cur.getDouble(cur.getColumnIndex("calorie"));
			elist.add(piece);
			iout.println("piece_query  userid=" + piece.UserID + " date=" + utility.dateToStringL(piece.Date) + "index=" + piece.IndexInSection + " time=" + piece.Time + " speed=" + piece.Speed + " HeartRate=" + piece.HeartRate + " Distance=" + piece.Distance + " Calorie=" + piece.Calorie);
		}
		cur.close();
		return elist;
	}

	/**
	 * Logs every piece and returns the single reused object, which holds the last row's values, or
	 * the defaults when the table is empty.
	 */
	public ExercisePiece piece_printtable()
	{
		ExercisePiece piece = new ExercisePiece();
		Cursor cur = mDB.rawQuery("SELECT * FROM exercisepiece", null);
		iout.println("piece_printtable exercisepiece:" + cur.getCount());
		while (cur.moveToNext())
		{
			piece.UserID = cur.getInt(cur.getColumnIndex("userid"));
			String dt = cur.getString(cur.getColumnIndex("rdate"));
			piece.IndexInSection = cur.getInt(cur.getColumnIndex("indexinsection"));
			piece.Time = cur.getLong(cur.getColumnIndex("time"));
			piece.Speed = cur.getFloat(cur.getColumnIndex("speed"));
			piece.Slope = cur.getInt(cur.getColumnIndex("slope"));
			piece.HeartRate = cur.getInt(cur.getColumnIndex("heartrate"));
			piece.Distance = cur.getDouble(cur.getColumnIndex("distance"));
			piece.Calorie = cur.getDouble(cur.getColumnIndex("calorie"));
			iout.println("piece_printtable  userid=" + piece.UserID + " date=" + dt + "index=" + piece.IndexInSection + " time=" + piece.Time + " speed=" + piece.Speed + " Distance=" + piece.Distance + " Calorie=" + piece.Calorie);
		}
		cur.close();
		return piece;
	}

	/**
	 * Empties exercisepiece inside a transaction but keeps the table, unlike piece_deletetable,
	 * which drops it.
	 */
	public void piece_clear()
	{
		synchronized (_writeLock)
		{
			mDB.beginTransaction();
			try
			{
				String sql = "DELETE FROM exercisepiece";
				mDB.execSQL(sql);
				mDB.setTransactionSuccessful();
			} finally
			{
				mDB.endTransaction();
			}
		}
	}

	public void piece_deletetable()
	{
		synchronized (_writeLock)
		{
			String sql = "DROP TABLE IF EXISTS exercisepiece";
			mDB.execSQL(sql);
		}
	}

	/**
	 * Logs the rows of one fixed user and month, using the same filter as the monthly mode of
	 * piece_query but without summing.
	 */
	public void testsql()
	{
		int userid = 1;
		int year = 2012;
		int month = 8;
		int day = 0;
		Cursor cur;
		iout.println("testsql  intToStringS=" + utility.intToStringS(year, month, day));
		cur = mDB.rawQuery("SELECT * FROM exercisepiece WHERE userid=? AND strftime('%Y-%m',rdate)=strftime('%Y-%m',?)" + " ORDER BY rdate ASC", new String[] { String.valueOf(userid), utility.intToStringS(year, month, day) });
		while (cur.moveToNext())
		{
			ExercisePiece piece = new ExercisePiece();
			piece.UserID = cur.getInt(cur.getColumnIndex("userid"));
			String dt = cur.getString(cur.getColumnIndex("rdate"));
			piece.Time = cur.getInt(cur.getColumnIndex("time"));
			piece.Speed = cur.getFloat(cur.getColumnIndex("speed"));
			piece.Slope = cur.getInt(cur.getColumnIndex("slope"));
			piece.HeartRate = cur.getInt(cur.getColumnIndex("heartrate"));
			piece.Calorie = cur.getInt(cur.getColumnIndex("calorie"));
			iout.println("testsql  userid=" + piece.UserID + " date=" + dt + " time=" + piece.Time + " speed=" + piece.Speed);
		}
		cur.close();
	}

	/**
	 * The user is looked up before the lock is taken, and an unknown name gives ID 0, so the
	 * weight is stored under userid 0. rdate is SQLite's CURRENT_TIMESTAMP, which is UTC. Returns
	 * 0 or -1 as user_add does.
	 */
	public int btscale_add(String username, int weight)
	{
		User user = user_query(username);
		synchronized (_writeLock)
		{
			int ret = 0;
			mDB.beginTransaction();
			try
			{
				final String sql = "INSERT INTO btscale VALUES(null,?,CURRENT_TIMESTAMP,?)";
				Object[] bindArgs = { user.ID, weight };
				mDB.execSQL(sql, bindArgs);
				mDB.setTransactionSuccessful();
			} catch (Exception e)
			{
				ret = -1;
			} finally
			{
				mDB.endTransaction();
			}
			return ret;
		}
	}

	/**
	 * Replaces all of one user's weight records; the delete and the inserts share one transaction.
	 * If any step throws, including get when size exceeds list.size(), the rollback restores the
	 * old rows and -1 is returned. Each stored date is the insert time, not the btscale date
	 * field, and a size of 0 just clears the user's records.
	 */
	public int btscale_add(String username, ArrayList<btscale> list, int size)
	{
		User user = user_query(username);
		synchronized (_writeLock)
		{
			int ret = 0;
			mDB.beginTransaction();
			try
			{
				// delete
				String sql = "DELETE FROM btscale WHERE userid=" + user.ID;
				mDB.execSQL(sql);

				// add
				for (int i = 0; i < size; i++)
				{
					btscale bs = list.get(i);
					final String sql2 = "INSERT INTO btscale VALUES(null,?,CURRENT_TIMESTAMP,?)";
					Object[] bindArgs = { user.ID, bs.weight };
					mDB.execSQL(sql2, bindArgs);
				}
				mDB.setTransactionSuccessful();
			} catch (Exception e)
			{
				ret = -1;
			} finally
			{
				mDB.endTransaction();
			}
			return ret;
		}

	}

	/**
	 * Returns the user's weight records in query order, with rdate parsed in the long form. An
	 * unknown name gives ID 0, so any rows stored under userid 0 come back.
	 */
	public ArrayList<btscale> btscale_list(String username)
	{
		User user = user_query(username);
		ArrayList<btscale> list = new ArrayList<btscale>();
		String sql = "SELECT * FROM btscale WHERE userid=?";
		Cursor cur = mDB.rawQuery(sql, new String[] { String.valueOf(user.ID) });
		while (cur.moveToNext())
		{
			btscale bs = new btscale();
			String datestr = cur.getString(cur.getColumnIndex("rdate"));
			bs.date = utility.stringToDateL(datestr);
			bs.weight = cur.getInt(cur.getColumnIndex("weight"));
			list.add(bs);
		}
		cur.close();
		return list;
	}

	public boolean open_database()
	{

		return false;
	}

	/**
	 * Closes the database and then its helper; every other method uses mDB, so the object cannot
	 * be used after this.
	 */
	public void close_database()
	{
		mDB.close();
		mHelper.close();
	}
}
