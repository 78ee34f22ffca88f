package com.smarthome.data.result;

import com.smarthome.data.bean.Customer;

import java.util.List;

/**
 * 客户结果类: one page of /contact/query, {total, size, current, data}.
 */
public class CustomerResult {

	private List<Customer> data;

	public List<Customer> getData() {
		return data;
	}

}
