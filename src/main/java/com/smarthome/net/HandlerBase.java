/*
 * Shared base for the request handlers: a subclass builds and sends an HTTP request in
 * executeRequestHandle and reports the outcome through notifyUI to the context that created it,
 * tagged with the request code given at construction. The token used by the requests is read from
 * and written to SystemProperty under the key "token".
 */
package com.smarthome.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.smarthome.config.SystemProperty;
import com.smarthome.listener.NetResponseHandler;

public abstract class HandlerBase {
	protected String LOG_TAG = this.getClass().getSimpleName();

	protected NetResponseHandler notifyUI = null;

	private AsyncHttpClient client = null;

	private Context context = null;

	private int requestCode;


	public HandlerBase(Context context, AsyncHttpClient client, int requestCode) {
		this.context = context;
		this.client = client;
		// The context must implement NetResponseHandler, because it is cast here to receive the
		// results.
		notifyUI =  (NetResponseHandler)context;
		this.requestCode = requestCode;
	}


	protected void notifyUI(int code, Object result) {
		if (notifyUI != null) {
			notifyUI.onNetDataResponse(this.requestCode, code, result);
		}
	}

	public int getRequestCode() {
		return this.requestCode;
	}

	/**
	 * Both return null here; subclasses override them to supply the callback and to send the
	 * request.
	 */
	public ResponseHandlerInterface getResponseHandler() { return null; }

	public RequestHandle executeRequestHandle(Object parameter) {  return null; }

	public AsyncHttpClient getClient() {
		return client;
	}
	public void setClient(AsyncHttpClient client) {
		this.client = client;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public String getToken() {
		return SystemProperty.getProperty("token", "");
	}
	public void setToken(String token) {
		if(token!=null){
			SystemProperty.setProperty("token", token);
		} else {
			SystemProperty.clearProperty("token");
		}
	}
}
