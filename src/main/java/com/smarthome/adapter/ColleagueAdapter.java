/*
 * Shows a company directory as an expandable list: each group is a department from a
 * ContactResult, and its children are the users whose deptId matches that department's id. One
 * adapter is kept in a static field and handed out by newInstance and getInstance.
 * getChildrenCount does the grouping and stores each group's users in mUserMap under the group
 * index, and getChildView reads that map, so a group's count must have been asked for before its
 * rows are drawn. Group rows expand themselves when drawn, and avatars come from a local photo Uri
 * or fall back to a status icon.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.smarthome.data.bean.User;
import com.smarthome.data.result.ContactResult;
import com.smarthome.im99.R;
import com.smarthome.util.FileUtil;
import com.smarthome.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColleagueAdapter extends BaseExpandableListAdapter {

    private static final String TAG = ColleagueAdapter.class.getSimpleName();
    /**
     * Offset added to every group position before indexing dept and mUserMap; at 0, group position
     * 2 maps straight to dept index 2.
     */
    private static final int MAIN_ITEM_COUNT = 0;
    /**
     * Static, so every instance uses the context passed last to newInstance, including
     * setUserPhoto's resource lookups.
     */
    private static Context mContext = null;
    private LayoutInflater mInflater = null;
    private static ColleagueAdapter mInstance = null;
    private ContactResult mUsers = null;
    private List<User> userList;
    // 分组位置跟人员的map
    private Map<Integer, ArrayList<User>> mUserMap = new HashMap<Integer, ArrayList<User>>();

    private ColleagueAdapter(Context context, ContactResult users) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUsers = users;
    }

    /**
     * The adapter is built on the first call and again whenever a new ContactResult is passed
     * (a recreated fragment), so it always shows the caller's data. Otherwise the shared context
     * is replaced and the existing instance returned.
     */
    public static ColleagueAdapter newInstance(Context context, ContactResult users) {
        mContext = context;
        // The check compares references, so a different ContactResult object with the same
        // contents still builds a fresh adapter that starts with an empty mUserMap.
        if (mInstance == null || mInstance.mUsers != users) {
            mInstance = new ColleagueAdapter(context, users);
        }
        return mInstance;
    }

    public static ColleagueAdapter getInstance() {
        return mInstance;
    }

    /**
     * Returns the live map, not a copy, so callers see and can change the grouping that
     * getChildrenCount fills in.
     */
    public Map<Integer, ArrayList<User>> getColleagueUserMap() {
        return mUserMap;
    }

    public void setUserList(List<User> userList)
    {
        this.userList = userList;
    }

    public List<User> getUserList()
    {
        return userList;
    }

    class ViewHolder {
        public SimpleDraweeView iconImageView = null;// 头像
        public TextView jidTextView = null;
        public TextView msgTextView = null;
        public TextView timeTextView = null;
    }

    class ViewGroupHolder {
        public TextView depIdTextView = null;
        public ImageView iconImageView = null;
    }
    
    private void setUserPhoto(User user,ViewHolder holder)
    {
        // A new rounded hierarchy is built for every avatar bind, with the corner radius taken
        // from the dimension resource in whole pixels.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(mContext.getResources().getDimensionPixelOffset(R.dimen.user_icon_radius));       
        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(mContext.getResources());
        GenericDraweeHierarchy hierarchyIcon = builder.build();
        hierarchyIcon.setRoundingParams(roundingParams);
        Uri path= FileUtil.getUserPhoto(user.userId, 2);
        // With a Uri from FileUtil the photo is shown rounded; without one the icon depends on
        // status: 0 and 3 give icon_offline, 1 and 2 give icon_default, and any other value leaves
        // the view's current image.
        if(path != null)
        {
            holder.iconImageView.setHierarchy(hierarchyIcon);
            holder.iconImageView.setImageURI(path);
        }else
        {
            if (user.status == 0)
                holder.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_offline));
            else if (user.status == 1)
                holder.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
            else if (user.status == 2)
                holder.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_default));
            else if (user.status == 3)
                holder.iconImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_offline));
        }
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.colleague_listview_item, null);
            ViewHolder holder = new ViewHolder();
            holder.jidTextView = (TextView) convertView.findViewById(R.id.jid_textview);
            holder.iconImageView = (SimpleDraweeView) convertView.findViewById(R.id.icon_imgview);
            holder.msgTextView = (TextView) convertView.findViewById(R.id.msg_textview);
            try {
                // The user list comes from mUserMap as last filled by getChildrenCount; an index
                // past its end is logged and the row keeps whatever it showed before.
                User user = mUserMap.get(groupPosition + MAIN_ITEM_COUNT).get(childPosition);

                holder.jidTextView.setText(user.userName); // 用户名
                
                // Selected state is set only when the row is first built; recycled rows keep it
                // from then on.
                holder.msgTextView.setSelected(true);
                holder.msgTextView.setText(user.sign);// 个性签名
                setUserPhoto(user, holder);

            } catch (IndexOutOfBoundsException e) {
                LogUtil.e("outOfBoundsException" + e.toString());
            }
            convertView.setTag(holder);

        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            try {
                // Recycled rows rebind name, signature and avatar, since they still hold the
                // previous child's values.
                User user = mUserMap.get(groupPosition + MAIN_ITEM_COUNT).get(childPosition);
                holder.jidTextView.setText(user.userName); // 用户名
                holder.msgTextView.setText(user.sign);// 个性签名

                setUserPhoto(user, holder);
            } catch (IndexOutOfBoundsException e) {
                LogUtil.e("outOfBoundsException" + e.toString());
            }
        }
        return convertView;
    }

    private TextView getTextView() {
        // A plain 60-pixel-high row indented 80 pixels, with text size 20 in scaled pixels.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60);
        TextView textView = new TextView(mContext);
        textView.setLayoutParams(lp);
        textView.setPadding(80, 0, 0, 0);
        textView.setTextSize(20);
        return textView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroupHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.colleague_listview_group_item, null);
            holder = new ViewGroupHolder();
            holder.depIdTextView = (TextView) convertView.findViewById(R.id.dep_id_textview);
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.group_img);
            TextPaint tp = holder.depIdTextView.getPaint();
            tp.setFakeBoldText(true);
            holder.depIdTextView.setText(getGroup(groupPosition).toString());
            convertView.setTag(holder);
        } else {
            holder = (ViewGroupHolder) convertView.getTag();
            holder.depIdTextView = (TextView) convertView.findViewById(R.id.dep_id_textview);
            holder.iconImageView = (ImageView) convertView.findViewById(R.id.group_img);
            LogUtil.d("GroupPosition is" + groupPosition + ",Group Name" + getGroup(groupPosition).toString());
        }
        // Bold and the department name are applied on both paths, so a recycled group row always
        // shows the current group's title.
        TextPaint tp = holder.depIdTextView.getPaint();
        tp.setFakeBoldText(true);
        holder.depIdTextView.setText(getGroup(groupPosition).toString());

        // The parent must be an ExpandableListView; any collapsed group is expanded as its row is
        // drawn, so a group collapsed by the user is reopened the next time its row is drawn.
        ExpandableListView listView = (ExpandableListView) parent;
        if (!listView.isGroupExpanded(groupPosition)) {
            listView.expandGroup(groupPosition);
        }
        return convertView;
    }

    @Override
    public int getGroupCount() {
        // Without a ContactResult there are only MAIN_ITEM_COUNT groups, zero at present;
        // otherwise there is one group per department plus that offset.
        return mUsers != null ? MAIN_ITEM_COUNT + mUsers.dept.size() : MAIN_ITEM_COUNT;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each call rescans every user, so the cost grows with the whole directory, and each call
        // replaces the group's entry in mUserMap with a new list. Example: departments with ids 5
        // and 7 and users with deptIds 5, 7 and 5 give group 0 two users and group 1 one.
        List<User> userList = null;
        int cRet = 0;

        if (mUsers != null) {
            userList = new ArrayList<User>();
            for (User tmp : mUsers.user) {
                try {
                    if (tmp.deptId.equals(mUsers.dept.get(groupPosition + MAIN_ITEM_COUNT).id)) {
                        userList.add(tmp);
                    }
                } catch (NullPointerException e) {
                    LogUtil.e("null pointer" + e.toString());
                } catch (IndexOutOfBoundsException e) {
                    LogUtil.d("outOfBoundsException" + e.toString());
                }
            }
            mUserMap.put(groupPosition + MAIN_ITEM_COUNT, (ArrayList<User>) userList);
            cRet = userList.size();
        }

        return cRet;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group title is the department's name; getGroupView prints it with toString.
        return mUsers.dept.get(groupPosition + MAIN_ITEM_COUNT).name;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No child object is exposed; child data lives in mUserMap instead.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds reports false, which matches ids that change when
        // departments or users move.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
