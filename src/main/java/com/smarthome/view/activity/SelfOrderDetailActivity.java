/*
 * Shows a screen for the user's own orders, with the order count in a custom title bar. initView
 * sets up the window and sets the title to a count of zero. It then builds a query for page 1 with
 * size 20 and passes it to loadData. A background thread waits for the service binding and then
 * calls send, which forwards the query through sendEvent only while bound. When the matching
 * result comes back, handleRequestFromService replaces the title count with the number of entries
 * in the result.
 */
package com.smarthome.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.base.BaseActivity;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.bean.ResultValuePair;
import com.smarthome.data.result.OrderManagerResult;
import com.smarthome.im99.R;
import com.smarthome.net.HandlerSelfOrder;
import com.smarthome.service.XIm99Service;

public class SelfOrderDetailActivity extends BaseActivity
{
    private ImageView imgBtn = null;

    private TextView textTitle = null;

    private Handler mHandler = new Handler()
                             {
                                 @Override
                                 public void handleMessage(Message msg)
                                 {
                                     int loginType = msg.what;
                                     switch (loginType)
                                     {

                                     }
                                 }

                             };

    @Override
    protected void initView()
    {
        // The custom-title feature must be requested before setContentView, or Android throws when
        // the content is added. setFeatureInt can only follow setContentView.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        int orientation = this.getResources().getConfiguration().orientation;
        // In landscape the window pans instead of resizing when the soft keyboard opens.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setContentView(R.layout.setting_selforder_detail);

        // Installs the title layout that holds the views initTitle looks up, so initTitle must run
        // after this call.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.picture_select_title);
        initTitle();

        HandlerSelfOrder.SelfOrderInfo selfOrderInfo = new HandlerSelfOrder.SelfOrderInfo();
        // The query asks for page 1 with a size of 20, so the title count cannot exceed the number
        // of entries one reply returns.
        selfOrderInfo.size = 20;
        selfOrderInfo.current = 1;
        loadData(selfOrderInfo);
    }

    private void initTitle()
    {
        textTitle = (TextView) findViewById(R.id.title_picture_select);
        // The title reads "(0)" until a result with data arrives; if none arrives it stays that
        // way.
        textTitle.setText(getString(R.string.selforder) + "(0)");
        imgBtn = (ImageView) findViewById(R.id.picture_select_button);
        imgBtn.setImageResource(R.drawable.icon_title_more);
        imgBtn.setBackgroundColor(Color.TRANSPARENT);

        LinearLayout back = (LinearLayout) findViewById(R.id.picture_select_back);
        TextView btn = (TextView) findViewById(R.id.picture_select_back_text);
        btn.setText("返回");
        back.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });

    }

    /**
     * The binding completes asynchronously, so the query cannot be sent from initView directly.
     * The worker polls mBound every 100 ms and ends only after it becomes true.
     */
    private void loadData(final HandlerSelfOrder.SelfOrderInfo selfOrderInfo)
    {
        // Wait until the service is bound, then send the query
        new Thread(new Runnable()
        {
            public void run()
            {
                while (!mBound)
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is only logged and the loop keeps polling; interrupting the
                        // thread does not stop it.
                        e.printStackTrace();
                    }
                }
                // Runs on the worker thread, so send and sendEvent are called off the UI thread.
                send(SelfOrderDetailActivity.this, XEyeConstants.MSG_S2H_CMD_LOAD_SELFORDER, selfOrderInfo);
            }
        }).start();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void doBind()
    {
        // The binding started here is what eventually sets mBound, which loadData and send wait
        // on.
        doBindService(XIm99Service.class);
    }

    @Override
    protected void doStackRelated()
    {

    }

    @Override
    public void send(Context context, int msgType, Object obj)
    {
        // When the service is not bound, or there is nothing to send, the request is dropped
        // without any error.
        if (!mBound || obj == null)
            return;
        sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, msgType, obj);
    }

    @Override
    public void handleRequestFromService(Message msg, int msgType)
    {
        switch (msgType)
        {
            // Reply to 65576: the first page of orders; the title shows how many it holds.
            case XEyeConstants.MSG_H2U_CMD_LOAD_SELFORDER_RESULT:
                // msg.obj must be a ResultValuePair whose resultValue is an OrderManagerResult;
                // any other type throws ClassCastException. For example, a result holding 12
                // entries sets the title to the order label followed by "(12)", while a null
                // result or null data leaves the title unchanged.
                OrderManagerResult result = (OrderManagerResult) ((ResultValuePair) msg.obj).resultValue;
                if (result != null && result.getData() != null)
                    textTitle.setText(getString(R.string.selforder) + "(" + result.getData().size() + ")");
                break;
        }
    }
}
