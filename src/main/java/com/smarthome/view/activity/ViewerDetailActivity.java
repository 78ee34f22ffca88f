/*
 * Shows a visitor's name as the header title and the visitor's details as body text, both taken
 * from the starting intent. The BasalActivity hooks fill it in: initDatas reads the extras,
 * initViews finds the views, and viewOptions joins them, so viewOptions needs the other two to
 * have run first.
 */
package com.smarthome.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.base.BasalActivity;
import com.smarthome.im99.R;

/**
 * 来访者详情Activity
 */
public class ViewerDetailActivity extends BasalActivity implements View.OnClickListener {

    private RelativeLayout headerLayout;
    private TextView headerTitle;
    private RelativeLayout backLayout;
    private TextView backText;
    private TextView contont;
    private String titleText;
    private String contentText;


    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_viewer_detail;
    }

    @Override
    protected void initDatas() {
        // getStringExtra gives null when an extra is absent.
        titleText = getIntent().getStringExtra("viewer_name");
        contentText = getIntent().getStringExtra("viewer_info");
    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout)findViewById(R.id.visitor_detail_header_layout);
        // These header views are looked up inside headerLayout, so the shared header ids resolve
        // within this screen's header.
        headerTitle = (TextView)headerLayout.findViewById(R.id.common_header_title_tv);
        backLayout = (RelativeLayout)headerLayout.findViewById(R.id.common_header_back_layout);
        backText = (TextView)headerLayout.findViewById(R.id.common_header_back_layout_tv);
        contont = (TextView) findViewById(R.id.visitor_detail_content_tv);
    }

    @Override
    protected void viewOptions() {

        headerTitle.setText(titleText);
        backText.setText("返回");
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);
        contont.setText(contentText);
    }

    @Override
    public void onClick(View view) {
        // Only the back layout is registered with this listener; any other id does nothing.
        switch (view.getId()) {
            case R.id.common_header_back_layout:
                finish();
                break;
        }

    }
}
