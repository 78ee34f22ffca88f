/*
 * Submits a summary for a chat: executeRequestHandle posts the token, a type id and an optional
 * note to /chat/{chatId}/summary on the last linked server. The callback from getResponseHandler
 * reports code 0 on success or -1 on failure, with no data in either case. The ChatInfo is used
 * only while the request is built and is not kept.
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

public class HandlerChatSummary extends HandlerBase {
	public HandlerChatSummary(Context context, AsyncHttpClient client, int requestCode) {
		super(context, client, requestCode);
	}

	@Override
	public RequestHandle executeRequestHandle(Object parameter) {
		ChatInfo chat = (ChatInfo)parameter;
		 
		RequestParams params = new RequestParams();
		params.put("token", this.getToken());
		params.put("typeId", chat.typeId);
		// The note is sent only when it is non-null and non-empty; for a note of "" or null, the
		// server receives just token and typeId.
		if(!(chat.note == null || chat.note.isEmpty())){
			params.put("note", chat.note);
		}
		// For chatId "7" the path is "/chat/7/summary".
		String url = SystemProperty.getLastLinkedServer() + String.format("/chat/%s/summary", chat.chatId);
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
				DebugUtil.debugHeaders(HandlerChatSummary.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatSummary.this.LOG_TAG, statusCode);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatSummary.this.LOG_TAG, new String(responseBody));
				}

				notifyUI(0, null);
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DebugUtil.debugHeaders(HandlerChatSummary.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatSummary.this.LOG_TAG, statusCode);
				DebugUtil.debugThrowable(HandlerChatSummary.this.LOG_TAG, error);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatSummary.this.LOG_TAG, new String(responseBody));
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
	 * Parameter object: chatId goes into the path, and typeId and note into the form fields.
	 * typeId is an int, so an unset value is posted as 0.
	 */
	public static class ChatInfo {
		public String chatId;
		public int typeId;
		public String note;
	}
}
