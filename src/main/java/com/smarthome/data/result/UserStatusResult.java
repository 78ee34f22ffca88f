/*
 * Pairs a list of online user statuses with an error held as text.
 */
package com.smarthome.data.result;

import com.smarthome.data.bean.UserStatus;

import java.util.List;

/**
 * 用户状态查询类
 */
public class UserStatusResult {

	public List<UserStatus> onlineList;

	public String error;
}
