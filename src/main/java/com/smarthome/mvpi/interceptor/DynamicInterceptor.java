/*
 * Keeps one lazily created shared instance through which callers read the stored list of Dynamic
 * items and write a replacement list. Both methods pass straight through to static DynamicStorage
 * calls and add no logic of their own.
 */
package com.smarthome.mvpi.interceptor;

import com.smarthome.data.bean.Dynamic;
import com.smarthome.data.storage.DynamicStorage;

import java.util.List;

public class DynamicInterceptor {

  private static DynamicInterceptor dynamicInterceptor;

  private DynamicInterceptor() {

  }

  public static DynamicInterceptor getInstance() {
    // The object is created on the first call, and later calls return that same object.
    if (dynamicInterceptor == null) {
      dynamicInterceptor = new DynamicInterceptor();
    }
    return dynamicInterceptor;
  }

  /**
   * 读取本地小网页列表
   */
  public List<Dynamic> getLocalDynamicList() {
    List<Dynamic> dynamicList = DynamicStorage.loadMiniWebPage();
    return dynamicList;
  }


  // 将小网页列表更新到本地
  public void setDynamicListToLocal(List<Dynamic> dynamicList) {
    DynamicStorage.recordMiniWebPage(dynamicList);
  }

}
