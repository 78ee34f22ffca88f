/*
 * Generic single-field text editor: a caller starts it with a title, note, maximum length and
 * starting text in the intent extras, and gets the edited text back as an activity result.
 * initDatas reads the extras, initViews finds the header and body views, and viewOptions fills
 * them from the values both have set, so it must run after them. Save returns RESULT_OK with the
 * text under EXTRA_RESULT; back asks for confirmation and then finishes without setting a result.
 * The activity is its own click and text listener, and the text watcher keeps a
 * remaining-characters counter in step with the field.
 */
package com.smarthome.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smarthome.base.BasalActivity;
import com.smarthome.im99.R;
import com.smarthome.util.StringUtil;
import com.smarthome.widget.CustomDialog;

/**
 * 设置模块-通用编辑器
 *
 */
public class SettingEditorActivity extends BasalActivity implements View.OnClickListener, TextWatcher {
	/**
	 * Extra keys shared with callers; EXTRA_RESULT carries the edited text back on save.
	 */
	public static final String EXTRA_TITLE = "extraTitle";
	public static final String EXTRA_NOTE = "extraNote";
	public static final String EXTRA_MAX_LENGTH = "extraMaxLength";
	public static final String EXTRA_ORIGINAL = "extraOriginal";
	public static final String EXTRA_RESULT = "extraResult";
	
	/**
	 * Request codes a caller can pass when starting this editor, to tell which field came back.
	 */
	public static final int REQUEST_NICKNAME = 1;
	public static final int REQUEST_SIGNATURE = 2;
	public static final int REQUEST_AUTORESPONSE = 3;
	
	private String title;
	private String note;
	private String original;
	private int maxLength;
	
	private RelativeLayout headerLayout;
	private RelativeLayout backLayout;
	private TextView backText;
	private TextView headerTitle;
	private TextView saveButton;
	private EditText editor;
	private TextView number;
	private TextView notice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_editor;
	}
	
	@Override
	protected void initDatas() {
		Intent mIntent = getIntent();
		// getExtras returns null when the intent has no extras, so callers must supply them; a
		// missing EXTRA_MAX_LENGTH reads as 0.
		Bundle bundle = mIntent.getExtras();
		title = bundle.getString(EXTRA_TITLE);
		maxLength = bundle.getInt(EXTRA_MAX_LENGTH);
		note = bundle.getString(EXTRA_NOTE);
		// EXTRA_ORIGINAL must be present, because viewOptions calls length on it.
		original = bundle.getString(EXTRA_ORIGINAL);
	}
	
	@Override
	protected void initViews() {
		headerLayout = (RelativeLayout) findViewById(R.id.setting_header_layout);
		// Header controls are looked up inside the header layout, so their ids resolve within that
		// header.
		backLayout = (RelativeLayout) headerLayout.findViewById(R.id.common_header_back_layout);
		backText = (TextView) headerLayout.findViewById(R.id.common_header_back_layout_tv);
		headerTitle = (TextView) headerLayout.findViewById(R.id.common_header_title_tv);
		saveButton = (TextView) headerLayout.findViewById(R.id.common_header_extra_tv);
		editor = (EditText) findViewById(R.id.setting_editor_input_et);
		number = (TextView) findViewById(R.id.setting_editor_number_tv);
		notice = (TextView) findViewById(R.id.setting_editor_note_tv);
	}
	
	@Override
	protected void viewOptions() {
		backText.setText("返回");
		backLayout.setVisibility(View.VISIBLE);
		headerTitle.setText(title);
		backLayout.setOnClickListener(this);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		saveButton.setOnClickListener(this);
		editor.setText(original);
		// Puts the cursor after the starting text, for example at index 5 for a five-character
		// original.
		editor.setSelection(original.length());
		editor.setCursorVisible(true);
		// The LengthFilter trims typed or pasted text at maxLength, so the field never grows past
		// it; with maxLength 0 nothing can be entered.
		editor.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength)});
		editor.addTextChangedListener(this);
		// Remaining count, for example maxLength 30 with a 12-character original shows 18/30.
		number.setText(String.format("您还可以输入：%d/%d", maxLength - editor.length(), maxLength));
		notice.setText(note);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Back opens a confirm dialog instead of finishing; its negative button finishes, and
			// its positive button only dismisses the dialog.
			case R.id.common_header_back_layout:
				new CustomDialog.Builder(getContext())
						.setMessage("您确认放弃保存此次编辑的内容吗？")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								finish();
							}
						})
						.setPositiveButton("取消", null)
						.create()
						.show();
				break;
			case R.id.common_header_extra_tv:
				// The result intent holds only EXTRA_RESULT; setResult is called before finish so
				// the caller receives it.
				Intent result = new Intent();
				result.putExtra(EXTRA_RESULT, editor.getText().toString());
				setResult(Activity.RESULT_OK, result);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Runs before every edit. If the edit leaves the field empty, afterTextChanged skips its
		// update and this maxLength/maxLength text stays.
		number.setText(String.format("您还可以输入：%d/%d", maxLength, maxLength));
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(!TextUtils.isEmpty(s)) {
			// The remaining count is joined in by concatenation, and only the maximum goes through
			// %d. For example, with maxLength 20 a 20-character text shows 0/20 and also raises
			// the toast, since the filter holds the length at maxLength.
			number.setText(String.format("您还可以输入："+ (maxLength-s.length()) + "/%d", maxLength));
			if (s.length() >= maxLength) {
				StringUtil.showToast(getContext(), String.format("最多可以输入/%d", maxLength));
			}
		}
	}

	
}
