/*
 * Filters a list passed in the launching intent and shows the matches in a ListView, searching
 * again half a second after each edit of the box. The "tag" extra picks the target: visitors are
 * matched on location, messages on user name or text, both ignoring case; partner and assistant
 * only set a hint and show nothing. onCreate runs data, views, then options, since viewOptions
 * needs both tag and views.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.adapter.MessageAdapter;
import com.smarthome.adapter.VisitorAdapter;
import com.smarthome.base.BaseBean;
import com.smarthome.data.bean.Message;
import com.smarthome.data.bean.Visitor;
import com.smarthome.im99.R;
import com.smarthome.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索窗口。
 */
public class SearchActivity extends Activity implements TextWatcher, View.OnClickListener {

    /**
     * Values for the "tag" extra; the list to search travels under the objectList key.
     */
    public static final String SEARCH_TARGET_VISITOR = "visitor";
    public static final String SEARCH_TARGET_MESSAGE = "message";
    public static final String SEARCH_TARGET_PARTNER = "partner";
    public static final String SEARCH_TARGET_ASSISTANT = "assistant";
    public static final String SEARCH_TARGET_TAG = "tag";
    public static final String SEARCH_OBJECT_LIST = "objectList";

    /**
     * 搜索类型
     */
    private String tag;

    private LinearLayout editorLayout;

    private EditText editorInput;

    private TextView cancelButton;

    private ListView searchResult;

    private VisitorAdapter visitorAdapter;

    private MessageAdapter messageAdapter;

    /**
     * Kept so doSearch can read the list from it again on each search.
     */
    private Intent intent;

    private List<Visitor> viewerList;

    private List<Message> messageList;

    private List<BaseBean> objectList;

    private TextView hintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initDatas();
        initViews();
        viewOptions();
    }

    protected int getLayoutId() {
        return R.layout.activity_search_result;
    }

    protected void initDatas() {
        intent = getIntent();
        tag = intent.getStringExtra(SEARCH_TARGET_TAG);
    }

    protected void initViews() {
        editorLayout = (LinearLayout) this.findViewById(R.id.search_search_layout);
        editorInput = (EditText) editorLayout.findViewById(R.id.search_input_et);
        cancelButton = (TextView) editorLayout.findViewById(R.id.search_cancel_tv);
        searchResult = (ListView) this.findViewById(R.id.search_result_lv);
        hintText = (TextView) this.findViewById(R.id.search_hint_tv);
    }

    protected void viewOptions() {
        editorInput.requestFocus();
        editorInput.setCursorVisible(true);
        editorInput.addTextChangedListener(this);
        cancelButton.setOnClickListener(this);
        // Adapters exist only for the visitor and message targets, which are the only ones
        // doSearch fills.
        switch (tag) {
            case SEARCH_TARGET_VISITOR:
                visitorAdapter = new VisitorAdapter();
                searchResult.setAdapter(visitorAdapter);
                hintText.setText("搜索范围：访客记录");
                break;
            case SEARCH_TARGET_MESSAGE:
                hintText.setText("搜索范围：消息记录");
                messageAdapter = new MessageAdapter();
                searchResult.setAdapter(messageAdapter);
                break;
            case SEARCH_TARGET_PARTNER:
                hintText.setText("搜索范围：同事列表");
                break;
            case SEARCH_TARGET_ASSISTANT:
                hintText.setText("搜索范围：店员列表");
                break;
        }
    }

    /**
     * A missing or empty list changes nothing, not even the hint; a list with no matches shows a
     * toast and then an empty result list.
     */
    private void doSearch(String search) {
        switch (tag) {
            case SEARCH_TARGET_VISITOR:
                viewerList = (List<Visitor>) intent.getSerializableExtra(SEARCH_OBJECT_LIST);
                List<Visitor> tempViewerList = new ArrayList<Visitor>();
                if (viewerList != null && viewerList.size() > 0) {
                    for (Visitor v : viewerList) {
                        // Example: "BEI" matches location "Beijing" because both sides are
                        // lowercased; entries with an empty location are skipped.
                        if (!TextUtils.isEmpty(v.loc) && (v.loc.toLowerCase().contains(search.toLowerCase()) || v.loc.toUpperCase().contains(search.toUpperCase()))) {
                            tempViewerList.add(v);
                        }
                    }
                    if (tempViewerList.size() == 0) {
                        StringUtil.showToast(getContext(), "暂时没有匹配的记录.");
                    }
                    hintText.setText("搜索结果如下：");
                    visitorAdapter.setDatas(tempViewerList);
                    visitorAdapter.notifyDataSetChanged();
                }
                break;
            case SEARCH_TARGET_MESSAGE:
                messageList = (List<Message>) intent.getSerializableExtra(SEARCH_OBJECT_LIST);
                List<Message> tempMessageList = new ArrayList<Message>();
                if (messageList != null && messageList.size() > 0) {
                    for (Message m : messageList) {
                        // A message matches when either its user name or its text contains the
                        // search case-insensitively; empty fields are skipped.
                        if ((!TextUtils.isEmpty(m.getUserName()) && m.getUserName().toLowerCase().contains(search.toLowerCase()))
                                || (!TextUtils.isEmpty(m.getMessageText()) && m.getMessageText().toLowerCase().contains(search.toLowerCase()))) {
                            tempMessageList.add(m);
                        }
                    }
                    if (tempMessageList.size() == 0) {
                        StringUtil.showToast(getContext(), "暂时没有匹配的记录.");
                    }
                    hintText.setText("搜索结果如下：");
                    messageAdapter.setData(tempMessageList);
                    messageAdapter.notifyDataSetChanged();
                }
                break;
            case SEARCH_TARGET_PARTNER:
                break;
            case SEARCH_TARGET_ASSISTANT:
                break;
        }
    }

    private Context getContext() {
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Keeps the cursor after the inserted text; for example, start 3 with count 2 puts it at
        // 5.
        editorInput.setSelection(start + count);
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // An empty box schedules nothing, so earlier results stay. Each edit schedules its own
        // run, and the text is read when the run fires, so typing "ab" quickly runs two searches,
        // both for "ab".
        if (editable.length() > 0)
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    doSearch(editable.toString());
                }
            }, 500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_cancel_tv:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen just like the cancel button.
        finish();
    }
}
