package com.smarthome.data.bean;

import java.util.List;

/**
 * One page of a paged reply: {total, size, current, data:[...]}.
 */
public class PageResultWrapper<T> {

    private int current;
    private List<T> data;

    public int getCurrent() {
        return current;
    }

    public List<T> getData() {
        return data;
    }
}
