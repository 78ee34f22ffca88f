/*
 * Supplies the page title, URL and hosting Activity that a share popup needs.
 */
package com.smarthome.listener;

import android.app.Activity;

public interface SharePopupSupport {

	String getWebTitle();

	String getWebUrl();
	
	Activity getParentContext();
}
