/*
 * Empty serializable base type for data beans, with a fixed serialization version.
 */
package com.smarthome.base;

import java.io.Serializable;

public class BaseBean implements Serializable {
	
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;

}
