package com.smarthome.mvpi.contract;

import com.smarthome.data.bean.Visitor;

import java.util.List;

/**
 * inviteConversation starts a chat with a visitor, while contactConversation answers one the
 * visitor started.
 */
public interface VisitorContract extends BaseContract {

    interface IVisitorView extends BaseView {
        /**
         * 加载初始数据
         * @param type
         * @param data
         */
        void updateLoadData(int type, List<Visitor> data);
    }

    interface IVisitorPresenter extends BasePresenter {
        /**
         * 加载数据
         * @param type
         */
        void loadData(int type);
        /**
         * 向访客发起会话
         * @param visitor
         */
        void inviteConversation(Visitor visitor);
        /**
         * 从访客联系会话
         * @param visitor
         */
        void contactConversation(Visitor visitor);

    }
}
