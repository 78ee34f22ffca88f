/*
 * Runs a paged contact query: executeRequestHandle posts the token, page size, current page and
 * every non-blank filter value from the PageQuery to /contact/query on the last linked server. The
 * success callback decodes the body as UTF-8 and hands the raw JSON text to the UI inside a
 * JsonQueryResult, along with whether any filter was applied, leaving the parsing to the receiver.
 * A missing body or a failure reports -1.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.PageQuery;
import com.smarthome.data.result.JsonQueryResult;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.LogUtil;

import java.util.Map;

import org.apache.http.Header;

public class HandlerContactQuery extends HandlerBase {
	
	/**
	 * True when the last request built carried at least one filter value; it is copied into the
	 * result so the UI can tell a filtered page from a plain listing.
	 */
	private boolean filter = false;
	
	public HandlerContactQuery(Context context, AsyncHttpClient client, int requestCode) {
		super(context, client, requestCode);
	}

	@Override
	public RequestHandle executeRequestHandle(Object parameter) {
		PageQuery pageQuery = (PageQuery)parameter;
		
		RequestParams params = new RequestParams();
		params.put("token", this.getToken());
		params.put("size", pageQuery.getSize());
		params.put("current", pageQuery.getCurrent());
		// Reset on every call so that a filter from an earlier query does not carry over.
		filter = false;
		if (pageQuery.getParams().size() > 0) {
			for (Map.Entry<String, String> entry : pageQuery.getParams().entrySet()) {
				// Null, empty and whitespace-only values are skipped, so {"name": "  ", "phone":
				// "123"} posts only phone and sets filter to true.
				if(entry.getValue() != null && entry.getValue().trim().length()> 0) {
					params.put(entry.getKey(), entry.getValue());
					filter = true;
				}
			}
		}
		String url = SystemProperty.getLastLinkedServer() + "/contact/query";
		return this.getClient().post(this.getContext(), url, params,this.getResponseHandler());
	}

	@Override
	public ResponseHandlerInterface getResponseHandler() {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LogUtil.d("onStart");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DebugUtil.debugHeaders(HandlerContactQuery.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerContactQuery.this.LOG_TAG, statusCode);
				if (responseBody != null) {
					try {
						final String returnString = new String(responseBody, "UTF-8");
						JsonQueryResult sonResult = new JsonQueryResult();
						sonResult.json = returnString;
						sonResult.filter = filter;
						notifyUI(0, sonResult);
					} catch (Exception ex) {
						
					}
				} else {
					notifyUI(-1, null);
				}
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DebugUtil.debugHeaders(HandlerContactQuery.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerContactQuery.this.LOG_TAG, statusCode);
				DebugUtil.debugThrowable(HandlerContactQuery.this.LOG_TAG, error);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerContactQuery.this.LOG_TAG, new String(responseBody));
				}

				notifyUI(-1, null);
			}
			
			@Override
			public void onFinish() {
				LogUtil.d("onFinish");
			}
		};
	}
}
