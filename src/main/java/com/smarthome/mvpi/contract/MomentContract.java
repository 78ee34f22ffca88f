package com.smarthome.mvpi.contract;

import com.smarthome.data.item.CommentConfig;
import com.smarthome.data.item.CommentItem;
import com.smarthome.data.item.MomentItem;
import com.smarthome.data.item.PraiseItem;

import java.util.List;

/**
 * Each presenter action has a view counterpart prefixed update2 that applies its result, keyed by
 * circleId or momentId. Delete calls pass the whole CommentItem or PraiseItem even though the
 * parameter is named itemId.
 */
public interface MomentContract extends BaseContract {

    interface IMomentView extends BaseView {
        /**
         * 加载更新消息
         * @param loadType
         * @param data
         */
        void update2loadData(int loadType, List<MomentItem> data);
        /**
         * 添加评论
         * @param circleId
         * @param addItem
         */
        void update2AddComment(String circleId, CommentItem addItem);
        /**
         * 添加赞
         * @param circleId
         * @param addItem
         */
        void update2AddPraise(String circleId, PraiseItem addItem);
        /**
         * 删除评论
         * @param circleId
         * @param delItem
         */
        void update2DeleteComment(String circleId, CommentItem delItem);
        /**
         * 删除赞
         * @param circleId
         * @param delItem
         */
        void update2DeletePraise(String circleId, PraiseItem delItem);
        /**
         * 删除动态消息
         * @param momentId
         */
        void update2DeleteMoment(String momentId);
        /**
         * 编辑框
         * @param visibility
         * @param config
         */
        void updateEditorLayoutVisible(int visibility, CommentConfig config);
    }

    interface IMomentPresenter extends BasePresenter {
        /**
         * 拉取筛选
         * @param loadType
         */
        void loadData(int loadType);
        /**
         * 添加评论内容
         * @param config
         */
        void addComment(CommentConfig config);
        /**
         * 添加赞
         * @param circleId
         */
        void addPraise(String circleId);
        /**
         * 删除评论内容
         * @param circleId
         * @param itemId
         */
        void deleteComment(String circleId, CommentItem itemId);
        /**
         * 删除赞
         * @param circleId
         * @param itemId
         */
        void deletePraise(String circleId, PraiseItem itemId);
        /**
         * 删除动态消息
         * @param momentId
         */
        void deleteMoment(String momentId);
        /**
         * 编辑框
         * @param visibility
         * @param config
         */
        void updateEditorLayout(int visibility, CommentConfig config);
    }
}
