/*
 * Sends a file reference into a chat: executeRequestHandle posts the token, the recipient id and
 * the file id to /chat/{chatId}/file on the last linked server. The callback from
 * getResponseHandler reports code 0 on success or -1 on failure, with no data in either case. Only
 * identifiers are posted; no file bytes are attached here.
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

public class HandlerChatTransmitteFile extends HandlerBase {

	public HandlerChatTransmitteFile(Context context, AsyncHttpClient client, int requestCode) {
		super(context, client, requestCode);
	}

	@Override
	public RequestHandle executeRequestHandle(Object parameter) {
		UploadInfo uploadinfo = (UploadInfo)parameter;
		 
		RequestParams params = new RequestParams();
		params.put("token", this.getToken());
		// viewerId is sent under the form name "to" and fileId under "file", so the field names
		// differ from those on UploadInfo.
		params.put("to", uploadinfo.viewerId);
		params.put("file", uploadinfo.fileId);
		// For chatId "9" the request goes to "/chat/9/file".
		String url = SystemProperty.getLastLinkedServer() + String.format("/chat/%s/file", uploadinfo.chatId);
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
				DebugUtil.debugHeaders(HandlerChatTransmitteFile.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatTransmitteFile.this.LOG_TAG, statusCode);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatTransmitteFile.this.LOG_TAG, new String(responseBody));
				}

				// The caller learns only whether the post succeeded; nothing from the body is
				// passed on.
				notifyUI(0, null);
			}
		
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DebugUtil.debugHeaders(HandlerChatTransmitteFile.this.LOG_TAG, headers);
				DebugUtil.debugStatusCode(HandlerChatTransmitteFile.this.LOG_TAG, statusCode);
				DebugUtil.debugThrowable(HandlerChatTransmitteFile.this.LOG_TAG, error);
				if (responseBody != null) {
					DebugUtil.debugResponse(HandlerChatTransmitteFile.this.LOG_TAG, new String(responseBody));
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
	 * chatId goes into the path; fileId and viewerId go into the form.
	 */
	public static class UploadInfo {
		public String chatId;
		public String fileId;
		public String viewerId;
	}

}
