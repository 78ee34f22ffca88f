/*
 * Feeds an ExpandableListView with departments as groups and, under each one, the users whose
 * department id equals that department's id. Group data comes straight from departmentList. Child
 * data comes from partnerMap, which getChildrenCount rebuilds for a group by filtering userList
 * each time it is called. getChild and getChildView read that map, so they rely on the list view
 * counting a group's children before asking for them. Group and child rows are reused through
 * holders kept as view tags, and every getView call sets the arrow, texts, portrait and colour
 * filter again for the row it fills.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.data.bean.Department;
import com.smarthome.data.bean.User;
import com.smarthome.im99.R;
import com.smarthome.mvpi.presenter.PartnerPresenter;
import com.smarthome.util.ImageFillUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表适配器
 */
public class PartnerAdapter extends BaseExpandableListAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<User> userList;
    private List<Department> departmentList;
    private PartnerPresenter partnerPresenter;

    /**
     * Maps a group position to that department's users; an entry exists only for groups whose
     * children have been counted, and it is replaced on every count.
     */
    private Map<Integer, List<User>> partnerMap;

    public PartnerAdapter() {
        partnerMap = new HashMap<Integer, List<User>>();
    }

    public void setPresenter(PartnerPresenter partnerPresenter) {
        this.partnerPresenter = partnerPresenter;
    }

    /**
     * 同步user和department关系，将user放入到对应department中
     */
    private void initPartnerMap(int groupPosition) {
        List<User> tempUserList = new ArrayList<User>();
        for (User user : userList) {
            if (user.getDeptId().equals(departmentList.get(groupPosition).getId())) {
                tempUserList.add(user);
            }
        }
        if(partnerMap != null) {
            partnerMap.put(groupPosition, tempUserList);
        }
    }

    @Override
    public int getGroupCount() {
        return departmentList == null ? 0 : departmentList.size();
    }

    /**
     * Rebuilds the group's entry before reading it, so changes to userList or departmentList show
     * up the next time the list view counts children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        initPartnerMap(groupPosition);
        return partnerMap == null ? 0 : partnerMap.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return departmentList.get(groupPosition);
    }

    /**
     * Reads the entry last built by getChildrenCount for this group; a group that was never
     * counted has no entry.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return partnerMap.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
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

    /**
     * A reused convertView already carries its GroupViewHolder as a tag, so views are looked up
     * only when a new row is inflated.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        context = parent.getContext();
        layoutInflater = LayoutInflater.from(context);
        GroupViewHolder groupViewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_contact_group_list, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.departmentIcon = (ImageView) convertView.findViewById(R.id.item_contact_group_icon_iv);
            groupViewHolder.departmentName = (TextView) convertView.findViewById(R.id.item_contact_group_name_tv);
            groupViewHolder.arrow = (ImageView) convertView.findViewById(R.id.item_contact_group_arrow_iv);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // The arrow is set on every call because a reused view may still show the other group's
        // expanded or collapsed arrow.
        if (isExpanded) {
            groupViewHolder.arrow.setImageResource(R.drawable.icon_down_arrow);
        } else {
            groupViewHolder.arrow.setImageResource(R.drawable.icon_right_arrow);
        }

        groupViewHolder.departmentIcon.setImageResource(R.drawable.colleague_group_icon);
        groupViewHolder.departmentName.setText(departmentList.get(groupPosition).getName());

        return convertView;
    }

    /**
     * Child rows follow the same holder-in-tag reuse as group rows, and all their data comes from
     * the group's entry in partnerMap.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        context = parent.getContext();
        layoutInflater = LayoutInflater.from(context);
        ChildViewHolder childViewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_contact_member_list, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.portrait = (ImageView) convertView.findViewById(R.id.item_contact_member_portrait_iv);
            childViewHolder.username = (TextView) convertView.findViewById(R.id.item_contact_member_username_tv);
            childViewHolder.event = (TextView) convertView.findViewById(R.id.item_contact_member_event_tv);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        // The portrait is loaded from the user's photo value through ImageFillUtil.
        ImageFillUtil.setPicassoImage(context, childViewHolder.portrait,
                partnerMap.get(groupPosition).get(childPosition).getPhoto());

        // The colour filter goes onto the ImageView, so it also covers a photo that finishes
        // loading later and stays on this row only.
        // 仅状态1和2显示彩色头像，其余状态置灰
        switch (partnerMap.get(groupPosition).get(childPosition).getStatus()) {
            case 0:
                childViewHolder.portrait.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case 1:
                childViewHolder.portrait.clearColorFilter();
                break;
            case 2:
                childViewHolder.portrait.clearColorFilter();
                break;
            case 3:
                childViewHolder.portrait.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            default:
                childViewHolder.portrait.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
        }
        childViewHolder.username.setText(partnerMap.get(groupPosition).get(childPosition).getUserName());
        childViewHolder.event.setText(partnerMap.get(groupPosition).get(childPosition).getSign());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Creates an empty list when none is set and returns the same instance the adapter reads, so
     * filling the returned list changes what the adapter shows.
     */
    public List<User> getMemberList() {
        if (userList == null) {
            userList = new ArrayList<User>();
        }
        return userList;
    }

    public void setMemberList(List<User> userList) {
        this.userList = userList;
    }

    /**
     * Same lazy creation as getMemberList: the returned list is the one getGroupCount and
     * getGroupView read.
     */
    public List<Department> getGroupList() {
        if (departmentList == null) {
            departmentList = new ArrayList<Department>();
        }
        return departmentList;
    }

    public void setGroupList(List<Department> departmentList) {
        this.departmentList = departmentList;
    }

    /**
     * Returns the live map, whose contents reflect only groups whose children have been counted.
     */
    public Map<Integer, List<User>> getPartnerMap() {
        return partnerMap;
    }

    /**
     * Keeps a group row's views as its tag so a reused row is filled without looking them up
     * again.
     */
    public class GroupViewHolder {
        private ImageView departmentIcon;
        private TextView departmentName;
        private ImageView arrow;
    }

    /**
     * Keeps a member row's portrait, name and sign views as its tag for reuse.
     */
    public class ChildViewHolder {
        private ImageView portrait;
        private TextView username;
        private TextView event;
    }
}
