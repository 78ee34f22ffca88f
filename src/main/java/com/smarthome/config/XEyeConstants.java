/*
 * Integer message ids exchanged between the UI, a service and the server layer, each group built
 * as a base value plus a small offset. The UI and service pair uses bases 1 and 256. The other
 * groups use multiples of 65536: 65536 for requests toward the server, 131072 for results handed
 * to UI pages, and 196608, 262144 and 327680 for the remaining signalling groups. Most groups fill
 * separate ranges; the request results and the last F2M ids reach into other groups' ranges.
 * Nothing here dispatches messages; the constants only fix the numbering.
 */
package com.smarthome.config;

public class XEyeConstants {

    /** UI to service message id **/
    public static final int MSG_U2S_CMD_BASE = 1;
    /**
     * Each command here pairs with the reply below at the same offset: INIT is base 1 plus 1,
     * giving 2, and its result is 256 plus 1, giving 257.
     */
    public static final int MSG_U2S_CMD_INIT = 2;
    public static final int MSG_U2S_CMD_CONNECT = 3;
    public static final int MSG_U2S_CMD_SEND = 4;
    public static final int MSG_U2S_CMD_RECV = 5;
    public static final int MSG_U2S_CMD_EXIT = 6;

    /** UI receive message id **/
    public static final int MSG_S2U_CMD_BASE = 256;
    public static final int MSG_S2U_CMD_INIT_RESULT = 257;
    public static final int MSG_S2U_CMD_CONNECT_RESULT = 258;
    public static final int MSG_S2U_CMD_SEND = 259;
    public static final int MSG_S2U_CMD_RECV = 260;
    public static final int MSG_S2U_CMD_EXIT = 261;

    /** UI layer receive the message and sent to UI page **/
    public static final int MSG_H2U_CMD_BASE = 131072;
    /**
     * Results 1 to 13 share their offset with the matching request from 65536. LOGIN is 65537 and
     * LOGIN_RESULT is 131073, both offset 1, so each result here equals its request plus 65536.
     */
    public static final int MSG_H2U_CMD_LOGIN_RESULT = 131073;
    public static final int MSG_H2U_CMD_LOGOUT_RESULT = 131074;
    public static final int MSG_H2U_CMD_GET_USER_LIST_RESULT = 131075;
    public static final int MSG_H2U_CMD_GET_USES_TATUS_RESULT = 131076;
    public static final int MSG_H2U_CMD_SNED_HEARTBEAT_RESULT = 131077;
    public static final int MSG_H2U_CMD_SET_ONLINE_STATUS_RESULT = 131078;
    public static final int MSG_H2U_CMD_GET_VISITOR_LIST_RESULT = 131079;
    public static final int MSG_H2U_CMD_INVITATE_VISITOR_RESULT = 131080;
    public static final int MSG_H2U_CMD_FORCE_TALK_VISITOR_RESULT = 131081;
    public static final int MSG_H2U_CMD_CHAT_VISITOR_RESULT = 131082;
    public static final int MSG_H2U_CMD_CHAT_COLLEGUE_RESULT = 131083;
    public static final int MSG_H2U_CMD_CLOSE_CHAT_RESULT = 131084;
    public static final int MSG_H2U_CMD_MESSAGES_CHAT_RESULT = 131085;

    /**
     * From here that pairing no longer holds: MINI_PAGE_QUERY is request offset 28 but result
     * offset 26, and CHECK_UPDATE at 131097 sits below MINI_PAGE_QUERY at 131098. Map these by
     * name, not by arithmetic.
     */
    public static final int MSG_H2U_CMD_MINI_PAGE_QUERY_RESULT = 131098;
    public static final int MSG_H2U_CMD_CHECK_UPDATE_RESULT = 131097;
    public static final int MSG_H2U_CMD_CONTACT_QUERY_RESULT = 131099;
    public static final int MSG_H2U_CMD_GET_PROMOTER_LIST_RESULT = 131100;
    public static final int MSG_H2U_CMD_LOAD_SELFORDER_RESULT = 131101;
    public static final int MSG_H2U_CMD_LOAD_MALLORDER_RESULT = 131102;
    public static final int MSG_H2U_CMD_UPDATE_USER_RESULT = 131103;
    public static final int MSG_H2U_CMD_LOAD_SIMPLE_USER_INFO_RESULT = 131104;
    /******* Send signaling from UI to server *******/
    public static final int MSG_S2H_CMD_BASE = 65536; // 0
    public static final int MSG_S2H_CMD_LOGIN = 65537; // 1
    public static final int MSG_S2H_CMD_LOGOUT = 65538; // 2
    public static final int MSG_S2H_CMD_GET_USER_LIST = 65539; // 3
    public static final int MSG_S2H_CMD_GET_USES_TATUS = 65540; // 4
    public static final int MSG_S2H_CMD_SEND_HEARTBEAT = 65541; // 5
    public static final int MSG_S2H_CMD_SET_ONLINE_STATUS = 65542; // 6
    public static final int MSG_S2H_CMD_GET_VISITOR_LIST = 65543; // 7
    public static final int MSG_S2H_CMD_INVITE_VISITOR = 65544; // 8
    public static final int MSG_S2H_CMD_FORCE_TALK_VISITOR = 65545; // 9
    public static final int MSG_S2H_CMD_CHAT_VISITOR = 65546; // 10
    public static final int MSG_S2H_CMD_CHAT_COLLEGUE = 65547; // 11
    public static final int MSG_S2H_CMD_CLOSE_CHAT = 65548; // 12
    public static final int MSG_S2H_CMD_MESSAGES_CHAT = 65549; // 13
    public static final int MSG_S2H_CMD_LOAD_MESSAGE_STORAGE_SUCCESSFULLY = 65550; // 14
    public static final int MSG_S2H_CMD_LOAD_MESSAGE_STORAGE_CLEAN = 65551; // 15
    public static final int MSG_S2H_CMD_LOAD_MESSAGE_STORAGE_FAILED = 65552; // 16
    public static final int MSG_S2H_CMD_LOAD_MESSAGE_SUB_MICRO = 65553; // 17
    public static final int MSG_S2H_CMD_LOAD_MESSAGE_MICRO_BACK = 65554; // 18
    public static final int MSG_S2H_CMD_LOAD_MESSAGE_MICRO_UPLOAD = 65555; // 19
    /**
     * These result ids lie in the 131072 range, each equal to its request plus 65536. MICRO_UPLOAD
     * 65555 gives 131091, and so on up to EVALUATE_VISITOR 65560 giving 131096, filling offsets 19
     * to 24 between the results listed above.
     */
    public static final int MSG_S2H_CMD_LOAD_MESSAGE_MICRO_UPLOAD_RESULT = 131091;
    public static final int MSG_S2H_CMD_CHAT_TRANSMITTE_FILE_VISITOR = 65556; // 20
    public static final int MSG_S2H_CMD_CHAT_TRANSMITTE_FILE_VISITOR_RESULT = 131092;
    public static final int MSG_S2H_CMD_CHAT_TRANSMITTE_FILE_COLLEAGUE = 65557; // 21
    public static final int MSG_S2H_CMD_CHAT_TRANSMITTE_FILE_COLLEAGUE_RESULT = 131093;
    public static final int MSG_S2H_CMD_CHAT_SUMMARY_VISITOR = 65558; // 22
    public static final int MSG_S2H_CMD_CHAT_SUMMARY_VISITOR_RESULT = 131094;
    public static final int MSG_S2H_CMD_UNLOAD_FILE = 65559; // 23
    public static final int MSG_S2H_CMD_UNLOAD_FILE_RESULT = 131095;
    public static final int MSG_S2H_CMD_EVALUATE_VISITOR = 65560; // 24
    public static final int MSG_S2H_CMD_EVALUATE_VISITOR_RESULT = 131096;
    public static final int MSG_S2H_CMD_RELOGIN = 65561; // 25
    public static final int MSG_S2H_CMD_LOGIN_KICKED = 65562; // 26
    public static final int MSG_S2H_CMD_CHECK_VERSION = 65563; // 27
    public static final int MSG_S2H_CMD_MINI_PAGE_QUERY = 65564; // 28
    public static final int MSG_S2H_CMD_MINI_PAGE_LOAD = 65565; // 29
    public static final int MSG_S2H_CMD_MINI_PAGE_PRAISE = 65566; // 30
    public static final int MSG_S2H_CMD_MINI_PAGE_COMMENT = 65567; // 31
    public static final int MSG_S2H_CMD_LOAD_PICTURE = 65568; // 32
    public static final int MSG_S2H_CMD_UPDATE_USER = 65569; // 33
    public static final int MSG_S2H_CMD_LOAD_SIMPLE_USER_INFO = 65570; //34
    public static final int MSG_S2H_CMD_CONTACT_QUERY = 65571; //35
    public static final int MSG_S2H_CMD_GET_PROMOTER_LIST = 65572;//36
    public static final int MSG_S2H_CMD_LOAD_PROMOTER_STORAGE_SUCCESSFULLY = 65573;//37
    public static final int MSG_S2H_CMD_LOAD_PROMOTER_STORAGE_CLEAN = 65574;//38
    public static final int MSG_S2H_CMD_LOAD_PROMOTER_STORAGE_FAILED = 65575;//39
    public static final int MSG_S2H_CMD_LOAD_SELFORDER = 65576;//40
    public static final int MSG_S2H_CMD_LOAD_MALLORDER = 65577;//41

    /******* Send signaling from server to UI *******/
    public static final int MSG_M2F_CMD_BASE = 196608;
    /**
     * Offsets 1 to 10 from 196608. The F2M group below reuses 196616 to 196618 and extends the
     * range to 196620.
     */
    public static final int MSG_M2F_CMD_MSG = 196609;
    public static final int MSG_M2F_CMD_VISITOR = 196610;
    public static final int MSG_M2F_CMD_SUB_VISITOR = 196611;
    public static final int MSG_M2F_CMD_SUB_ONLINE_VISITOR = 196612;
    public static final int MSG_M2F_CMD_COLLEAGUE = 196613;
    public static final int MSG_M2F_CMD_MICROWEB = 196614;
    public static final int MSG_M2F_CMD_SETTING = 196615;
    public static final int MSG_M2F_CMD_SETTING_SHOW_MODULE = 196616;
    public static final int MSG_M2F_CMD_SETTING_SHOW_SETTING = 196617;
    public static final int MSG_M2F_CMD_SETTING_TOLOGOUT = 196618;

    /******* Send signaling from server to UI *******/
    public static final int MSG_INF_CMD_BASE = 262144;
    /**
     * Offsets 1 and 2 from 262144.
     */
    public static final int MSG_INF_CMD_CLEAN_MSG_LIST = 262145;
    public static final int MSG_INF_CMD_MICRO_BACK = 262146;

    /******* Send signaling from sever to UI *******/
    public static final int MSG_F2M_CMD_BASE = 327680;
    /**
     * Offsets 1 to 7 from 327680 carry the same names as the M2F ids at those offsets, from MSG at
     * 1 through SETTING at 7.
     */
    public static final int MSG_F2M_CMD_MSG = 327681;
    public static final int MSG_F2M_CMD_VISITOR = 327682;
    public static final int MSG_F2M_CMD_SUB_VISITOR = 327683;
    public static final int MSG_F2M_CMD_SUB_ONLINE_VISITOR = 327684;
    public static final int MSG_F2M_CMD_COLLEAGUE = 327685;
    public static final int MSG_F2M_CMD_MICROWEB = 327686;
    public static final int MSG_F2M_CMD_SETTING = 327687;
    /**
     * These five take values in the 196608 range instead. The first three equal
     * MSG_M2F_CMD_SETTING_SHOW_MODULE, _SHOW_SETTING and _TOLOGOUT, so a receiver cannot tell the
     * two names of a pair apart, and one switch cannot list both as case labels. 196619 and 196620
     * continue the M2F sequence.
     */
    public static final int MSG_F2M_CMD_SETTING_TOSHOW = 196616;
    public static final int MSG_F2M_CMD_SETTING_TO_SETTING = 196617;
    public static final int MSG_F2M_CMD_SETTING_TOLOGOUT = 196618;
    public static final int MSG_F2M_CMD_REFRESH_UNREAD_COUNT = 196619;
    public static final int MSG_F2M_CMD_SHOW_BACK = 196620;
}
