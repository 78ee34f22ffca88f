/*
 * Fills a list view with one cell per remembered account, inflated from item_user_logged and
 * showing the account's photo and its userId. setUserList only swaps the reference, so the caller
 * must call notifyDataSetChanged for the view to redraw. getCount treats a missing list as empty,
 * while getItem and getView read the list without a null check and rely on positions below
 * getCount.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.util.ImageFillUtil;

import java.util.List;

/**
 * 已登录过的账号，一个账号一格（头像和账号名）。列表为空或未设置时没有格子。
 */
public class UserLoggedAdapter extends BaseAdapter {

    private List<User> userList;

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    @Override
    public int getCount() {
        // Zero when no list was set, which keeps the adapter view from asking for any cell.
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        UserViewHolder userViewHolder;
        // A recycled cell carries its holder in its tag, so findViewById runs once per inflated
        // cell rather than on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_user_logged, parent, false);
            userViewHolder = new UserViewHolder();
            userViewHolder.portrait = (ImageView) convertView.findViewById(R.id.item_user_logged_portrait_iv);
            userViewHolder.username = (TextView) convertView.findViewById(R.id.item_user_logged_username_tv);
            convertView.setTag(userViewHolder);
        } else {
            userViewHolder = (UserViewHolder) convertView.getTag();
        }
        User user = userList.get(position);
        ImageFillUtil.setPicassoImage(context, userViewHolder.portrait, user.getPhoto(), 2, true);
        // 账号名（登录时输入的 userId）
        userViewHolder.username.setText(user.getUserId());
        return convertView;
    }

    private static class UserViewHolder {
        ImageView portrait;
        TextView username;
    }
}
