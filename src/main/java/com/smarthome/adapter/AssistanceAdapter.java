/*
 * Shows users as list rows, each with a portrait loaded through ImageFillUtil, the nickname and
 * the signature, reading them from the datas list that BasalAdapter holds. getView inflates a row
 * once, keeps its three views in an AssistantViewHolder stored as the view tag, and on recycled
 * rows only rebinds the data.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.base.BasalAdapter;
import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.util.ImageFillUtil;

public class AssistanceAdapter extends BasalAdapter<User> {

    private Context context;
    private LayoutInflater layoutInflater;

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Context and inflater are taken from the parent on each call, so they always match the
        // list the row is drawn into.
        context = parent.getContext();
        layoutInflater = LayoutInflater.from(context);
        AssistantViewHolder assistantViewHolder;
        if(convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.item_assistant_list, parent, false);
            assistantViewHolder = new AssistantViewHolder();
            assistantViewHolder.portrait = (ImageView)convertView.findViewById(R.id.item_assistant_portrait_iv);
            assistantViewHolder.username = (TextView)convertView.findViewById(R.id.item_assistant_username_tv);
            assistantViewHolder.event = (TextView)convertView.findViewById(R.id.item_assistant_event_tv);
            // The tag carries the holder so the else branch can skip the findViewById lookups on a
            // recycled row.
            convertView.setTag(assistantViewHolder);
        }else
        {
            assistantViewHolder = (AssistantViewHolder) convertView.getTag();
        }
        User user = datas.get(position);
        ImageFillUtil.setPicassoImage(context, assistantViewHolder.portrait, user.getPhoto(),2,true);
        assistantViewHolder.username.setText(user.getNickName());
        assistantViewHolder.event.setText(user.getSign());
        return convertView;
    }

    public class AssistantViewHolder
    {
        private ImageView portrait;
        private TextView username;
        private TextView event;
    }
}
