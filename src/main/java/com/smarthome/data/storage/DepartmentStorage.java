/*
 * Keeps departments (an id and a name) in the "department" SQLite table, with static insert,
 * delete, query and update calls for one item or for a list. Every call first checks that
 * createInstance has supplied a StorageHelper. Until then, writes do nothing, the single lookup
 * returns null and the list lookup returns an empty list. Each call locks on the helper, opens a
 * database from it, does its work and closes that database before returning, so no connection is
 * kept between calls. The list writes share one transaction and stop at the first row whose result
 * is not the expected one, still committing the rows handled before it.
 */
package com.smarthome.data.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.smarthome.data.bean.Department;
import com.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工部门信息数据库操作类
 *
 */
public class DepartmentStorage {
    /**
     * Used by every method both as the source of database connections and as the lock object.
     * While it is null, each method returns without touching the database.
     */
    private static StorageHelper storageHelper = null;

    /**
     * 创建部门数据库操作实例
     *
     * @param storageHelper 数据库帮助类
     */
    public static void createInstance(StorageHelper storageHelper) {
        // Must run before any other call in this class; a later call swaps the helper used by all
        // following operations.
        DepartmentStorage.storageHelper = storageHelper;
    }

    /**
     * 插入部门信息，遇到插入失败时停止插入后续数据
     *
     * @param departments 部门信息列表
     */
    public static void insertDepartment(List<Department> departments) {
        LogUtil.d("+insertDepartment array");
        // A null or empty list returns at once, without opening the database.
        if (storageHelper != null && departments != null && departments.size() > 0) {
            // Locking on the helper serialises all department operations that go through the same
            // helper instance.
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getWritableDatabase();
                try {
                    // All rows of the list go into one transaction, so they are committed together
                    // rather than one commit per row.
                    database.beginTransaction();
                    long result;
                    for (Department m : departments) {
                        ContentValues values = new ContentValues();
                        values.put("id", m.id);
                        values.put("name", m.name);
                        // insert reports failure by returning -1 rather than throwing; otherwise
                        // it returns the new row id.
                        result = database.insert("department", null, values);
                        if (result == -1) {
                            LogUtil.d("department array insert failed");
                            // Leaving the loop skips the remaining departments. With five
                            // departments where the third fails, the first two are still committed
                            // below.
                            break;
                        }
                    }
                    // This is reached after a break as well, so rows inserted before the failing
                    // one are kept.
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
                LogUtil.d("-insertDepartment array");
            }
        }
    }

    /**
     * 插入部门信息
     *
     * @param m 部门信息
     */
    public static void insertDepartment(Department m) {
        LogUtil.d("+insertDepartment one");
        // A null department returns without opening the database.
        if (storageHelper != null && m != null) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getWritableDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put("id", m.id);
                    values.put("name", m.name);
                    // A failed insert is only logged; the caller gets no signal.
                    long result = database.insert("department", null, values);
                    if (result == -1) {
                        LogUtil.d("insertDepartment one insert failed");
                    }
                    LogUtil.d("-insertDepartment one");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
        }
    }

    /**
     * 删除员工的部门信息，遇到删除失败时停止删除后续数据
     *
     * @param departments 部门信息列表
     */
    public static void deleteDepartment(List<Department> departments) {
        LogUtil.d("+deleteDepartment array");
        if (storageHelper != null && departments != null && departments.size() > 0) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getWritableDatabase();
                try {
                    database.beginTransaction();
                    for (Department m : departments) {
                        // delete returns the number of rows removed. A result of 0 (no row with
                        // this id) or more than 1 (the id was not unique) both stop the loop.
                        long result = database.delete("department", "id=?", new String[]{m.id});
                        if (result != 1) {
                            LogUtil.d("delete failed");
                            break;
                        }
                    }
                    // Reached after a break too, so deletions made before the stopping row are
                    // committed.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        // If an exception skipped setTransactionSuccessful, ending the open
                        // transaction here rolls back every delete in it. The check avoids ending
                        // a transaction that never began.
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                        database.close();
                    }
                }
                LogUtil.d("-deleteDepartment array");
            }
        }
    }

    /**
     * 删除员工的部门信息
     *
     * @param departmentId 部门ID
     */
    public static synchronized void deleteDepartment(String departmentId) {
        LogUtil.d("+deleteDepartment one");
        // A null id returns without opening the database.
        if (storageHelper != null && departmentId != null) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getWritableDatabase();
                try {
                    database.delete("department", "id=?", new String[]{departmentId});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
                LogUtil.d("-deleteDepartment one");
            }
        }
    }

    /**
     * 删除员工所有部门信息
     */
    public static void deleteDepartment() {
        LogUtil.i("+deleteDepartment all");
        if (storageHelper != null) {
            synchronized (storageHelper) {
                Log.i("synchronized", "deleteDepartment1");
                SQLiteDatabase database = storageHelper.getWritableDatabase();
                try {
                    // A null where clause removes every row in the table.
                    database.delete("department", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
                LogUtil.i("-deleteDepartment all");
                Log.i("synchronized", "deleteDepartment2");
            }
        }
    }

    /**
     * 查询部门信息
     *
     * @param departmentId 部门ID
     * @return 部门信息
     */
    public static Department getDepartment(String departmentId) {
        LogUtil.i("+getDepartment one");
        if (storageHelper != null) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getReadableDatabase();
                Cursor cursor = null;
                // Stays null when no row matches, and null is returned in that case.
                Department m = null;
                try {
                    // The id is passed as a bound argument rather than written into the SQL text.
                    cursor = database.rawQuery("select * from department where id = ? ", new String[]{departmentId});
                    // 循环取出数据
                    while (cursor != null && cursor.moveToNext()) {
                        m = new Department();
                        // The id comes from the argument rather than the cursor, because the query
                        // only matches rows with that id.
                        m.id = departmentId;
                        m.name = cursor.getString(cursor.getColumnIndex("name"));
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
                LogUtil.i("-getDepartment one");
                return m;
            }
        }
        return null;
    }

    /**
     * 查询部门信息
     *
     * @return 部门信息列表
     */
    public static List<Department> getDepartment() {
        LogUtil.i("+getDepartment all");
        // The list is created before the helper check, so callers always get a list, never null.
        List<Department> array = new ArrayList<Department>();
        if (storageHelper != null) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getReadableDatabase();
                Cursor cursor = null;
                try {
                    // There is no ORDER BY, so rows come in whatever order SQLite returns them.
                    cursor = database.rawQuery("select id,name from department ", null);
                    // 循环取出数据
                    while (cursor != null && cursor.moveToNext()) {
                        Department m = new Department();
                        m.id = cursor.getString(cursor.getColumnIndex("id"));
                        m.name = cursor.getString(cursor.getColumnIndex("name"));
                        array.add(m);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
                LogUtil.i("-getDepartment all");
                return array;
            }
        }
        return array;
    }

    /**
     * 更新员工部门信息，遇到更新失败时停止更新后续数据
     *
     * @param departments 部门信息列表
     */
    public static void updateDepartment(List<Department> departments) {
        LogUtil.d("+updateDepartment array");
        if (storageHelper != null && departments != null && departments.size() > 0) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getWritableDatabase();
                try {
                    database.beginTransaction();
                    long result;
                    // Only the name is written; the id serves as the key that selects the row.
                    for (Department m : departments) {
                        ContentValues values = new ContentValues();
                        values.put("name", m.name);
                        // update returns the number of rows changed. Anything other than exactly 1
                        // stops the loop, with the earlier updates still committed below.
                        result = database.update("department", values, "id=?", new String[]{m.id});
                        if (result != 1) {
                            LogUtil.d("update failed");
                            break;
                        }
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        // If an exception skipped setTransactionSuccessful, ending the transaction
                        // here rolls back the updates made in it.
                        if (database.inTransaction()) {
                            database.endTransaction();
                        }
                        database.close();
                    }
                }
                LogUtil.d("-updateDepartment array");
            }
        }
    }

    /**
     * 更新员工部门信息
     *
     * @param m 部门信息
     */
    public static void updateDepartment(Department m) {
        LogUtil.d("+updateDepartment one");
        if (storageHelper != null && m != null) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getWritableDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put("name", m.name);
                    // The row count is ignored, so an unknown id changes nothing and reports
                    // nothing.
                    database.update("department", values, "id=?", new String[]{m.id});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
                LogUtil.d("-updateDepartment one");
            }
        }
    }
}
