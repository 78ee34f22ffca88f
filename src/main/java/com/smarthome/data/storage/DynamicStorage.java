/*
 * Caches a feed of posts in the "mini_web_page" table and their comments and likes in
 * "mini_web_page_comment". The two are linked by storing the post id in each comment row's id
 * column. recordMiniWebPage replaces both tables with a fresh list, and insertComment adds one
 * comment row. The two loaders read posts newest first, then read comments and attach each one to
 * its post, folding likes (type 0) into a single entry at the head of that post's list.
 * createInstance must supply a StorageHelper first; until then writes do nothing and loaders
 * return empty lists, and each call locks on the helper and closes its database before returning.
 */
package com.smarthome.data.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.smarthome.data.bean.Dynamic;
import com.smarthome.data.bean.Dynamic.Comment;
import com.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicStorage {
    /**
     * The helper is both the connection source and the lock. While it is null, every method
     * returns without touching the database.
     */
    private static StorageHelper storageHelper = null;

    /**
     * 创建动态数据库操作实例
     *
     * @param storageHelper 数据库帮助类
     */
    public static void createInstance(StorageHelper storageHelper) {
        DynamicStorage.storageHelper = storageHelper;
    }



    /**
     * Returns every cached post with its comments attached. An exception is printed, and whatever
     * posts were read before it are still returned.
     */
    public static List<Dynamic> loadMiniWebPage(){
        LogUtil.d("+setMessageRead one");

        List<Dynamic> array = new ArrayList<Dynamic>();

        List<Dynamic.Comment> comment = new ArrayList<Comment>();

        if (storageHelper != null) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getReadableDatabase();
                Cursor cursor = null;
                try {
                    // Posts come newest first, and that order is kept in the returned list.
                    cursor = database.rawQuery("select * from mini_web_page order by createTime desc", new String[]{});
                    while (cursor != null && cursor.moveToNext()) {
                        Dynamic miniWebPage = new Dynamic();
                        miniWebPage.setCompId(cursor.getInt(cursor.getColumnIndex("compId")));
                        miniWebPage.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                        miniWebPage.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                        miniWebPage.setId(cursor.getString(cursor.getColumnIndex("id")));
                        miniWebPage.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                        miniWebPage.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
                        miniWebPage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        miniWebPage.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                        miniWebPage.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                        miniWebPage.setUserTel(cursor.getString(cursor.getColumnIndex("userTel")));
                        array.add(miniWebPage);
                    }

                    // The first cursor is closed before the variable is reused, so it is not left
                    // open while comments are read.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    // Comments are sorted oldest first, with higher type first for equal times.
                    // This order decides the attach order and the order of names inside a merged
                    // like entry.
                    cursor = database.rawQuery("select * from mini_web_page_comment order by createTime,type desc", new String[]{});

                    while (cursor != null && cursor.moveToNext()) {
                        Dynamic.Comment miniComment = new Dynamic.Comment();

                        // This column holds the id of the post the comment belongs to, not an id
                        // of the comment itself.
                        miniComment.setId(cursor.getString(cursor.getColumnIndex("id")));

                        miniComment.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                        miniComment.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                        miniComment.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                        miniComment.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        miniComment.setNote(cursor.getString(cursor.getColumnIndex("note")));
                        comment.add(miniComment);
                    }
                    // 将评论挂到对应的动态下，点赞（type为0）合并到首条
                    for (Comment miniComment : comment) {
                        for (Dynamic minipag : array) {
                            // TextUtils.equals also matches two nulls. A comment whose id matches
                            // no post is dropped.
                            if (TextUtils.equals(minipag.getId(), miniComment.getId())) {
                                // The first comment for a post creates its list.
                                if (minipag.getComment() == null) {
                                    minipag.setComment(new ArrayList<Comment>());
                                    minipag.getComment().add(miniComment);
                                } else {
                                    if (minipag.getComment().size() > 0) {
                                        // Worked example for one post, with a type 1 note followed
                                        // by a like from u1 and then a like from u2. The list goes
                                        // from [note], to [like u1, note] because the head was not
                                        // a like, to [like "u1,u2", note] because the second like
                                        // merges into the head.
                                        if (miniComment.getType() == 0) {
                                            if (minipag.getComment().get(0).getType() == 0) {
                                                Comment tempomment = minipag.getComment().get(0);
                                                // The head object is changed in place, so the set
                                                // call below stores the same reference back.
                                                tempomment.userName = tempomment.getUserName() + "," + miniComment.getUserName();
                                                tempomment.userId = tempomment.userId + "," + miniComment.getUserId();
                                                minipag.getComment().set(0, tempomment);
                                            } else {
                                                // Copying, clearing and re-adding puts the new like
                                                // at index 0 ahead of the existing entries, where
                                                // later likes will merge into it.
                                                List<Comment> commenttemp = new ArrayList<Comment>();
                                                commenttemp.addAll(minipag.getComment());
                                                minipag.getComment().clear();
                                                minipag.getComment().add(miniComment);
                                                minipag.getComment().addAll(commenttemp);
                                            }
                                        } else {
                                            minipag.getComment().add(miniComment);
                                        }
                                    } else {
                                        minipag.getComment().add(miniComment);
                                    }

                                }
                                // Only the first post with a matching id gets the comment. With
                                // duplicate post ids, that is the newest one.
                                break;
                            }
                        }
                    }
                    // Closed here on the normal path; the finally block covers the exception path.
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
                LogUtil.d("-loadMiniWebPage array");
            }
        }

        return array;
    }




    /**
     * Follows the same steps as loadMiniWebPage, but both queries filter on userId. Posts are
     * those owned by userId, and only comment rows written by userId are attached to them.
     */
    public static  List<Dynamic>    loadDynamicList(final String userId) {
        LogUtil.d("+setMessageRead one");

        List<Dynamic> dynamicList = new ArrayList<Dynamic>();

        List<Dynamic.Comment> comment = new ArrayList<Comment>();

        if (storageHelper != null) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getReadableDatabase();
                Cursor cursor = null;
                try {
                    // userId is a bound argument. Posts are newest first, as in loadMiniWebPage.
                    cursor = database.rawQuery("select * from mini_web_page where userId = ? order by createTime desc", new String[]{userId});
                    while (cursor != null && cursor.moveToNext()) {
                        Dynamic miniWebPage = new Dynamic();
                        miniWebPage.setCompId(cursor.getInt(cursor.getColumnIndex("compId")));
                        miniWebPage.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                        miniWebPage.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
                        miniWebPage.setId(cursor.getString(cursor.getColumnIndex("id")));
                        miniWebPage.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                        miniWebPage.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
                        miniWebPage.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        miniWebPage.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                        miniWebPage.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                        miniWebPage.setUserTel(cursor.getString(cursor.getColumnIndex("userTel")));
                        dynamicList.add(miniWebPage);
                    }

                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    // This filters on the commenter's userId, not on the post owner, so likes from
                    // other users are not merged into the head entry.
                    cursor = database.rawQuery("select * from mini_web_page_comment where userId = ? order by createTime,type desc", new String[]{userId});

                    while (cursor != null && cursor.moveToNext()) {
                        Dynamic.Comment miniComment = new Dynamic.Comment();

                        miniComment.setId(cursor.getString(cursor.getColumnIndex("id")));

                        miniComment.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
                        miniComment.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                        miniComment.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                        miniComment.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        miniComment.setNote(cursor.getString(cursor.getColumnIndex("note")));
                        comment.add(miniComment);
                    }
                    // 将评论挂到对应的动态下，点赞（type为0）合并到首条
                    for (Dynamic.Comment miniComment : comment) {
                        for (Dynamic minipag : dynamicList) {
                            if (TextUtils.equals(minipag.getId(), miniComment.getId())) {
                                if (minipag.getComment() == null) {
                                    minipag.setComment(new ArrayList<Dynamic.Comment>());
                                    minipag.getComment().add(miniComment);
                                } else {
                                    if (minipag.getComment().size() > 0) {
                                        // Likes merge into or are placed at the head exactly as in
                                        // loadMiniWebPage.
                                        if (miniComment.getType() == 0) {
                                            if (minipag.getComment().get(0).getType() == 0) {
                                                Comment tempomment = minipag.getComment().get(0);
                                                tempomment.userName = tempomment.getUserName() + "," + miniComment.getUserName();
                                                tempomment.userId = tempomment.userId + "," + miniComment.getUserId();
                                                minipag.getComment().set(0, tempomment);
                                            } else {
                                                List<Comment> commenttemp = new ArrayList<Comment>();
                                                commenttemp.addAll(minipag.getComment());
                                                minipag.getComment().clear();
                                                minipag.getComment().add(miniComment);
                                                minipag.getComment().addAll(commenttemp);
                                            }
                                        } else {
                                            minipag.getComment().add(miniComment);
                                        }
                                    } else {
                                        minipag.getComment().add(miniComment);
                                    }

                                }
                                // The comment stops at the first matching post in the filtered
                                // list.
                                break;
                            }
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                }
                LogUtil.d("-loadMiniWebPage array");
            }
        }
        return dynamicList;
    }

    /**
     * Adds one comment row and leaves the post table untouched. comment.getId() must be the id of
     * the post the comment belongs to, because the loaders match on that column. The insert result
     * is ignored.
     */
    public static void  insertComment(Dynamic.Comment comment) {
        if (storageHelper != null && comment != null) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getWritableDatabase();
                try {
                    ContentValues commentvalues = new ContentValues();
                    commentvalues.put("id", comment.getId());
                    commentvalues.put("createTime", comment.createTime);
                    commentvalues.put("userId", comment.userId);
                    commentvalues.put("userName", comment.userName);
                    commentvalues.put("type", comment.type);
                    commentvalues.put("note", comment.note);
                    database.insert("mini_web_page_comment", null, commentvalues);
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


    public static void recordMiniWebPage(List<Dynamic> miniWebPages) {
       // A null or empty list returns before anything is deleted, so the previous cache stays in
       // place.
       if (storageHelper != null&&miniWebPages!=null&&miniWebPages.size()!=0) {
            synchronized (storageHelper) {
                SQLiteDatabase database = storageHelper.getWritableDatabase();
                try {
                    // Both tables are emptied before the new rows go in. No transaction wraps
                    // these statements, so each delete and insert is applied on its own. An
                    // exception part way through leaves only the rows written before it.
                    database.execSQL("delete from mini_web_page;");
                    database.execSQL("delete from mini_web_page_comment;");
                    for (Dynamic miniWebPage : miniWebPages) {
                        ContentValues values = new ContentValues();
                        values.put("id", miniWebPage.getId());
                        values.put("compId", miniWebPage.getCompId());
                        values.put("createTime", miniWebPage.getCreateTime());
                        values.put("desc", miniWebPage.getDesc());
                        values.put("thumb", miniWebPage.getThumb());
                        values.put("title", miniWebPage.getTitle());
                        values.put("userId", miniWebPage.getUserId());
                        values.put("userName", miniWebPage.getUserName());
                        values.put("userTel", miniWebPage.getUserTel());
                        values.put("url", miniWebPage.getUrl());
                        // The insert result is not checked, so a rejected post row does not stop
                        // its comments from being written.
                        database.insert("mini_web_page", null, values);
                        if (miniWebPage.getComment() != null) {
                            for (Dynamic.Comment comment : miniWebPage.getComment()) {
                                // Null entries in a post's comment list are skipped.
                                if (comment != null) {
                                    ContentValues commentvalues = new ContentValues();
                                    // The post's id is written as the comment's link key, which is
                                    // how both loaders find the post again.
                                    commentvalues.put("id", miniWebPage.getId());
                                    commentvalues.put("createTime", comment.createTime);
                                    commentvalues.put("userId", comment.userId);
                                    commentvalues.put("userName", comment.userName);
                                    commentvalues.put("type", comment.type);
                                    commentvalues.put("note", comment.note);
                                    database.insert("mini_web_page_comment", null, commentvalues);
                                }
                            }
                        }
                    }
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




}
