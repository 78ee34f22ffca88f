/*
 * Runs the app's background business layer. A UI command enters handleRequestFromUI, which wraps
 * the command's parameter in a request object and submits a network handler through
 * HandlerManager. Each handler is built with this service as its callback and the command code as
 * its tag, so its reply comes back to onNetDataResponse under the same code. onNetDataResponse
 * updates the storage classes, raises notifications and forwards results through sendEventToUI.
 * mHandler drives polling: messages are fetched once a second after a login or relogin succeeds,
 * while the user-list and user-status polls are re-armed only when their previous reply arrives.
 * The logged-in flag is kept in the Talk99Application object and read by all three polling ticks,
 * so clearing it stops each chain at its next tick.
 */
package com.smarthome.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.smarthome.base.Talk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.AutoResponse;
import com.smarthome.data.bean.Chat;
import com.smarthome.data.bean.ChatMessage;
import com.smarthome.data.bean.CrmContact;
import com.smarthome.data.bean.Dynamic;
import com.smarthome.data.bean.PageResultWrapper;
import com.smarthome.data.bean.ResultValuePair;
import com.smarthome.data.bean.TelAccount;
import com.smarthome.data.bean.Update;
import com.smarthome.data.bean.User;
import com.smarthome.data.bean.Visitor;
import com.smarthome.data.bean.XNotificationInfo;
import com.smarthome.data.result.ContactResult;
import com.smarthome.data.result.JsonQueryResult;
import com.smarthome.data.result.LoginResult;
import com.smarthome.data.result.MessageResult;
import com.smarthome.data.result.UserStatusResult;
import com.smarthome.data.storage.AssistanceStorage;
import com.smarthome.data.storage.ContactStorage;
import com.smarthome.data.storage.DepartmentStorage;
import com.smarthome.data.storage.DynamicStorage;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.data.storage.UserStorage;
import com.smarthome.im99.R;
import com.smarthome.listener.NetResponseHandler;
import com.smarthome.manager.XNotificationManager;
import com.smarthome.net.HandlerChatClose;
import com.smarthome.net.HandlerChatColleague;
import com.smarthome.net.HandlerChatMessages;
import com.smarthome.net.HandlerChatTransmitteFile;
import com.smarthome.net.HandlerChatVistor;
import com.smarthome.net.HandlerContactQuery;
import com.smarthome.net.HandlerForceViewer;
import com.smarthome.net.HandlerGetPromoters;
import com.smarthome.net.HandlerGetUsers;
import com.smarthome.net.HandlerGetViewers;
import com.smarthome.net.HandlerInviteViewer;
import com.smarthome.net.HandlerLoadPicture;
import com.smarthome.net.HandlerLogin;
import com.smarthome.net.HandlerLogout;
import com.smarthome.net.HandlerMallOrder;
import com.smarthome.net.HandlerManager;
import com.smarthome.net.HandlerMiniPageBuild;
import com.smarthome.net.HandlerMiniPageComment;
import com.smarthome.net.HandlerMiniPagePraise;
import com.smarthome.net.HandlerMiniPageQuery;
import com.smarthome.net.HandlerSelfOrder;
import com.smarthome.net.HandlerSimpleUserInfo;
import com.smarthome.net.HandlerUpdate;
import com.smarthome.net.HandlerUpdateUser;
import com.smarthome.net.HandlerUpdateUserState;
import com.smarthome.net.HandlerUploadFile;
import com.smarthome.net.HandlerUsersState;
import com.smarthome.net.HandlerVisitorEvaluate;
import com.smarthome.net.UserPicture;
import com.smarthome.util.FileUtil;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.LogUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.util.SystemUtil;
import com.smarthome.view.activity.ChatActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 系统服务,处理业务层逻辑.
 * 
 */
public class XIm99Service extends TelService implements NetResponseHandler {

    private final int HEARTBEAT = 100;
    private final int HEARTBEAT_INTERVAL = 10000;
    /**
     * The *_INTERVAL constants are delays in milliseconds for the matching `what` codes that
     * mHandler posts to itself.
     */
    private final int RECEIVEMESSAGE = 101;
    private final int RECEIVEMESSAGE_INTERVAL = 1000;
    private final int GETUSERS = 102;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so the contact list is refreshed 30 minutes after each
     * user-list reply.
     */
    private final int GETUSERS_INTERVAL = 30 * 60 * 1000;
    private final int UPDATE_USER_STATUS = 103;
    private final int UPDATE_USER_STATUS_INTERVAL = 10000;
    /**
     * This code has no interval because it is posted at once with a UserPicture payload in
     * msg.obj, not as a repeating tick.
     */
    private final int LOAD_PICTURE = 104;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the service. The polling ticks and the picture loads all run there one after
     * another.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case RECEIVEMESSAGE:
                // When the user is logged out the tick neither requests nor re-arms, so polling
                // stays stopped until a successful login or relogin calls sendReceiveMessageEvent
                // again.
                if (isLogin()) {
                    try {
                        // The exception is swallowed so that the re-arm below still runs and one
                        // failed submission does not end the one-second chain.
                        handleRequestFromUI(XEyeConstants.MSG_S2H_CMD_MESSAGES_CHAT, null);
                    } catch (Exception e) {
                    }
                    // The next tick is scheduled without waiting for the reply. A new message
                    // request therefore goes out every second while logged in, even if earlier
                    // replies are still pending.
                    sendReceiveMessageEvent();
                }
                break;
            case GETUSERS:
                if (isLogin()) {
                    try {
                        // Unlike the message tick, this one does not re-arm itself. The next
                        // GETUSERS tick is scheduled from the user-list branch of
                        // onNetDataResponse once a reply arrives.
                        handleRequestFromUI(XEyeConstants.MSG_S2H_CMD_GET_USER_LIST, null);
                    } catch (Exception e) {
                    }
                }
                break;
            case UPDATE_USER_STATUS:
                if (isLogin()) {
                    try {
                        // Re-armed from the user-status branch of onNetDataResponse, so the
                        // 10-second gap is counted from each reply, not from each request.
                        handleRequestFromUI(XEyeConstants.MSG_S2H_CMD_GET_USES_TATUS, null);
                    } catch (Exception e) {
                    }
                }
                break;
            case LOAD_PICTURE:
                try {
                    // Not gated by the login check. msg.obj is the UserPicture built in
                    // onNetDataResponse and is passed straight on as the request parameter.
                    handleRequestFromUI(XEyeConstants.MSG_S2H_CMD_LOAD_PICTURE, msg.obj);
                } catch (Exception e) {
                }
                break;
            default:
                // Any other code goes to the base Handler, whose handleMessage does nothing.
                super.handleMessage(msg);
                break;
            }
        }
    };

    /*
     * (non-Javadoc)
     * @see com.smarthome.service.TelService#handleRequestFromUI(int,
     * java.lang.Object)
     */
    @Override
    public void handleRequestFromUI(int requestAPI, Object parameter) {
        // Each case builds one request handler on the shared async client and tags it with the
        // same command code. The tag is how onNetDataResponse tells the replies apart. The type of
        // `parameter` depends on the command, and a wrong type fails with ClassCastException at
        // the cast. Unknown codes fall to default and are ignored.
        switch (requestAPI) {
        /**
         * 登录请求
         */
        case XEyeConstants.MSG_S2H_CMD_LOGIN:
            LogUtil.d("MSG_S2H_CMD_LOGIN");
            HandlerLogin.Account account1 = new HandlerLogin.Account();
            // `parameter` must be a TelAccount; a null parameter fails with NullPointerException
            // on the next line.
            TelAccount loginInfo = (TelAccount) parameter;
            account1.username = loginInfo.getUserName();
            account1.password = loginInfo.getPassWd();
            // The device id comes from TelephonyManager.getDeviceId, which needs the phone-state
            // permission at runtime.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // The first login sends type "1", while the stored-credential relogin below sends "0".
            account1.type = "1";
            account1.device = tm.getDeviceId();
            account1.url = loginInfo.getURL();
            HandlerLogin clientLogin = new HandlerLogin(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_LOGIN);
            // The logged-in flag is not set here. It is set only when the reply to this request
            // reports result code 0.
            HandlerManager.runRequestHandle(clientLogin.executeRequestHandle(account1));
            break;

        /**
         * 登出请求
         */
        case XEyeConstants.MSG_S2H_CMD_LOGOUT:
            LogUtil.d("MSG_S2H_CMD_LOGOUT");
            // 取消调用接口 (before the logout request, which the cancel-all would cancel too)
            HandlerManager.cancelRequestHandles();
            // The logout request is queued after the cancel-all, so it survives it.
            HandlerLogout clientLogout = new HandlerLogout(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_LOGOUT);
            HandlerManager.runRequestHandle(clientLogout.executeRequestHandle(null));
            // The flag is cleared right away rather than waiting for the reply. Any polling tick
            // that fires next finds the user logged out and stops, even if the logout request
            // itself fails.
            setLogin(false);
            break;

        /**
         * 获取联系人列表
         */
        case XEyeConstants.MSG_S2H_CMD_GET_USER_LIST:
            LogUtil.d("MSG_S2H_CMD_GET_USER_LIST");
            HandlerGetUsers handlerGetUsers = new HandlerGetUsers(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_GET_USER_LIST);
            HandlerManager.runRequestHandle(handlerGetUsers.executeRequestHandle(null));
            break;

        case XEyeConstants.MSG_S2H_CMD_GET_USES_TATUS:
            LogUtil.d("MSG_S2H_CMD_GET_USES_TATUS");
            HandlerUsersState handlerGetUsersState = new HandlerUsersState(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_GET_USES_TATUS);
            HandlerManager.runRequestHandle(handlerGetUsersState.executeRequestHandle(null));
            break;

        /**
         * 设置个人当前在线状态
         */
        case XEyeConstants.MSG_S2H_CMD_SET_ONLINE_STATUS:
            LogUtil.d("MSG_S2H_CMD_SET_ONLINE_STATUS");
            HandlerUpdateUserState.SetUserState ulinePara = new HandlerUpdateUserState.SetUserState();
            // `parameter` must be an Integer. A null value fails when unboxed, and a value such as
            // 2 is sent as the string "2".
            int onlineStatus = (Integer) parameter;
            LogUtil.d("MSG_S2H_CMD_SET_ONLINE_STATUS " + String.valueOf(onlineStatus));
            ulinePara.state = String.valueOf(onlineStatus);
            // 向服务端发送状态更改
            HandlerUpdateUserState clientOnline = new HandlerUpdateUserState(this,
                    HandlerManager.getAsyncHttpClient(), XEyeConstants.MSG_S2H_CMD_SET_ONLINE_STATUS);
            HandlerManager.runRequestHandle(clientOnline.executeRequestHandle(ulinePara));
            break;

        /**
         * 获取待接入访客列表
         */
        case XEyeConstants.MSG_S2H_CMD_GET_VISITOR_LIST:
            LogUtil.d("MSG_S2H_CMD_GET_VISITOR_LIST");
            HandlerGetViewers handlerGetVistor = new HandlerGetViewers(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_GET_VISITOR_LIST);
            HandlerManager.runRequestHandle(handlerGetVistor.executeRequestHandle(null));
            break;

        /**
         * 邀请访客接入
         */
        case XEyeConstants.MSG_S2H_CMD_INVITE_VISITOR:
            LogUtil.d("MSG_S2H_CMD_INVITE_VISITOR");
            // Only viewerId is taken from the Visitor; its other fields are not sent.
            Visitor tmpVisitor = (Visitor) parameter;
            HandlerInviteViewer.InviteViewer invClientViewer = new HandlerInviteViewer.InviteViewer();
            invClientViewer.viewerId = tmpVisitor.viewerId;
            // A second name for the same object, not a copy.
            HandlerInviteViewer.InviteViewer setGetViewerHandle = invClientViewer;
            HandlerInviteViewer handlerInviteVistor = new HandlerInviteViewer(this,
                    HandlerManager.getAsyncHttpClient(), XEyeConstants.MSG_S2H_CMD_INVITE_VISITOR);
            HandlerManager.runRequestHandle(handlerInviteVistor.executeRequestHandle(setGetViewerHandle));
            break;

        /**
         * 强制断开并访客对话
         */
        case XEyeConstants.MSG_S2H_CMD_FORCE_TALK_VISITOR:
            LogUtil.d("MSG_S2H_CMD_INVITE_VISITOR");
            HandlerForceViewer.ForceViewer forceClientViewer = new HandlerForceViewer.ForceViewer();
            // As with the invite, only the visitor's viewerId is sent.
            forceClientViewer.viewerId = ((Visitor) parameter).viewerId;
            HandlerForceViewer handlerForceViewer = new HandlerForceViewer(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_FORCE_TALK_VISITOR);
            HandlerManager.runRequestHandle(handlerForceViewer.executeRequestHandle(forceClientViewer));
            break;

        /**
         * 与待处理访客对话
         */
        case XEyeConstants.MSG_S2H_CMD_CHAT_VISITOR:
            LogUtil.d("MSG_S2H_CMD_CHAT_VISITOR");
            HandlerChatVistor handlerChatVistor = new HandlerChatVistor(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_CHAT_VISITOR);
            // `parameter` is passed through unchanged. The reply branch casts responseData to
            // HandlerChatVistor.ChatVisitor and reads msgId and msg from it to update the stored
            // record. chatAutoResponse is one caller that passes that type.
            HandlerManager.runRequestHandle(handlerChatVistor.executeRequestHandle(parameter));
            break;

        /**
         * 与同事对话
         */
        case XEyeConstants.MSG_S2H_CMD_CHAT_COLLEGUE:
            LogUtil.d("MSG_S2H_CMD_CHAT_COLLEGUE");
            HandlerChatColleague handlerChatColleague = new HandlerChatColleague(this,
                    HandlerManager.getAsyncHttpClient(), XEyeConstants.MSG_S2H_CMD_CHAT_COLLEGUE);
            // Passed through like the visitor chat. The reply branch casts responseData to
            // HandlerChatColleague.ChatColleague to update the stored record's status.
            HandlerManager.runRequestHandle(handlerChatColleague.executeRequestHandle(parameter));
            break;

        /**
         * 结束对话
         */
        case XEyeConstants.MSG_S2H_CMD_CLOSE_CHAT:
            LogUtil.d("MSG_S2H_CMD_CLOSE_CHAT");

            HandlerChatClose.ChatClose ctClientClose = new HandlerChatClose.ChatClose();
            // Here `parameter` is the chat id as a String.
            ctClientClose.chatId = (String) parameter;

            HandlerChatClose handlerChatClose = new HandlerChatClose(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_CLOSE_CHAT);

            HandlerManager.runRequestHandle(handlerChatClose.executeRequestHandle(ctClientClose));
            break;

        /**
         * 获取消息列表
         */
        case XEyeConstants.MSG_S2H_CMD_MESSAGES_CHAT:
            LogUtil.d("MSG_S2H_CMD_MESSAGES_CHAT");
            HandlerChatMessages handlerChatMessages = new HandlerChatMessages(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_MESSAGES_CHAT);
            // This request carries no parameter and is the one the RECEIVEMESSAGE tick sends every
            // second while logged in.
            HandlerManager.runRequestHandle(handlerChatMessages.executeRequestHandle(null));
            break;

        /**
         * 微站信息建立
         */
        case XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_MICRO_UPLOAD:
            LogUtil.d("MSG_S2H_CMD_LOAD_MESSAGE_MICRO_UPLOAD");

            HandlerMiniPageBuild handlerLoadMessageMicro = new HandlerMiniPageBuild(this,
                    HandlerManager.getAsyncHttpClient(), XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_MICRO_UPLOAD);
            HandlerManager.runRequestHandle(handlerLoadMessageMicro.executeRequestHandle(parameter));
            break;

        /**
         * 文件传输至访客对话
         */
        case XEyeConstants.MSG_S2H_CMD_CHAT_TRANSMITTE_FILE_VISITOR:
            LogUtil.d("MSG_S2H_CMD_CHAT_TRANSMITTE_FILE_VISITOR");
            HandlerChatTransmitteFile handlerChatTransmitteFile = new HandlerChatTransmitteFile(this,
                    HandlerManager.getAsyncHttpClient(), XEyeConstants.MSG_S2H_CMD_CHAT_TRANSMITTE_FILE_VISITOR);
            HandlerManager.runRequestHandle(handlerChatTransmitteFile.executeRequestHandle(parameter));
            break;

        /**
         * 上传文件
         */
        case XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE:
            LogUtil.d("MSG_S2H_CMD_UNLOAD_FILE");
            HandlerUploadFile handlerUploadFile = new HandlerUploadFile(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE);
            HandlerManager.runRequestHandle(handlerUploadFile.executeRequestHandle(parameter));
            break;
        /**
         * 评价
         */
        case XEyeConstants.MSG_S2H_CMD_EVALUATE_VISITOR:
            LogUtil.d("MSG_S2H_CMD_EVALUATE_VISITOR");
            HandlerVisitorEvaluate.ChatInfo evaluatePara = new HandlerVisitorEvaluate.ChatInfo();
            // `parameter` is the chat id String of the conversation being rated.
            evaluatePara.chatId = (String) parameter;
            // 向服务端发起评价
            HandlerVisitorEvaluate clientEvaluate = new HandlerVisitorEvaluate(this,
                    HandlerManager.getAsyncHttpClient(), XEyeConstants.MSG_S2H_CMD_EVALUATE_VISITOR);
            HandlerManager.runRequestHandle(clientEvaluate.executeRequestHandle(evaluatePara));
            break;

        /**
         * 用户 再登录
         */
        case XEyeConstants.MSG_S2H_CMD_RELOGIN:
            LogUtil.d("MSG_S2H_CMD_RELOGIN");
            HandlerLogin.Account account2 = new HandlerLogin.Account();
            // Relogin ignores `parameter` and reads the saved login id, password and last linked
            // server from SystemProperty. Missing properties arrive as null.
            account2.username = SystemProperty.getProperty("account_login_id", null);
            account2.password = SystemProperty.getProperty("account_password", null);
            TelephonyManager tm1 = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            account2.type = "0";
            account2.device = tm1.getDeviceId();
            account2.url = SystemProperty.getLastLinkedServer();
            HandlerLogin clientLogin1 = new HandlerLogin(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_RELOGIN);
            HandlerManager.runRequestHandle(clientLogin1.executeRequestHandle(account2));
            break;
        /**
         * 查询更新
         */
        case XEyeConstants.MSG_S2H_CMD_CHECK_VERSION:
            // Takes no parameter. Whether the UI hears about the reply is decided by the version
            // filter in the reply branch.
            HandlerUpdate clientUpdate = new HandlerUpdate(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_CHECK_VERSION);
            HandlerManager.runRequestHandle(clientUpdate.executeRequestHandle(null));
            break;

        /**
         * 微站动态查询
         */
        case XEyeConstants.MSG_S2H_CMD_MINI_PAGE_QUERY:
            HandlerMiniPageQuery clientDynamic = new HandlerMiniPageQuery(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_MINI_PAGE_QUERY);
            HandlerManager.runRequestHandle(clientDynamic.executeRequestHandle(parameter));
            break;

        case XEyeConstants.MSG_S2H_CMD_MINI_PAGE_PRAISE:
            HandlerMiniPagePraise clientPraise = new HandlerMiniPagePraise(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_MINI_PAGE_PRAISE);
            HandlerManager.runRequestHandle(clientPraise.executeRequestHandle(parameter));
            break;

        case XEyeConstants.MSG_S2H_CMD_MINI_PAGE_COMMENT:
            HandlerMiniPageComment clientComment = new HandlerMiniPageComment(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_MINI_PAGE_COMMENT);
            HandlerManager.runRequestHandle(clientComment.executeRequestHandle(parameter));
            break;

        case XEyeConstants.MSG_S2H_CMD_LOAD_PICTURE:
            // `parameter` is the UserPicture posted via mHandler. Its type field later decides how
            // the downloaded photo is stored.
            HandlerLoadPicture clientPhoto = new HandlerLoadPicture(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_LOAD_PICTURE);
            HandlerManager.runRequestHandle(clientPhoto.executeRequestHandle(parameter));
            break;
        case XEyeConstants.MSG_S2H_CMD_UPDATE_USER:
            HandlerUpdateUser clientUpdateInfo = new HandlerUpdateUser(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_UPDATE_USER);
            HandlerManager.runRequestHandle(clientUpdateInfo.executeRequestHandle(parameter));
            break;

        case XEyeConstants.MSG_S2H_CMD_LOAD_SIMPLE_USER_INFO:
            HandlerSimpleUserInfo clientUserInfo = new HandlerSimpleUserInfo(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_LOAD_SIMPLE_USER_INFO);
            HandlerManager.runRequestHandle(clientUserInfo.executeRequestHandle(parameter));
            break;

        case XEyeConstants.MSG_S2H_CMD_CONTACT_QUERY:
            HandlerContactQuery customQuery = new HandlerContactQuery(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_CONTACT_QUERY);
            HandlerManager.runRequestHandle(customQuery.executeRequestHandle(parameter));
            break;
        case XEyeConstants.MSG_S2H_CMD_GET_PROMOTER_LIST:
            LogUtil.d("MSG_S2H_CMD_GET_PROMOTER_LIST");
            HandlerGetPromoters handlerGetPromoters = new HandlerGetPromoters(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_GET_PROMOTER_LIST);
            // The promoter list takes no parameter; the reply branch stores it per current user.
            HandlerManager.runRequestHandle(handlerGetPromoters.executeRequestHandle(null));
            break;

        case XEyeConstants.MSG_S2H_CMD_LOAD_SELFORDER:
            HandlerSelfOrder handlerSelfOrder = new HandlerSelfOrder(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_LOAD_SELFORDER);
            HandlerManager.runRequestHandle(handlerSelfOrder.executeRequestHandle(parameter));
            break;

        case XEyeConstants.MSG_S2H_CMD_LOAD_MALLORDER:
        	HandlerMallOrder handlerMallOrder = new HandlerMallOrder(this, HandlerManager.getAsyncHttpClient(),
                    XEyeConstants.MSG_S2H_CMD_LOAD_MALLORDER);
            HandlerManager.runRequestHandle(handlerMallOrder.executeRequestHandle(parameter));
            break;

            
        default:
            break;
        }
    }

    /**
     * 执行轮询获取消息
     */
    private void sendReceiveMessageEvent() {
        // one pending tick at a time, so a UI request or a second login does not add a second chain
        mHandler.removeMessages(RECEIVEMESSAGE);
        // Posts a single delayed tick 1000 ms ahead; the handler re-posts it each time it fires
        // while logged in.
        mHandler.sendEmptyMessageDelayed(RECEIVEMESSAGE, RECEIVEMESSAGE_INTERVAL);
    }

    /**
     * 定时获取联系人列表
     */
    private void sendReceiveUsersEvent() {
        // one pending tick at a time, so a UI request or a second login does not add a second chain
        mHandler.removeMessages(GETUSERS);
        // Called after every user-list reply, successful or not, so refreshes keep coming 30
        // minutes apart for as long as the user is logged in.
        mHandler.sendEmptyMessageDelayed(GETUSERS, GETUSERS_INTERVAL);
    }

    /**
     * 定时获取用户状态
     */
    private void sendUpdateUserStatusEvent() {
        // one pending tick at a time, so a UI request or a second login does not add a second chain
        mHandler.removeMessages(UPDATE_USER_STATUS);
        // Called after every status reply, so status is polled again 10 seconds after each one
        // arrives.
        mHandler.sendEmptyMessageDelayed(UPDATE_USER_STATUS, UPDATE_USER_STATUS_INTERVAL);
    }

    /**
     * 判断用户是否登录
     */
    private boolean isLogin() {
        // The flag lives on the Application object, so any component holding the application
        // shares it. The cast assumes the app's Application class is Talk99Application.
        Talk99Application application = (Talk99Application) getApplication();
        return application.isConnected();
    }

    /**
     * 设置用户登录状态
     */
    private void setLogin(boolean isLogin) {
        Talk99Application application = (Talk99Application) getApplication();
        application.setConnected(isLogin);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.smarthome.listener.NetResponseHandler#onNetDataResponse(int, int,
     * java.lang.Object)
     */
    @Override
    public void onNetDataResponse(int requestAPI, int resultCode, Object responseData) {
        // A fresh ResultValuePair is made for each reply, but only some branches fill it and
        // forward it. Others forward the raw result code or responseData, or send nothing to the
        // UI.
        ResultValuePair valuePair = new ResultValuePair();
        switch (requestAPI) {
        /** 登录命令 */
        case XEyeConstants.MSG_S2H_CMD_LOGIN:
            LogUtil.d("MSG_S2H_CMD_LOGIN");
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;
            // Codes -2 and -1 forward the pair unchanged. Code 0 forwards it and then sets up the
            // session. Any other code matches no case and sends no login event.
            switch (resultCode) {
            case -2:
                sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_LOGIN_RESULT, valuePair);
                break;
            case -1:
                sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_LOGIN_RESULT, valuePair);
                break;

            case 0:
                LoginResult response = (LoginResult) responseData;
                sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_LOGIN_RESULT, valuePair);

                try {
                    // Compares the server's photo value with the stored user's. If they differ, a
                    // picture load of type 0 is posted. A missing stored user or a null photo
                    // throws, and the catch below lets login continue without the picture load.
                    User temp = UserStorage.getUser(response.user.userId);
                    if (!response.user.photo.equalsIgnoreCase(temp.photo)) {
                        Message msg = new Message();
                        msg.what = LOAD_PICTURE;
                        msg.obj = new UserPicture(0, response.user.userId,
                                response.user.photo);
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Only message polling is started here, not the user-list or status polls. The
                // first tick is 1000 ms away, so setLogin(true) on the next line runs before that
                // tick checks the flag.
                sendReceiveMessageEvent();
                setLogin(true);
                break;

            }
            break;

        /** 登出命令 */
        case XEyeConstants.MSG_S2H_CMD_LOGOUT:
            LogUtil.d("MSG_S2H_CMD_LOGOUT");
            // Only a successful logout notifies the UI. The flag was already cleared when the
            // request was sent, so a failure is just logged.
            if (resultCode == 0) {
                LogUtil.d("MSG_S2H_CMD_LOGOUT is successful");
                setLogin(false);
                sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_LOGOUT_RESULT, null);
            } else {
                LogUtil.d("MSG_S2H_CMD_LOGOUT is failed");
            }
            break;

        case XEyeConstants.MSG_S2H_CMD_SET_ONLINE_STATUS:
            LogUtil.d("MSG_S2H_CMD_SET_ONLINE_STATUS");
            // The raw result code is forwarded as the event value, with no ResultValuePair.
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_SET_ONLINE_STATUS_RESULT, resultCode);
            break;

        case XEyeConstants.MSG_S2H_CMD_GET_USER_LIST:
            if (resultCode == 0) {
                ContactResult temp = (ContactResult) responseData;
                if (temp == null || temp.user == null || temp.user.isEmpty()) {
                    LogUtil.d("There is no Users");
                } else {
                    LogUtil.d("There are  Users");
                    // Photo checks run before the tables are cleared below, while the previous
                    // user rows are still stored. Each returned user gets its own LOAD_PICTURE
                    // message with type 0.
                    List<User> tmpList = UserStorage.checkNeedUpdatePhoto(temp.user);
                    if (tmpList != null && tmpList.size() > 0) {
                        for (User tmpUser : tmpList) {
                            Message msg = new Message();
                            msg.what = LOAD_PICTURE;
                            msg.obj = new UserPicture(0, tmpUser.userId, tmpUser.photo);
                            mHandler.sendMessage(msg);
                        }
                    }
                    // Departments and users are replaced wholesale: both tables are deleted, then
                    // refilled from this reply. An empty or null user list leaves the stored data
                    // untouched.
                    DepartmentStorage.deleteDepartment();
                    UserStorage.deleteUser();
                    DepartmentStorage.insertDepartment(temp.dept);
                    UserStorage.insertUser(temp.user);
                }
            }
            // The UI gets the raw responseData whatever the result code, and the next 30-minute
            // refresh is armed even after a failed reply.
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_GET_USER_LIST_RESULT, responseData);
            sendReceiveUsersEvent();
            break;

        case XEyeConstants.MSG_S2H_CMD_GET_USES_TATUS:
            LogUtil.d("MSG_S2H_CMD_GET_USES_TATUS");

            if (resultCode == 0) {
                UserStatusResult temp = (UserStatusResult) responseData;
                if (temp == null || temp.onlineList == null || temp.onlineList.isEmpty()) {
                    LogUtil.d("There is no Users");
                } else {
                    LogUtil.d("There are  Users");
                    // The UI hears about status only when the online list is non-empty. Storage is
                    // then updated from the same list.
                    sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_GET_USES_TATUS_RESULT, responseData);
                    UserStorage.updateUserStatus(temp.onlineList);
                }
            }
            // Re-armed on every reply, including failures and empty lists, so status polling
            // continues while logged in.
            sendUpdateUserStatusEvent();
            break;

        /** 获取待接入通知访客列表 */
        case XEyeConstants.MSG_S2H_CMD_GET_VISITOR_LIST:
            LogUtil.d("MSG_S2H_CMD_GET_VISITOR_LIST");
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;
            // The result code and data travel together in the pair, so the UI can tell failures
            // apart.
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_GET_VISITOR_LIST_RESULT, valuePair);
            break;

        /** 邀请访客接入 */
        case XEyeConstants.MSG_S2H_CMD_INVITE_VISITOR:
            // The invite reply is only logged; no UI event or storage change follows.
            LogUtil.d("MSG_S2H_CMD_INVITE_VISITOR");
            break;

        /** 强制断开与访客对话 */
        case XEyeConstants.MSG_S2H_CMD_FORCE_TALK_VISITOR:
            LogUtil.d("MSG_S2H_CMD_INVITE_VISITOR");
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_FORCE_TALK_VISITOR_RESULT, resultCode);
            break;

        /** 与待处理访客进行对话 */
        case XEyeConstants.MSG_S2H_CMD_CHAT_VISITOR:
            LogUtil.d("MSG_S2H_CMD_CHAT_VISITOR");
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;
            // responseData is cast to the request object that was sent, so a null reply object
            // fails here. A send marked 0 sets the stored record's status value to 100, and any
            // other code sets -2.
            HandlerChatVistor.ChatVisitor chatVisitor = (HandlerChatVistor.ChatVisitor) responseData;
            if (resultCode == 0) {
                MessageStorage.updateChatRecorder(chatVisitor.msgId, chatVisitor.msg, 100);
            } else {
                MessageStorage.updateChatRecorder(chatVisitor.msgId, chatVisitor.msg,
                        -2);
            }
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_CHAT_VISITOR_RESULT, valuePair);
            break;

        /** 与聊天列表人 进行对话 */
        case XEyeConstants.MSG_S2H_CMD_CHAT_COLLEGUE:
            LogUtil.d("MSG_S2H_CMD_CHAT_COLLEGUE");
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;

            // Same bookkeeping as the visitor chat: 100 is stored on success and -2 otherwise,
            // matched by the record's msgId and msg.
            HandlerChatColleague.ChatColleague chatColleague = (HandlerChatColleague.ChatColleague) responseData;
            if (resultCode == 0) {
                MessageStorage.updateChatRecorder(chatColleague.msgId, chatColleague.msg, 100);
            } else {
                MessageStorage.updateChatRecorder(chatColleague.msgId, chatColleague.msg,
                        -2);
            }
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_CHAT_COLLEGUE_RESULT, valuePair);
            break;

        /** 结束对话 */
        case XEyeConstants.MSG_S2H_CMD_CLOSE_CHAT:
            LogUtil.d("MSG_S2H_CMD_CLOSE_CHAT");
            break;

        /** 获取消息列表 */
        case XEyeConstants.MSG_S2H_CMD_MESSAGES_CHAT:
            StringUtil.echoLogs("get message list in xim99 service.");
            LogUtil.d("MSG_S2H_CMD_MESSAGES_CHAT");
            if (resultCode == 0) {
                MessageResult temp = (MessageResult) responseData;
                if (temp == null || temp.messages == null || temp.messages.isEmpty()) {
                    LogUtil.d("There is no messages");
                } else {
                    LogUtil.d("There are  messages");
                    // The current user id is compared case-insensitively against status-message
                    // senders to detect this account being set offline.
                    String userId = SystemProperty.currentUserId();
                    List<ChatMessage> statusList = new ArrayList<ChatMessage>();
                    List<ChatMessage> deleteList = new ArrayList<ChatMessage>();
                    boolean kickOut = false;
                    // Each message is sorted in a single pass. A focus marker, or an empty text
                    // message of type 1 or 2, is dropped. Type 4 goes to statusList. Type 3 is
                    // rewritten by convertTypeIntoMessage and dropped if its chat status becomes
                    // 0. Type 5 without a nickname gets a promoter label. The type-2 empty-sender
                    // check below runs independently of this chain.
                    for (ChatMessage one : temp.messages) {
                        StringUtil.echoLogs("chat message in service is : " + one.toString());
                        // The marker is matched case-insensitively, so "<getfocus>" is dropped as
                        // well.
                        if (one.msg != null && one.msg.equalsIgnoreCase("<GETFOCUS>")) {
                            deleteList.add(one);
                        } else if ((one.type == 1
                                || one.type == 2)
                                && TextUtils.isEmpty(one.msg)) {
                            deleteList.add(one);
                        } else if (one.type == 4) {
                            // 状态消息,自己被置为离线时视为被踢下线
                            statusList.add(one);
                            if (userId.equalsIgnoreCase(one.from) && one.status == 0
                                    && one.statusBy == 0) {
                                kickOut = true;
                            }
                        } else if (one.type == 3) {
                            // A type-3 message with no chat object cannot be converted and is
                            // dropped.
                            if (one.chat == null) {
                                deleteList.add(one);
                            } else {
                                convertTypeIntoMessage(one);
                                // Close, shift and leave notices end with status 0 and are
                                // dropped. An open notice ends with status 1 and may trigger the
                                // connect-time auto reply below.
                                if (one.chat.status == 0) {
                                    deleteList.add(one);
                                }
                                if (one.chat.status == 1) {
                                    // The auto reply is sent only when the stored login result's
                                    // autoResp has option 1 and a non-empty connect message.
                                    LoginResult autoLogin = SystemProperty.getLoginResult();
                                    AutoResponse response = autoLogin.autoResp;
                                    if (response != null && response.getOption() == 1
                                            && response.getMsgAtConnect() != null
                                            && response.getMsgAtConnect().length() > 0) {
                                        // Called before one.time is overwritten a few lines below,
                                        // so the auto-reply record copies the time value as it
                                        // arrived.
                                        chatAutoResponse(one, response);
                                    }
                                }
                            }
                        } else if (one.type == 5
                                && TextUtils.isEmpty(one.getNickName())) {
                            // The promoter is looked up per current user by sender id. If no match
                            // is found, the nickname stays empty.
                            User temp1 = AssistanceStorage.getUser(SystemProperty.currentUserId(), one.from);
                            if (temp1 != null) {
                                one.nickName = temp1.getPromoterLabel(getString(R.string.promoter));
                            }
                        }
                        // Type 2 with no sender is dropped even after passing the checks above. A
                        // message may be added to deleteList twice, which removeAll handles.
                        if (one.type == 2 && TextUtils.isEmpty(one.from)) {
                            deleteList.add(one);
                        }
                        // Every message in the batch, including dropped ones, gets the device
                        // clock as its time.
                        one.time = System.currentTimeMillis();
                    }
                    if (deleteList.size() > 0) {
                        // Example: a batch of a type-3 close notice, a type-1 "hi" and a self
                        // status message with status 0 and statusBy 0. The close notice is dropped
                        // and the status message is applied and removed. Only "hi" is stored,
                        // broadcast and notified, and then the kicked event follows.
                        temp.messages.removeAll(deleteList);
                    }
                    if (statusList.size() > 0) {
                        UserStorage.updateUserStatusByMessage(statusList);
                        // Status messages update user presence only; they are never stored as chat
                        // records.
                        temp.messages.removeAll(statusList);
                    }
                    if (temp.messages.size() > 0) {
                        MessageStorage.insertChatRecord(SystemProperty.currentUserId(), temp.messages);
                        // Listeners registered for this custom action are told that new records
                        // were just written.
                        Intent intent = new Intent("android.intent.action.new_message");
                        sendBroadcast(intent);
                        showNotification(temp.messages);
                    }
                    if (kickOut) {
                        // Sent after the remaining messages are stored and notified, so messages
                        // in the same batch as the kick are not lost.
                        sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_S2H_CMD_LOGIN_KICKED, null);
                    }
                }
            }
            break;

        /** 微站信息建立 */
        case XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_MICRO_UPLOAD:
            LogUtil.d("MSG_S2H_CMD_LOAD_MESSAGE_MICRO_UPLOAD");
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_S2H_CMD_LOAD_MESSAGE_MICRO_UPLOAD_RESULT, valuePair);
            break;

        /** 传输文件至访客 */
        case XEyeConstants.MSG_S2H_CMD_CHAT_TRANSMITTE_FILE_VISITOR:
            LogUtil.d("MSG_S2H_CMD_CHAT_TRANSMITTE_FILE_VISITOR");
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;

            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_S2H_CMD_CHAT_TRANSMITTE_FILE_VISITOR_RESULT,
                    valuePair);
            break;

        /** 上传文件命令 */
        case XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE:
            LogUtil.d("MSG_S2H_CMD_UNLOAD_FILE");
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_S2H_CMD_UNLOAD_FILE_RESULT, valuePair);
            break;

        /** 对于访客评价 */
        case XEyeConstants.MSG_S2H_CMD_EVALUATE_VISITOR:
            LogUtil.d("MSG_S2H_CMD_EVALUATE_VISITOR");
            break;

        case XEyeConstants.MSG_S2H_CMD_RELOGIN:
            LogUtil.d("MSG_S2H_CMD_RELOGIN");
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;
            switch (resultCode) {
            // A successful relogin restarts message polling and sets the flag without sending any
            // UI event. A failed one changes nothing.
            case 0:
                sendReceiveMessageEvent();
                setLogin(true);
                break;
            default:
                break;
            }
            break;

        case XEyeConstants.MSG_S2H_CMD_CHECK_VERSION:
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;
            switch (resultCode) {
            case 0:
                Update update = (Update) responseData;
                // The update event is sent only when the server's current value is above 149. For
                // example, 150 forwards the pair, while 149 or a null value sends nothing.
                if (update != null && update.getCurrent() != null && update.getCurrent() > 149) {
                    sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_CHECK_UPDATE_RESULT, valuePair);
                }
                break;
            default:
                break;
            }
            break;

        case XEyeConstants.MSG_S2H_CMD_MINI_PAGE_QUERY:
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;
            JsonQueryResult response = (JsonQueryResult) responseData;
            // Only a reply with JSON and no userId is parsed for caching, and only its first page
            // is recorded. The UI event below is sent in every case.
            if (response != null && response.json != null && response.userId == null) {
                Type itemsListType = new TypeToken<PageResultWrapper<Dynamic>>() {
                }.getType();
                PageResultWrapper<Dynamic> list = GsonHelper.fromJson(response.json, itemsListType);
                if (list.getCurrent() == 1) {
                    DynamicStorage.recordMiniWebPage(list.getData());
                }
            }
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_MINI_PAGE_QUERY_RESULT, valuePair);
            break;

        case XEyeConstants.MSG_S2H_CMD_LOAD_PICTURE:
            switch (resultCode) {
            case 0:
                UserPicture pic2 = (UserPicture) responseData;
                // Pictures requested with type 2 (promoters) are stored with type 5, and all
                // others with type 2. For example, a login photo requested as type 0 is stored as
                // 2.
                int pictureType = (pic2.type == 2) ? 5 : 2;
                FileUtil.storeUserPhoto(pic2.userId, pictureType, pic2.data);
                break;
            default:
                break;
            }
            break;
        case XEyeConstants.MSG_S2H_CMD_UPDATE_USER:
            valuePair.resultCode = resultCode;
            valuePair.resultValue = responseData;
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_UPDATE_USER_RESULT, valuePair);
            break;
        case XEyeConstants.MSG_S2H_CMD_LOAD_SIMPLE_USER_INFO:
            valuePair.resultValue = responseData;
            valuePair.resultCode = resultCode;
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_LOAD_SIMPLE_USER_INFO_RESULT, valuePair);
            break;

        case XEyeConstants.MSG_S2H_CMD_CONTACT_QUERY:
            valuePair.resultCode = resultCode;
            // Contact JSON is parsed with its own Gson, which uses underscored lower-case field
            // names and the "yyyy-MM-dd HH:mm:ss" date format. A key such as "user_name" fills the
            // field userName.
            JsonQueryResult customResult = (JsonQueryResult) responseData;
            valuePair.resultValue = responseData;
            if (customResult != null) {
                if (customResult.json != null) {
                    Type itemsListType = new TypeToken<PageResultWrapper<CrmContact>>() {
                    }.getType();
                    PageResultWrapper<CrmContact> list = null;
                    Gson gs = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").setFieldNamingPolicy(
                            FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
                    try {
                        list = gs.fromJson(customResult.json, itemsListType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only an unfiltered first page is cached for the current user. Later pages
                    // and filtered queries reach the UI only.
                    if (list != null && list.getCurrent() == 1 && !customResult.filter) {
                        ContactStorage.recordContact(list.getData(), SystemProperty.currentUserId());
                    }
                }
                // When responseData is null, no contact event reaches the UI.
                sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_CONTACT_QUERY_RESULT, valuePair);
            }
            break;

        case XEyeConstants.MSG_S2H_CMD_GET_PROMOTER_LIST:
            LogUtil.d("MSG_S2H_CMD_GET_PROMOTER_LIST");

            if (resultCode == 0) {
                ContactResult temp = (ContactResult) responseData;
                if (temp == null || temp.user == null || temp.user.isEmpty()) {
                    LogUtil.d("There is no Users");
                } else {
                    // Photo checks run before this user's promoter rows are deleted and replaced.
                    // Each promoter needing a new photo gets a LOAD_PICTURE with type 2, which is
                    // stored as type 5.
                    List<User> tmpList = AssistanceStorage.checkNeedUpdatePhoto(SystemProperty.currentUserId(),
                            temp.user);
                    if (tmpList != null && tmpList.size() > 0) {
                        for (User tmpUser : tmpList) {
                            Message msg = new Message();
                            msg.what = LOAD_PICTURE;
                            msg.obj = new UserPicture(2, tmpUser.userId,
                                    tmpUser.photo);
                            mHandler.sendMessage(msg);
                        }
                    }
                    LogUtil.d("There are  Users");
                    String userId = SystemProperty.currentUserId();
                    AssistanceStorage.deleteUser(userId);
                    AssistanceStorage.insertUser(userId, temp.user);
                }
            }
            // The raw responseData is forwarded whatever the result code.
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_GET_PROMOTER_LIST_RESULT, responseData);
            break;
        case XEyeConstants.MSG_S2H_CMD_LOAD_SELFORDER:
            // The pair reports 0 whatever resultCode the request returned; the mall-order branch
            // below does the same.
            valuePair.resultCode = 0;
            valuePair.resultValue = responseData;
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_LOAD_SELFORDER_RESULT, valuePair);
            break;
        case XEyeConstants.MSG_S2H_CMD_LOAD_MALLORDER:
            valuePair.resultCode = 0;
            valuePair.resultValue = responseData;
            sendEventToUI(XEyeConstants.MSG_S2U_CMD_SEND, XEyeConstants.MSG_H2U_CMD_LOAD_MALLORDER_RESULT, valuePair);
            break;
        
            
        default:
            break;
        }

    }

    /**
     * 执行自动回复
     * 
     * @param one
     * @param response
     */
    private void chatAutoResponse(ChatMessage one, AutoResponse response) {
        // The connect-time auto reply is sent to the visitor as an ordinary visitor chat with an
        // empty font. Its reply is handled by the CHAT_VISITOR branch of onNetDataResponse.
        HandlerChatVistor.ChatVisitor visitor = new HandlerChatVistor.ChatVisitor();
        visitor.chatId = one.chat.id;
        visitor.font = "";
        visitor.msg = response.getMsgAtConnect();
        visitor.to = one.from;
        handleRequestFromUI(XEyeConstants.MSG_S2H_CMD_CHAT_VISITOR, visitor);
        ChatMessage temp = new ChatMessage();
        // A local copy of the reply is stored so it shows in the conversation. Its sender is the
        // saved login id, or "0" when none is saved.
        temp.from = SystemProperty.getProperty("account_login_id", "0");
        temp.to = one.from;
        temp.msg = response.getMsgAtConnect();
        temp.type = 3;
        temp.time = one.time;
        // The copy is stored with sendStatus 0, category 0 and chat msgType 0, and shares the
        // visitor and chat id of the incoming open notice.
        temp.sendStatus = 0;
        temp.category = 0;
        temp.nickName = one.nickName;
        temp.chat = new Chat();
        temp.chat.viewer = one.chat.viewer;
        temp.chat.id = one.chat.id;
        temp.chat.msgType = 0;
        MessageStorage.insertChatRecord(SystemProperty.currentUserId(), temp);
    }

    /**
     * 信息未读提醒
     * 
     * @param msg
     */
    private void showNotification(List<ChatMessage> msg) {
        // Any failure in building notifications is caught by the outer catch and printed, so
        // message polling is not interrupted.
        try {
            List<com.smarthome.data.bean.Message> mFilterList = new ArrayList<com.smarthome.data.bean.Message>();
            // Starts from the stored new-chat summaries for the current user. Each is kept only if
            // some message in the incoming batch matches it and its conversation is not already on
            // screen.
            List<com.smarthome.data.bean.Message> mOriginalList = MessageStorage.loadNewChats(SystemProperty.currentUserId());
            for (com.smarthome.data.bean.Message tmp : mOriginalList) {
                boolean isNotify = false;
                // The first matching incoming message decides and breaks the loop. Type 0 matches
                // type 0 and type 1 matches type 1, each with a fixed display name. Otherwise the
                // summary's jid must equal the sender. A summary with no match is not notified.
                for (ChatMessage item : msg) {
                    if (tmp.getType() == 0 && item.type == 0) {
                        // A system summary is suppressed while ChatActivity is showing system
                        // messages. The inner summary below is suppressed likewise for inner
                        // messages.
                        if (ChatActivity.isShowing() && ChatActivity.getInstance().messageType == 0) {
                            isNotify = false;
                        } else {
                            isNotify = true;
                            tmp.setUserName(getString(R.string.system_info_msg));
                        }
                        break;
                    } else if (tmp.getType() == 1 && item.type == 1) {
                        if (ChatActivity.isShowing() && ChatActivity.getInstance().messageType == 1) {
                            isNotify = false;
                        } else {
                            isNotify = true;
                            tmp.setUserName(getString(R.string.inner_info_msg));
                        }
                        break;
                    } else if (tmp.getJidText() != null && tmp.getJidText().equals(item.from)) {
                        // A person's summary is suppressed only while ChatActivity is open on that
                        // same user.
                        if (ChatActivity.isShowing() && tmp.getJidText().equals(ChatActivity.getInstance().getMessageToUserId())) {
                            isNotify = false;
                        } else {
                            isNotify = true;
                        }
                        break;
                    }
                }
                if (!isNotify) {
                    mFilterList.add(tmp);
                }
            }
            // Removing the suppressed summaries leaves exactly those that need a notification.
            mOriginalList.removeAll(mFilterList);
            if (mOriginalList.size() > 0) {
                for (com.smarthome.data.bean.Message msgStore : mOriginalList) {
                    try {
                        XNotificationInfo info = new XNotificationInfo();
                        info.setUserMsg(getMessageText(msgStore));
                        String username = msgStore.getUserName();
                        // Names longer than 15 characters are replaced by "来宾" plus their first
                        // four characters. A 20-character name "abcdefghij0123456789" becomes
                        // "来宾abcd".
                        if (username.length() > 15) {
                            username = "来宾" + username.substring(0, 4);
                        }
                        info.setUserName(username);
                        info.setUserId(msgStore.getJidText());
                        info.setMsgType(msgStore.getType());
                        info.setChatId(msgStore.getChatId());
                        info.setUserMsgCount(msgStore.getCount());
                        XNotificationManager.getInstance().createNotification(0, info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The retry builds the same notification with an 11-character limit. If it
                        // throws again, for example on a null user name, the outer catch prints
                        // it.
                        XNotificationInfo info = new XNotificationInfo();
                        info.setUserMsg(getMessageText(msgStore));
                        String username = msgStore.getUserName();
                        if (username.length() > 11) {
                            username = "来宾" + username.substring(0, 4);
                        }
                        info.setUserName(username);
                        info.setUserId(msgStore.getJidText());
                        info.setMsgType(msgStore.getType());
                        info.setChatId(msgStore.getChatId());
                        info.setUserMsgCount(msgStore.getCount());
                        XNotificationManager.getInstance().createNotification(0, info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 非文本消息转换
     * 
     * @param msg
     */
    private void convertTypeIntoMessage(ChatMessage msg) {
        // Rewrites msg.msg and msg.chat.status in place from chat.msgType. Open gives status 1,
        // close, shift and leave give 0, and types 2 and 3 keep the text with status 2. Any other
        // msgType keeps the text and the default status 2. The caller drops status 0 and sends an
        // auto reply on status 1.
        StringUtil.echoLogs("visitor's message is " + msg.toString());
        int chatType = msg.chat.msgType;
        String message = msg.msg;
        int chatStatus = 2;
        switch (chatType) {
        case 0:
            message = getString(R.string.visitor_session_open);
            chatStatus = 1;
            break;
        case 1:
            message = getString(R.string.visitor_session_close);
            chatStatus = 0;
            break;
        case 2:
            message = msg.msg;
            chatStatus = 2;
            break;
        case 3:
            message = msg.msg;
            chatStatus = 2;
            break;
        case 4:
            message = getString(R.string.visitor_session_shift);
            chatStatus = 0;
            break;
        case 5:
            message = getString(R.string.visitor_session_leave);
            chatStatus = 0;
            break;
        }
        msg.msg = message;
        msg.chat.status = chatStatus;
    }

    /**
     * 获取显示消息类型
     * 
     * @param messageStorage
     * @return
     */
    private String getMessageText(com.smarthome.data.bean.Message messageStorage) {
        String msg = messageStorage.getMessageText();
        // Text containing "type" together with "shop", "product" or "title" is shown as an
        // unsupported-type label rather than raw text.
        if (msg.contains("type") && (msg.contains("shop") || msg.contains("product") || msg.contains("title"))) {
            msg = "[暂不支持此类型]";
        }
        // Category 2 maps to audio, 1 to image, 3 to video and 4 to attachment.
        if (SystemUtil.isAttachMessage(msg) || messageStorage.getCategory() > 0) {
            if (SystemUtil.isAudioMessage(msg) || messageStorage.getCategory() == 2) {
                msg = Talk99Application.getInstance().getString(R.string.file_audio);
            } else if (SystemUtil.isImageMessage(msg) || messageStorage.getCategory() == 1) {
                msg = Talk99Application.getInstance().getString(R.string.file_image);
            } else if (SystemUtil.isVideoMessage(msg) || messageStorage.getCategory() == 3) {
                msg = Talk99Application.getInstance().getString(R.string.file_video);
            } else if (SystemUtil.isAttachMessage(msg) || messageStorage.getCategory() == 4) {
                msg = Talk99Application.getInstance().getString(R.string.file_att);
            } else {
                msg = "[暂不支持此类型]";
            }
        }
        return msg;
    }

}
