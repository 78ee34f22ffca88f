package com.smarthome.data.result;

/**
 * 上传结果类: {id, error} from the upload URL; path is the local file, set here.
 */
public class UploadResult {

	private String id;

	private String error;

	private String path;

	public UploadResult() {

	}

	public String getId() {
		return id;
	}

	public String getError() {
		return error;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
