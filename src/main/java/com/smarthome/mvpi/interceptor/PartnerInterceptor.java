/*
 * Passes stored data through unchanged. It returns the user list from UserStorage and the
 * department list from DepartmentStorage, with no filtering, caching or state of its own.
 */
package com.smarthome.mvpi.interceptor;

import com.smarthome.data.bean.Department;
import com.smarthome.data.bean.User;
import com.smarthome.data.storage.DepartmentStorage;
import com.smarthome.data.storage.UserStorage;

import java.util.List;

public class PartnerInterceptor {

  public List<User> getPartnerList() {
    List<User> userList = UserStorage.getUser();
    return userList;
  }

  public List<Department> getDepartmentList() {
    List<Department> departmentList = DepartmentStorage.getDepartment();
    return departmentList;
  }
}
