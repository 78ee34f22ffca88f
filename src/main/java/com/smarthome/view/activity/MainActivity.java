/*
 * Hosts the five main tabs as fragments in one container, switched by the bottom RadioGroup, and
 * shows the unread message count on the message tab. showTab creates fragments lazily, initView
 * finds them again by tag after recreation, and only the current one is shown. onCreate registers
 * for the kicked broadcast and, on a fresh start, starts the polling and login-check services.
 * Both the broadcast and the service's kicked message lead to toLoginKicked, which stops those
 * services and opens LoginActivity in a new task. Pages reach the bound service through send.
 */
package com.smarthome.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.smarthome.base.BaseActivity;
import com.smarthome.base.Talk99Application;
import com.smarthome.config.SystemProperty;
import com.smarthome.config.XEyeConstants;
import com.smarthome.data.storage.MessageStorage;
import com.smarthome.im99.R;
import com.smarthome.service.CheckLoginService;
import com.smarthome.service.GetMessageService;
import com.smarthome.service.XIm99Service;
import com.smarthome.util.LogUtil;
import com.smarthome.view.fragment.ComponentFragment;
import com.smarthome.view.fragment.MessageFragment;
import com.smarthome.view.fragment.ContactFragment;
import com.smarthome.view.fragment.DynamicFragment;
import com.smarthome.view.fragment.VisitorFragment;

/**
 * 主界面：消息、访客、联系人、动态、应用五个标签页，底部标签栏，消息标签上显示未读数。
 * 绑定 XIm99Service，页面经 send() 发给它；登录后启动消息轮询和登录检查；
 * 账号在别处登录（被踢）时回到登录界面并提示。
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    public static final int TAB_MESSAGE = 0;// 消息
    public static final int TAB_VISITOR = 1;// 访客
    public static final int TAB_CONTACT = 2;// 联系人
    public static final int TAB_DYNAMIC = 3;// 动态
    public static final int TAB_COMPONENT = 4;// 应用
    public static final int TAB_COUNT = 5;

    // GetMessageService 发现账号在别处登录时发出的广播
    public static final String ACTION_KICKED = "com.smarthome.im99.KickedBroadcastReceiver.ACTION";

    /**
     * Radio button ids in tab-index order; onCheckedChanged and showTab translate between index
     * and id through this array, so its order must match the TAB_* values.
     */
    private static final int[] TAB_BUTTON_IDS = {R.id.main_tab_message_rb, R.id.main_tab_visitor_rb,
            R.id.main_tab_contact_rb, R.id.main_tab_dynamic_rb, R.id.main_tab_component_rb};

    private RadioGroup tabGroup;// 底部标签栏
    private TextView unreadCount;// 消息标签上的未读数

    /**
     * Fragment for each tab index, null until first shown or found by tag; showTab hides every
     * non-null one except the current one.
     */
    private final Fragment[] tabFragments = new Fragment[TAB_COUNT];
    /**
     * -1 means no tab yet, so the first showTab call always goes ahead.
     */
    private int currentTab = -1;

    private BroadcastReceiver kickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("kicked: " + intent.getStringExtra("kickedMessage"));
            toLoginKicked();
        }
    };

    /**
     * 创建某个标签页的 fragment
     */
    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_MESSAGE:
                return new MessageFragment();
            case TAB_VISITOR:
                return new VisitorFragment();
            case TAB_CONTACT:
                return new ContactFragment();
            case TAB_DYNAMIC:
                return new DynamicFragment();
            case TAB_COMPONENT:
                return new ComponentFragment();
            default:
                return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on every creation, saved state or not; onDestroy unregisters it.
        registerReceiver(kickedReceiver, new IntentFilter(ACTION_KICKED));
        // The services start only on a fresh creation; a recreated activity with saved state does
        // not start them again.
        if (savedInstanceState == null) {
            startBackgroundWork();
        }
    }

    @Override
    protected void initView() {
        // requestWindowFeature has to come before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab_rg);
        unreadCount = (TextView) findViewById(R.id.main_tab_unread_tv);

        // 恢复时 FragmentManager 已经把各页重新加上，按 tag 取回
        FragmentManager fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < TAB_COUNT; i++) {
            tabFragments[i] = fragmentManager.findFragmentByTag(tabTag(i));
        }
        tabGroup.setOnCheckedChangeListener(this);
        // The listener is set first, so this first check reaches onCheckedChanged and shows
        // TAB_MESSAGE.
        tabGroup.check(R.id.main_tab_message_rb);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_COUNT; i++) {
            if (TAB_BUTTON_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    /**
     * 显示某个标签页，第一次显示时创建它的 fragment，其余的隐藏
     */
    public void showTab(int tab) {
        // currentTab is set before tabGroup.check below, so the onCheckedChanged that check fires
        // re-enters showTab and returns here instead of running the transaction twice.
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        // Keeps the radio group in step when showTab is called directly, such as from a page,
        // rather than from a button tap.
        if (tabGroup.getCheckedRadioButtonId() != TAB_BUTTON_IDS[tab]) {
            tabGroup.check(TAB_BUTTON_IDS[tab]);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (tabFragments[tab] == null) {
            tabFragments[tab] = createTabFragment(tab);
            // The tag from tabTag lets initView find this fragment after recreation.
            transaction.add(R.id.main_fragment_container, tabFragments[tab], tabTag(tab));
        }
        for (int i = 0; i < TAB_COUNT; i++) {
            if (tabFragments[i] != null) {
                if (i == tab) {
                    transaction.show(tabFragments[i]);
                } else {
                    transaction.hide(tabFragments[i]);
                }
            }
        }
        // commitAllowingStateLoss lets the switch run even after state has been saved; the cost is
        // that this transaction can be lost if the activity is then restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Null for a tab whose fragment has neither been created nor found by tag.
     */
    public Fragment getTabFragment(int tab) {
        return tabFragments[tab];
    }

    private static String tabTag(int tab) {
        return "main_tab_" + tab;
    }

    /**
     * 登录后开始的后台工作：消息轮询（GetMessageService）和登录检查（CheckLoginService 的心跳）
     */
    private void startBackgroundWork() {
        startService(new Intent(this, GetMessageService.class));
        startService(new Intent(this, CheckLoginService.class));
    }

    /**
     * 统计当前用户的未读消息数，显示在消息标签上。可在任何线程调用。
     */
    public void countUnreadMessage() {
        // The count is read on the calling thread, and only the view update is posted to the UI
        // thread. For example, 150 unread shows as 99+, and 0 hides the badge.
        final int count = MessageStorage.countFreshMessage(SystemProperty.currentUserId());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    unreadCount.setText(count > 99 ? "99+" : String.valueOf(count));
                    unreadCount.setVisibility(View.VISIBLE);
                } else {
                    unreadCount.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 账号在别处登录：断开，停掉后台服务，回到登录界面并显示“已在别处登录”的对话框（errorCode 4）
     */
    private void toLoginKicked() {
        // A call after finish() has run returns here, so a kick reported by both the broadcast and
        // the service opens LoginActivity only once.
        if (isFinishing()) {
            return;
        }
        Talk99Application.getInstance().setConnected(false);
        stopService(new Intent(this, CheckLoginService.class));
        stopService(new Intent(this, GetMessageService.class));
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("errorCode", 4);
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so back cannot return to the
        // main screen.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge whenever the screen comes back to the front.
        countUnreadMessage();
    }

    @Override
    protected void doBind() {
        doBindService(XIm99Service.class);
    }

    /**
     * 页面通过 onEventToActivity 发来的事件（如刷新未读数）到这里
     */
    @Override
    protected void doStackRelated() {
        countUnreadMessage();
    }

    /**
     * 发给服务。服务还没绑定好时由 BaseActivity 暂存，绑定后按顺序发出，
     * 所以页面在绑定前（甚至在工作线程里）发的请求也不会丢。
     */
    @Override
    public void send(Context context, int index, Object value) {
        // A null value is dropped without sending.
        if (value != null) {
            sendEvent(XEyeConstants.MSG_U2S_CMD_SEND, index, value);
        }
    }

    @Override
    public void handleRequestFromService(Message msg, int subMsgId) {
        switch (subMsgId) {
            case XEyeConstants.MSG_S2H_CMD_LOGIN_KICKED:// 服务的消息轮询发现账号在别处登录
                toLoginKicked();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(kickedReceiver);
        super.onDestroy();
    }
}
