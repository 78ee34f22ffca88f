/*
 * Declares SelectFileActivity as a plain class with no members.
 */
package com.smarthome.view.activity;

public class SelectFileActivity {
}
