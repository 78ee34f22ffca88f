/*
 * Persists the app's login session and settings as key-value pairs in one static
 * SharedPreferences, which initSystemProperty must install before any other call. Null checks
 * appear only in the getProperty overloads, and so in getUploadBase; every other method uses the
 * store directly. The typed setProperty, getProperty and clearProperty methods work on single
 * keys, while the bean methods map each field of User, Company, LastUpdate and AutoResponse to a
 * fixed key. setLoginResult fans a login response out to those bean setters, and getLoginResult
 * rebuilds a fresh LoginResult from the same keys, so each key must stay the same in both
 * directions.
 */
package com.smarthome.config;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.smarthome.data.bean.AutoResponse;
import com.smarthome.data.bean.Company;
import com.smarthome.data.bean.LastUpdate;
import com.smarthome.data.bean.User;
import com.smarthome.data.result.LoginResult;

/**
 * 本地Property存储。
 */
public class SystemProperty {

	/**
	 * Shared by every method and null until initSystemProperty runs.
	 */
	public static SharedPreferences sharedPreferences;

	/**
	 * 获取本地存储上次连接的服务器地址。
	 * 
	 * @return 获取本地存储上次连接的服务器地址。
	 */
	public static String getLastLinkedServer() {
		// Falls back to a built-in server address when nothing has been stored under
		// lastLinkedServer.
		String server = sharedPreferences.getString("lastLinkedServer",
				"http://m0.chatserver.example");
		return server;
	}

	/**
	 * 获取本地存储用户授权码。
	 * 
	 * @return 获取本地存储用户授权码。
	 */
	public static String getUserToken() {
		// Reads the same token key that getUser and setUser use.
		return sharedPreferences.getString("token", Constants.DEFAULT_VALUE_STRING);
	}

	/**
	 * 初始化本地存储配置系统。
	 * 
	 * @param sharedPreferences
	 *            本地存储。
	 */
	public static void initSystemProperty(SharedPreferences sharedPreferences) {
		SystemProperty.sharedPreferences = sharedPreferences;
	}

	/**
	 * 设置本地存储字符串。
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            value
	 */
	public static void setProperty(String key, String value) {
		SharedPreferences.Editor sharedActivityDuration = sharedPreferences
				.edit();
		sharedActivityDuration.putString(key, value);

		// commit writes before returning, so a read right after sees the new value; its boolean
		// result is not checked here or in the other writers.
		sharedActivityDuration.commit();
	}

	/**
	 * 设置本地存储long。
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            value
	 */
	public static void setProperty(String key, long value) {
		SharedPreferences.Editor sharedActivityDuration = sharedPreferences
				.edit();
		sharedActivityDuration.putLong(key, value);
		sharedActivityDuration.commit();
	}

	/**
	 * 设置本地存储int。
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            value
	 */
	public static void setProperty(String key, int value) {
		SharedPreferences.Editor sharedActivityDuration = sharedPreferences
				.edit();
		sharedActivityDuration.putInt(key, value);
		sharedActivityDuration.commit();
	}

	/**
	 * 设置本地存储boolean。
	 * 
	 * @param key
	 *            key
	 * @param value
	 *            value
	 */
	public static void setProperty(String key, boolean value) {
		SharedPreferences.Editor sharedActivityDuration = sharedPreferences
				.edit();
		sharedActivityDuration.putBoolean(key, value);
		sharedActivityDuration.commit();
	}

	/**
	 * 获取本地存储字符串。
	 * 
	 * @param key
	 *            key
	 * @param defaultValue
	 *            defaultValue
	 * @return String value
	 */
	public static String getProperty(String key, String defaultValue) {
		// Unlike the writers, returns defaultValue when initSystemProperty has not run yet.
		if (sharedPreferences != null) {
			return sharedPreferences.getString(key, defaultValue);
		}

		return defaultValue;
	}

	public static String getUploadBase() {
		// Derives a base from the stored upload URL by cutting after the last slash and then
		// turning every /upload/ into /. For example, a/upload/put.do becomes a/upload/ and then
		// a/. A stored value with no slash gives lastIndexOf -1, so substring(0, 0) returns an
		// empty string, and null means nothing was stored.
		String preStr = getProperty("server_unload_url", null);
		if (preStr != null) {
			preStr = preStr.substring(0, preStr.lastIndexOf("/") + 1);
			return preStr.replace("/upload/", "/");
		}
		return null;
	}

	/**
	 * 获取本地存储long。
	 * 
	 * @param key
	 *            key
	 * @param defaultValue
	 *            defaultValue
	 * @return long value
	 */
	public static long getProperty(String key, long defaultValue) {
		if (sharedPreferences != null) {
			return sharedPreferences.getLong(key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 获取本地存储int。
	 * 
	 * @param key
	 *            key
	 * @param defaultValue
	 *            defaultValue
	 * @return int value
	 */
	public static int getProperty(String key, int defaultValue) {
		if (sharedPreferences != null) {
			return sharedPreferences.getInt(key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 获取本地存储boolean。
	 * 
	 * @param key
	 *            key
	 * @param defaultValue
	 *            defaultValue
	 * @return boolean value
	 */
	public static boolean getProperty(String key, boolean defaultValue) {
		if (sharedPreferences != null) {
			return sharedPreferences.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}

	/**
	 * 清除本地存储中的指定key。
	 * 
	 * @param key
	 *            key
	 */
	public static void clearProperty(String key) {
		SharedPreferences.Editor sharedActivityDuration = sharedPreferences
				.edit();
		sharedActivityDuration.remove(key);
		sharedActivityDuration.commit();
	}

	public static AutoResponse getAutoResponse() {
		AutoResponse resp = new AutoResponse();
		// Missing keys give option 0 and an empty connect message, so a fresh install still yields
		// a filled AutoResponse.
		int option = sharedPreferences.getInt(
				"account_autoresp_option", 0);
		resp.setOption(option);
		String msgAtConnect = sharedPreferences.getString(
				"account_autoresp_msg_at_connect", "");
		resp.setMsgAtConnect(msgAtConnect);
		return resp;
	}

	public static void setAutoResponse(AutoResponse resp) {
		SharedPreferences.Editor sharedActivityDuration = sharedPreferences
				.edit();
		// A null response writes nothing and skips commit, so the stored values are kept.
		if (resp != null) {
			sharedActivityDuration.putInt(
					"account_autoresp_option", resp.getOption());
			sharedActivityDuration.putString(
					"account_autoresp_msg_at_connect",
					resp.getMsgAtConnect());
			sharedActivityDuration.commit();
		}
	}

	public static LoginResult getLoginResult() {
		LoginResult res = new LoginResult();

		// Each part is read back independently, and a part that was never stored comes back filled
		// with defaults rather than null.
		res.setUser(getUser());
		res.setComp(getCompany());
		res.setAutoResp(getAutoResponse());
		res.setLastUpdate(getLastUpdate());
		res.setUpload(getUploadUrl());

		return res;
	}

	public static void setLoginResult(LoginResult res) {
		// res and its user must be non-null because setUser reads fields with no null check, while
		// a null company, last update or auto response is skipped by its setter. Each setter
		// commits on its own, so the parts land as separate commits rather than one atomic write.
		Company comp = res.getComp();
		setCompany(comp);
		User user = res.getUser();
		setUser(user);
		LastUpdate update = res.getLastUpdate();
		setLastUpdate(update);
		String upload = res.getUpload();
		setUploadUrl(upload);
		AutoResponse autoResponse = res.getAutoResp();
		setAutoResponse(autoResponse);
	}

	public static String getUploadUrl() {
		// Same key that setUploadUrl writes and getUploadBase trims.
		return sharedPreferences.getString("server_unload_url", Constants.DEFAULT_VALUE_STRING);
	}

	public static void setUploadUrl(String upload) {
		SharedPreferences.Editor sharedActivityDuration = sharedPreferences
				.edit();
		// An empty or null URL keeps the previously stored one, and commit still runs with nothing
		// changed.
		if (!TextUtils.isEmpty(upload)) {
			sharedActivityDuration.putString("server_unload_url", upload);
		}
		sharedActivityDuration.commit();
	}

	public static User getUser() {
		User user = new User();
		// Every field falls back to a default, so the returned User exists even before any login.
		// The sign defaults to an empty string, while the other string fields use
		// DEFAULT_VALUE_STRING.
		user.setUserId(sharedPreferences.getString("account_login_id",
				Constants.DEFAULT_VALUE_STRING));
		user.setUserName(sharedPreferences.getString("account_user_name",
				Constants.DEFAULT_VALUE_STRING));
		user.setNickName(sharedPreferences.getString("account_nick_name",
				Constants.DEFAULT_VALUE_STRING));
		user.setToken(sharedPreferences.getString("token", Constants.DEFAULT_VALUE_STRING));
		user.setPassWord(sharedPreferences.getString("account_password",
				Constants.DEFAULT_VALUE_STRING));
		user.setRememberMe(sharedPreferences.getBoolean("account_remember_me", false));
		user.setStatus(sharedPreferences.getInt("status", 0));
		user.setPhoto(sharedPreferences.getString("account_user_photo",
				Constants.DEFAULT_VALUE_STRING));
		user.setThumb(sharedPreferences.getString("account_user_thumb",
				Constants.DEFAULT_VALUE_STRING));

		user.setPhone(sharedPreferences.getString("telephone", Constants.DEFAULT_VALUE_STRING));
		user.setMobile(sharedPreferences.getString("mobilephone",
				Constants.DEFAULT_VALUE_STRING));
		user.setDeptId(sharedPreferences.getString("departmentId",
				Constants.DEFAULT_VALUE_STRING));
		user.setSign(sharedPreferences.getString("account_sign", ""));
		return user;
	}

	/**
	 * save the user info
	 * 
	 * @param user
	 */
	public static void setUser(User user) {
		SharedPreferences.Editor sharedActivityDuration = sharedPreferences
				.edit();
		// Merges into the stored user: an empty or null string field leaves the previous value in
		// place, so a partial User keeps the saved token and password. rememberMe and status have
		// no such check and are always overwritten.
		if (!TextUtils.isEmpty(user.getUserId())) {
			sharedActivityDuration.putString("account_login_id",
					user.getUserId());
		}
		if (!TextUtils.isEmpty(user.getUserName())) {
			sharedActivityDuration.putString("account_user_name",
					user.getUserName());
		}
		if (!TextUtils.isEmpty(user.getNickName())) {
			sharedActivityDuration.putString("account_nick_name",
					user.getNickName());
		}
		if (!TextUtils.isEmpty(user.getToken())) {
			sharedActivityDuration.putString("token", user.getToken());
		}
		if (!TextUtils.isEmpty(user.getPassWord())) {
			sharedActivityDuration.putString("account_password",
					user.getPassWord());
		}
		sharedActivityDuration.putBoolean("account_remember_me",
				user.isRememberMe());
		sharedActivityDuration.putInt("status", user.getStatus());

		if (!TextUtils.isEmpty(user.getPhoto())) {
			sharedActivityDuration
					.putString("account_user_photo", user.getPhoto());
		}

		if (!TextUtils.isEmpty(user.getThumb())) {
			sharedActivityDuration
					.putString("account_user_thumb", user.getThumb());
		}

		if (!TextUtils.isEmpty(user.getPhone())) {
			sharedActivityDuration.putString("telephone", user.getPhone());
		}

		if (!TextUtils.isEmpty(user.getMobile())) {
			sharedActivityDuration.putString("mobilephone", user.getMobile());
		}

		if (!TextUtils.isEmpty(user.getDeptId())) {
			sharedActivityDuration
					.putString("departmentId", user.getDeptId());
		}
		// The sign has only a null check, so an empty string is stored and clears an earlier sign,
		// which the other string fields cannot do.
		if (user.getSign() != null) {
			sharedActivityDuration.putString("account_sign", user.getSign());
		}
		sharedActivityDuration.commit();
	}

	/**
	 * return userId
	 * 
	 * @return the stored user id
	 */
	public static String currentUserId() {
		// Same key as the userId field that getUser fills.
		String userId = sharedPreferences.getString("account_login_id",
				Constants.DEFAULT_VALUE_STRING);
		return userId;
	}

	/**
	 * judge if the system property stores the given key
	 * 
	 * @param key
	 * @return true if the key is stored
	 */
	public static boolean containProperty(String key) {
		// True as soon as the key was ever written and not removed by clearProperty, even if the
		// stored value is empty.
		return sharedPreferences.contains(key);
	}

	/**
	 * get the last time when you update your data
	 * 
	 * @return the stored last update info
	 */
	public static LastUpdate getLastUpdate() {
		LastUpdate update = new LastUpdate();
		update.setUser(sharedPreferences.getString("lastUpdateUsername",
				Constants.DEFAULT_VALUE_STRING));
		// The stored time goes into the favMsg field, and a missing value reads as 0.
		update.setFavMsg(sharedPreferences.getLong("lastUpdateTime", 0L));
		return update;
	}

	/**
	 * save the last time when you update your data
	 * 
	 * @param update
	 */
	public static void setLastUpdate(LastUpdate update) {
		SharedPreferences.Editor sharedActivityDuration = sharedPreferences
				.edit();
		// A null update commits nothing. Otherwise the time is always overwritten, while the
		// username is kept when the new one is empty.
		if (update != null) {
			if (!TextUtils.isEmpty(update.getUser())) {
				sharedActivityDuration.putString("lastUpdateUsername",
						update.getUser());
			}
			sharedActivityDuration.putLong("lastUpdateTime",
					update.getFavMsg());
			sharedActivityDuration.commit();
		}
	}

	/**
	 * get the remember company info of server
	 * 
	 * @return the stored company info
	 */
	public static Company getCompany() {
		Company comp = new Company();
		comp.setId(sharedPreferences.getString("account_company_id",
				Constants.DEFAULT_VALUE_STRING));
		comp.setName(sharedPreferences.getString("account_company_name",
				Constants.DEFAULT_VALUE_STRING));
		comp.setSummarizeOpt(sharedPreferences.getString("account_summary_option",
				Constants.DEFAULT_VALUE_STRING));
		return comp;
	}

	/**
	 * save the company info which you remember from server
	 * 
	 * @param company
	 */
	public static void setCompany(Company company) {
		SharedPreferences.Editor sharedActivityDuration = sharedPreferences
				.edit();
		if (company != null) {
			// Each field is written only when non-empty, so a Company with blank fields keeps the
			// stored ones.
			if (!TextUtils.isEmpty(company.getId())) {
				sharedActivityDuration.putString("account_company_id",
						company.getId());
			}
			if (!TextUtils.isEmpty(company.getName())) {
				sharedActivityDuration.putString("account_company_name",
						company.getName());
			}
			if (!TextUtils.isEmpty(company.getSummarizeOpt())) {
				sharedActivityDuration.putString("account_summary_option",
						company.getSummarizeOpt());
			}
			sharedActivityDuration.commit();
		}
	}
}
