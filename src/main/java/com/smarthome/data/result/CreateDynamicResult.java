package com.smarthome.data.result;

/**
 * 创建动态结果类: /miniPage/build, {err:"success"} when built.
 */
public class CreateDynamicResult {

	public String err;

}
