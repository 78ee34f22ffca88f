package com.smarthome.data.result;

/**
 * 修改结果类: {error}; empty means done (the moments calls say "success"), "err.offline" means
 * the session is gone.
 */
public class UpdateResult {

	private String error;

	public String getError() {
		return error;
	}

}
