package com.smarthome.data.bean;

/**
 * A department: JSON {id, name} in the /user reply, and the columns of the department table.
 */
public class Department {

    public String id;
    public String name;

    public Department() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
