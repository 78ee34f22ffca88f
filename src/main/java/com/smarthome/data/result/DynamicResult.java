package com.smarthome.data.result;

import com.smarthome.data.bean.Dynamic;

import java.util.List;

/**
 * 动态结果类: one page of /miniPage/query, {total, size, current, data}.
 */
public class DynamicResult {

	private List<Dynamic> data;

	public List<Dynamic> getData() {
		return data;
	}

}
