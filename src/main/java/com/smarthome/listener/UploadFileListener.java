/*
 * Callbacks for a file upload: preparation, percent progress, completion with order, marker and
 * file URL, or an error code and message.
 */
package com.smarthome.listener;

public interface UploadFileListener {
	
	void uploadComplete(String orderId, String markerId, String fileUrl);
	void uploadError(int errorCode, String errorMsg);
	void uploadProgress(int percent);
	void prepareUpload();
}
