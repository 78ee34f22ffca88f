package com.smarthome.mvpi.contract;

import com.smarthome.data.bean.ChatMessage;

import java.util.List;

/**
 * The presenter pages messages starting from fromId and appends new ones. The view updates the
 * list, adds one message, or toggles the editor by layout id.
 */
public interface ChitchatContract extends BaseContract {

    interface IChitchatView extends BaseView {

        /**
         * 更新数据到本地
         * @param type
         * @param data
         */
        void updateLocalData(int type, List<ChatMessage> data);
        /**
         * 添加文本消息到列表中
         * @param textMessage
         */
        void uploadMessage(ChatMessage textMessage);
        /**
         * 控制编辑框显示
         * @param layoutId
         */
        void uploadEditorLayoutVisible(int layoutId);
    }

    interface IChitchatPresenter extends BasePresenter {
        /**
         * 加载更多聊天信息
         * @param fromId
         */
        void loadData(int fromId);
        /**
         * 添加文本信息到聊天列表
         * @param textMessage
         */
        void addMessage(ChatMessage textMessage);
    }
}
