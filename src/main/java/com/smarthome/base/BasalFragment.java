/*
 * Base fragment that inflates the layout named by getLayoutId and then runs three setup hooks in a
 * fixed order: initDatas, initViews, viewOptions. The inflated view is stored in rootView before
 * the hooks run, so subclasses can look up child views from it inside any hook. Starting
 * activities and supplying a context are both routed to the host activity.
 */
package com.smarthome.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class  BasalFragment extends Fragment {
      
      protected View rootView;
      
      // ***********************************Constructor*************************************
      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            initDatas();
            initViews();
            viewOptions();
            return rootView;
      }
      // ***********************************Constructor End*************************************
      
      // ***********************************Fragment Communication*************************************
      /**
       ** Start a new activity.
       */
      @Override
      public void startActivity(Intent intent) {
            // This relies on the fragment being attached, since getActivity returns null
            // otherwise.
            getActivity().startActivity(intent);
      }

      /**
       ** Obtain current context.
       */
      @Override
      public Context getContext() {
            return getActivity();
      }
      // ***********************************Fragment Communication End*************************************
      
      // ***********************************Abstract Methods*************************************
      /**
       ** 获得该片段绑定的布局文件的ID。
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
