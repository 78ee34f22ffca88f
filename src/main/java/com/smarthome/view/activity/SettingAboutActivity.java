/*
 * Shows the static About screen. onCreate does all the setup: it requests a custom title, sets the
 * layout, and applies the background drawable through the method the running SDK level supports.
 * It also wires both back controls to close the screen. The service is bound through doBind, but
 * send returns without forwarding anything, and handleRequestFromService ignores every message.
 */
package com.smarthome.view.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.base.BaseActivity;
import com.smarthome.im99.R;
import com.smarthome.service.XIm99Service;

public class SettingAboutActivity extends BaseActivity
{
    private static final String TAG = "SettingFeedbackActivity";

    /**
     * Filled once by the static block when the class loads, with an explicit package and class
     * name for the service component.
     */
    private static final Intent SERVICE_INTENT = new Intent();

    private ImageView mChatBackBtn;

    private TextView mChatBackMsg;

    static
    {
        SERVICE_INTENT.setComponent(new ComponentName("com.smarthome.xim99.telstack", "com.smarthome.xim99.XIm99Service"));
    }

    @Override
    protected void onCreate(Bundle savedBundle)
    {
        super.onCreate(savedBundle);
        // Must come after super.onCreate and before setContentView; setFeatureInt is then applied
        // after the layout is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setContentView(R.layout.setting_about);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_title);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.setting_about_linearlayout);
        // View.setBackground exists only from API 16 (JELLY_BEAN). Older devices fall back to the
        // deprecated setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            // 以下是使用过时的方法
            linearLayout.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.login_background));
        }
        else
        {
            linearLayout.setBackground(this.getResources().getDrawable(R.drawable.login_background));
        }

        // ChatBackkey
        mChatBackBtn = (ImageView) findViewById(R.id.chat_img_backkey);
        // The back icon and the back text both close the screen, so either one works as the back
        // control.
        mChatBackBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

        mChatBackMsg = (TextView) findViewById(R.id.chat_msg_backey);
        mChatBackMsg.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Left empty because every view is built in onCreate.
     */
    @Override
    protected void initView()
    {

    }

    @Override
    protected void doBind()
    {
        // Binds the same service class as the other settings screens, although this screen sends
        // no messages.
        doBindService(XIm99Service.class);
    }

    @Override
    protected void doStackRelated()
    {

    }

    @Override
    public void send(Context context, int msgType, Object obj)
    {
        if (!mBound || obj == null)
            return;
    }

    @Override
    public void handleRequestFromService(Message msg, int msgType)
    {

    }

}
