package com.smarthome.data.result;

import com.smarthome.data.bean.Department;
import com.smarthome.data.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录结果类: /user (colleagues) and /wzb/focusing (promoters), {user, dept, error}.
 */
public class ContactResult {

	public List<User> user = new ArrayList<User>();

	public List<Department> dept = new ArrayList<Department>();

	/**
	 * Null when the reply is good.
	 */
	public String error;

}
