/*
 * Edits the auto-response switch and the message sent at connect. onResume loads both from the
 * stored login result each time the screen appears. Save turns the toggle into option 1 or 0 and
 * writes both values back into the stored login result. It then sends an update request with its
 * URL and parameters to the bound service and closes the screen. handleRequestFromService ignores
 * replies, so the outcome of the request is never shown here.
 */
package com.smarthome.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.smarthome.base.BaseActivity;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.result.LoginResult;
import com.smarthome.im99.R;
import com.smarthome.net.UserUpdater;
import com.smarthome.service.XIm99Service;
import com.smarthome.widget.ToggleButton;

public class SettingAutoRespActivity extends BaseActivity
{
    /**
     * Set by the static block when the class loads, to a service component named by explicit
     * package and class.
     */
    private static final Intent SERVICE_INTENT = new Intent();

    private LinearLayout back;

    private ToggleButton checkAutoResp;

    private EditText editAutoResp;

    private TextView save;

    private TextView title;

    static
    {
        SERVICE_INTENT.setComponent(new ComponentName("com.smarthome.xim99.telstack", "com.smarthome.xim99.XIm99Service"));
    }

    @Override
    protected void onCreate(Bundle savedBundle)
    {
        super.onCreate(savedBundle);
        // Must come before setContentView; the title layout is then installed by setFeatureInt
        // after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setContentView(R.layout.setting_auto_resp);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.picture_select_title);

        title = (TextView) findViewById(R.id.title_picture_select);
        // The title and back views come from the shared title layout installed just above, so they
        // exist only after setFeatureInt.
        title.setText(getString(R.string.check_auto_resp_hint));
        back = (LinearLayout) findViewById(R.id.picture_select_back);
        back.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        save = (TextView) findViewById(R.id.picture_select_save);
        save.setVisibility(View.VISIBLE);
        editAutoResp = (EditText) findViewById(R.id.text_auto_resp);
        checkAutoResp = (ToggleButton) findViewById(R.id.check_auto_resp);
        save.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The message is taken exactly as typed and may be empty.
                final String newAutoResp = editAutoResp.getText().toString();
                final int option;
                if (checkAutoResp.getState())
                    option = 1;
                else
                    option = 0;

                // The stored login result is updated only while the service is bound, since send
                // drops the request when unbound.
                if (!mBound)
                {
                    // The screen stays open with the user's edits, so Save can be tapped again
                    // once the binding completes.
                    showToast("保存失败，请稍后重试");
                    return;
                }
                // The login result is changed and stored back before the request is sent, so the
                // local copy shows the new values even if the server update fails. autoResp must
                // not be null here.
                final LoginResult user = SystemProperty.getLoginResult();
                user.autoResp.setOption(option);
                user.autoResp.setMsgAtConnect(newAutoResp);
                SystemProperty.setLoginResult(user);

                final UserUpdater userUpdater = new UserUpdater();
                userUpdater.url = "/user/update/autoResponse";
                // RequestParams takes alternating keys and values: option, then msgAtConnect.
                userUpdater.requestParams = new RequestParams("option", option, "msgAtConnect", newAutoResp);
                send(SettingAutoRespActivity.this, XEyeConstants.MSG_S2H_CMD_UPDATE_USER, userUpdater);
                // Closes immediately after sending; no reply is awaited.
                SettingAutoRespActivity.this.finish();
            }
        });
    }

    @Override
    protected void initView()
    {

    }

    @Override
    protected void doBind()
    {
        doBindService(XIm99Service.class);
    }

    @Override
    protected void doStackRelated()
    {

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Load auto response.
        final LoginResult user = SystemProperty.getLoginResult();
        // Runs on every resume, so text typed but not saved is replaced by the stored message when
        // the screen comes back to the foreground.
        editAutoResp.setText(user.autoResp.getMsgAtConnect());

        // Only option exactly 1 counts as on here, while SettingActivity treats any value above
        // zero as on.
        if (user.autoResp.getOption() == 1)
            checkAutoResp.setToggleOn(true);
        else
            checkAutoResp.setToggleOff(true);
    }

    @Override
    public void send(Context context, int msgType, Object obj)
    {
        // The request is dropped silently when unbound or when obj is null. The Save handler
        // checks mBound first so this case shows a toast instead.
        if (!mBound || obj == null)
            return;

        sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, msgType, obj);
    }

    @Override
    public void handleRequestFromService(Message msg, int msgType)
    {

    }
}
