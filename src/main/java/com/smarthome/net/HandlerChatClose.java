/*
 * Asks the server to close a chat: executeRequestHandle posts the stored token to
 * /chat/{chatId}/close on the last linked server, using the callback from getResponseHandler, and
 * that callback reports back through notifyUI. Success reports code 0 with the ChatClose that was
 * passed in; failure reports -1 with no data.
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

public class HandlerChatClose extends HandlerBase {

	ChatClose chat;

	public HandlerChatClose(Context context, AsyncHttpClient client, int requestCode) {
		super(context, client, requestCode);
	}

	@Override
	public RequestHandle executeRequestHandle(Object parameter) {
		// Kept in a field because the success callback reads it to hand the request object back to
		// the UI.
		this.chat = (ChatClose)parameter;
		 
		RequestParams params = new RequestParams();
		params.put("token", this.getToken());
		// For chatId "42" the path becomes "/chat/42/close", appended to the server base.
		String url = SystemProperty.getLastLinkedServer() + String.format("/chat/%s/close", this.chat.chatId);
		return this.getClient().post(this.getContext(), url,  params, this.getResponseHandler());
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
				DebugUtil.debugHeaders(HandlerChatClose.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatClose.this.LOG_TAG, statusCode);
				// The body is only logged; its content does not affect the reported result.
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatClose.this.LOG_TAG, new String(responseBody));
				}

				notifyUI(0, chat);
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DebugUtil.debugHeaders(HandlerChatClose.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatClose.this.LOG_TAG, statusCode);
				DebugUtil.debugThrowable(HandlerChatClose.this.LOG_TAG, error);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatClose.this.LOG_TAG, new String(responseBody));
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
	 * Parameter object for executeRequestHandle; only chatId is sent, and it goes in the URL path.
	 */
	public static class ChatClose {
		public String chatId;
	}
}
