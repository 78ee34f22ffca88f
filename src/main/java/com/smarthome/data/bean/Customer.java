package com.smarthome.data.bean;

/**
 * A CRM contact as the customer screen reads it from /contact/query; the fields carry that
 * reply's snake_case names. gender 0/1/2; sourceType 9 is a visitor's portrait.
 */
public class Customer {

    private String id;
    private String name;
    private String mobile;
    private String phone;
    private String note;
    private int gender;
    private String comp_name;
    private int source_type;

    public Customer() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getNote() {
        return note;
    }

    public int getGender() {
        return gender;
    }

    public String getCompName() {
        return comp_name;
    }

    public int getSourceType() {
        return source_type;
    }
}
