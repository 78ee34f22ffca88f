package com.smarthome.data.result;

import com.smarthome.data.bean.MallOrder;

import java.util.List;

/**
 * 商城订单结果类: one page of /mallOrder/query.
 */
public class MallOrderResult {

	private List<MallOrder> data;

	public List<MallOrder> getData() {
		return data;
	}

}
