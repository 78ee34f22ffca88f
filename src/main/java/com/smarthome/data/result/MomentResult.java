/*
 * Moments of one reply; getData gives the list as filled, or null.
 */
package com.smarthome.data.result;

import com.smarthome.data.item.MomentItem;

import java.util.List;

/**
 * 朋友圈结果类: /moments/query, {data}.
 */
public class MomentResult {

	private List<MomentItem> data;

	public List<MomentItem> getData() {
		return data;
	}

}
