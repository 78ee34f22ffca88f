/*
 * Visitor list in a public field, null until filled.
 */
package com.smarthome.data.result;

import com.smarthome.data.bean.Visitor;

import java.util.List;

/**
 * 访客结果类: /viewer, {list}.
 */
public class ViewerResult {

	public List<Visitor> list;

}
