/*
 * Lists User search results, one row per user showing a portrait, the user name and the sign text.
 * Rows come from the datas list held by BasalAdapter. getView inflates item_assistant_list only
 * when no recycled row is offered, and keeps the row's three child views in an AssistantViewHolder
 * stored as the row's tag, so recycled rows skip the findViewById lookups. The presenter passed to
 * setAssistantPresenter is only stored here.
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
import com.smarthome.mvpi.presenter.AssistantPresenter;
import com.smarthome.util.ImageFillUtil;

public class SearchResultAdapter extends BasalAdapter<User> {
      
      private Context context;
      private LayoutInflater layoutInflater;
      private AssistantPresenter assistantPresenter;
      
      public void setAssistantPresenter(AssistantPresenter presenter) {
		this.assistantPresenter = presenter;
	}
      
	@Override
      public int getCount() {
            // A null datas list counts as empty, so the list shows no rows instead of failing
            // before any data is set.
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
            // Context and inflater are refreshed from the parent on every call, because the
            // adapter is given no context when it is built.
            context = parent.getContext();
            layoutInflater = LayoutInflater.from(context);
            final AssistantViewHolder holder;
            if (convertView == null) {
                  convertView = layoutInflater.inflate(R.layout.item_assistant_list, parent, false);
                  holder = new AssistantViewHolder();
                  holder.portrait = (ImageView) convertView.findViewById(R.id.item_assistant_portrait_iv);
                  holder.username = (TextView) convertView.findViewById(R.id.item_assistant_username_tv);
                  holder.event = (TextView) convertView.findViewById(R.id.item_assistant_event_tv);
                  convertView.setTag(holder);
            } else {
                  holder = (AssistantViewHolder) convertView.getTag();
            }
            // Rows and data line up by position, so datas must not change size between getCount
            // and the getView calls that follow it.
            User user = (User) datas.get(position);
            ImageFillUtil.setPicassoImage(context, holder.portrait, user.getPhoto(), 2, true);
            holder.username.setText(user.getUserName());
            holder.event.setText(user.getSign());
            return convertView;
      }
      
      public class AssistantViewHolder {
      	private ImageView portrait;
      	private TextView username;
      	private TextView event;
      }

}
