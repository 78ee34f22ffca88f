package com.smarthome.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the list adapters that keep their rows in one typed list. The list starts empty, so
 * callers may read, clear or fill getDatas() before any setDatas. Subclasses implement getCount,
 * getItem, getItemId and getView themselves.
 */
public abstract class BasalAdapter<T> extends BaseAdapter {

      protected List<T> datas = new ArrayList<T>();

      /**
       * The live list, not a copy: callers clear, fill and filter it in place.
       */
      public List<T> getDatas() {
            return datas;
      }

      /**
       * Keeps the given list as the rows. A null list is kept as an empty one.
       */
      public void setDatas(List<T> datas) {
            this.datas = datas == null ? new ArrayList<T>() : datas;
      }
}
