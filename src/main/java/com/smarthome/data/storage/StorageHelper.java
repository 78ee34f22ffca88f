/*
 * Defines the app's SQLite schema as CREATE TABLE strings and applies it through Android's
 * SQLiteOpenHelper. onCreate runs every statement on a database file with no schema yet. onUpgrade
 * moves an older file forward through version thresholds, re-running some of the same strings.
 * Every CREATE here uses "if not exists", so re-running one against a table that already exists
 * does nothing. The version given to the constructor is compared with the version stored in the
 * file to decide which callback runs.
 */
package com.smarthome.data.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smarthome.util.StringUtil;

public class StorageHelper extends SQLiteOpenHelper {
	/**
	 * Holds the crash_log table. It is created fresh in onCreate and added to files older than
	 * version 8 by onUpgrade.
	 */
	private static String errorLogSql="create table if not exists crash_log(_id INTEGER PRIMARY KEY AUTOINCREMENT,user text,version text," +
			"time text,error text);";
	private static String departmentSQL = "CREATE TABLE  if not exists  department (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "id TEXT, name TEXT);";
	

	/*
	 * 用户表
	 */
	private static String userSQL = "CREATE TABLE  if not exists user (_id " +
			"INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, status INTEGER, nickName" +
			" TEXT, userName TEXT, deptId TEXT, sign TEXT, phone TEXT," +
			" mobile TEXT,photo TEXT,thumb TEXT);";
	
	 
	/*
	 * 访客表
	 */
	private static String visitorSQL = "CREATE TABLE  if not exists  visitor (_id " +
			"INTEGER PRIMARY KEY AUTOINCREMENT,chatId TEXT, viewerId TEXT, solidId TEXT," +
			"source TEXT,keyword TEXT, pageUrl TEXT," +
			"pageTitle TEXT, viewTimes INTEGER, stay INTEGER," +
			"\tfirstPage TEXT,\tstatus INTEGER,ip TEXT,loc TEXT,os TEXT,browser TEXT," +
			"screen TEXT, viewTime INTEGER,   viewPages INTEGER" +
			");";

	/*
	 * 消息表
	 */
	private static String messageSQL = "CREATE TABLE if not exists message (_id " +
			"INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER,chatId TEXT," +
			"  chatType INTEGER, fromId TEXT, message TEXT, time INTEGER, " +
			"isRead INTEGER, count INTEGER, nickName TEXT, loc TEXT," +
			"solidId text, owner text, chatStatus INTEGER DEFAULT 0, " +
			"category integer default 0);";


	/*
	 * 消息记录表
	 */
	private static String msgRecordsSQL = "CREATE TABLE if not exists  " +
			"message_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"type INTEGER, chatId TEXT, chatType INTEGER, fromId TEXT, " +
			"toId TEXT, message TEXT,  font TEXT, time INTEGER, " +
			"isRead INTEGER, isSender INTEGER,owner text, sendStatus integer default 0," +
			"category integer default 0);";
	

	
	/*
	 * 微主页
	 */
	private static String miniWebPageSQL = "create table if not exists mini_web_page(" +
			"id text primary key,compId integer,createTime integer,userId text,userName text," +
			"url text,thumb text,title text, desc text,userTel text," +
			"praise integer);";
	
	/*微主页评论表
	 */
	private static String miniWebPageCommentSQL = "create table if not exists mini_web_page_comment(" +
			"id text,createTime integer,userId text,userName text," +
			"type integer,note text);";
	
	
	/*
	 * 客户表
	 */
	private static String contactSQL = "create table if not exists crm_contact(" +
			"id integer primary key,compId integer,userId text,creator text,owner text,createTime integer," +
			"lastTime integer,name text,qq text,email text,phone text," +
			"mobile text,note text,crmCompId integer,compName text,gender integer," +
			"sourceType integer" +
			");";
	
	/**
	 * userId is the text primary key, so each user has at most one row. photoData stores raw bytes
	 * as a BLOB.
	 */
	private static String userPhotoSQL = "CREATE TABLE  if not exists  userPhoto(userId TEXT PRIMARY KEY,photo TEXT,photoData BLOB) ";
	
	private static String promoterSQL = "CREATE TABLE  if not exists promoter (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, owner TEXT, nickName" +
	" TEXT,   sign TEXT,  photo TEXT);";
 

	/**
	 * name and version are passed straight to SQLiteOpenHelper. Raising version is what makes
	 * onUpgrade run on an existing file.
	 */
	public StorageHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) { 
		super(context, name, factory, version); 
	}

 
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringUtil.echoLogs("MessageDatabaseHelper.onCreate()"); 
		db.execSQL(userSQL);
		db.execSQL(departmentSQL); 
		db.execSQL(visitorSQL); 
		db.execSQL(messageSQL); 
		db.execSQL(msgRecordsSQL);
		db.execSQL(errorLogSql);
		db.execSQL(miniWebPageSQL);
		db.execSQL(userPhotoSQL);
		db.execSQL(contactSQL);
		db.execSQL(promoterSQL);
		db.execSQL(miniWebPageCommentSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		StringUtil.echoLogs("MessageDatabaseHelper.onUpgrade()"); 
		if(oldVersion < 2){
			db.execSQL("ALTER TABLE message ADD COLUMN nickName TEXT;");
			db.execSQL("ALTER TABLE message ADD COLUMN loc TEXT;");
		}
		
		if(oldVersion < 4){
			db.execSQL("ALTER TABLE message ADD COLUMN solidId TEXT;");
		}
	
		if(oldVersion < 7){
			// Both message tables are emptied before the owner column is added, so no existing row
			// is left with a null owner.
			db.execSQL("delete from message;");
			db.execSQL("delete from message_record;");
			db.execSQL("ALTER TABLE message ADD COLUMN owner TEXT;");
			db.execSQL("ALTER TABLE message_record ADD COLUMN owner TEXT;");
		}
		
		if(oldVersion < 8){
			db.execSQL(errorLogSql);
		}
		
		if(oldVersion < 11){
			// Clears both message tables again for any file older than version 11.
			db.execSQL("delete from message;");
			db.execSQL("delete from message_record;"); 
		}
		
		 
		if(oldVersion < 17){
			db.execSQL("ALTER TABLE message ADD COLUMN chatStatus INTEGER DEFAULT 0;");
			// Sets chatStatus to 0 on every row that already exists.
			db.execSQL("update message set chatStatus=0;");
		}
		
		 
		// miniWebPageSQL already holds compId, userTel and praise, so the three blocks below only
		// add them to a table made at version 18.
		if(oldVersion < 18){
			db.execSQL(miniWebPageSQL);
		}
		 
		// Worked example from oldVersion 19: the create block and this compId block are skipped,
		// while the userTel (< 20) and praise (< 21) blocks run. The table ends up with all three
		// columns.
		if(oldVersion >= 18 && oldVersion < 19){
			db.execSQL("ALTER TABLE mini_web_page ADD COLUMN compId integer;");
		}
		 
		
		if(oldVersion >= 18 && oldVersion < 20){
			db.execSQL("ALTER TABLE mini_web_page ADD COLUMN userTel text;");
		}
		 
		
		if(oldVersion >= 18 && oldVersion < 21){
			db.execSQL("ALTER TABLE mini_web_page ADD COLUMN praise integer;");
		}
		 
		
		if(oldVersion < 22){
			db.execSQL("ALTER TABLE user ADD COLUMN photo TEXT;");
			db.execSQL("ALTER TABLE user ADD COLUMN thumb TEXT;");
		}
		
		if(oldVersion < 23){
			db.execSQL(userPhotoSQL); 
		}
		
		if(oldVersion < 24){
			db.execSQL(contactSQL); 
		}
		
		 
		if(oldVersion < 25){
			db.execSQL(promoterSQL); 
		}
		
		if(oldVersion < 26){
			db.execSQL("alter table message_record add column sendStatus integer default 0;"); 
		}
		
		if(oldVersion < 28){
			db.execSQL("alter table message_record add column category integer default 0;"); 
		}
		 
		
		// The comment table is created both here and in the next block. From any version below 29
		// the second create finds the table already there and does nothing. From exactly 29, only
		// the next block creates it.
		if(oldVersion < 29){
			db.execSQL("alter table message add column category integer default 0;");
			db.execSQL(miniWebPageCommentSQL); 
		}
		 
		
		if(oldVersion < 30){
			db.execSQL(miniWebPageCommentSQL); 
		}
		
		 
		if(oldVersion < 32){
			db.execSQL("ALTER TABLE message_record ADD COLUMN nickName TEXT;");
			db.execSQL("ALTER TABLE message_record ADD COLUMN fromUser TEXT;");
		}
		
	}
 
}
