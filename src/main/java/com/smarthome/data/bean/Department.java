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

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Department{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
