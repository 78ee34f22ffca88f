/*
 * Screen bound to XIm99Service that sends command codes through sendEvent. The logout button sends
 * one code and closes the screen, while a group of buttons each send a fixed code of the form
 * 1<<16|n. One of those buttons attaches a TelAccount holding a fixed user name and password.
 * Replies arrive in handleRequestFromService keyed by 0x0002xxxx result codes. Each listed reply
 * is logged, and only the logout result closes the screen. onStop closes it too whenever it is not
 * already finishing, so it does not stay in the background.
 */
package com.smarthome.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.base.BaseActivity;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.TelAccount;
import com.smarthome.im99.R;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.LogUtil;

public class LogoutActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView, and the custom title layout
        // can only be set after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); //自定义标题栏
        setContentView(R.layout.logout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.layout_title_bar);

        titleText = (TextView) this.findViewById(R.id.titleText);
        titleText.setText(R.string.loginviewinfo);
        titleBtn = (ImageView) this.findViewById(R.id.title_btn);
        titleBtn.setImageResource(R.drawable.icon_title_more);
        // The title text is shown, but the more button is hidden on this screen.
        titleBtn.setVisibility(View.GONE);
    }
// -------TestView-----//
    private TextView titleText;
    private ImageView titleBtn;
    private Button logoutBttn;

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btnLogout){
            // 0x0002|(1<<16) is 0x10002, that is 65538. The screen closes right after sending,
            // without waiting for the logout result.
            sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 0x0002|(1<<16), null);
            this.finish();
        }else {
            // 各测试按钮发送对应的命令
            switch (v.getId()) {
                // Shift binds tighter than |, so 1<<16|3 is 65536|3 = 65539 (0x10003). Every
                // button shares the 1<<16 high part and differs in the low bits.
                case R.id.button1:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|3, null);
                    break;
                case R.id.button2:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|4, null);
                    break;
                case R.id.button3:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|5, null);
                    break;
                case R.id.button4:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|6, null);
                    break;
                case R.id.button5:
                    //登录测试
                    TelAccount lt = new TelAccount();
                    lt.setUserName("demo_agent_01");
                    lt.setPassWd("PASSWORD_PLACEHOLDER");
                    // The only button that sends a payload object with its command.
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|1, lt);
                    break;
                case R.id.button7:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|0xB, null);
                    break;
                case R.id.button8:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|0xA, null);
                    break;
                case R.id.button9:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|0xC, null);
                    break;
                case R.id.button10:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|0xD, null);
                    break;
                case R.id.button11:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|7, null);
                    break;
                case R.id.button12:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|8, null);
                    break;
                case R.id.button13:
                    sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, 1<<16|9, null);
                    break;
            }
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void doBind() {
        // Binds to XIm99Service; sendEvent and send rely on this binding.
        doBindService(XIm99Service.class);
    }

    @Override
    protected void doStackRelated() {
    }

    @Override
    public void send(Context context, int subMsgType, Object obj) {
        // Requests are dropped while unbound or when obj is null.
        if (mBound && obj!=null)
        sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, subMsgType, obj);
    }

    /**
     * 用于处理用户的操作之后返回的数据
     * @param msg 返回的数据
     * @param pType 功能类型
     */
    @Override
    public void handleRequestFromService(Message msg, int pType) {
        LogUtil.d("Alex is testing now on Logout Screen");
        switch (pType) {
            //H2U
            case 0x00020001://登陆的结果
                LogUtil.d("MSG_H2U_CMD_LOGIN_RESULT");
                break;
            // Of all the results listed, only the logout result ends this screen; the others are
            // only logged.
            case 0x00020002://退出的结果
                LogUtil.d("MSG_H2U_CMD_LOGOUT_RESULT");
                this.finish();
                break;
            case 0x00020003://获取用户列表的结果
                LogUtil.d("MSG_H2U_CMD_GET_USER_LIST_RESULT");
                break;
            case 0x00020004://获取用户状态的结果
                LogUtil.d("MSG_H2U_CMD_GET_USES_TATUS_RESULT");
                break;
            case 0x00020005://发送心跳包的结果
                LogUtil.d("MSG_H2U_CMD_SNED_HEARTBEAT_RESULT");
                break;
            case 0x00020006://设置客服在线状态的结果
                LogUtil.d("MSG_H2U_CMD_SET_ONLINE_STATUS_RESULT");
                break;
            case 0x00020007://获取用户列表的结果
                LogUtil.d("MSG_H2U_CMD_GET_USER_LIST_RESULT");
                break;
            case 0x00020008://主动邀请访客的结果
                LogUtil.d("MSG_H2U_CMD_INVITATE_VISITOR_RESULT");
                break;
            case 0x00020009://客服主动与访客聊天的结果
                LogUtil.d("MSG_H2U_CMD_FORCE_TALK_VISITOR_RESULT");
                break;
            case 0x0002000a://与访客聊天的结果
                LogUtil.d("MSG_H2U_CMD_CHAT_VISITOR_RESULT");
                break;
            case 0x0002000b: //与同事聊天的结果
                LogUtil.d("MSG_H2U_CMD_CHAT_COLLEGUE_RESULT");
                break;
            case 0x0002000c://发送关闭聊天的结果
                LogUtil.d("MSG_H2U_CMD_CLOSE_CHAT_RESULT");
                break;
            case 0x0002000d://聊天消息的结果
                LogUtil.d("MSG_H2U_CMD_MESSAGES_CHAT_RESULT");
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ensures that leaving the screen by any route finishes it, unless it is already
        // finishing.
        if (!this.isFinishing()) {
            this.finish();
        }
    }
}
