/*
 * Pairs an int result code with an untyped result value, so callers must cast resultValue to the
 * type they expect.
 */
package com.smarthome.data.bean;

public class ResultValuePair {
    public int resultCode;
    public Object resultValue;
}
