/*
 * Stores CRM contacts in the crm_contact table and reads them back per user. recordContact
 * replaces the table's whole contents with a new list, clearContact empties it, and loadContacts
 * rebuilds CrmContact objects column by column. createInstance must set the helper first. Each
 * method locks on it, opens a database and closes it in finally, and prints any exception without
 * passing it on.
 */
package com.smarthome.data.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.smarthome.data.bean.CrmContact;
import com.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人数据库操作类
 */
public class ContactStorage {

	/**
	 * Shared helper and lock object; while it is null, each method returns without touching the
	 * database.
	 */
	private static StorageHelper mHelper = null;

	private static String TAG = "ContactDatabase";

	public static void createInstance(StorageHelper helper) {
		mHelper = helper;
	}

	/**
	 * 清除联系人数据
	 */
	public static void clearContact() {
		if (mHelper == null)
			return;

		synchronized (mHelper) {
			SQLiteDatabase db = mHelper.getWritableDatabase();

			try {
				// Deletes the rows of all users, not just the current one.
				db.execSQL("delete from crm_contact;");
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}

	/**
	 * 查询联系人列表
	 */
	public static List<CrmContact> loadContacts(String userId) {

		LogUtil.d("==>load contact one");
		List<CrmContact> list = new ArrayList<CrmContact>();

		if (mHelper == null)
			return list;

		synchronized (mHelper) {
			SQLiteDatabase db = mHelper.getReadableDatabase();

			Cursor cursor = null;

			try {
				// Newest contacts come first, because rows are sorted by lastTime descending.
				cursor = db
						.rawQuery(
								"select * from crm_contact where userId=? order by lastTime desc",
								new String[] { userId });

				while (cursor != null && cursor.moveToNext()) {
					CrmContact crmContact = new CrmContact();

					// Column indices are looked up by name for each row, so the column order
					// returned by select * does not matter.
					crmContact.setId(cursor.getInt(cursor.getColumnIndex("id")));

					crmContact.setCompId(cursor.getInt(cursor
							.getColumnIndex("compId")));
					crmContact.setCreateTime(cursor.getLong(cursor
							.getColumnIndex("createTime")));

					crmContact.setUserId((cursor.getString(cursor
							.getColumnIndex("userId"))));
					crmContact.setCreator((cursor.getString(cursor
							.getColumnIndex("creator"))));
					crmContact.setOwner((cursor.getString(cursor
							.getColumnIndex("owner"))));
					crmContact.setLastTime(cursor.getLong(cursor
							.getColumnIndex("lastTime")));
					crmContact.setName((cursor.getString(cursor
							.getColumnIndex("name"))));
					crmContact.setQq((cursor.getString(cursor
							.getColumnIndex("qq"))));
					crmContact.setEmail((cursor.getString(cursor
							.getColumnIndex("email"))));
					crmContact.setPhone((cursor.getString(cursor
							.getColumnIndex("phone"))));
					crmContact.setMobile((cursor.getString(cursor
							.getColumnIndex("mobile"))));
					crmContact.setNote((cursor.getString(cursor
							.getColumnIndex("note"))));

					crmContact.setCompName((cursor.getString(cursor
							.getColumnIndex("compName"))));
					crmContact.setCrmCompanyId(cursor.getInt(cursor
									.getColumnIndex("crmCompId")));
				

					crmContact.setGender(cursor.getInt(cursor
							.getColumnIndex("gender")));
					crmContact.setSourceType(cursor.getInt(cursor
							.getColumnIndex("sourceType")));

					list.add(crmContact);
				}

			} catch (Exception ex) {
				// An error midway is only printed, so the caller still gets the contacts read
				// before it.
				ex.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}

			LogUtil.d("-loadContacts array");
		}
		return list;
	}

	/**
	 * 记录/更新联系人
	 */
	public static void recordContact(List<CrmContact> list, String userId) {
		// A null or empty list returns early and leaves the existing rows in place rather than
		// clearing them.
		if (mHelper == null || list == null || list.size() == 0)
			return;

		synchronized (mHelper) {
			SQLiteDatabase db = mHelper.getWritableDatabase();

			try {
				// Every existing row is removed before the new list goes in, including rows stored
				// under other userIds. There is no transaction, so an exception partway through
				// leaves the table holding only the rows inserted so far.
				db.execSQL("delete from crm_contact;");
				for (CrmContact contact : list) {
					ContentValues values = new ContentValues();
					values.put("id", contact.getId());
					values.put("compId", contact.getCompId());
					values.put("createTime", contact.getCreateTime());
					// The userId argument overrides whatever user the contact object carries, so
					// loadContacts called with the same id finds these rows.
					values.put("userId", userId);
					values.put("creator", contact.getCreator());
					values.put("owner", contact.getOwner());
					values.put("lastTime", contact.getLastTime());
					values.put("name", contact.getName());
					values.put("qq", contact.getQq());
					values.put("email", contact.getEmail());
					values.put("phone", contact.getPhone());
					values.put("mobile", contact.getMobile());
					values.put("note", contact.getNote());
					values.put("compName", contact.getCompName());
					values.put("crmCompId", contact.getCrmCompanyId());
					values.put("gender", contact.getGender());
					values.put("sourceType", contact.getSourceType());
					db.insert("crm_contact", null, values);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}
	}
}
