/*
 * Stores Visitor records in the SQLite table "visitor" and reads them back, through static methods
 * that share one StorageHelper. createInstance must run first; until it does, every method returns
 * without touching the database. Each call locks on the helper, opens the database, runs its
 * statements and closes the database in its finally block, so calls never overlap. The list-based
 * insert, delete and update run inside one transaction, while the single-record methods run one
 * statement each. Reads rebuild Visitor objects column by column, ordered by the "stay" column.
 */
package com.smarthome.data.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.smarthome.data.bean.Visitor;
import com.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class VisitorStorage {
    private static String TAG = "MessageDatabaseVisitor";

    /**
     * Shared by every method, both as the source of database handles and as the lock object; it
     * stays null until createInstance is called.
     */
    private static StorageHelper mHelper = null;

    /**
     * Must be called before any other method here; a later call replaces the helper, and with it
     * the lock that later calls synchronize on.
     */
    public static void createInstance(StorageHelper helper) {
        mHelper = helper;
    }

    /**
     * Inserts every visitor in the list as a new row in one transaction, without a chatId; an
     * empty or null list, or a missing helper, does nothing.
     */
    public static void insertViewer(List<Visitor> viewers) {
        LogUtil.d("+insertViewer array");
        if (mHelper != null && viewers != null && viewers.size() > 0) {
            // Locking on the helper serializes this insert with every other read and write in the
            // class, because each one closes the shared database when it finishes.
            synchronized (mHelper) {
                SQLiteDatabase db = mHelper.getWritableDatabase();
                try {
                    // Grouping the inserts into one transaction makes them a single commit instead
                    // of one commit per row.
                    db.beginTransaction();
                    for (Visitor viewer : viewers) {
                        ContentValues cv = new ContentValues();
                        // Null string fields are left out of the ContentValues, so those columns
                        // get the table's default rather than an explicit NULL from this call.
                        if (viewer.viewerId != null) {
                            cv.put("viewerId", viewer.viewerId);
                        }
                        if (viewer.solidId != null) {
                            cv.put("solidId", viewer.solidId);
                        }
                        if (viewer.source != null) {
                            cv.put("source", viewer.source);
                        }
                        if (viewer.keyword != null) {
                            cv.put("keyword", viewer.keyword);
                        }
                        if (viewer.pageUrl != null) {
                            cv.put("pageUrl", viewer.pageUrl);
                        }
                        if (viewer.pageTitle != null) {
                            cv.put("pageTitle", viewer.pageTitle);
                        }
                        // Numeric fields have no null check and are always written; a Visitor
                        // whose counters were never set stores whatever values those fields hold.
                        cv.put("viewTimes", viewer.viewTimes);
                        cv.put("viewTime", viewer.viewTime);
                        cv.put("viewPages", viewer.viewPages);
                        cv.put("stay", viewer.stay);
                        if (viewer.firstPage != null) {
                            cv.put("firstPage", viewer.firstPage);
                        }
                        cv.put("status", viewer.status);
                        if (viewer.ip != null) {
                            cv.put("ip", viewer.ip);
                        }
                        if (viewer.loc != null) {
                            cv.put("loc", viewer.loc);
                        }
                        if (viewer.os != null) {
                            cv.put("os", viewer.os);
                        }
                        if (viewer.browser != null) {
                            cv.put("browser", viewer.browser);
                        }
                        if (viewer.screen != null) {
                            cv.put("screen", viewer.screen);
                        }
                        // SQLiteDatabase.insert reports a failed insert by returning -1 rather
                        // than throwing, which is why the id is checked here.
                        long id = db.insert("visitor", null, cv);
                        if (id == -1) {
                            LogUtil.d("user array insert failed");
                            // stop at the first failure; rows written so far are still committed
                            break;
                        }
                    }
                    // Marking success after the loop commits every row inserted before a failed
                    // insert; if an exception was thrown instead, this line is skipped.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // The database is closed after every call; the next call gets a fresh handle
                    // from the helper.
                    if (db != null) {
                        db.close();
                    }
                }
                LogUtil.d("-insertViewer array");
            }
        }
    }

    /**
     * Inserts one visitor as a new row tagged with chatId; this is the only insert that fills the
     * chatId column, which deleteViewerByType later matches on.
     */
    public static void insertViewer(Visitor viewer, String chatId) {
        LogUtil.d("+insertViewer one");
        if (mHelper != null && viewer != null) {
            synchronized (mHelper) {
                SQLiteDatabase db = mHelper.getWritableDatabase();
                try {
                    ContentValues cv = new ContentValues();
                    if (viewer.viewerId != null) {
                        cv.put("viewerId", viewer.viewerId);
                    }
                    if (viewer.solidId != null) {
                        cv.put("solidId", viewer.solidId);
                    }
                    if (viewer.source != null) {
                        cv.put("source", viewer.source);
                    }
                    if (viewer.keyword != null) {
                        cv.put("keyword", viewer.keyword);
                    }
                    if (viewer.pageUrl != null) {
                        cv.put("pageUrl", viewer.pageUrl);
                    }
                    if (viewer.pageTitle != null) {
                        cv.put("pageTitle", viewer.pageTitle);
                    }
                    cv.put("viewTimes", viewer.viewTimes);
                    cv.put("viewTime", viewer.viewTime);
                    cv.put("viewPages", viewer.viewPages);
                    cv.put("stay", viewer.stay);
                    if (viewer.firstPage != null) {
                        cv.put("firstPage", viewer.firstPage);
                    }
                    cv.put("status", viewer.status);
                    if (viewer.ip != null) {
                        cv.put("ip", viewer.ip);
                    }
                    if (viewer.loc != null) {
                        cv.put("loc", viewer.loc);
                    }
                    if (viewer.os != null) {
                        cv.put("os", viewer.os);
                    }
                    if (viewer.browser != null) {
                        cv.put("browser", viewer.browser);
                    }
                    if (viewer.screen != null) {
                        cv.put("screen", viewer.screen);
                    }
                    // Unlike the other fields, chatId is put even when null, so a null chatId
                    // stores an explicit NULL in that column.
                    cv.put("chatId", chatId);
                    // Without beginTransaction, this single insert commits on its own; failure is
                    // only logged and the caller is not told.
                    long id = db.insert("visitor", null, cv);
                    if (id == -1) {
                        LogUtil.d("insert failed");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (db != null) {
                        db.close();
                    }
                }
                LogUtil.d("-insertViewer one");
            }
        }
    }

    /**
     * Deletes the row for each visitor in the list, matched by viewerId, inside one transaction.
     */
    public static void deleteViewer(List<Visitor> viewers) {
        LogUtil.d("+deleteViewer array");
        if (mHelper != null && viewers != null && viewers.size() > 0) {
            synchronized (mHelper) {
                SQLiteDatabase db = mHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (Visitor viewer : viewers) {
                        // The delete matches on viewerId only; every other field of the passed
                        // Visitor is ignored.
                        int count = db.delete("visitor",
                                "viewerId=?",
                                new String[] {viewer.viewerId});
                        // A count other than 1 means no row had this viewerId, or several did (all
                        // of them are deleted). Either way the loop stops and the remaining
                        // visitors are not tried. The deletes done up to that point still commit
                        // at setTransactionSuccessful below.
                        if (count != 1) {
                            LogUtil.d("delete failed");
                            break;
                        }
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // Reaching the catch skips setTransactionSuccessful, so ending the transaction
                    // here rolls back every delete made in this call.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
                finally {
                    if (db != null) {
                        db.close();
                    }
                }
                LogUtil.d("-deleteViewer array");
            }
        }
    }

    /**
     * Removes every row whose viewerId equals id, however many there are; a null id does nothing.
     */
    public static void deleteViewer(String id) {
        LogUtil.d("+deleteViewer one");
        if (mHelper != null && id != null) {
            synchronized (mHelper) {
                SQLiteDatabase db = mHelper.getWritableDatabase();
                try {
                    db.delete("visitor",
                            "viewerId=?",
                            new String[] {id});
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (db != null) {
                        db.close();
                    }
                }
                LogUtil.d("-deleteViewer one");
            }
        }
    }

    /**
     * Deletes the visitors whose chatId belongs to a row of the "message" table with the given
     * type, which ties visitor cleanup to message records.
     */
    public static void deleteViewerByType(String type) {
        LogUtil.d("+deleteViewer one");
        if (mHelper != null && type != null) {
            synchronized (mHelper) {
                SQLiteDatabase db = mHelper.getWritableDatabase();
                try {
                    // The subquery collects the chatIds of all messages of this type. A visitor
                    // row with a NULL chatId never satisfies IN, so such rows are never removed
                    // here.
                    db.delete("visitor",
                            "chatId in (select chatId from message where type=?)",
                            new String[] {type});
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (db != null) {
                        db.close();
                    }
                }
                LogUtil.d("-deleteViewer one");
            }
        }
    }

    /**
     * Empties the visitor table; it does nothing only when the helper is missing.
     */
    public static void deleteViewer() {
        LogUtil.i("+deleteViewer all");
        if (mHelper != null) {
            synchronized (mHelper) {
                SQLiteDatabase db = mHelper.getWritableDatabase();
                try {
                    // A null where clause makes SQLiteDatabase.delete remove all rows.
                    db.delete("visitor", null, null);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (db != null) {
                        db.close();
                    }
                }
                LogUtil.i("-deleteViewer all");
            }
        }
    }

    /**
     * Returns one Visitor built from the rows with this viewerId, or null when no row matches or
     * the helper is missing.
     */
    public static Visitor getViewer(String viewerId) {
        LogUtil.i("+getViewer one");
        Visitor info = null;
        if (mHelper != null) {
            synchronized (mHelper) {
                SQLiteDatabase db = mHelper.getReadableDatabase();
                Cursor cursor = null;
                try {
                    // Sorting by stay ascending matters because the loop below keeps only the last
                    // row it reads.
                    cursor = db.rawQuery("select * from visitor where viewerId = ? order by stay asc ",
                            new String[] {viewerId});
                    // Each matching row replaces info, so the result is the row with the largest
                    // stay. For example, rows with stay 30 and 120 are read in that order, and the
                    // method returns the row whose stay is 120.
                    while (cursor != null && cursor.moveToNext()) {
                        info = new Visitor();
                        info.viewerId = cursor.getString(cursor.getColumnIndex("viewerId"));
                        info.solidId = cursor.getString(cursor.getColumnIndex("solidId"));
                        info.source = cursor.getString(cursor.getColumnIndex("source"));
                        info.keyword = cursor.getString(cursor.getColumnIndex("keyword"));
                        info.pageUrl = cursor.getString(cursor.getColumnIndex("pageUrl"));
                        info.pageTitle = cursor.getString(cursor.getColumnIndex("pageTitle"));
                        info.viewTimes = cursor.getInt(cursor.getColumnIndex("viewTimes"));
                        info.viewPages = cursor.getInt(cursor.getColumnIndex("viewPages"));
                        info.stay = cursor.getLong(cursor.getColumnIndex("stay"));
                        info.firstPage = cursor.getString(cursor.getColumnIndex("firstPage"));
                        info.status = cursor.getInt(cursor.getColumnIndex("status"));
                        info.ip = cursor.getString(cursor.getColumnIndex("ip"));
                        info.loc = cursor.getString(cursor.getColumnIndex("loc"));
                        info.os = cursor.getString(cursor.getColumnIndex("os"));
                        info.browser = cursor.getString(cursor.getColumnIndex("browser"));
                        info.screen = cursor.getString(cursor.getColumnIndex("screen"));
                        // The chatId column is not read back, so the returned Visitor carries no
                        // chat link even when the row has one.
                        info.viewTime = cursor.getLong(cursor.getColumnIndex("viewTime"));
                    }
                }
                finally {
                    // The cursor is closed before the database that produced it; with no catch
                    // block, a query exception still closes both and then reaches the caller.
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                }
                LogUtil.i("-getViewer one");
            }
        }
        return info;
    }

    /**
     * Returns every stored visitor as a new list ordered by stay ascending; it returns an empty
     * list, never null, when the table is empty or the helper is missing.
     */
    public static List<Visitor> getViewer() {
        LogUtil.i("+getViewer all");
        // The list is created before the helper check, so callers get an empty list instead of
        // null when there is no helper.
        List<Visitor> visitors = new ArrayList<>();
        if (mHelper != null) {
            synchronized (mHelper) {
                SQLiteDatabase db = mHelper.getReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select * from visitor order by stay asc ", null);
                    while (cursor != null && cursor.moveToNext()) {
                        Visitor info = new Visitor();
                        info.viewerId = cursor.getString(cursor.getColumnIndex("viewerId"));
                        info.solidId = cursor.getString(cursor.getColumnIndex("solidId"));
                        info.source = cursor.getString(cursor.getColumnIndex("source"));
                        info.keyword = cursor.getString(cursor.getColumnIndex("keyword"));
                        info.pageUrl = cursor.getString(cursor.getColumnIndex("pageUrl"));
                        info.pageTitle = cursor.getString(cursor.getColumnIndex("pageTitle"));
                        info.viewTimes = cursor.getInt(cursor.getColumnIndex("viewTimes"));
                        info.viewPages = cursor.getInt(cursor.getColumnIndex("viewPages"));
                        info.stay = cursor.getLong(cursor.getColumnIndex("stay"));
                        info.firstPage = cursor.getString(cursor.getColumnIndex("firstPage"));
                        info.status = cursor.getInt(cursor.getColumnIndex("status"));
                        info.ip = cursor.getString(cursor.getColumnIndex("ip"));
                        info.loc = cursor.getString(cursor.getColumnIndex("loc"));
                        info.os = cursor.getString(cursor.getColumnIndex("os"));
                        info.browser = cursor.getString(cursor.getColumnIndex("browser"));
                        info.screen = cursor.getString(cursor.getColumnIndex("screen"));
                        info.viewTime = cursor.getLong(cursor.getColumnIndex("viewTime"));
                        visitors.add(info);
                    }
                }
                finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                }
                LogUtil.i("-getViewer all");
            }
        }
        return visitors;
    }

    /**
     * Overwrites the stored row of each visitor in the list, matched by viewerId, inside one
     * transaction.
     */
    public static void updateViewer(List<Visitor> viewers) {
        LogUtil.d("+updateViewer array");
        if (mHelper != null && viewers != null && viewers.size() > 0) {
            synchronized (mHelper) {
                SQLiteDatabase db = mHelper.getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (Visitor viewer : viewers) {
                        ContentValues cv = new ContentValues();
                        // viewerId is both written and used in the where clause, so the row keeps
                        // the same key value.
                        if (viewer.viewerId != null) {
                            cv.put("viewerId", viewer.viewerId);
                        }
                        if (viewer.solidId != null) {
                            cv.put("solidId", viewer.solidId);
                        }
                        if (viewer.source != null) {
                            cv.put("source", viewer.source);
                        }
                        if (viewer.keyword != null) {
                            cv.put("keyword", viewer.keyword);
                        }
                        if (viewer.pageUrl != null) {
                            cv.put("pageUrl", viewer.pageUrl);
                        }
                        if (viewer.pageTitle != null) {
                            cv.put("pageTitle", viewer.pageTitle);
                        }
                        // Null string fields are left out, so their stored values stay the same,
                        // while numeric fields are always overwritten. For example, a Visitor with
                        // ip null and status 2 keeps its stored ip and gets status 2.
                        cv.put("viewTimes", viewer.viewTimes);
                        cv.put("viewTime", viewer.viewTime);
                        cv.put("viewPages", viewer.viewPages);
                        cv.put("stay", viewer.stay);
                        if (viewer.firstPage != null) {
                            cv.put("firstPage", viewer.firstPage);
                        }
                        cv.put("status", viewer.status);
                        if (viewer.ip != null) {
                            cv.put("ip", viewer.ip);
                        }
                        if (viewer.loc != null) {
                            cv.put("loc", viewer.loc);
                        }
                        if (viewer.os != null) {
                            cv.put("os", viewer.os);
                        }
                        if (viewer.browser != null) {
                            cv.put("browser", viewer.browser);
                        }
                        if (viewer.screen != null) {
                            cv.put("screen", viewer.screen);
                        }
                        // The where argument is the same viewerId as the row's key; update returns
                        // how many rows it changed.
                        int count = db.update("visitor",
                                cv,
                                "viewerId=?",
                                new String[] {viewer.viewerId});
                        // Stops at the first visitor that changes zero rows or more than one. For
                        // example, with three visitors where the second matches none, the first
                        // stays updated and commits, the second changes nothing, and the third is
                        // never tried.
                        if (count != 1) {
                            LogUtil.d("update failed");
                            break;
                        }
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // As in the list delete, an exception leaves the transaction unmarked, so
                    // ending it here undoes all updates made in this call.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
                finally {
                    if (db != null) {
                        db.close();
                    }
                }
                LogUtil.d("-updateViewer array");
            }
        }
    }

    /**
     * Updates the row with this visitor's viewerId using the same field rules as the list update,
     * with chatId added when given.
     */
    public static void updateViewer(Visitor viewer, String chatId) {
        LogUtil.d("+updateViewer one");
        if (mHelper != null && viewer != null) {
            synchronized (mHelper) {
                SQLiteDatabase db = mHelper.getWritableDatabase();
                try {
                    ContentValues cv = new ContentValues();
                    if (viewer.viewerId != null) {
                        cv.put("viewerId", viewer.viewerId);
                    }
                    if (viewer.solidId != null) {
                        cv.put("solidId", viewer.solidId);
                    }
                    if (viewer.source != null) {
                        cv.put("source", viewer.source);
                    }
                    if (viewer.keyword != null) {
                        cv.put("keyword", viewer.keyword);
                    }
                    if (viewer.pageUrl != null) {
                        cv.put("pageUrl", viewer.pageUrl);
                    }
                    if (viewer.pageTitle != null) {
                        cv.put("pageTitle", viewer.pageTitle);
                    }
                    cv.put("viewTimes", viewer.viewTimes);
                    cv.put("viewTime", viewer.viewTime);
                    cv.put("viewPages", viewer.viewPages);
                    cv.put("stay", viewer.stay);
                    if (viewer.firstPage != null) {
                        cv.put("firstPage", viewer.firstPage);
                    }
                    cv.put("status", viewer.status);
                    if (viewer.ip != null) {
                        cv.put("ip", viewer.ip);
                    }
                    if (viewer.loc != null) {
                        cv.put("loc", viewer.loc);
                    }
                    if (viewer.os != null) {
                        cv.put("os", viewer.os);
                    }
                    if (viewer.browser != null) {
                        cv.put("browser", viewer.browser);
                    }
                    if (viewer.screen != null) {
                        cv.put("screen", viewer.screen);
                    }
                    // A null chatId is left out, so the row keeps its stored chat link, unlike the
                    // single insert, which writes the NULL.
                    if (chatId != null) {
                        cv.put("chatId", chatId);
                    }
                    int count = db.update("visitor",
                            cv,
                            "viewerId=?",
                            new String[] {viewer.viewerId});
                    // A row count other than 1 is only logged; nothing is inserted when no row
                    // matches, and the caller is not told.
                    if (count != 1) {
                        LogUtil.d("update failed");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (db != null) {
                        db.close();
                    }
                }
                LogUtil.d("-updateViewer one");
            }
        }
    }
}
