/*
 * REST endpoint paths, base addresses, result codes and a log tag. Paths start with a slash and
 * are appended to a base address. Paths containing %s are String.format templates that take one
 * value; for example, formatting CHAT_SESSION_CLOSE with 42 gives /chat/42/close. The backstage
 * bases at the end are complete addresses in their own right rather than paths.
 */
package com.smarthome.config;

public class ServerConstant {
    // result codes
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    public static final int SUCCESS_WITH_ERR = -2;
    public static final String OFFLINE_ERR = "err.offline";

    public static final String LOG_TAG = "HttpTool";

    /**
     * URL_BASE has no trailing slash, so a path such as LOG_IN joins it by plain concatenation.
     */
    public static final String URL_BASE = "http://api.vendor.example";
    public static final String BASE_DOMAIN = "http://chat.example//";

    // user relevant
    public static final String LOG_IN = "/login";
    public static final String LOG_OUT = "/logout";
    /**
     * CUSTOMER and CONTACT_QUERY hold the same path. CUSTOMER_DETAIL takes one value in its %s,
     * which becomes the last path segment.
     */
    public static final String CUSTOMER = "/contact/query";
    public static final String CUSTOMER_CREATE = "/contact/create";
    public static final String CUSTOMER_DETAIL = "/contact/detail/%s";
    public static final String USERS_LIST_GET = "/user";
    public static final String USERS_STATE_GET = "/user/online";
    public static final String USER_INFORMATION = "/user/info";
    public static final String USER_UPDATE_NICKNAME = "/user/update/nickName";
    public static final String USER_UPDATE_SIGNATURE = "/user/update/sign";
    public static final String UPDATE_USER_THUMBNAIL = "/user/update/thumb";
    public static final String UPDATE_USER_PORTRAIT = "/user/update/photo";
    public static final String USER_UPDATE_AUTO_RESPONSE = "/user/update/autoResponse";
    public static final String USER_HEARTBEAT_SEND = "/user/heartbeat";
    /**
     * The value formatted into %s becomes the final segment, after /user/status/.
     */
    public static final String USER_STATE_SEND = "/user/status/%s";

    // visitor relevant
    public static final String VIEWER_LIST = "/viewer";
    /**
     * Both viewer templates take one value as their last segment; VIEWER_LIST takes none.
     */
    public static final String VIEWER_INVITE = "/viewer/invite/%s";
    public static final String VIEWER_FORECE = "/viewer/force/%s";

    // chat relevant
    public static final String CHAT_SEND_VISITOR = "/chat/%s/message";
    public static final String CHAT_SEND_COLLEAGUE = "/chat/user";
    public static final String CHAT_TRANSMITTE_FILE = "/chat/%s/file";
    public static final String CHAT_SESSION_SUMMARY = "/chat/%s/summary";
    public static final String CHAT_SESSION_CLOSE = "/chat/%s/close";
    public static final String CHAT_SESSION_EVALUATE = "/chat/%s/opinion";
    public static final String CHAT_MINIPAGE_QUERY = "/miniPage/query";
    public static final String CHAT_MINIPAGE_BUILD = "/miniPage/build";
    /**
     * The miniPage praise and comment templates put their value between /miniPage/ and the action
     * segment, as the chat templates do.
     */
    public static final String CHAT_MINIPAGE_PRAISE = "/miniPage/%s/praise";
    public static final String CHAT_MINIPAGE_COMMENT = "/miniPage/%s/comment";
    public static final String CHAT_MESSAGE_LIST = "/chat/message";

    public static final String MALL_ORDER = "/mallOrder/query";
    public static final String SELF_ORDER = "/order/query";

    public static final String STORE = "/store";
    public static final String GET_MOMENTS = "/moments/query";
    public static final String CREATE_MOMENTS = "/moments/create";
    public static final String ADD_PRAISE_OR_COMMENT = "/moments/opt";
    public static final String DELETE_PRAISE = "/moments/opt/cancel";
    public static final String DELETE_MOMENTS = "/moments/delete";
    public static final String CONTACT_QUERY = "/contact/query";

    public static final String PROMOTER_LIST_GET = "/wzb/focusing";

    // backstage relevant
    public static final String MICROWEB_BACK_BASE = "http://admin.vendor.example:80/homepage/wap/mobile";
    public static final String STORE_BACK_BASE = "http://admin.vendor.example:80/wemall/mobile/shop/mgt";
    public static final String PHONE_400_BACK_BASE = "http://admin.vendor.example/report/phone400/index";

}
