/*
 * Shared compile-time constants: login result codes, error strings, a default value for each
 * primitive type plus null and empty strings, field key names for users and companies, gender
 * codes, load-type codes and build flags. All of them are static final primitives or strings, so
 * javac inlines them into calling classes. Changing a value therefore takes effect only in code
 * that is recompiled.
 */
package com.smarthome.config;

public class Constants {

    /**
     * Error code
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_ERROR_RELOGIN = 1;
    public static final int LOGIN_ERROR_STRING = 2;
    public static final int LOGIN_ERROR_BEYOUND = 3;
    public static final int LOGIN_ERROR_LOGGED = 4;
    public static final int LOGIN_ERROR_REFUSED = 5;
    public static final int LOGIN_ERROR_UNKNOWN = 100;
    public static final String ERROR_INFO_OFFLINE = "err.offline";
    public static final String ERROR_INFO_SUCCESS = "success";

    /**
     * Static value
     */
    public static final double DEFAULT_VALUE_DOUBLE = 0;
    public static final int DEFAULT_VALUE_INT = 0;
    public static final long DEFAULT_VALUE_LONG = 0;
    public static final String DEFAULT_VALUE_STRING = null;
    public static final boolean DEFAULT_VALUE_BOOLEAN = false;
    public static final float DEFAULT_VALUE_FLOAT = 0;
    public static final String DEFAULT_VALUE_EMPTY_STRING = "";
    public static final int SYSTEM_MESSAGE_TYPE = 1;
    public static final int EXTRA_IMAGE_RADIUS = 5;
    public static final String BASE_DOMAIN = "baseDomain";
    public static final String DATABASE_NAME = "xim99.db";
    public static final int DATABASE_VERSION = 31;
    public static final String USER_USERNAME = "username";
    public static final String USER_NICKNAME = "nickname";
    public static final String USER_PORTRAIT = "portrait";
    public static final String USER_SIGNATURE = "signature";
    public static final String USER_STATUS = "status";
    public static final String USER_TOKEN = "token";
    public static final String USER_PASSWORD = "password";
    public static final String COMPANY_ID = "companyId";
    public static final String COMPANY_NAME = "companyName";
    public static final String ERROR_TAG = "error";
    public static final String LOG_TAG = "Talk99Log";
    public static final String USER_THUMBNAIL = "thumbnail";
    public static final String USER_GENDER = "gender";
    /**
     * Gender codes, where 0 stands for unknown.
     */
    public static final int GANDER_UNKNOWN = 0;
    public static final int GANDER_MALE = 1;
    public static final int GANDER_FEMALE = 2;
    public static final String USER_COVER = "cover";
    public static final String USER_ADDRESS = "address";
    public static final String USER_IDENTIFICATION = "identification";
    public static final String FILE_PATH_PREFIX = "file://";
    public static final int LOAD_TYPE_REFRESH = 1;
    public static final int LOAD_TYPE_MORE = 2;
    /**
     * Both flags are constant false, so any if-block guarded by them is dropped by javac in this
     * build.
     */
    public static final boolean NEED_UPDATE = false;
    public static final boolean IS_DEBUG = false;

}
