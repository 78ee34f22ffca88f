package com.smarthome.data.item;

/**
 * One request parameter: a name and its value (a String, a boxed Integer, or for "ids" a
 * List of MomentImage).
 */
public class ParameterValuePair {

    private String key;
    private Object value;

    public ParameterValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
