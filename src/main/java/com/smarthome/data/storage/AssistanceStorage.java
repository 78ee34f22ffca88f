/*
 * Keeps a per-owner list of assistant users in the promoter table, where each row is keyed by the
 * assistant's userId and the owning user's id. createInstance must supply the StorageHelper first;
 * until then each database method returns at once, doing nothing or returning an empty result.
 * Each method locks on that shared helper, opens a database and closes it in finally, so calls
 * from different threads run one after another. checkNeedUpdatePhoto uses the list that getUser
 * reads back to decide which remote avatars need downloading.
 */
package com.smarthome.data.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.smarthome.data.bean.User;
import com.smarthome.util.FileUtil;
import com.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 助手数据库操作类
 */
public class AssistanceStorage {

    /**
     * Shared by all methods as both the database source and the lock object; it stays null until
     * createInstance runs.
     */
    private static StorageHelper storageHelper = null;

    public static void createInstance(StorageHelper helper) {
        storageHelper = helper;
    }

    /**
     * 插入多个助手会话
     *
     * @param id   所属用户id
     * @param list 助手会话列表
     */
    public static void insertUser(String id, List<User> list) {
        LogUtil.d("+insertPromoterUser array");

        // A null or empty list makes no database call.
        if (storageHelper == null || list == null || list.size() <= 0)
            return;

        synchronized (storageHelper) {
            SQLiteDatabase db = storageHelper.getWritableDatabase();
            ContentValues cv;

            try {
                // All rows go into one transaction, so the batch commits together instead of once
                // per row.
                db.beginTransaction();
                for (User user : list) {
                    cv = new ContentValues();

                    cv.put("userId", user.userId);
                    cv.put("owner", id);

                    // Null values are left out of the row rather than stored, so those columns
                    // take whatever the table defines for missing values.
                    if (user.nickName != null)
                        cv.put("nickName", user.nickName);

                    if (user.sign != null)
                        cv.put("sign", user.sign);

                    if (user.photo != null)
                        cv.put("photo", user.photo);

                    // A failed insert, signalled by -1, is only logged, and the remaining users
                    // are still inserted.
                    if (db.insert("promoter", null, cv) == -1)
                        LogUtil.d("promoter user array insert failed");
                }
                db.setTransactionSuccessful();
                db.endTransaction();

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }

            LogUtil.d("-insertPromoterUser array");
        }
    }

    /**
     * 删除指定用户的所有助手会话
     *
     * @param id 所属用户id
     */
    public static void deleteUser(String id) {
        LogUtil.i("+deletePromoter all");

        if (storageHelper == null)
            return;

        synchronized (storageHelper) {
            SQLiteDatabase db = storageHelper.getWritableDatabase();

            try {
                // Removes every assistant row for this owner, whatever its userId.
                db.delete("promoter", "owner=?", new String[]{id});
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }

            LogUtil.i("-deletePromoterUser all");
        }
    }

    /**
     * 获取指定id对应的助手会话
     *
     * @param userId 助手会话id
     * @param id     所属用户id
     * @return 助手会话实体
     */
    public static User getUser(String id, String userId) {
        User info = null;
        LogUtil.i("+getUser one");

        if (storageHelper == null)
            return info;

        synchronized (storageHelper) {
            SQLiteDatabase db = storageHelper.getReadableDatabase();
            Cursor cursor = null;

            try {
                cursor = db.rawQuery("select * from promoter where userId = ? and owner = ?", new String[]{userId, id});

                // Each matching row replaces info, so with duplicate rows the last one read wins
                // and no match leaves null; userId is taken from the argument, not from the row.
                while (cursor != null && cursor.moveToNext()) {
                    info = new User();
                    info.userId = userId;
                    info.nickName = cursor.getString(cursor
                            .getColumnIndex("nickName"));
                    info.sign = cursor.getString(cursor
                            .getColumnIndex("sign"));
                    info.photo = cursor.getString(cursor
                            .getColumnIndex("photo"));
                }

            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
            LogUtil.i("-getUser one");
        }

        return info;
    }

    /**
     * 获取用户所有助手会话
     *
     * @param id 用户id
     * @return 助手列表
     */
    public static List<User> getUser(String id) {
        List<User> listPromoter = new ArrayList<User>();
        LogUtil.i("+getUser all");

        if (storageHelper == null)
            return listPromoter;

        synchronized (storageHelper) {
            SQLiteDatabase db = storageHelper.getReadableDatabase();
            Cursor cursor = null;

            try {
                // Rows come back in whatever order the query yields; an owner with no rows gives
                // an empty list, never null.
                cursor = db.rawQuery("select * from promoter where owner=?", new String[]{id});

                while (cursor != null && cursor.moveToNext()) {
                    User p = new User();
                    p.userId = cursor.getString(cursor
                            .getColumnIndex("userId"));
                    p.nickName = cursor.getString(cursor
                            .getColumnIndex("nickName"));
                    p.sign = cursor.getString(cursor
                            .getColumnIndex("sign"));
                    p.photo = cursor.getString(cursor
                            .getColumnIndex("photo"));
                    listPromoter.add(p);
                }

            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }

            LogUtil.i("-getUser all");
        }

        return listPromoter;
    }

    /**
     * 检查所属用户是否需要更新头像
     *
     * @param id       所属用户id
     * @param userList 服务器返回的助手列表
     * @return 需要更新的用户列表
     */
    public static List<User> checkNeedUpdatePhoto(String id,
                                                  List<User> userList) {

        List<User> userReturn = new ArrayList<User>();

        Map<String, User> remoteUser = new HashMap<String, User>();

        // 遍历服务器返回的列表，如果存在photo,则存入remoteUser

        for (User user : userList) {
            // Only remote users with a non-empty photo become candidates, and a later entry with
            // the same userId replaces an earlier one in the map; userList itself must not be
            // null.
            if (user.photo != null && user.photo.length() > 0) {
                remoteUser.put(user.userId, user);
            }
        }

        // 如果远程没有需要更新头像的用户，则不需要获取本地助手列表
        if (remoteUser.size() == 0)
            return userReturn;

        User user2;
        List<User> userLoaded = AssistanceStorage.getUser(id);
        // 对下载的客户列表进行遍历，如果发现远程和本地存在相同的userId，并且photo相同
        // 并且本地存在该用户的头像图像文件，
        // 则说明该商家客户头像没变就不用重新下载。

        for (User user1 : userLoaded) {
            // Example: remote A has photo p1 and remote B has p2, while local A has P1 and its
            // photo file exists. A is dropped because the comparison ignores case, so only B is
            // returned; if A's local file were missing, A would stay in the result.
            if (user1.photo != null) {
                user2 = remoteUser.get(user1.userId);

                if (user2 != null
                        && user1.photo.equalsIgnoreCase(user2.photo)) {
                    if (user2.userId != null
                            && FileUtil
                            .existUserPhoto(user2.userId, 2)) {
                        Log.i("existUserPhoto", "服务器的图片链接没变，并且本地存在用户头像"
                                + user2.userId);
                        remoteUser.remove(user1.userId);
                    }
                }
            }
        }

        // The result follows HashMap iteration order, not the order of userList.
        userReturn.addAll(remoteUser.values());

        return userReturn;
    }
}
