/*
 * Stores and reads user records in the SQLite "user" table, and per-user picture data in the
 * "userPhoto" table, through a StorageHelper that createInstance must supply before any call does
 * work. While that shared helper is unset, the storage methods return without touching the
 * database, returning null or an empty list where a result is expected. Each database operation
 * locks on the helper, opens a database handle, does its work and closes the handle, so calls
 * sharing the helper run one at a time. Batch writes run inside a single transaction, and
 * checkNeedUpdatePhoto compares a remote user list against the rows read back by getUser.
 */
package com.smarthome.data.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.smarthome.data.bean.ChatMessage;
import com.smarthome.data.bean.User;
import com.smarthome.data.bean.UserStatus;
import com.smarthome.net.UserPicture;
import com.smarthome.util.FileUtil;
import com.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户列表操作
 */
public class UserStorage {

    private static String TAG = "MessageDatabaseUser";
    /**
     * Shared by every database method as both the source of database handles and the lock object;
     * it stays null until createInstance runs, and while it is null every read and write is
     * skipped.
     */
    private static StorageHelper storageHelper = null;

    /**
     * Must be called before any other method has an effect; calling it again replaces the helper,
     * and later calls lock on the new object.
     */
    public static void createInstance(StorageHelper helper) {
        storageHelper = helper;
    }

    /**
     * <p>
     * 说明：用户数据批量入库
     * </p>
     *
     * @param users 用户列表
     */
    public static void insertUser(List<User> users) {
        LogUtil.d("+insertUser array");

        // A null or empty list returns before the database is opened, so no empty transaction is
        // started.
        if (storageHelper == null || users == null || users.size() <= 0) {
            return;
        }
        // Locking on the shared helper keeps this transaction from overlapping any other method
        // here that opens and closes the same database.
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                // One transaction covers the whole list, so the rows are committed together when
                // the loop finishes; an exception thrown part way skips setTransactionSuccessful,
                // so endTransaction rolls all of them back.
                dbWrite.beginTransaction(); // 手动设置开始事务
                for (User user : users) {
                    ContentValues values = new ContentValues();
                    // userId, deptId and status are always written; string fields that are null
                    // are left out, so those columns take whatever default the table defines, or
                    // NULL when it defines none.
                    values.put("userId", user.userId);
                    values.put("deptId", user.deptId);
                    values.put("status", user.status);
                    if (user.userName != null) {
                        values.put("userName", user.userName);
                    }
                    if (user.nickName != null) {
                        values.put("nickName", user.nickName);
                    }
                    if (user.sign != null) {
                        values.put("sign", user.sign);
                    }
                    if (user.phone != null) {
                        values.put("phone", user.phone);
                    }
                    if (user.mobile != null) {
                        values.put("mobile", user.mobile);
                    }
                    if (user.photo != null) {
                        values.put("photo", user.photo);
                    }
                    if (user.thumb != null) {
                        values.put("thumb", user.thumb);
                    }
                    // insert returns -1 when the row is rejected, for example by a constraint; the
                    // failure is only logged and the loop goes on with the next user, so the
                    // remaining rows are still committed.
                    if ((dbWrite.insert("user", null, values)) == -1) {
                        LogUtil.d("user array insert failed");
                    }
                }
                dbWrite.setTransactionSuccessful(); // 事务标识
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // inTransaction is checked so that endTransaction runs only when beginTransaction
                // actually opened a transaction.
                if (dbWrite != null && dbWrite.inTransaction()) {
                    dbWrite.endTransaction(); // 必须执行事务结束
                }
                if (dbWrite != null) {
                    // The handle is closed at the end of each call, so every method reopens it
                    // through the helper on its next use.
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
        LogUtil.d("-insertUser array");
    }

    /**
     * <p>
     * 说明：用户数据单条入库
     * </p>
     *
     * @param user 用户数据
     */
    public static void insertUser(User user) {
        LogUtil.d("+insertUser one");

        // The single insert runs without an explicit transaction, so SQLite commits the row on its
        // own.
        if (storageHelper == null || user == null) {
            return;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put("userId", user.userId);
                values.put("deptId", user.deptId);
                values.put("status", user.status);
                if (user.userName != null) {
                    values.put("userName", user.userName);
                }
                if (user.nickName != null) {
                    values.put("nickName", user.nickName);
                }
                if (user.sign != null) {
                    values.put("sign", user.sign);
                }
                if (user.phone != null) {
                    values.put("phone", user.phone);
                }
                if (user.mobile != null) {
                    values.put("mobile", user.mobile);
                }
                if (user.photo != null) {
                    values.put("photo", user.photo);
                }
                if (user.thumb != null) {
                    values.put("thumb", user.thumb);
                }
                // A rejected row (-1) is only logged; the caller gets no signal of the failure.
                if ((dbWrite.insert("user", null, values)) == -1) {
                    LogUtil.d("insert failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbWrite != null) {
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
        LogUtil.d("-insertUser one");
    }

    /**
     * <p>
     * 说明：用户状态批量更新
     * </p>
     *
     * @param usersStatus 用户列表
     */
    public static void updateUserStatus(List<UserStatus> usersStatus) {
        LogUtil.d("+insertUser array");

        if (storageHelper == null || usersStatus == null || usersStatus.size() <= 0) {
            return;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                dbWrite.beginTransaction(); // 手动设置开始事务
                for (UserStatus userStatus : usersStatus) {
                    ContentValues values = new ContentValues();
                    values.put("status", userStatus.status);
                    // The status != ? condition skips rows that already hold the new value, so
                    // only real changes are written. For example, status 2 for userId "u1" updates
                    // u1 only if its stored status is not 2. A userId with no row updates nothing
                    // and raises no error.
                    dbWrite.update("user", values, "userId=? and status !=?", new String[]{userStatus.userId, String.valueOf(userStatus.status)});
                }
                dbWrite.setTransactionSuccessful(); // 事务标识
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbWrite != null && dbWrite.inTransaction()) {
                    dbWrite.endTransaction(); // 必须执行事务结束
                }
                if (dbWrite != null) {
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
        LogUtil.d("-insertUser array");
    }

    /**
     * <p>
     * 说明：用户状态更新（来源与消息）
     * </p>
     *
     * @param msgList 消息列表
     */
    public static void updateUserStatusByMessage(List<ChatMessage> msgList) {
        LogUtil.d("+insertUser array");

        if (storageHelper == null || msgList == null || msgList.size() <= 0) {
            return;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                dbWrite.beginTransaction(); // 手动设置开始事务
                for (ChatMessage msg : msgList) {
                    ContentValues values = new ContentValues();
                    // Each message's sender id (from) is matched against userId and its status is
                    // copied to that user. Messages are applied in list order, so a later message
                    // from the same sender overrides an earlier one. Messages from senders not in
                    // the table change nothing.
                    values.put("status", msg.status);
                    dbWrite.update("user", values, "userId=? and status !=?", new String[]{msg.from, String.valueOf(msg.status)});
                }
                dbWrite.setTransactionSuccessful(); // 事务标识
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbWrite != null && dbWrite.inTransaction()) {
                    dbWrite.endTransaction(); // 必须执行事务结束
                }
                if (dbWrite != null) {
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
        LogUtil.d("-insertUser array");
    }

    /**
     * <p>
     * 说明：用户批量删除，遇到删除失败时停止并提交已删除部分
     * </p>
     *
     * @param users 要删除的用户列表
     */
    public static void deleteUser(List<User> users) {
        LogUtil.d("+deleteUser array");

        if (storageHelper == null || users == null || users.size() <= 0) {
            return;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                dbWrite.beginTransaction(); // 手动设置开始事务
                for (User user : users) {
                    // Only a count of exactly one counts as success. A userId with no row (0
                    // deleted), or one matching several rows, ends the loop, and the users after
                    // it are not processed.
                    if ((dbWrite.delete("user", "userId=?", new String[]{user.userId})) == 1) {
                    } else {
                        LogUtil.d("delete failed");
                        break;
                    }
                }
                // This line is reached after a break as well as after a full loop, which commits
                // the deletions done so far. For example, with users a, b and c where b is absent,
                // a is deleted and committed, and c is left in place.
                dbWrite.setTransactionSuccessful(); // 事务标识
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbWrite != null && dbWrite.inTransaction()) {
                    dbWrite.endTransaction(); // 必须执行事务结束
                }
                if (dbWrite != null) {
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
        LogUtil.d("-deleteUser array");
    }

    /**
     * <p>
     * 说明：按用户ID删除用户
     * </p>
     *
     * @param id 用户ID
     */
    public static void deleteUser(String id) {
        LogUtil.d("+deleteUser one");

        if (storageHelper == null || id == null) {
            return;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                // The number of deleted rows is ignored, so an unknown id is not reported.
                dbWrite.delete("user", "userId=?", new String[]{id});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbWrite != null) {
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
        LogUtil.d("-deleteUser one");
    }

    /**
     * <p>
     * 说明：删除所有用户列表
     * </p>
     */
    public static synchronized void deleteUser() {
        // Besides the helper lock, this method is synchronized on the UserStorage class, a lock it
        // shares with the synchronized getUser().
        LogUtil.i("+deleteUser all");

        if (storageHelper == null) {
            return;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                // A null where clause deletes every row of the user table.
                dbWrite.delete("user", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbWrite != null) {
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
        LogUtil.i("-deleteUser all");
    }

    /**
     * <p>
     * 说明：按用户ID获取用户
     * </p>
     *
     * @param id 用户ID
     */
    public static User getUser(String id) {
        LogUtil.i("+getUser one");
        // Stays null when the helper is unset, the id is empty or no row matches.
        User user = null;
        if (storageHelper == null) {
            return null;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbRead = storageHelper.getReadableDatabase();
            // A null or empty id skips the query and returns null.
            if (!TextUtils.isEmpty(id)) {
                Cursor cursor = dbRead.rawQuery("select * from user where userId=?", new String[]{id});
                // If several rows share the userId, each one overwrites the previous object, so
                // the last row returned wins.
                while (cursor != null && cursor.moveToNext()) {
                    user = new User();
                    // Column indexes are looked up by name on every row, so the column order of
                    // select * does not matter.
                    user.userId = cursor.getString(cursor.getColumnIndex("userId"));
                    user.userName = cursor.getString(cursor.getColumnIndex("userName"));
                    user.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    user.deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                    user.status = cursor.getInt(cursor.getColumnIndex("status"));
                    user.sign = cursor.getString(cursor.getColumnIndex("sign"));
                    user.phone = cursor.getString(cursor.getColumnIndex("phone"));
                    user.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                    user.photo = cursor.getString(cursor.getColumnIndex("photo"));
                    user.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (dbRead != null) {
                    dbRead.close();
                    dbRead = null;
                }
            }
        }
        LogUtil.i("-getUser one");
        return user;
    }

    /**
     * <p>
     * 说明：获取用户列表
     * </p>
     *
     * @return 用户列表
     */
    public static synchronized List<User> getUser() {
        // The list is created before the helper check, so callers always receive a list, empty
        // rather than null, when the helper is unset or the table is empty.
        List<User> users = new ArrayList<User>();
        LogUtil.i("+getUser all");

        if (storageHelper == null) {
            return users;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbRead = storageHelper.getReadableDatabase();
            Cursor cursor = dbRead.rawQuery("select * from user", null);
            while (cursor != null && cursor.moveToNext()) {
                User user = new User();
                user.userId = cursor.getString(cursor.getColumnIndex("userId"));
                user.userName = cursor.getString(cursor.getColumnIndex("userName"));
                user.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                user.deptId = cursor.getString(cursor.getColumnIndex("deptId"));
                user.status = cursor.getInt(cursor.getColumnIndex("status"));
                user.sign = cursor.getString(cursor.getColumnIndex("sign"));
                user.phone = cursor.getString(cursor.getColumnIndex("phone"));
                user.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                user.photo = cursor.getString(cursor.getColumnIndex("photo"));
                user.thumb = cursor.getString(cursor.getColumnIndex("thumb"));
                users.add(user);
            }
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (dbRead != null) {
                dbRead.close();
                dbRead = null;
            }
        }
        LogUtil.i("-getUser all");
        return users;
    }

    /**
     * <p>
     * 说明：批量更新用户，遇到更新失败时停止并提交已更新部分
     * </p>
     *
     * @param users 用户列表
     */
    public static void updateUser(List<User> users) {
        LogUtil.d("+updateUser array");

        if (storageHelper == null || users == null || users.size() <= 0) {
            return;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                dbWrite.beginTransaction(); // 手动设置开始事务
                for (User user : users) {
                    ContentValues values = new ContentValues();
                    // Unlike an insert, fields left out of the values keep their stored contents,
                    // so a null name, phone or picture in the incoming User does not erase the
                    // database value. userId is rewritten with the same value it is matched on.
                    values.put("userId", user.userId);
                    values.put("deptId", user.deptId);
                    values.put("status", user.status);
                    if (user.userName != null) {
                        values.put("userName", user.userName);
                    }
                    if (user.nickName != null) {
                        values.put("nickName", user.nickName);
                    }
                    if (user.sign != null) {
                        values.put("sign", user.sign);
                    }
                    if (user.phone != null) {
                        values.put("phone", user.phone);
                    }
                    if (user.mobile != null) {
                        values.put("mobile", user.mobile);
                    }
                    if (user.photo != null) {
                        values.put("photo", user.photo);
                    }
                    if (user.thumb != null) {
                        values.put("thumb", user.thumb);
                    }
                    // The loop stops at the first user that does not update exactly one row. As
                    // with the batch delete, setTransactionSuccessful still runs after the break,
                    // so the users processed before the stop are committed and the users after it
                    // are not touched.
                    if ((dbWrite.update("user", values, "userId=?", new String[]{user.userId})) == 1) {
                    } else {
                        LogUtil.d("update failed");
                        break;
                    }
                }
                dbWrite.setTransactionSuccessful(); // 事务标识
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbWrite != null && dbWrite.inTransaction()) {
                    dbWrite.endTransaction(); // 必须执行事务结束
                }
                if (dbWrite != null) {
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
        LogUtil.d("-updateUser array");
    }

    /**
     * <p>
     * 说明：按用户ID更新用户图片
     * </p>
     *
     * @param userId 用户ID
     * @param url    图片URL
     * @param column photo-大图, thumb-小图
     */
    public static void updateUserPicture(String userId, String url, String column) {
        if (storageHelper == null) {
            return;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                // The column name is used as the ContentValues key exactly as given, so the caller
                // chooses which column changes; only that column of the matching row is updated.
                values.put(column, url);
                dbWrite.update("user", values, "userId=?", new String[]{userId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbWrite != null) {
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
    }

    /**
     * <p>
     * 说明：按用户ID更新用户头像数据
     * </p>
     *
     * @param userPicture 头像数据
     */
    public static void updateUserPhoto(UserPicture userPicture) {
        if (storageHelper == null) {
            return;
        }
        if (userPicture == null) {
            return;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                // Deleting and then inserting replaces any earlier picture row for this user
                // instead of adding another. The two steps are not wrapped in a transaction, so if
                // the insert fails after the delete, the user has no userPhoto row.
                dbWrite.delete("userPhoto", "userId=?", new String[]{userPicture.userId});
                ContentValues cvDel = new ContentValues();
                cvDel.put("userId", userPicture.userId);
                cvDel.put("photo", userPicture.url);
                cvDel.put("photoData", userPicture.data);
                // The empty nullColumnHack is only consulted for empty values, and cvDel always
                // carries at least the userId key here.
                dbWrite.insert("userPhoto", "", cvDel);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbWrite != null) {
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
    }

    /**
     * <p>
     * 说明：按用户ID更新用户
     * </p>
     *
     * @param user 用户数据
     */
    public static void updateUser(User user) {
        LogUtil.d("+updateUser one");

        if (storageHelper == null || user == null) {
            return;
        }
        synchronized (storageHelper) {
            SQLiteDatabase dbWrite = storageHelper.getWritableDatabase();
            try {
                // The same field rules apply as in the batch update: null strings are left out and
                // keep their stored values. The row count is not checked, so an unknown userId
                // changes nothing and produces no message.
                ContentValues values = new ContentValues();
                values.put("userId", user.userId);
                values.put("deptId", user.deptId);
                values.put("status", user.status);
                if (user.userName != null) {
                    values.put("userName", user.userName);
                }
                if (user.nickName != null) {
                    values.put("nickName", user.nickName);
                }
                if (user.sign != null) {
                    values.put("sign", user.sign);
                }
                if (user.phone != null) {
                    values.put("phone", user.phone);
                }
                if (user.mobile != null) {
                    values.put("mobile", user.mobile);
                }
                if (user.photo != null) {
                    values.put("photo", user.photo);
                }
                if (user.thumb != null) {
                    values.put("thumb", user.thumb);
                }
                dbWrite.update("user", values, "userId=?", new String[]{user.userId});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dbWrite != null) {
                    dbWrite.close();
                    dbWrite = null;
                }
            }
        }
        LogUtil.d("-updateUser one");
    }

    /**
     * <p>
     * 说明：筛选出需要更新头像的用户（头像URL变化或本地头像文件不存在）
     * </p>
     *
     * @param userList 远端用户列表
     * @return 需要更新头像的用户列表
     */
    public static List<User> checkNeedUpdatePhoto(List<User> userList) {
        // The result is empty when no remote user has a picture URL, and in that case the database
        // is not read at all.
        List<User> userReturn = new ArrayList<User>();
        Map<String, User> remoteUser = new HashMap<String, User>();
        // Remote users without a non-empty photo URL are never candidates. If two entries share a
        // userId, the later one replaces the earlier one in the map.
        for (User user : userList) {
            if (user.photo != null && user.photo.length() > 0) {
                remoteUser.put(user.userId, user);
            }
        }
        if (remoteUser.size() != 0) {
            // getUser takes its own locks, so the filtering below works on a snapshot and holds no
            // lock while it runs.
            List<User> userLoaded = UserStorage.getUser();
            for (User user : userLoaded) {
                if (user == null) {
                    continue;
                }
                // Stored users with no photo, and stored users with no matching remote entry, are
                // skipped here. A remote user whose stored row has no photo, or who has no stored
                // row at all, therefore stays in the map and is returned.
                if (user.photo == null) {
                    continue;
                }
                User remote = remoteUser.get(user.userId);
                if (remote == null) {
                    continue;
                }
                // A remote user is dropped from the result only when its URL matches the stored
                // one, ignoring case, and the local picture file exists. For example, remote A
                // "a.jpg" and remote B "b.jpg", checked against stored A "A.JPG" with its file
                // present and stored B "c.jpg", return just B.
                if (user.photo.equalsIgnoreCase(remote.photo)) {
                    if (remote.userId != null) {
                        if (FileUtil.existUserPhoto(remote.userId, 2)) {
                            remoteUser.remove(user.userId);
                        }
                    }
                }
            }
            // The result order follows the HashMap, not the order of the input list.
            userReturn.addAll(remoteUser.values());
        }
        return userReturn;
    }

}
