/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.smarthome.mvpi.interceptor;

public class DemoInterceptor {

}
