/*
 * Lists promoter users in rows showing a rounded avatar, a label built from a localized prefix and
 * the user's signature. The constructor reads the prefix once and keeps the caller's list. getView
 * inflates rows on demand and keeps their views in a ViewHolder tag. It rebinds name, avatar and
 * signature each time, with avatars loaded through Fresco's SimpleDraweeView.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.util.FrescoImageLoader;

import java.util.List;

public class AssistantAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater layoutInflater = null;
    private List<User> userList = null;
    private String promoterPrefix;

    public AssistantAdapter(Context context,
            List<User> userList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // The prefix string is read once here and reused for every row label via getName.
        promoterPrefix=context.getString(R.string.promoter);
        this.userList = userList;
    }

    public class ViewHolder {
        public SimpleDraweeView iconImageView = null;// 头像
        public TextView jidTextView = null;
        public TextView msgTextView = null;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow a user when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View agentView, ViewGroup parent) {

        // Rounding and both hierarchies are rebuilt on every call; the corner radius is the
        // dimension resource converted to whole pixels.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(context.getResources().getDimensionPixelOffset(R.dimen.user_icon_radius));       
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(context.getResources());
        GenericDraweeHierarchy hierarchyIconDefault = builder.build();
        // Two hierarchies with identical rounding are built from one builder: the first for
        // freshly inflated rows, the second for recycled ones.
        GenericDraweeHierarchy hierarchyIcon = builder.build();
        hierarchyIconDefault.setRoundingParams(roundingParams);
        hierarchyIcon.setRoundingParams(roundingParams);

        if (agentView == null) {
            agentView = layoutInflater.inflate(R.layout.promoter_listview_item, null);
            ViewHolder holder = new ViewHolder();
            User data = userList.get(position);
            holder.jidTextView = (TextView) agentView.findViewById(R.id.jid_textview);
            holder.jidTextView.setText(getName(data));
            holder.iconImageView = (SimpleDraweeView) agentView.findViewById(R.id.icon_imgview);
            // An avatar is bound only when the photo string is non-empty. Otherwise a recycled row
            // has its image cleared below.
            if(data.photo != null && data.photo.length() > 0)
            {
                holder.iconImageView.setHierarchy(hierarchyIconDefault);
                FrescoImageLoader.bindCommonPic(holder.iconImageView,data.photo,40,40);
            }
            holder.msgTextView = (TextView)agentView.findViewById(R.id.msg_textview);
            holder.msgTextView.setText(data.sign);
            // The holder is stored as the tag only after it is filled, which the else branch
            // relies on when it casts getTag.
            agentView.setTag(holder);
        } else {
            // Recycled rows get all three views rebound from the current position's user, since
            // they still hold the previous user's data.
            ViewHolder holder = (ViewHolder) agentView.getTag();
            User data = userList.get(position);
            holder.jidTextView.setText(getName(data));
            // The same photo rule applies to recycled rows, and an empty photo clears the old
            // avatar.
            if(data.photo != null && data.photo.length() > 0)
            {
                holder.iconImageView.setHierarchy(hierarchyIcon);
                FrescoImageLoader.bindCommonPic(holder.iconImageView,data.photo,40,40);
            }
            else
            {
                holder.iconImageView.setController(null);
            }
            holder.msgTextView.setText(data.sign);
        }

        return agentView;
    }

    /**
     * The label text comes from User.getPromoterLabel with the prefix read in the constructor.
     */
    private String getName(User user) {
        return user.getPromoterLabel(promoterPrefix);
    }

}
