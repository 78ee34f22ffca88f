package com.smarthome.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the RecyclerView adapters that keep their rows in one typed list. The list starts
 * empty, so callers may read, clear or fill getDatas() before any setDatas. Subclasses create and
 * bind their own holders and count their rows themselves.
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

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
