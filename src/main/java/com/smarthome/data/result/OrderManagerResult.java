package com.smarthome.data.result;

import com.smarthome.data.bean.OrderManager;

import java.util.List;

/**
 * 订单结果类: one page of /order/query. isRefresh is set here from the request, not sent.
 */
public class OrderManagerResult {

	private List<OrderManager> data;

	public boolean isRefresh;

	public List<OrderManager> getData() {
		return data;
	}

}
