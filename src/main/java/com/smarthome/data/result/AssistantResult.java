/*
 * Promoter list of one reply; getUser gives null if never filled.
 */
package com.smarthome.data.result;

import com.smarthome.data.bean.User;

import java.util.List;

/**
 * 推广员结果类: /wzb/focusing, {user}.
 */
public class AssistantResult {

	private List<User> user;

	public List<User> getUser() {
		return user;
	}

}
