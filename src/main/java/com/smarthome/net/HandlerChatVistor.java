/*
 * Sends a chat message to a visitor: executeRequestHandle posts the token, recipient, text, font
 * and category to /chat/{chatId}/message on the last linked server. The callback from
 * getResponseHandler returns the ChatVisitor it captured, with code 0 on success and -1 on
 * failure. Because the same object is returned either way, the caller can match each outcome to
 * the message it sent.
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

public class HandlerChatVistor extends HandlerBase {

	HandlerChatVistor.ChatVisitor  visitor;

	public HandlerChatVistor(Context context, AsyncHttpClient client, int requestCode) {
		super(context, client, requestCode);
	}

	@Override
	public RequestHandle executeRequestHandle(Object parameter) {
		// Kept in a field; each response handler captures the value current when it is created,
		// so its callbacks report the visitor of their own request.
		this.visitor = (ChatVisitor)parameter;
		 
		RequestParams params = new RequestParams();
		params.put("token", this.getToken());
		params.put("to", this.visitor.to);
		params.put("msg", this.visitor.msg);
		params.put("font", this.visitor.font);
		params.put("category", this.visitor.category);
		// chatId appears only in the path, for example "/chat/3/message" for chatId "3"; it is not
		// repeated as a form field.
		String url = SystemProperty.getLastLinkedServer() + String.format("/chat/%s/message", this.visitor.chatId);
		return this.getClient().post(this.getContext(), url,  params, this.getResponseHandler());
	}

	@Override
	public ResponseHandlerInterface getResponseHandler() {
		// getResponseHandler depends on the field being set first; executeRequestHandle assigns it
		// before calling here.
		final HandlerChatVistor.ChatVisitor current = visitor;
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LogUtil.d("onStart");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DebugUtil.debugHeaders(HandlerChatVistor.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatVistor.this.LOG_TAG, statusCode);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatVistor.this.LOG_TAG, new String(responseBody));
				}

				notifyUI(0, current);
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DebugUtil.debugHeaders(HandlerChatVistor.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatVistor.this.LOG_TAG, statusCode);
				DebugUtil.debugThrowable(HandlerChatVistor.this.LOG_TAG, error);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatVistor.this.LOG_TAG, new String(responseBody));
				}

				notifyUI(-1, current);
			}
			
			@Override
			public void onFinish() {
				LogUtil.d("onFinish");
			}
		};
	}

	public static class ChatVisitor {
		public String chatId;
		public String to;
		public String msg;
		public String font;
		/**
		 * category has no default, so it is posted as 0 unless the caller sets it.
		 */
		public int category;
		/**
		 * msgId is not posted; it stays on the object for the caller to read when the result comes
		 * back.
		 */
		public long msgId;
	}
}
