/*
 * Colleague and department lists of one reply; both start null, so check each getter's result
 * before use.
 */
package com.smarthome.data.result;

import com.smarthome.data.bean.Department;
import com.smarthome.data.bean.User;

import java.util.List;

/**
 * 同事结果类: /user, {user, dept}.
 */
public class PartnerResult {

	private List<User> user;

	private List<Department> dept;

	public List<User> getUser() {
		return user;
	}

	public List<Department> getDept() {
		return dept;
	}

}
