package com.smarthome.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base for activities that register with the application and build their screen through four
 * template steps.
 */
public abstract class BasalActivity extends AppCompatActivity {

	// ***********************************Constructor*************************************
	/*
	 **Initialize activity.
	 */
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Registration comes before the layout is set, and onDestroy removes it, so the
		// application's list holds only live activities.
		addActivity();
		setContentView(getLayoutId());
		// The hooks run in this fixed order after setContentView, so initViews can find views and
		// use data loaded by initDatas.
		initDatas();
		initViews();
		viewOptions();
	}
	// ***********************************Constructor End*************************************

	// ***********************************Activity Management*************************************
	/**
	 ** Register this activity with the application so it can be released on exit.
	 */
	protected void addActivity() {
		Talk99Application.getInstance().addActivity(this);
	}

	/**
	 ** Get the current context.
	 */
	protected Context getContext() {
		// Returns this activity itself, the same as getActivity.
		return getActivity();
	}

	/**
	 ** Get the current activity.
	 */
	protected Activity getActivity() {
		return this;
	}
	// ***********************************Activity Management End**********************************

	// ***********************************Destructor*************************************
	/**
	 ** Delete the current activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Talk99Application.getInstance().removeActivity(this);
	}
	// ***********************************Destructor End*************************************

	// ***********************************Abstract Methods*************************************
	/**
	 ** 获得该活动绑定的布局文件的ID。
	 */
	protected abstract int getLayoutId();
	/**
	 ** 初始化需要加载的数据。
	 */
	protected abstract void initDatas();
	/**
	 ** 初始化需要加载的组件。
	 */
	protected abstract void initViews();
	/**
	 ** 对已加载的组件做其他操作。
	 */
	protected abstract void viewOptions();
	// ***********************************Abstract Methods End*************************************

}
