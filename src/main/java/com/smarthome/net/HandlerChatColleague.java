/*
 * Sends a chat message to a user: executeRequestHandle posts the token with the recipient, text,
 * category and type to /chat/user on the last linked server. The callback built by
 * getResponseHandler reports the ChatColleague it was built with, as code 0 on success and -1 on
 * failure, so the UI knows which message each outcome belongs to.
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

public class HandlerChatColleague extends HandlerBase {

	ChatColleague colleague;

	public HandlerChatColleague(Context context, AsyncHttpClient client, int requestCode) {
		super(context, client, requestCode);
	}

	@Override
	public RequestHandle executeRequestHandle(Object parameter) {
		// Stored so the response handler built below captures this ChatColleague for both
		// callbacks, so a later call does not change what an earlier request reports.
		colleague = (ChatColleague)parameter;
		 
		RequestParams params = new RequestParams();
		params.put("token", this.getToken());
		// Only to, msg, category and type are sent; msgId is not posted and stays on the object
		// handed back to the UI.
		params.put("to", colleague.to);
		params.put("msg", colleague.msg);
		params.put("category", colleague.category);
		params.put("type", colleague.type);
		String url = SystemProperty.getLastLinkedServer() + "/chat/user";
		return this.getClient().post(this.getContext(), url,  params, this.getResponseHandler());
	}

	@Override
	public ResponseHandlerInterface getResponseHandler() {
		// getResponseHandler must run after the field is set; called on its own, it captures
		// whatever was stored last, possibly null.
		final ChatColleague sent = colleague;
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				LogUtil.d("onStart");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DebugUtil.debugHeaders(HandlerChatColleague.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatColleague.this.LOG_TAG, statusCode);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatColleague.this.LOG_TAG, new String(responseBody));
				}

				notifyUI(0, sent);
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DebugUtil.debugHeaders(HandlerChatColleague.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatColleague.this.LOG_TAG, statusCode);
				DebugUtil.debugThrowable(HandlerChatColleague.this.LOG_TAG, error);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatColleague.this.LOG_TAG, new String(responseBody));
				}

				// The failure report also carries the message object, so the caller can tell which
				// message did not go through.
				notifyUI(-1, sent);
			}
			
			@Override
			public void onFinish() {
				LogUtil.d("onFinish");
			}
		};
	}

	public static class ChatColleague {
		public String to;
		public String msg;
		public long msgId;
		/**
		 * category is 0 unless the caller sets it.
		 */
		public int category = 0;
		public int type;
	}
}
