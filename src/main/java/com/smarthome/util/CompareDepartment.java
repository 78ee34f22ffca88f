/*
 * Orders Department objects by name and, when names are equal, by id; each argument is cast to
 * Department, so the comparator serves only lists of that type.
 */
package com.smarthome.util;

import com.smarthome.data.bean.Department;

import java.util.Comparator;

public class CompareDepartment<T> implements Comparator<T> {

    @Override
    public int compare(T lhs, T rhs) {
        Department dept_lhs = (Department) lhs;
        Department dept_rhs = (Department) rhs;
        int result;
        result = dept_lhs.name.compareTo(dept_rhs.name);
        if (result == 0)
            result = dept_lhs.id.compareTo(dept_rhs.id);
        return result;
    }
}
