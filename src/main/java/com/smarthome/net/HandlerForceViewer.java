/*
 * Issues a GET to /viewer/force/{viewerId} on the last linked server with the token as a
 * parameter, and reports through notifyUI code 0 on success or -1 on failure, with no data in
 * either case. The ForceViewer object supplies only the id in the path and is not kept after the
 * request is sent.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerForceViewer extends HandlerBase {
	
	public HandlerForceViewer(Context context, AsyncHttpClient client, int requestCode) {
		super(context, client, requestCode);
	}

	@Override
	public RequestHandle executeRequestHandle(Object parameter) {
		ForceViewer forceViewer = (ForceViewer)parameter;
		
		RequestParams params = new RequestParams();
		params.put("token", this.getToken());
		// For viewerId "15" the URL ends in "/viewer/force/15"; because this is a GET, the token
		// goes into the query string rather than a form body.
		String url = SystemProperty.getLastLinkedServer() + String.format("/viewer/force/%s", forceViewer.viewerId);
		return this.getClient().get(this.getContext(), url,  params, this.getResponseHandler());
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
				DebugUtil.debugHeaders(HandlerForceViewer.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerForceViewer.this.LOG_TAG, statusCode);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerForceViewer.this.LOG_TAG, new String(responseBody));
				}

				// The body is only logged, so reaching onSuccess is the whole success signal.
				notifyUI(0, null);
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DebugUtil.debugHeaders(HandlerForceViewer.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerForceViewer.this.LOG_TAG, statusCode);
				DebugUtil.debugThrowable(HandlerForceViewer.this.LOG_TAG, error);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerForceViewer.this.LOG_TAG, new String(responseBody));
				}

				notifyUI(-1, null);
			}
			
			@Override
			public void onFinish() {
				LogUtil.d("onFinish");
			}
		};
	}

	/**
	 * Parameter object whose only field fills the path.
	 */
	public static class ForceViewer {
		public String viewerId;
	}
}
