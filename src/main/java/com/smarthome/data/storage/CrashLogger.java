/*
 * Collects crash reports in the crash_log table and hands them over once. insertCrash adds a row
 * with the user, the error text, the time and a version, and loadAndCleanCrash reads every row and
 * then deletes them all. Both lock on the shared helper, which createInstance must set before the
 * first call.
 */
package com.smarthome.data.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.smarthome.data.bean.CrashDetail;
import com.smarthome.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 日志数据库
 */
public class CrashLogger {

	private static StorageHelper mHelper = null;

	public static void createInstance(StorageHelper helper) {
		mHelper = helper;
	}

	/**
	 * 插入新日志
	 *
	 * @param user 上传用户
	 * @param err  错误信息
	 */
	public static void insertCrash(String user, String err) {
		// There is no null check here: synchronizing on a null helper throws NullPointerException,
		// so createInstance must run first.
		synchronized (mHelper) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		try {
			// The time is stored as text in yyyyMMdd HH:mm:ss form, using the device's default
			// time zone.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
			values.put("user", user);
			values.put("error", err);
			values.put("time", format.format(new Date()));
			// Each row records the same fixed version text.
			values.put("version", "2.4.9");

			if (db.insert("crash_log", null, values) == -1)
				LogUtil.d(" insert failed");
			else
				LogUtil.d(" insert successfully");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		}
		LogUtil.d("-insertCrashLog one");
	}

	/**
	 * 查询本地崩溃日志，并在读取后清空
	 */
	public static List<CrashDetail> loadAndCleanCrash() {

		SQLiteDatabase db = null;
		List<CrashDetail> listCHAT = new ArrayList<CrashDetail>();

		Cursor cursor = null;

		LogUtil.d("+load crash details ");

		if (mHelper != null) {
			// Reading and deleting happen under one lock, and insertCrash takes the same lock, so
			// a crash logged in between can never be deleted unread.
			synchronized (mHelper) {
				db = mHelper.getReadableDatabase();

				String sql = "select user,version,time,error from crash_log";

				try {
					cursor = db.rawQuery(sql, null);

					while (cursor != null && cursor.moveToNext()) {
						CrashDetail crash = new CrashDetail();

						crash.setError(cursor.getString(cursor
								.getColumnIndex("error")));
						crash.setUser(cursor.getString(cursor
								.getColumnIndex("user")));
						crash.setVersion(cursor.getString(cursor
								.getColumnIndex("version")));
						crash.setTime(cursor.getString(cursor
								.getColumnIndex("time")));
						listCHAT.add(crash);
					}
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
					if (db != null)
						db.close();
				}

				LogUtil.d("-loadChats one");

				try {
					// A new writable handle is needed because the read handle was closed in the
					// finally above.
					db = mHelper.getWritableDatabase();
					db.execSQL("delete from crash_log");
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
					if (db != null)
						db.close();
				}
			}
		}
		return listCHAT;
	}
}
