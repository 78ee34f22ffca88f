/*
 * Holds a user id, its JSON text and a filter flag, initially false.
 */
package com.smarthome.data.result;

/**
 * 数据库查询中间结果类
 */
public class JsonQueryResult {
	public String userId;
	public String json;
	public boolean filter = false;
}
