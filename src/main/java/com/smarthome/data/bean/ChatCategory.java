package com.smarthome.data.bean;

/**
 * A chat summary category of the /login reply (chatCategories[]).
 */
public class ChatCategory {

    public String id;
    public String name;
}
