/*
 * Orders User objects by descending status, so status 2 comes before 1, and breaks ties by
 * ascending userId; arguments are cast to User.
 */
package com.smarthome.util;

import com.smarthome.data.bean.User;

import java.util.Comparator;

public class CompareUser<T> implements Comparator<T> {

	@Override
    public int compare(T lhs, T rhs) {
        User user_lhs = (User) lhs;
        User user_rhs = (User) rhs;
        int result;
        result = user_rhs.status - user_lhs.status;
        if (result == 0)
            result = user_lhs.userId.compareTo(user_rhs.userId);
        return result;
    }

}
