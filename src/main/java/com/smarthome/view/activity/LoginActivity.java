/*
 * Login screen that loads saved accounts and the remember-me flag from SystemProperty, lets the
 * user type or pick an account, and hands the credentials to LoginPresenter. Setup is split across
 * initDatas, which builds the adapter, presenter and version string, initViews, which finds the
 * views, and viewOptions, which wires those views to that data. The presenter reports back through
 * toNavigation, showErrorDialog or showErrorToast. The error paths re-enable the login button that
 * onClick disables. A single customDialog field holds whichever loading or error dialog is
 * current, so showing a new one first dismisses the old one.
 */
package com.smarthome.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.reflect.TypeToken;
import com.smarthome.adapter.UserLoggedAdapter;
import com.smarthome.base.BasalActivity;
import com.smarthome.config.Constants;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.mvpi.contract.LoginContract;
import com.smarthome.mvpi.presenter.LoginPresenter;
import com.smarthome.util.GsonHelper;
import com.smarthome.util.KeyboardUtil;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.CustomDialog;
import com.smarthome.widget.HorizontalListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录模块
 */
public class LoginActivity extends BasalActivity implements LoginContract.ILoginView, View.OnClickListener,
        TextWatcher, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, View.OnTouchListener{
    private TextView appVersion;// 显示版本号

    private EditText username;// 用户名
    private EditText password;// 密码

    private ToggleButton rememberMe;// 记住我（密码）
    private ToggleButton moreUser;// 已经登录过的用户

    private Button loginButton;// 登录按钮

    private RelativeLayout rootLayout;// 整个页面的布局

    private HorizontalListView moreUserLayout;// 已登录用户的容器
    private UserLoggedAdapter userLoggedAdapter;// 已登录用户的适配器

    private boolean isRememberMe;// 是否记住登录密码

    /**
     * Built in initDatas as the package versionCode plus ".1", so versionCode 12 gives "12.1". It
     * is sent with every login request.
     */
    private String appVersionCode;// 应用的版本号
    private String device;// 当前设备的唯一标识码

    /**
     * Stays -1 when the starting intent has no errorCode. Only the value 4 opens an error dialog
     * as soon as the screen is set up.
     */
    private int code;// 上一个界面传进来的错误代码

    /**
     * Shared by showLoginDialog and showErrorDialog, so dismissLoginDialog closes whichever of the
     * two was created last.
     */
    private CustomDialog customDialog;// 全局管理的一个自定义dialog

    private LoginPresenter loginPresenter;// 登录模块的管理类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initDatas() {

        code = getIntent().getIntExtra("errorCode", -1);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Sent as the last argument of every login call, including the retry offered by the
        // error-4 dialog.
        device = telephonyManager.getDeviceId();

        Type type = new TypeToken<List<User>>() {}.getType();
        List<User> userList = (List<User>) GsonHelper.fromJson(SystemProperty.getProperty("account_login_users", ""), type);
        StringUtil.echoLogs("the list of user who logged is null: " + String.valueOf(userList == null));

        // Falls back to an empty list so the adapter always gets a non-null list when nothing
        // usable is stored under account_login_users.
        if(userList == null) {
            userList = new ArrayList<>();
        }
        userLoggedAdapter = new UserLoggedAdapter();
        userLoggedAdapter.setUserList(userList);

        loginPresenter = new LoginPresenter(this, getContext());

        // Read once here. onResume uses this cached value rather than the preference, which
        // afterTextChanged resets to false whenever the username changes.
        isRememberMe = SystemProperty.getProperty("account_remember_me",  false);
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersionCode = packageInfo.versionCode + ".1";
        } catch (PackageManager.NameNotFoundException e) {
            // Used when the package manager cannot find this package's info, so appVersionCode is
            // never null.
            appVersionCode = "1.1";
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.login_root_layout);

        loginButton = (Button) findViewById(R.id.login_submit_btn);

        rememberMe = (ToggleButton) findViewById(R.id.login_remember_tb);
        username = (EditText) findViewById(R.id.login_username_et);
        password = (EditText) findViewById(R.id.login_password_et);

        moreUser = (ToggleButton) findViewById(R.id.login_more_user_tb);
        moreUserLayout = (HorizontalListView) findViewById(R.id.login_more_user_layout);

        appVersion = (TextView) findViewById(R.id.login_version_tv);
    }

    @Override
    protected void viewOptions() {
        loginButton.setOnClickListener(this);
        appVersion.setText(getString(R.string.version_prefix) + " 2.4.9");

        // The watcher is attached to the username only, so afterTextChanged clearing the password
        // cannot trigger the watcher again.
        username.addTextChangedListener(this);

        rememberMe.setOnCheckedChangeListener(this);
        moreUser.setOnCheckedChangeListener(this);

        moreUserLayout.setAdapter(userLoggedAdapter);
        moreUserLayout.setOnItemClickListener(this);

        // Lets a touch on empty page space close the soft keyboard; see onTouch.
        rootLayout.setOnTouchListener(this);
        if(4 == code) {
            /**
             *
             * 表示一出现就要显示错误对话框
             */
            showErrorDialog(code);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the username fires afterTextChanged, which clears the password and unchecks
        // remember-me, so the saved password has to be filled in after this line.
        String userId = SystemProperty.getProperty("account_login_id", Constants.DEFAULT_VALUE_STRING);
        username.setText(userId);
        if(isRememberMe) {
            password.setText(SystemProperty.getProperty("account_password", Constants.DEFAULT_VALUE_STRING));
        }
        // Checking the toggle fires onCheckedChanged, which writes account_remember_me back as
        // true whenever a password was restored.
        rememberMe.setChecked(!TextUtils.isEmpty(password.getText()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_submit_btn:
                /**
                 *
                 * 登录
                 */
                username.setCursorVisible(false);
                password.setCursorVisible(false);
                // Trimmed text is tested, so a field holding only spaces counts as empty and no
                // request is sent.
                if(TextUtils.isEmpty(username.getText().toString().trim())
                        || TextUtils.isEmpty(password.getText().toString().trim())) {
                    new CustomDialog.Builder(getContext())
                            .setTitle("温馨提示").setMessage("用户名或密码不能为空！")
                            .setPositiveButton("好", null)
                            .setCancelable(true).create().show();
                } else {
                    StringUtil.echoLogs("login now.");
                    // Blocks repeated submits. showErrorDialog, its dialog buttons and
                    // showErrorToast make the button clickable again.
                    v.setClickable(false);

                    if (loginPresenter != null) {
                        String username = this.username.getText().toString().trim();
                        String password = this.password.getText().toString().trim();
                        loginPresenter.login(username, password, appVersionCode, String.valueOf(1), device);
                    }
                    // The loading dialog replaces any dialog held in customDialog until
                    // toNavigation or showErrorDialog dismisses it.
                    showLoginDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        username.setCursorVisible(true);
        // Keeps the caret at the end of the text while the user edits.
        username.setSelection(username.getText().length());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every username change, including setText from onResume and onItemClick. Any new
        // username therefore drops the old password and the remember-me choice.
        password.setText("");
        username.setSelection(s.length());

        moreUserLayout.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        moreUser.setChecked(false);

        SystemProperty.setProperty("account_remember_me", false);
        // The preference was just set to false, so this always unchecks the toggle, and the
        // unchecked event writes false again through onCheckedChanged.
        rememberMe.setChecked(SystemProperty.getProperty("account_remember_me", false));

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.login_more_user_tb:
                StringUtil.echoLogs("more user layout has been onClicked");
                // The saved-account strip and the login button take turns: one is visible while
                // the other is gone.
                if(isChecked) {
                    moreUserLayout.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.GONE);
                } else {
                    moreUserLayout.setVisibility(View.GONE);
                    loginButton.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.login_remember_tb:
                StringUtil.echoLogs("remember me button has been onClicked, " + "isChecked " + isChecked);
                // Saved immediately on every toggle, so the choice persists even without a login
                // attempt.
                SystemProperty.setProperty("account_remember_me", isChecked);
                break;

            default:
                break;
        }
    }

    @Override
    public void toNavigation() {
        Intent toNavigationIntent = new Intent();
        toNavigationIntent.setClass(getActivity(), MainActivity.class);
        startActivity(toNavigationIntent);
        dismissLoginDialog();
        if (loginPresenter != null) {
            // Status 1 is set only after navigation has started and the loading dialog has been
            // closed.
            loginPresenter.setStatus(1);
        }
        finish();
    }

    @Override
    public void showErrorDialog(int errorCode) {
        // Closes the loading dialog before it is replaced by the error dialog in customDialog.
        dismissLoginDialog();
        loginButton.setClickable(true);
        StringUtil.echoLogs(String.valueOf("errorCode = " + errorCode));
        String errorString = "";

        // Code 100 and any unlisted code both map to the same unknown-error text.
        switch (errorCode) {
            case 2:
                errorString = getString(R.string.login_error_string);
                break;
            case 5:
                errorString = getString(R.string.login_error_refused);
                break;
            case 3:
                errorString = getString(R.string.login_error_beyoung);
                break;
            case 4:
                errorString = getString(R.string.login_error_logged);
                break;
            case 100:
                errorString = getString(R.string.login_error_unknown);
                break;
            default:
                errorString = getString(R.string.login_error_unknown);
                break;
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
        builder.setTitle("温馨提示");
        builder.setMessage(errorString);
        // Only code 4 offers a retry. It re-sends whatever the fields hold at the moment the
        // button is pressed, with the same version, "1" and device arguments as onClick.
        if(4 == errorCode) {
            builder.setPositiveButton("重新登陆", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /**
                     *
                     * 来处理强制登录
                     */
                    loginPresenter.login(username.getText().toString().trim(), password.getText().toString().trim(),
                            appVersionCode, "1", device);
                    showLoginDialog();
                    // The button is made clickable again even though a new request is in flight.
                    loginButton.setClickable(true);
                }
            });
            builder.setNegativeButton("取消", null);
        } else {
            builder.setPositiveButton("好", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loginButton.setClickable(true);
                }
            });
        }
        builder.setCancelable(true);

        customDialog = builder.create();
        // The dialog is not shown once the activity is finishing.
        if(!isFinishing()) {
            customDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter that initDatas filled with the saved accounts.
        User user = (User) userLoggedAdapter.getItem(position);
        StringUtil.echoLogs("user selected information is " + user.toString());
        // Empty stored values leave the field unchanged. Setting the username clears the password
        // through afterTextChanged, so the password must be set after it.
        if(!TextUtils.isEmpty(user.getUserId())) {
            username.setText(user.getUserId());
        }
        username.setCursorVisible(false);
        if(!TextUtils.isEmpty(user.getPassWord())) {
            password.setText(user.getPassWord());
        }
        password.setCursorVisible(false);
        // Restores the saved remember-me choice for that account, which onCheckedChanged also
        // writes to the preference.
        rememberMe.setChecked(user.isRememberMe());

        moreUserLayout.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    public void showLoginDialog() {
        // Closes any earlier dialog first, so only one dialog is tracked in customDialog at a
        // time.
        dismissLoginDialog();
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog, null);
        ImageView spaceshipImage = (ImageView) customView.findViewById(R.id.img_loading);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        customDialog = new CustomDialog.Builder(getContext()).setContentView(customView).setCancelable(true).create();
        customDialog.show();
    }

    public void dismissLoginDialog() {
        // Calling this with no dialog, or with one already dismissed, does nothing.
        if(customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    @Override
    public void showErrorToast(String errorInfo) {
        loginButton.setClickable(true);
        StringUtil.showToast(getContext(), errorInfo);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.login_root_layout:
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyboardUtil.hideSoftInput(getContext(), username);
                    KeyboardUtil.hideSoftInput(getContext(), password);
                }
                break;

            default:
                break;
        }
        // Returning false leaves the touch unconsumed, so other handlers still receive it.
        return false;
    }

    @Override
    public void login(String... params) {
        if(loginPresenter != null) {
            // Forwards the parameters unchanged and does nothing if the presenter was never
            // created.
            loginPresenter.login(params);
        }
    }
}
