package com.smarthome.data.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One page of a paged query: page number (from 1), page size, an optional user and filters.
 */
public class PageQuery {

    private int current;
    private int size;
    private String userId;
    private Map<String, String> params = new HashMap<String, String>();

    public PageQuery(int current, int size) {
        this.current = current;
        this.size = size;
    }

    public int getCurrent() {
        return current;
    }

    public int getSize() {
        return size;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
