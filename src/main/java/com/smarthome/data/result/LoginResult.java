/*
 * Data holder for a login response: an error code, token, upload and url strings, last-update
 * info, company, user, auto-response and chat categories. The fields are public, so the getters
 * and setters are just one way to reach the same values. toString prints all of them for logging.
 */
package com.smarthome.data.result;

import com.smarthome.data.bean.AutoResponse;
import com.smarthome.data.bean.ChatCategory;
import com.smarthome.data.bean.Company;
import com.smarthome.data.bean.LastUpdate;
import com.smarthome.data.bean.User;

import java.util.List;

/**
 * 登录结果类
 */
public class LoginResult {
	/**
	 * Leaves every field at its default, with null references and error 0, to be filled by setters
	 * or direct field access.
	 */
	public LoginResult() {

	}

	/**
	 * Sets all nine fields at once, and the arguments map to the fields in the order listed; error
	 * is the only primitive.
	 */
	public LoginResult(AutoResponse autoResp, int error, String token,
			String upload, LastUpdate lastUpdate, Company comp, User user,
			List<ChatCategory> chatCategories, String url) {
		this.autoResp = autoResp;
		this.error = error;
		this.token = token;
		this.upload = upload;
		this.lastUpdate = lastUpdate;
		this.comp = comp;
		this.user = user;
		this.chatCategories = chatCategories;
		this.url = url;
	}

	public AutoResponse autoResp;

	public int error;

	public String token;

	public String upload;

	public LastUpdate lastUpdate;

	public Company comp;

	public User user;

	public List<ChatCategory> chatCategories;

	public String url;

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUpload() {
		return upload;
	}

	public void setUpload(String upload) {
		this.upload = upload;
	}

	public LastUpdate getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(LastUpdate lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public Company getComp() {
		return comp;
	}

	public void setComp(Company comp) {
		this.comp = comp;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<ChatCategory> getChatCategories() {
		return chatCategories;
	}

	public void setChatCategories(List<ChatCategory> chatCategories) {
		this.chatCategories = chatCategories;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public AutoResponse getAutoResp() {
		return autoResp;
	}

	public void setAutoResp(AutoResponse autoResp) {
		this.autoResp = autoResp;
	}

	@Override
	public String toString() {
		// Wraps the three string fields in single quotes and lets nested objects print through
		// their own toString; a null shows as null, e.g. token='null' for a null token.
		return "LoginResult{" + "autoResp=" + autoResp + ", error=" + error
				+ ", token='" + token + '\'' + ", upload='" + upload + '\''
				+ ", lastUpdate=" + lastUpdate + ", comp=" + comp + ", user="
				+ user + ", chatCategories=" + chatCategories + ", url='" + url
				+ '\'' + '}';
	}
}
