/*
 * Shows one user's profile. The user id arrives as the userId intent extra, PersonalPresenter is
 * asked for that user in initDatas, and the presenter's updateUser callback fills the portrait,
 * thumbnail, display name and signature. The header offers only a back row that closes the screen.
 */
package com.smarthome.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.base.BasalActivity;
import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.mvpi.contract.PersonalContract;
import com.smarthome.mvpi.presenter.PersonalPresenter;
import com.smarthome.util.ImageFillUtil;

/**
 * 个人信息
 */
public class PersonalActivity extends BasalActivity implements PersonalContract.IPersonalView, View.OnClickListener {

    private RelativeLayout headerLayout;
    private RelativeLayout backLayout;
    private TextView backText;
    private TextView headerTitle;

    private ImageView portrait;
    private ImageView thumbnail;
    private TextView username;
    private TextView signature;

    private PersonalPresenter personalPresenter;
    /**
     * Read from the launching intent; it is null when the extra is absent and is passed to the
     * presenter unchanged.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    protected void initDatas() {
        personalPresenter = new PersonalPresenter(getContext(), this);
        userId = getIntent().getStringExtra("userId");
        personalPresenter.getUserInfo(userId);
    }

    @Override
    protected void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.personal_header_layout);
        backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
        backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);
        headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
        portrait = (ImageView) findViewById(R.id.personal_portrait_iv);
        thumbnail = (ImageView) findViewById(R.id.personal_thumbnail_iv);
        username = (TextView) findViewById(R.id.personal_username_tv);
        signature = (TextView) findViewById(R.id.personal_signature_tv);
    }

    @Override
    protected void viewOptions() {
        backLayout.setOnClickListener(this);
        backLayout.setVisibility(View.VISIBLE);
        backText.setText("返回");
        headerTitle.setText("个人资料");
    }

    /**
     * Presenter errors are not shown; the profile views keep whatever they held before.
     */
    @Override
    public void showErrorToast(String errorInfo) {

    }

    /**
     * TextUtils.isEmpty treats null and empty alike, so a missing photo or thumb URL falls back to
     * a bundled default drawable with the same 2, 5, 0 arguments.
     */
    @Override
    public void updateUser(User user) {
        if (!TextUtils.isEmpty(user.getPhoto())) {
            ImageFillUtil.setPicassoImage(getContext(), portrait, user.getPhoto(), 2, 5, 0);
        } else {
            ImageFillUtil.setPicassoImage(getContext(), portrait, R.drawable.icon_default, 2, 5, 0);
        }
        if (!TextUtils.isEmpty(user.getThumb())) {
            ImageFillUtil.setPicassoImage(getContext(), thumbnail, user.getThumb(), 2, 5, 0);
        } else {
            ImageFillUtil.setPicassoImage(getContext(), thumbnail, R.drawable.icon_thumbnail_default, 2, 5, 0);
        }
        // The nickname is shown when it is set; otherwise the account user name is shown.
        username.setText(TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName());
        signature.setText(user.getSign());
    }

    @Override
    public void onClick(View v) {
        // Only the header back row uses this listener.
        switch (v.getId()) {
            case R.id.common_header_back_layout:
                finish();
                break;
        }
    }
}
