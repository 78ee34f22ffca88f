/*
 * Fetches chat messages: executeRequestHandle issues a GET to /chat/message on the last linked
 * server with only the token, and the callback from getResponseHandler parses the reply into a
 * MessageResult. The UI gets code 0 with the parsed result, -2 when a success arrives with no
 * body, and -1 on failure.
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.result.MessageResult;
import com.smarthome.util.DebugUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;

import org.apache.http.Header;

public class HandlerChatMessages extends HandlerBase {

	public HandlerChatMessages(Context context, AsyncHttpClient client, int requestCode) {
		super(context, client, requestCode);
	}

	@Override
	public RequestHandle executeRequestHandle(Object parameter) {
		// The parameter is not read, so callers may pass null.
		RequestParams params = new RequestParams();
		params.put("token", this.getToken());
		String  url = SystemProperty.getLastLinkedServer() + "/chat/message";
		
		return this.getClient().get(this.getContext(), url, params, this.getResponseHandler());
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
				DebugUtil.debugHeaders(HandlerChatMessages.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatMessages.this.LOG_TAG, statusCode);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatMessages.this.LOG_TAG, new String(responseBody));
					new String(responseBody);
					// GsonHelper turns the raw bytes into a MessageResult, and the parsed object
					// is passed on as it is, without checks on its contents.
					MessageResult jsonObject = GsonHelper.fromJson(responseBody, MessageResult.class);
					notifyUI(0, jsonObject);
				} else {
					// -2 separates a successful status with a null body from a transport or HTTP
					// failure, which reports -1.
					notifyUI(-2, null);
				}
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DebugUtil.debugHeaders(HandlerChatMessages.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatMessages.this.LOG_TAG, statusCode);
				DebugUtil.debugThrowable(HandlerChatMessages.this.LOG_TAG, error);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatMessages.this.LOG_TAG, new String(responseBody));
				}

				// A failure never carries data; the body, if there is one, is only logged.
				notifyUI(-1, null);
			}
			
			@Override
			public void onFinish() {
				LogUtil.d("onFinish");
			}
		};
	}
}
