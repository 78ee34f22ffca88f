package com.smarthome.data.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.smarthome.data.bean.Chat;
import com.smarthome.data.bean.ChatMessage;
import com.smarthome.data.bean.Message;
import com.smarthome.data.bean.MessageText;
import com.smarthome.util.LogUtil;
import com.smarthome.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Static store over two tables: message_record holds one row per message, and message holds one
 * summary row per conversation. Conversations are keyed by type: 0 and 1 by type alone, 2 and 5 by
 * the peer's fromId, and 3 by chatId. Each method opens and closes its own database handle.
 */
public class MessageStorage {
	private static StorageHelper storageHelper = null;

	/**
	 * Until this is called, most methods do nothing or return empty results. updateChatRecorder,
	 * updateChatRecorder2, chatExist and updateChat(jidText, message) lock on storageHelper
	 * without a null check, so they need it set first.
	 */
	public static void createInstance(StorageHelper helper) {
		storageHelper = helper;
	}

	/**
	 * 将与指定用户的消息标记为已读，并清空未读数
	 */
	private static void updateChat(String jidText, String userId, int type) {
		LogUtil.d("+setMessageRead one");
		if (storageHelper != null) {
			// A null id returns before anything is bound. This method does not take the
			// storageHelper lock.
			if (userId == null) {
				return;
			}
			SQLiteDatabase con = storageHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("isRead", "1");
				String sbFilter1 = "owner=? and (fromId=? or toId=?) and isRead=0 and type=? and (category!=2 and category!=4)";
				con.update("message_record", values, sbFilter1, new String[] {
						jidText, userId, userId, String.valueOf(type) });
				// values still carries isRead=1, so the summary row also gets isRead=1 next to
				// count=0.
				values.put("count", 0);
				String sql2 = "owner = ? and  fromId=? and  isRead=0";
				con.update("message", values, sql2, new String[] { jidText,
						userId });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.close();
				}
			}
		}
	}

	/***
	 * 更新会话状态
	 * @param jidText
	 * @param userId
	 * @param status
	 */
	public static void updateChatStatus(String jidText, String userId, int status) {
		if (storageHelper != null) {
			if (userId == null) {
				return;
			}
			SQLiteDatabase con = storageHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("status", String.valueOf(status));
				String sql2 = "owner=? and (fromId=? or toId=?)";
				con.update("message", values, sql2, new String[] { jidText,
						userId, userId });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.close();
				}
			}
		}
	}

	/**
	 * 将指定会话的消息标记为已读，并清空未读数
	 */
	private static void updateMessageByChatId(String jidText, String chatId) {
		LogUtil.d("+setMessageRead one");
		if (storageHelper != null) {
			if (chatId == null) {
				return;
			}
			SQLiteDatabase con = storageHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("isRead", "1");
				String sbFilter1 = "owner=? and (chatId=?) and isRead=0 and (category!=2 and category!=4)";
				con.update("message_record", values, sbFilter1, new String[] {
						jidText, chatId });
				// values still carries isRead=1, so the summary row gets both isRead=1 and
				// count=0.
				values.put("count", 0);
				String sql2 = "owner=? and chatId=? and isRead=0";
				con.update("message", values, sql2, new String[] { jidText,
						chatId });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.close();
				}
			}
		}
	}

	/**
	 * 将指定类型的消息标记为已读，并清空未读数
	 */
	private static void updateMessageByType(String jidText, int type) {
		LogUtil.d("+setMessageRead one");
		if (storageHelper != null) {
			SQLiteDatabase con = storageHelper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("isRead", "1");
				String sbFilter1 = "owner=? and  type=?  and isRead=0 and (category!=2 and category!=4)";
				con.update(
						"message_record",
						values,
						sbFilter1,
						new String[] { jidText,
								String.valueOf(type)});
				// Same accumulated values: the summary gets isRead=1 and count=0.
				values.put("count", 0);
				String sql2 = "owner=? and type=? and isRead=0";
				con.update("message", values, sql2, new String[] { jidText,
						String.valueOf(type) });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.close();
				}
			}
		}
	}

	/**
	 * 获取所有聊天窗口数据
	 * @param jidText
	 * @return
	 */
	public static List<Message> loadChats(String jidText) {
		List<Message> aMessage = new ArrayList<Message>();
		LogUtil.d("+loadChats one");
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getReadableDatabase();
				// First pass: summaries that are not chats (chatId null), one per row, named by
				// nickName.
				String sql = "select type, chatId, chatType, fromId, message, time, isRead, nickName, count, chatStatus, category from "
						+ "message where chatId is null and owner=? order by type asc, chatStatus desc, time desc";
				Cursor cursor = con.rawQuery(sql, new String[] { jidText });
				Message info = null;
				while (cursor != null && cursor.moveToNext()) {
					info = new Message();
					info.setType(cursor.getInt(cursor.getColumnIndex("type")));
					info.setJidText(cursor.getString(cursor
							.getColumnIndex("fromId")));
					info.setMessageText(cursor.getString(cursor
							.getColumnIndex("message")));
					info.setMessageTime(cursor.getLong(cursor
							.getColumnIndex("time")));
					info.setNewMessage(cursor.getInt(cursor
							.getColumnIndex("isRead")) == 1 ? false : true);
					info.setUserName(cursor.getString(cursor
							.getColumnIndex("nickName")));
					info.setChatId(cursor.getString(cursor
							.getColumnIndex("chatId")));
					info.setChatType(cursor.getInt(cursor
							.getColumnIndex("chatType")));
					info.setCount(cursor.getInt(cursor
							.getColumnIndex("count")));
					info.setStatus(cursor.getInt(cursor
							.getColumnIndex("chatStatus")));
					info.setCategory(cursor.getInt(cursor
							.getColumnIndex("category")));
					aMessage.add(info);
				}
				// Sums the unread counters of all chat summaries. Only the else branch below uses
				// this total.
				int count = 0;
				if (cursor != null) {
					cursor.close();
				}
				cursor = con.rawQuery(
						"select count from message where owner=? and isRead=0 and chatId is not null ",
						new String[] { jidText });
				while (cursor != null && cursor.moveToNext()) {
					count += cursor.getInt(cursor.getColumnIndex("count"));
				}
				// 从本地读取该用户的创建会话
				String userId = null, chatId = null;
				// If several rows match, the last one read wins for both userId and chatId.
				if (cursor != null) {
					cursor.close();
				}
				cursor = con.rawQuery("SELECT chatId, fromId FROM message WHERE owner=? AND solidId is null " +
						"and chatId is not null ", new String[] { jidText });
				while (cursor != null && cursor.moveToNext()) {
					userId = cursor.getString(cursor.getColumnIndex("fromId"));
					chatId = cursor.getString(cursor.getColumnIndex("chatId"));
					StringUtil.echoLogs("user's id where from is " + userId);
					StringUtil.echoLogs("chat's id where from is " + chatId);
				}
				// With no such chat, one entry is shown per solidId. Otherwise only that user's
				// chats are shown, grouped by fromId. For columns outside the GROUP BY, SQLite
				// takes values from one row of each group.
				if (cursor != null) {
					cursor.close();
				}
				if (TextUtils.isEmpty(chatId)) {
					cursor = con.rawQuery(
							"select type, chatId, chatType, fromId, message, time, isRead, nickName, loc, solidId, count, chatStatus, category from message "
									+ "where chatId is not null and solidId is not null and owner=? group by solidId order by chatStatus desc, time desc ",
							new String[] { jidText });
					while (cursor != null && cursor.moveToNext()) {
						info = new Message();
						info.setType(cursor.getInt(cursor
								.getColumnIndex("type")));
						info.setJidText(cursor.getString(cursor
								.getColumnIndex("fromId")));
						info.setMessageText(cursor.getString(cursor
								.getColumnIndex("message")));
						info.setMessageTime(cursor.getLong(cursor
								.getColumnIndex("time")));
						info.setNewMessage(cursor.getInt(cursor
								.getColumnIndex("isRead")) == 1 ? false : true);
						info.setChatId(cursor.getString(cursor
								.getColumnIndex("chatId")));
						info.setChatType(cursor.getInt(cursor
								.getColumnIndex("chatType")));
						info.setCount(cursor.getInt(cursor
								.getColumnIndex("count")));
						// 获取要显示的名字，为地址栏的第二个值
						info.setUserName(getName(cursor.getString(cursor
										.getColumnIndex("loc")), cursor.getString(cursor
										.getColumnIndex("solidId"))));
						info.setStatus(cursor.getInt(cursor
								.getColumnIndex("chatStatus")));
						info.setCategory(cursor.getInt(cursor
								.getColumnIndex("category")));
						aMessage.add(info);
					}
				} else {	// 该用户目前在设备上创建了会话
					cursor = con.rawQuery(
							"select type, chatId, chatType, fromId, message, time, isRead, nickName, loc, solidId, count, chatStatus, category from message "
									+ "where chatId is not null and owner=? and fromId=? group by fromId order by chatStatus desc, time desc ",
							new String[] { jidText, userId });
					while (cursor != null && cursor.moveToNext()) {
						info = new Message();
						info.setType(cursor.getInt(cursor
								.getColumnIndex("type")));
						info.setJidText(cursor.getString(cursor
								.getColumnIndex("fromId")));
						info.setMessageText(cursor.getString(cursor
								.getColumnIndex("message")));
						info.setMessageTime(cursor.getLong(cursor
								.getColumnIndex("time")));
						info.setNewMessage(cursor.getInt(cursor
								.getColumnIndex("isRead")) == 1 ? false : true);
						info.setChatId(cursor.getString(cursor
								.getColumnIndex("chatId")));
						info.setChatType(cursor.getInt(cursor
								.getColumnIndex("chatType")));
						// Every entry here carries the total unread count summed above, not its
						// own row's count.
						info.setCount(count);
						info.setUserName(getName(cursor.getString(cursor
										.getColumnIndex("loc")), cursor.getString(cursor
										.getColumnIndex("solidId"))));
						info.setStatus(cursor.getInt(cursor
								.getColumnIndex("chatStatus")));
						info.setCategory(cursor.getInt(cursor
								.getColumnIndex("category")));
						aMessage.add(info);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				if (con != null) {
					con.close();
				}
				LogUtil.d("-loadChats one");
			}
		}
		return aMessage;
	}

	/**
	 * 获取所有未读的新消息
	 * @param jidText 当前聊天用户ID
	 * @return
	 */
	public static List<Message> loadNewChats(String jidText) {
		List<Message> aMessage = new ArrayList<Message>();
		LogUtil.d("+loadChats one");
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getReadableDatabase();
				Cursor cursor = null;
				String sql = "select type, chatId, chatType, fromId, message, time, isRead, nickName, count,category from "
						+ "message where chatId is null and owner=? and isRead=0";
				try {
					cursor = con.rawQuery(sql, new String[] { jidText });
					Message info = null;
					while (cursor != null && cursor.moveToNext()) {
						info = new Message();
						info.setType(cursor.getInt(cursor
								.getColumnIndex("type")));
						info.setJidText(cursor.getString(cursor
								.getColumnIndex("fromId")));
						info.setMessageText(cursor.getString(cursor
								.getColumnIndex("message")));
						info.setMessageTime(cursor.getLong(cursor
								.getColumnIndex("time")));
						info.setNewMessage(cursor.getInt(cursor
								.getColumnIndex("isRead")) == 1 ? false : true);
						info.setUserName(cursor.getString(cursor
								.getColumnIndex("nickName")));
						info.setChatId(cursor.getString(cursor
								.getColumnIndex("chatId")));
						info.setChatType(cursor.getInt(cursor
								.getColumnIndex("chatType")));
						info.setCount(cursor.getInt(cursor
								.getColumnIndex("count")));
						info.setCategory(cursor.getInt(cursor
								.getColumnIndex("category")));
						aMessage.add(info);
					}
					cursor.close();
					cursor = null;
					
					// 查询未读消息
					sql = "select type, message.chatId, chatType, fromId, message, time, isRead, loc, solidId, count,category from message "
			                + " where message.chatId  is not null and owner=? and isRead=0";
		            // The chat pass is not grouped, so each unread chat summary yields its own
		            // entry.
		            cursor = con.rawQuery(sql, new String[] { jidText });
		            while (cursor != null && cursor.moveToNext()) {
		                info = new Message();
		                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
		                info.setJidText(cursor.getString(cursor
		                        .getColumnIndex("fromId")));
		                info.setMessageText(cursor.getString(cursor
		                        .getColumnIndex("message")));
		                info.setMessageTime(cursor.getLong(cursor
		                        .getColumnIndex("time")));
		                info.setNewMessage(cursor.getInt(cursor
		                        .getColumnIndex("isRead")) == 1 ? false : true);
		                info.setChatId(cursor.getString(cursor
		                        .getColumnIndex("chatId")));
		                info.setChatType(cursor.getInt(cursor
		                        .getColumnIndex("chatType")));
		                info.setCount(cursor.getInt(cursor
		                        .getColumnIndex("count")));
		                // 获取要显示的名字，为地址栏的第二个值
		                info.setUserName(getName(cursor.getString(cursor
		                        .getColumnIndex("loc")), cursor.getString(cursor
		                        .getColumnIndex("solidId"))));
		                info.setCategory(cursor.getInt(cursor
		                        .getColumnIndex("category")));
		                aMessage.add(info);
		            }
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (con != null) {
						con.close();
					}
				}
				LogUtil.d("-loadChats one");
			}
		}
		return aMessage;
	}

	/**
	 * 取地址栏第2个字段（无效时取第1个字段）的前3位+ID前4位作为分组名称<br>
	 * 若无ID则以随机数代替，若无地址栏信息则前缀为来宾
	 */
	private static String getName(String loc, String solidID) {
		// Display name example: loc "Zone Kitchen" with solidId "ab12cd" gives "Kitchen", cut to
		// "Kit", then "Kitab12". A null loc keeps the three-character default unchanged.
		String name = "来宾";
		if (loc != null) {
            // Fields are split on a single space after trimming. A literal "null" in a field is
            // treated as absent.
            String[] array = loc.trim().split(" ");
            if (array.length > 1 && !array[1].equalsIgnoreCase("null")) {
                name = array[1];
            } else if ((array[0].length() > 0) && !array[0].equalsIgnoreCase("null")) {
                name = array[0];
            }
        }
        if (name.length() > 3) {
            name = name.substring(0, 3);
        }
        // A non-empty solidId needs at least 4 characters for substring(0, 4). Without a solidId
        // the suffix is a new number from 0 to 9999 on every call, so the same row can show a
        // different name on each load.
        return name + (TextUtils.isEmpty(solidID) ? String.valueOf((int) (Math.random() * 10000d)) : solidID.substring(0, 4));
	}

	/**
	 * 检查数据库中是否已存在该会话
	 * @param jidText
	 * @param message
	 * @return
	 */
	private static boolean chatExist(String jidText, Message message) {
		// Reports whether a summary row already exists for this message's conversation key.
		LogUtil.d("+getMessage one");
		boolean isExist = false;
		if (message != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getReadableDatabase();
				Cursor cursor = null;
				try {
					// The matching keys must mirror those in updateChat(jidText, message).
					// Otherwise an existing summary is missed and a duplicate gets inserted. Types
					// outside 0, 1, 2, 3 and 5 always report false.
					switch (message.getType()) {
					case 0:
					case 1:
						cursor = con
								.rawQuery(
										"select * from message where owner=? and type=?",
										new String[] { jidText,
												String.valueOf(message.getType()) });
						break;
					case 2:
					case 5:
						cursor = con
								.rawQuery(
										"select * from message where owner=? and fromId=? and type=? ",
										new String[] {
												jidText,
												message.getJidText(),
												String.valueOf(message
														.getType()) });
						break;
					case 3:
						cursor = con
								.rawQuery(
										"select * from message where owner=? and chatId=?",
										new String[] { jidText,
												message.getChatId() });
						break;
					default:
						break;
					}
					if (cursor != null) {
						// Any matching row counts. A failed query reports false, which leads
						// callers to insert.
						while (cursor.moveToNext()) {
							isExist = true;
						}
					}
				} catch (Exception e) {
					isExist = false;
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (con != null) {
						con.close();
					}
				}
			}
			LogUtil.d("-getMessage one");
		}
		return isExist;
	}

	/**
	 * Updates only sendStatus. db_path is not written.
	 */
	public static void updateChatRecorder(long msgId, String db_path,
			int sendStatus) {
		synchronized (storageHelper) {
			SQLiteDatabase con = storageHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			try {
				values.put("sendStatus", sendStatus);
				con.update("message_record", values, "_id=?",
						new String[] { String.valueOf(msgId) });
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (con != null) {
					con.close();
				}
			}
		}
	}
	/**
	 * 更新消息记录的内容与发送状态
	 */
	public static void updateChatRecorder2(long msgId, String db_path,
			int sendStatus) {
		synchronized (storageHelper) {
			SQLiteDatabase con = storageHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			try {
				// db_path becomes the record's message text.
				values.put("message", db_path);
				values.put("sendStatus", sendStatus);
				con.update("message_record", values, "_id=?",
						new String[] { String.valueOf(msgId) });
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (con != null) {
					con.close();
				}
			}
		}
	}

	/**
	 * 更新会话信息
	 * @param jidText 当前用户ID
	 * @param message 当前消息
	 */
	private static void updateChat(String jidText, Message message) {
		// Rows are matched per type exactly as in chatExist. The fromId match for 2 and 5 does not
		// filter on type.
		LogUtil.d("+updateChat one");
		if (message != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				try {
					values.put("message", message.getMessageText());
					values.put("category", message.getCategory());
					values.put("time", message.getMessageTime());
					if (message.getType() == 3) {
						values.put("chatId", message.getChatId());
						values.put("chatType", message.getChatType());
					}
					values.put("chatStatus", message.getStatus());
					values.put("isRead", message.getNewMessage() ? 0 : 1);
					// A read message resets the counter. A new message leaves it for the increment
					// below.
					if (!message.getNewMessage()) {
						values.put("count", 0);
					}
					switch (message.getType()) {
					case 0:
					case 1:
						con.update("message", values, "owner=? and type=?",
								new String[] { jidText,
										String.valueOf(message.getType()) });
						break;
					case 2:
					case 5:
						con.update("message", values, "owner=? and fromId=?",
								new String[] { jidText, message.getJidText() });
						break;
					case 3:
						con.update("message", values, "owner=? and chatId=?",
								new String[] { jidText, message.getChatId() });
						break;
					default:
						break;
					}
					// Counter example: a summary with count 2 receiving a new message ends at 3,
					// and a read message sets it to 0.
					if (message.getNewMessage()) {
						String sql = "update message set count = count+1 where ";
						switch (message.getType()) {
						case 0:
						case 1:
							con.execSQL(sql + "owner=? and type=?",
									new String[] { jidText,
											String.valueOf(message.getType()) });
							break;
						case 2:
						case 5:
							con.execSQL(sql + "owner=? and fromId=?",
									new String[] { jidText,
											message.getJidText() });
							break;
						case 3:
							con.execSQL(sql + "owner=? and chatId=?",
									new String[] { jidText,
											message.getChatId() });
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.close();
					}
				}
			}
			LogUtil.d("-updateChat one");
		}
	}

	/**
	 * 插入新消息
	 * @param jidText
	 * @param message
	 * @param item
	 */
	private static void insertMessage(String jidText, Message message,
			ChatMessage item) {
		// Not locked here; both callers already hold the storageHelper lock. item must be
		// non-null, since it is logged and read below.
		LogUtil.d("+insertMessage one");
		if (storageHelper != null && message != null) {
			StringUtil.echoLogs("message is " + message.toString());
			StringUtil.echoLogs("chatMessage is " + item.toString());
			SQLiteDatabase con = storageHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			try {
				values.put("owner", jidText);
				values.put("type", message.getType());
				values.put("chatId", message.getChatId());
				if (message.getType() == 3) {
					values.put("chatType", message.getChatType());
					// A type 3 chat with msgType 0 gets a solidId: the viewer's, or the sender id
					// when there is no viewer. That solidId later groups chat ids and names
					// entries.
					if (item.chat != null && item.chat.msgType == 0) {
						values.put("solidId", item.chat.viewer == null ? item.from : item.chat.viewer.solidId);
						values.put("loc", item.chat.viewer == null ? null : item.chat.viewer.loc);
					}
				}
				values.put("fromId", message.getJidText());
				values.put("message", message.getMessageText());
				values.put("time", message.getMessageTime());
				values.put("isRead", message.getNewMessage() ? 0 : 1);
				values.put("nickName", item.nickName);
				values.put("category", item.category);
				// The starting counter matches updateChat's increment: 1 for a new message, 0 for
				// a read one.
				if (message.getNewMessage()) {
					values.put("count", 1);
				} else {
					values.put("count", 0);
				}
				long rcdId = con.insert("message", null, values);
				if (rcdId == -1) {
					LogUtil.d(" insert failed");
				} else {
					LogUtil.d(" insert successfully");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.close();
				}
			}
			LogUtil.d("-insertMessage one");
		}
	}
	
	/**
	 * 根据当前最新的会话ID，将同一solidId下的全部会话ID替换为该ID
	 *@param chatId
	 *@param jidText
	 */
	private static void updateChatIdsInMessage(String chatId,
			String jidText) {
		// Every chatId sharing the given chat's solidId is rewritten to chatId. For example, a
		// group [c3, c2, c1] with chatId c3 leaves only c3. The group is looked up before the lock
		// is taken.
		List<String> chatIds = getChatIdsByLastChatId(chatId, jidText);
		if (storageHelper != null) {
			synchronized (storageHelper) {
				for (String cId: chatIds) {
					SQLiteDatabase con = null;
					try {
						con = storageHelper.getWritableDatabase();
						String tableName = "message";
						ContentValues values = new ContentValues();
						values.put("chatId", chatId);
						String whereClause = "chatId=? and owner=?";
						String[] whereArgs = new String[] { cId, jidText };
						con.update(tableName, values, whereClause, whereArgs);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (con != null) {
							con.close();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same rewrite as updateChatIdsInMessage, applied to message_record.
	 */
	private static void updateChatIdsInMessageRecord(String chatId,
			String jidText) {
		List<String> chatIds = getChatIdsByLastChatId(chatId, jidText);
		if (storageHelper != null) {
			synchronized (storageHelper) {
				for (String cId: chatIds) {
					SQLiteDatabase con = null;
					try {
						con = storageHelper.getWritableDatabase();
						String tableName = "message_record";
						ContentValues values = new ContentValues();
						values.put("chatId", chatId);
						String whereClause = "chatId=? and owner=?";
						String[] whereArgs = new String[] { cId, jidText };
						con.update(tableName, values, whereClause, whereArgs);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (con != null) {
							con.close();
						}
					}
				}
			}
		}
	}

	/**
	 * 添加自己发出的消息数据
	 * @param jidText
	 * @param from
	 * @return
	 */
	public static long insertChatRecord(String jidText, ChatMessage from) {
		LogUtil.d("+insertChatRecord one");
		long rcdId = -1;
		if (storageHelper != null && from != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getWritableDatabase();
				// One timestamp serves both the record and the summary, so the two always agree.
				long time = System.currentTimeMillis();
				ContentValues cv = new ContentValues();
				try {
					cv.put("owner", jidText);
					cv.put("type", from.type);
					// Type 3 requires from.chat to be non-null.
					if (from.type == 3) {
						cv.put("chatId", from.chat.id);
						cv.put("chatType", from.chat.msgType);
					}
					if (from.from != null) {
						cv.put("fromId", from.from);
					}
					if (from.to != null) {
						cv.put("toId", from.to);
					}
					if (from.msg != null) {
						cv.put("message", from.msg);
					}
					if (from.font != null) {
						cv.put("font", from.font);
					}
					cv.put("time", time);
					cv.put("isRead", 1);
					cv.put("isSender", "1");
					cv.put("sendStatus", from.sendStatus);
					cv.put("category", from.category);
					rcdId = con.insert("message_record", null, cv);
					if (rcdId == -1) {
						LogUtil.d("department insert failed");
					} else {
						LogUtil.d("department insert successfully");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.close();
					}
				}
				// The summary is written after the record handle is closed, because chatExist,
				// updateChat and insertMessage each open their own handle. Re-entering the
				// storageHelper monitor from the same thread is allowed in Java.
				Message msg = new Message();
				// A sent message's summary is keyed by the recipient, and it is stored as read
				// (count 0).
				msg.setJidText(from.to);
				msg.setMessageText(from.msg);
				msg.setNewMessage(false);
				msg.setNickName(from.nickName);
				msg.setCategory(from.category);
				if (from.type == 3) {
					msg.setChatId(from.chat.id);
					msg.setChatType(from.chat.msgType);
					if (from.chat.viewer != null) {
						msg.setLoc(from.chat.viewer.loc);
					}
				}
				msg.setStatus(2);
				msg.setType(from.type);
				msg.setMessageTime(time);
				if (chatExist(jidText, msg)) {
					updateChat(jidText, msg);
				} else {
					insertMessage(jidText, msg, from);
				}
				LogUtil.d("-insertChatRecord one");
			}
		}
		return rcdId;
	}

	/**
	 * 无会话信息，或会话类型不为0、1、5时，视为新消息（未读）
	 * 
	 * @param from
	 * @return
	 */
	public static boolean isNewMessage(ChatMessage from) {
		// && binds tighter than ||, so this reads chat == null || (msgType not in {0, 1, 5}). For
		// example, msgType 3 counts as new and msgType 5 does not.
		return from.chat == null || from.chat.msgType != 1
				&& from.chat.msgType != 0 && from.chat.msgType != 5;
	}

	/**
	 * 添加对方发送的消息，插入失败时停止插入后续消息
	 * 
	 * @param jidText
	 * @param from
	 */
	public static void insertChatRecord(String jidText, List<ChatMessage> from) {
		StringUtil.echoLogs("insertChatRecord() has been called.");
		LogUtil.d("+insert message");
		if (storageHelper != null && from != null && from.size() > 0) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getWritableDatabase();
				try {
					// Stops at the first failed insert. Later items get no record.
					for (ChatMessage part : from) {
						ContentValues cv = new ContentValues();
						cv.put("owner", jidText);
						cv.put("type", part.type);
						if (part.type == 3) {
							cv.put("chatId", part.chat.id);
							cv.put("chatType", part.chat.msgType);
						}
						if (part.from != null) {
							cv.put("fromId", part.from);
						}
						if (part.to != null) {
							cv.put("toId", part.to);
						}
						// Only message_record gets the converted text. The summary below takes
						// part.msg unchanged.
						if (!TextUtils.isEmpty(part.getMsg())) {
							String msg = null;
							// 将<br>替换为换行
							if (!part.getMsg().contains("<br>")) {
								msg = part.msg;
							} else {
								msg = part.msg.replaceAll("<br>", "\r\n");
							}
							cv.put("message", msg);
						}
						if (part.font != null) {
							cv.put("font", part.font);
						}
						// A zero time means "now". The summary pass reads the clock again, so the
						// two values can differ slightly.
						cv.put("time",
								part.time == 0 ? System.currentTimeMillis()
										: part.time);
						cv.put("isRead", isNewMessage(part) ? 0 : 1);
						cv.put("isSender", "0");
						cv.put("category", part.category);
						cv.put("sendStatus", part.sendStatus);
						long rcdId = con.insert("message_record", null, cv);
						if (rcdId != -1) {
							StringUtil.echoLogs("message_record insert successfully");
						} else {
							StringUtil.echoLogs("message_record insert failed");
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.close();
					}
				}
				// This pass walks the whole list whatever the insert loop did.
				for (ChatMessage part : from) {
					Message msg = new Message();
					msg.setJidText(part.from);
					msg.setMessageText(part.msg);
					boolean newMessage = isNewMessage(part);
					msg.setNewMessage(newMessage);
					msg.setType(part.type);
					msg.setMessageTime(part.time == 0 ? System
							.currentTimeMillis() : part.time);
					if (part.type == 3) {
						msg.setChatId(part.chat.id);
						msg.setChatType(part.chat.msgType);
						// Chats take their status from the chat. Every other type uses 2.
						msg.setStatus(part.chat.status);
					} else {
						msg.setStatus(2);
					}
					if (chatExist(jidText, msg)) {
						updateChat(jidText, msg);
					} else {
						insertMessage(jidText, msg, part);
					}
				}
				LogUtil.d("-insert message");
			}
		}
	}

	/**
	 * 按ID删除消息记录
	 * @param msgId
	 */
	public static void deleteMessageByMsgId(long msgId) {
		LogUtil.d("+delete type message");
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getWritableDatabase();
				try {
					con.delete("message_record", "_id=?",
							new String[] { String.valueOf(msgId) });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.close();
					}
				}
				LogUtil.d("-delete type message");
			}
		}
	}

	/**
	 * Counts unread rows in message_record, not the summary counters. Query errors propagate after
	 * the handle is closed.
	 */
	public static int countFreshMessage(String jidText) {
		int count = 0;
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getReadableDatabase();
				Cursor cursor = null;
				try {
					cursor = con
							.rawQuery(
									"select count(*) as sum from message_record where owner=? and isRead=0",
									new String[] { jidText });
					if (cursor != null && cursor.moveToNext()) {
						count = cursor.getInt(cursor.getColumnIndex("sum"));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (con != null) {
						con.close();
					}
				}
				LogUtil.d("-getMessage array");
			}
		}
		return count;
	}

	/**
	 * Type 2 counts messages in both directions. Types other than 1, 2 and 3 return 0. Query
	 * errors propagate.
	 */
	public static int getMessageCount(String jidText, int type, String chatId,
			String userId) {
		int count = 0;
		LogUtil.d("+delete type message");
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getReadableDatabase();
				Cursor cursor = null;
				try {
					switch (type) {
					case 1:
						cursor = con
								.rawQuery(
										"select COUNT(*) as sum from message_record where owner=? and type=?",
										new String[] { jidText,
												String.valueOf(type) });
						break;
					case 2:
						cursor = con
								.rawQuery(
										"select COUNT(*) as sum from message_record where owner=? and type=? and (fromId=? or toId=?)",
										new String[] { jidText,
												String.valueOf(type),
												userId, userId });
						break;
					case 3:
						cursor = con
								.rawQuery(
										"select COUNT(*) as sum from message_record where owner=? and type=? and chatId=?",
										new String[] { jidText,
												String.valueOf(type), chatId });
						break;
					}
					if (cursor != null && cursor.moveToNext()) {
						count = cursor.getInt(cursor.getColumnIndex("sum"));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (con != null) {
						con.close();
					}
				}
				LogUtil.d("-getMessage array");
			}
		}
		return count;
	}

	/**
	 * Removes only the summary row; message_record is untouched. Other types are a no-op.
	 */
	public static void deleteMessage(String jidText, int type, String chatId,
			String userId) {
		LogUtil.d("+deleteMessage");
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getWritableDatabase();
				try {
					switch (type) {
					case 1:
						con.delete("message", "owner=? and type=?",
								new String[] { jidText,
										String.valueOf(type) });
						break;
					case 2:
						con.delete("message", "owner=? and fromId=?",
								new String[] { jidText, userId });
						break;
					case 3:
						con.delete("message", "owner=? and chatId=?",
								new String[] { jidText, chatId });
						break;
					}
				} finally {
					if (con != null) {
						con.close();
					}
				}
				LogUtil.d("-deleteMessage");
			}
		}
	}

	public static ChatMessage getLatestMessage(String jidText, int type,
			String chatId, String userId) {
		LogUtil.d("+getLatestMessage");
		ChatMessage item = null;
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getReadableDatabase();
				Cursor cursor = null;
				// With a single max() aggregate, SQLite fills the bare * columns from the row
				// holding the maximum time. Types 2 and 5 match the peer in either direction
				// without filtering on type.
				switch (type) {
				case 1:
					cursor = con
							.rawQuery(
									"select max(time) as atime, * from message_record where  owner=? and type=?",
									new String[] { jidText,
											String.valueOf(type) });
					break;
				case 2:
				case 5:
					cursor = con
							.rawQuery(
									"select max(time) as atime, * from message_record where owner=? and (fromId=? or toId=?)",
									new String[] { jidText, userId, userId });
					break;
				case 3:
					cursor = con
							.rawQuery(
									"select max(time) as atime, * from message_record where owner=? and chatId=?",
									new String[] { jidText, chatId });
					break;
				default:
					break;
				}
				// An aggregate query returns one row even when nothing matches. Then item is
				// non-null with zero or null fields.
				if (cursor != null && cursor.moveToNext()) {
					item = new ChatMessage();
					item.msgId = cursor.getLong(cursor.getColumnIndex("_id"));
					item.type = cursor.getInt(cursor.getColumnIndex("type"));
					item.from = cursor.getString(cursor
							.getColumnIndex("fromId"));
					item.to = cursor.getString(cursor.getColumnIndex("toId"));
					item.msg = cursor
							.getString(cursor.getColumnIndex("message"));
					item.font = cursor.getString(cursor
							.getColumnIndex("font"));
					item.time = cursor.getLong(cursor.getColumnIndex("time"));
					item.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
					item.isSender = cursor.getInt(cursor
							.getColumnIndex("isSender"));
					item.sendStatus = cursor.getInt(cursor
							.getColumnIndex("sendStatus"));
					item.category = cursor.getInt(cursor
							.getColumnIndex("category"));
					if (item.type == 3) {
						item.chat = new Chat();
						item.chat.id = cursor.getString(cursor
								.getColumnIndex("chatId"));
						item.chat.msgType = cursor.getInt(cursor
								.getColumnIndex("chatType"));
					}
				}
				if (cursor != null) {
					cursor.close();
				}
				if (con != null) {
					con.close();
				}
			}
			LogUtil.d("-getLatestMessage");
		}
		return item;
	}

	/**
	 * Marks one record read without touching the summary counter. This takes the
	 * storageHelper lock.
	 */
	public static void updateMessageByMessageID(long msgId) {
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getReadableDatabase();
				try {
					ContentValues values = new ContentValues();
					values.put("isRead", "1");
					con.update("message_record", values, " _id=? ",
							new String[] { String.valueOf(msgId) });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.close();
					}
				}
			}
		}
	}

	/**
	 * 获取聊天记录，并将其标记为已读
	 *@param jidText
	 *@param type
	 *@param chatId
	 *@param userId
	 *@return
	 */
	public static List<MessageText> getMessages(String jidText, int type,
			String chatId, String userId) {
		LogUtil.d("+getLatestMessage");
		List<MessageText> aMessageText = new ArrayList<MessageText>();
		
		// This runs before the storageHelper check. It returns an empty list by itself when the
		// helper is unset.
		List<String> chatIds = getChatIdsByLastChatId(chatId, jidText);
		
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getReadableDatabase();
				Cursor cursor = null;
				MessageText info;
				switch (type) {
				case 0:
				case 1:
					cursor = con
							.rawQuery(
									"select * from message_record where owner=? and type=? order by time  desc ",
									new String[] { jidText,
											String.valueOf(type) });
					break;
				case 2:
					cursor = con
							.rawQuery(
									"select * from message_record where owner=? and (fromId=? or toId=?) and type=2  order by time desc ",
									new String[] { jidText, userId, userId });
					break;
					
				/**
				 * 获取多个讨论组的消息记录
				 */
				case 3:
					String findChatId = null;
					// Only this chat's own row, when it has no solidId group.
					cursor = con.rawQuery("SELECT chatId, fromId FROM message WHERE owner=? AND chatId=? AND solidId is null", 
							new String[] { jidText, String.valueOf(chatId) });
					while (cursor != null && cursor.moveToNext()) {
						findChatId = cursor.getString(cursor.getColumnIndex("chatId"));
						StringUtil.echoLogs("from chat id is " + findChatId);
					}
					if (!TextUtils.isEmpty(findChatId)) {
						if (cursor != null) {
							cursor.close();
						}
						cursor = con
								.rawQuery(
										"select * from message_record where owner=? and chatId=? order by time desc ",
										new String[] { jidText, findChatId });						
						while (cursor != null && cursor.moveToNext()) {
							info = new MessageText();
							info.setMsgId(cursor.getLong(cursor.getColumnIndex("_id")));
							info.setFrom(cursor.getString(cursor.getColumnIndex("fromId")));
							info.setSendTime(cursor.getLong(cursor.getColumnIndex("time")));
							info.setType(cursor.getInt(cursor
									.getColumnIndex("type")));
							info.setmIsSender(cursor.getInt(cursor
									.getColumnIndex("isSender")) == 1);
							info.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
							info.setmMessage(cursor.getString(cursor.getColumnIndex("message")));
							info.setSendStatus(cursor.getInt(cursor.getColumnIndex("sendStatus")));
							info.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
							aMessageText.add(info);
						}	
					}					
					// Group records are appended per chatId after the block above. Each block is
					// sorted by time desc, but the combined list is not sorted as a whole.
					for (int i = 0; i < chatIds.size(); i++) {
						if (cursor != null) {
							cursor.close();
						}
						cursor = con
								.rawQuery(
										"select * from message_record where owner=? and chatId=? order by time desc ",
										new String[] { jidText, chatIds.get(i) });
						
						while (cursor != null && cursor.moveToNext()) {
							info = new MessageText();
							info.setMsgId(cursor.getLong(cursor
									.getColumnIndex("_id")));
							info.setFrom(cursor.getString(cursor.getColumnIndex("fromId")));
							info.setSendTime(cursor.getLong(cursor.getColumnIndex("time")));
							info.setType(cursor.getInt(cursor.getColumnIndex("type")));
							info.setmIsSender(cursor.getInt(cursor
									.getColumnIndex("isSender")) == 1);
							info.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
							info.setmMessage(cursor.getString(cursor.getColumnIndex("message")));
							info.setSendStatus(cursor.getInt(cursor.getColumnIndex("sendStatus")));
							info.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
							aMessageText.add(info);
						}
					}	
					break;
					
				case 5:
					cursor = con.rawQuery(" select * from message_record where owner=? and (fromId=? or toId=?) and type=5 order by time desc ", 
							new String[] { jidText, userId, userId });
					break;
				default:
					break;
				}
				// For type 3 the cursor left here has already been read to its end, so this shared
				// loop adds nothing. Types 0, 1, 2 and 5 are filled only here.
				while (cursor != null && cursor.moveToNext()) {
					info = new MessageText();
					info.setMsgId(cursor.getLong(cursor.getColumnIndex("_id")));
					info.setFrom(cursor.getString(cursor.getColumnIndex("fromId")));
					info.setSendTime(cursor.getLong(cursor.getColumnIndex("time")));
					info.setType(cursor.getInt(cursor.getColumnIndex("type")));
					info.setmIsSender(cursor.getInt(cursor.getColumnIndex("isSender")) == 1);
					info.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
					info.setmMessage(cursor.getString(cursor.getColumnIndex("message")));
					info.setSendStatus(cursor.getInt(cursor.getColumnIndex("sendStatus")));
					info.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
					aMessageText.add(info);
				}
				if (cursor != null) {
					cursor.close();
				}
				if (con != null) {
					con.close();
				}
				LogUtil.d("-getLatestMessage");
				
				// Records are marked read only after the read handle is closed, because each
				// helper opens its own. For type 3 only the given chatId is marked, not the rest
				// of its solidId group.
				switch (type) {
				case 0:
				case 1:
					updateMessageByType(jidText, type);
					break;
				case 2:
				case 5:
					updateChat(jidText, userId, type);
					break;
				case 3:
					updateMessageByChatId(jidText, chatId);
					break;
				default:
					break;
				}
			}
		}
		return aMessageText;
	}

	/**
	 * Returns unread records with _id above startid, oldest first, then marks the conversation
	 * read as getMessages does.
	 */
	public static List<MessageText> getNewMessages(String jidText, int type,
			String chatId, String userId , long startid) {

		LogUtil.d("+getLatestMessage");
		List<MessageText> aMessageText = new ArrayList<MessageText>();
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getReadableDatabase();
				Cursor cursor = null;
				MessageText info;
				try {
					switch (type) {
					case 0:
					case 1:
						// startid is a long, so the concatenated text is digits with an optional
						// sign.
						cursor = con
								.rawQuery(
										"select * from message_record where  owner=? and isRead=0 and type=? and _id>"
												+ startid
												+ " order by time asc",
										new String[] { jidText,
												String.valueOf(type) });
						break;
					case 2:
						cursor = con
								.rawQuery(
										"select * from message_record where  owner=? and (fromId=? or toId=?) and isRead=0 and type=2 and _id>"
												+ startid
												+ " order by time asc",
										new String[] { jidText, userId,
												userId });
						break;
					case 3:
						cursor = con
								.rawQuery(
										"select * from message_record where  owner=? and  isRead=0 and chatId=? and _id>"
												+ startid + "  order by time asc",
										new String[] { jidText, chatId });
						break;
					case 5:
						cursor = con
								.rawQuery(
										"select * from message_record where  owner=? and (fromId=? or toId=?) and isRead=0 and  type=5  and _id>"
												+ startid
												+ " order by time asc ",
										new String[] { jidText, userId,
												userId });
						break;
					default:
						break;
					}

					while (cursor != null && cursor.moveToNext()) {
						info = new MessageText();
						info.setMsgId(cursor.getLong(cursor
								.getColumnIndex("_id")));
						info.setFrom(cursor.getString(cursor.getColumnIndex("fromId")));
						info.setSendTime(cursor.getLong(cursor
								.getColumnIndex("time")));
						info.setType(cursor.getInt(cursor
								.getColumnIndex("type")));
						info.setmIsSender(cursor.getInt(cursor
								.getColumnIndex("isSender")) == 1);
						info.setIsRead(cursor.getInt(cursor
								.getColumnIndex("isRead")));
						info.setmMessage(cursor.getString(cursor
								.getColumnIndex("message")));

						info.setSendStatus(cursor.getInt(cursor
								.getColumnIndex("sendStatus")));
						info.setCategory(cursor.getInt(cursor
								.getColumnIndex("category")));
						aMessageText.add(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					if (con != null) {
						con.close();
					}
				}
				LogUtil.d("-getLatestMessage");

				switch (type) {
				case 0:
				case 1:
					updateMessageByType(jidText, type);
					break;
				case 2:
				case 5:
					updateChat(jidText, userId, type);
					break;
				case 3:
					updateMessageByChatId(jidText, chatId);
					break;
				default:
					break;
				}
			}
		}
		return aMessageText;
	}

	/**
	 * Overwrites the summary with item's text and time and marks it read. For type 3 the row is
	 * found by the old chatId and takes item.chat.id and item.chat.fromType. Type 5 is not
	 * handled.
	 */
	public static void copyMessage(String jidText, int type, String chatId,
			String userId, ChatMessage item) {
		LogUtil.d("+copyMessage");
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getWritableDatabase();
				try {
					ContentValues values = new ContentValues();
					values.put("isRead", "1");
					values.put("count", 0);
					values.put("time", item.time);
					values.put("message", item.msg);
					// Type 3 requires item.chat to be non-null.
					if (type == 3) {
						values.put("chatId", item.chat.id);
						values.put("chatType", item.chat.fromType);
					}
					switch (type) {
					case 1:
						con.update("message", values, "owner=? and type=?",
								new String[] { jidText, String.valueOf(type) });
						break;
					case 2:
						con.update("message", values, "owner=? and fromId=?",
								new String[] { jidText, userId });
						break;
					case 3:
						con.update("message", values, "owner=? and chatId=?",
								new String[] { jidText, chatId });
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.close();
					}
				}
			}
		}
	}

	public static void deleteMessageByType(String jidText, int type) {
		LogUtil.d("+delete type message");
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getWritableDatabase();
				try {
					con.delete("message_record", "owner=? and type=?",
							new String[] { jidText, String.valueOf(type) });
					con.delete("message", "owner=? and type=?", new String[] {
							jidText, String.valueOf(type) });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.close();
					}
				}
				LogUtil.d("-delete type message");
			}
		}
	}

	/**
	 * Records are removed in both directions, but the summary only where fromId is the user.
	 */
	public static void deleteMessageByFromId(String jidText, String userId) {
		LogUtil.d("+delete type message");
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getWritableDatabase();
				try {
					con.delete("message_record", "owner=? and (fromId=? or toId=?)",
							new String[] { jidText, userId, userId });
					con.delete("message", "owner=? and fromId=?", new String[] {
							jidText, userId });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.close();
					}
				}
				LogUtil.d("-delete type message");
			}
		}
	}

	/**
	 * Matches chatId across every owner.
	 */
	public static void deleteMessageByChatId(String chatId) {
		LogUtil.d("+delete type message");
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getWritableDatabase();
				try {
					con.delete("message_record", "chatId=?",
							new String[] { chatId });
					con.delete("message", "chatId=?", new String[] { chatId });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.close();
					}
				}
				LogUtil.d("-delete type message");
			}
		}
	}

	/**
	 * Clears both tables for this owner only.
	 */
	public static void deleteAllMessage(String jidText) {
		LogUtil.d("+delete all message");
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = storageHelper.getWritableDatabase();
				try {
					con.execSQL("delete from message_record where owner=?",
							new String[] { jidText });
					con.execSQL("delete from message where owner=?",
							new String[] { jidText });
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (con != null) {
						con.close();
					}
				}
				LogUtil.d("-delete all message");
			}
		}
	}
	
	/**
	 * 获取与指定会话属于同一solidId的全部会话ID
	 *@param chatId
	 *@param userId
	 *@return
	 */
	public static List<String> getChatIdsByLastChatId(String chatId, String userId) {
		// The userId argument is matched against the owner column. An empty chatId, or a chat
		// without a solidId, yields an empty list.
		List<String> findChatIds = new ArrayList<String>();
		if (storageHelper != null) {
			synchronized (storageHelper) {
				SQLiteDatabase con = null;
				Cursor cursor = null;
				String findsolidId = null;
				con = storageHelper.getReadableDatabase();
				if (!TextUtils.isEmpty(chatId)) {
					cursor = con.rawQuery("SELECT solidId, time FROM message WHERE chatId=? AND owner=? and solidId is not null " +
							"order by time desc", new String[] { chatId, userId });
					// Rows are ordered by time desc and the last one read wins, so this keeps the
					// oldest row's solidId.
					while (cursor != null && cursor.moveToNext()) {
						findsolidId = cursor.getString(cursor.getColumnIndex("solidId"));
						StringUtil.echoLogs("solidId is " + findsolidId);
					}
				}
				if (!TextUtils.isEmpty(findsolidId)) {
					if (cursor != null) {
						cursor.close();
					}
					if (con != null) {
						con.close();
					}
					con = storageHelper.getReadableDatabase();
					// The group's chat ids are returned newest first.
					cursor = con.rawQuery("SELECT chatId, time FROM message WHERE solidId=? AND owner=? order by time desc", new String[] { findsolidId, userId });
					while (cursor != null && cursor.moveToNext()) {
						StringUtil.echoLogs("chatId is " + cursor.getString(cursor.getColumnIndex("chatId")));
						findChatIds.add(cursor.getString(cursor.getColumnIndex("chatId")));
					}
				} 
				if (cursor != null) {
					cursor.close();
				}
				if (con != null) {
					con.close();
				}
			}
		}
		return findChatIds;
	}
	
	/**
	 * Every record and summary in the chat's solidId group is set to isRead=1 with count 0, and
	 * userId is matched against owner. After that, the chat whose row has no solidId gets the same
	 * treatment.
	 */
	public static void setMessageUnread(String chatId, String userId) {
		List<String> chatIds = getChatIdsByLastChatId(chatId, userId);
		if (storageHelper != null) {
			synchronized (storageHelper) {
				for (String cId: chatIds) {
					SQLiteDatabase con = null;
					try {
						con = storageHelper.getWritableDatabase();
						String tableName = "message_record";
						ContentValues values = new ContentValues();
						values.put("isRead", 1);
						String whereClause = "chatId=? and owner=?";
						String[] whereArgs = new String[] { cId, userId };
						con.update(tableName, values, whereClause, whereArgs);
						if (con != null) {
							con.close();
						}
						con = storageHelper.getWritableDatabase();
						tableName = "message";
						values = new ContentValues();
						values.put("isRead", 1);
						values.put("count", 0);
						whereClause = "chatId=? and owner=?";
						whereArgs = new String[] { cId, userId };
						con.update(tableName, values, whereClause, whereArgs);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (con != null) {
							con.close();
						}
					}
				}
			// This part also runs under the storageHelper lock. It marks this chat when its row has
			// no solidId.
			String fromUserId = null;
			SQLiteDatabase con = storageHelper
					.getWritableDatabase();
			Cursor cursor = con
					.rawQuery("SELECT chatId FROM message WHERE owner=? AND chatId=? AND solidId is null", new String[] { userId, String.valueOf(chatId) });
			while (cursor != null && cursor.moveToNext()) {
				fromUserId = cursor.getString(cursor.getColumnIndex("chatId"));
				StringUtil.echoLogs("fromUserId is " + fromUserId);
			}
			if (cursor != null) {
				cursor.close();
			}
			if (con != null) {
				con.close();
			}
			if (!TextUtils.isEmpty(fromUserId)) {
				con = storageHelper.getWritableDatabase();
				String tableName = "message_record";
				ContentValues values = new ContentValues();
				values.put("isRead", 1);
				String whereClause = "chatId=? and owner=?";
				String[] whereArgs = new String[] { fromUserId, userId };
				con.update(tableName, values, whereClause, whereArgs);
				if (con != null) {
					con.close();
				}
				con = storageHelper.getWritableDatabase();
				tableName = "message";
				values = new ContentValues();
				values.put("isRead", 1);
				values.put("count", 0);
				whereClause = "chatId=? and owner=?";
				whereArgs = new String[] { fromUserId, userId };
				con.update(tableName, values, whereClause, whereArgs);
				if (con != null) {
					con.close();
				}
			}
			}
		}
	}

}
