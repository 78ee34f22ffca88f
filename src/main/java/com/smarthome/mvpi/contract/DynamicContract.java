package com.smarthome.mvpi.contract;

import com.smarthome.data.bean.Dynamic;
import com.smarthome.data.bean.User;

import java.util.List;

/**
 * Entries are addressed by a string index shared by addComment, addPraise and their view updates.
 * Praise results also arrive as Dynamic.Comment. getUserInfo and updateThumbnail feed
 * updateLocalUser and updateLocalThumbnail.
 */
public interface DynamicContract extends BaseContract {

    interface IDynamicView extends BaseView {
        /**
         * 更新到本地拉取列表
         * @param code
         * @param data
         */
        void updateLoadData(int code, List<Dynamic> data);
        /**
         * 更新到本地已添加的评论
         * @param index
         * @param data
         */
        void updateAddComment(String index, Dynamic.Comment data);
        /**
         * 更新到本地已添加的点赞
         * @param index
         * @param data
         */
        void updateAddPraise(String index, Dynamic.Comment data);
        /**
         * 加载本地用户数据
         * @param data
         */
        void updateLocalUser(User data);
        /**
         * 背景图更新到本地
         * @param path
         */
        void updateLocalThumbnail(String path);
        /**
         * 控制编辑框显示
         * @param layoutId
         */
        void updateEditorLayoutVisible(int layoutId);
    }

    interface IDynamicPresenter extends BasePresenter {
        /**
         * 获取动态消息
         * @param fromId
         */
        void loadData(int fromId);
        /**
         * 添加动态消息的评论
         * @param index
         * @param content
         */
        void addComment(String index, String content);
        /**
         * 添加点赞
         * @param index
         */
        void addPraise(String index);
        /**
         * 查询用户信息
         * @param boxId
         */
        void getUserInfo(String boxId);
        /**
         * 更新个人动态背景
         * @param path
         */
        void updateThumbnail(String path);
        /**
         * 控制编辑框显示
         * @param layoutId
         */
        void showEditorLayout(int layoutId);
    }
}
