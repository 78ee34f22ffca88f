/*
 * Renders website visitor records as list rows showing a short display name, the visit time, a
 * source icon, the page title, the page count and the stay duration. getView builds the name from
 * the location string and the solid id, formats the view time as hours and minutes, and picks the
 * icon with getPhotoId from the visitor's source text. Rows are recycled through the ViewHolder
 * kept in each row's tag. getName builds a longer one-line summary from the same fields, using the
 * seconds-precision formatter.
 */
package com.smarthome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.smarthome.base.BasalAdapter;
import com.smarthome.data.bean.Visitor;
import com.smarthome.im99.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VisitorAdapter extends BasalAdapter<Visitor> {

      private LayoutInflater layoutInflater;
      private Context context;
      /**
       * Both patterns give 24-hour clock times in the default time zone, for example 14:05:09 here
       * and 14:05 with formatter2.
       */
      private final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
      private final SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");

      @Override
      public int getCount() {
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
            context = parent.getContext();
            layoutInflater = LayoutInflater.from(context);
            final ViewHolder holder;
            if (convertView == null) {
                  convertView = layoutInflater.inflate(R.layout.item_visitor_list, parent, false);
                  holder = new ViewHolder();
                  holder.username = (TextView) convertView.findViewById(R.id.item_visitor_username);
                  holder.icon = (ImageView) convertView.findViewById(R.id.item_visitor_icon);
                  holder.message = (TextView) convertView.findViewById(R.id.item_visitor_message);
                  holder.time = (TextView) convertView.findViewById(R.id.item_visitor_time);
                  holder.viewPage = (TextView) convertView.findViewById(R.id.item_visitor_view_page_tv);
                  holder.stayTime = (TextView) convertView.findViewById(R.id.item_visitor_stay_time_tv);
                  convertView.setTag(holder);
            } else {
                  holder = (ViewHolder) convertView.getTag();
            }

            Visitor visitor = (Visitor) datas.get(position);

            // The location is split on single spaces; the second token is preferred, then the
            // first, then a fixed guest label, and a token equal to the text null in any letter
            // case counts as missing. For example, 'Guangdong Shenzhen' gives Shenzhen and
            // 'Guangdong null' gives Guangdong. The code expects at least two tokens.
            String[] locs = visitor.getLoc().split(" ");
            String name;
            if (!locs[1].equalsIgnoreCase("null")) {
                  name = locs[1];
            } else if (!locs[0].equalsIgnoreCase("null")) {
                  name = locs[0];
            } else {
                  name = "来宾";
            }
            // The name is cut to three characters and the first four characters of the solid id
            // are appended, so Shenzhen with solid id ab12cd gives Sheab12. The solid id needs at
            // least four characters.
            if (name.length() > 3)
                  name = name.substring(0, 3);
            name += visitor.getSolidId().substring(0, 4);
            holder.username.setText(name);
            // viewTime is read as milliseconds since the epoch, which is what the Date constructor
            // takes.
            holder.time.setText(formatter2.format(new Date(visitor.getViewTime())));
            holder.icon.setImageResource(getPhotoId(visitor));
            holder.message.setText(TextUtils.isEmpty(visitor.getPageTitle()) ? "该网页无标题" : visitor.getPageTitle());
            holder.message.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.viewPage.setText(" " + String.valueOf(visitor.getViewPages()) + " ");
            String stayTime;
            // Minutes are shown only when stay divided by 60 is more than one: 150 seconds gives
            // '2 分 30 秒', while 90 seconds gives 90/60 = 1 and is shown as '90 秒'.
            if (visitor.getStay() / 60 > 1) {
                  stayTime = visitor.getStay() / 60 + " 分 " + visitor.getStay() % 60 + " 秒";
            } else {
                  stayTime = visitor.getStay() + " 秒";
            }
            holder.stayTime.setText(stayTime);
            return convertView;
      }

      private int getPhotoId(Visitor visitor) {
            // The source text is upper-cased and checked in a fixed order, so the first brand name
            // found wins; a null visitor, a null source or an unmatched source keeps the
            // unknown-browser icon.
            int icon = R.drawable.icon_browser_unkown;
            if (visitor != null && visitor.source != null) {
                  if (visitor.source.toUpperCase().contains("BAIDU")) {
                        icon = R.drawable.icon_browser_baidu;
                  } else if (visitor.source.toUpperCase().contains("GOOGLE")) {
                        icon = R.drawable.icon_browser_google;
                  } else if (visitor.source.toUpperCase().contains("SOGOU")) {
                        icon = R.drawable.icon_browser_sougou;
                  } else if (visitor.source.toUpperCase().contains("FLOWER")) {
                        icon = R.drawable.icon_browser_flower;
                  } else if (visitor.source.toUpperCase().contains("CHROME")) {
                        icon = R.drawable.icon_brower_chrome;
                  }
            }
            return icon;
      }

      private String getName(Visitor visitor) {
            String[] locs = visitor.loc.split(" ");
            String name;
            if (!locs[1].equalsIgnoreCase("null")) {
                  name = locs[1];
            } else if (!locs[0].equalsIgnoreCase("null")) {
                  name = locs[0];
            } else {
                  name = "来宾";
            }
            if (name.length() > 3)
                  name = name.substring(0, 3);
            name += visitor.solidId.substring(0, 4);
            // This summary keeps seconds in the time and shows the stay in whole minutes with a
            // floor of one: a stay of 150 gives 2, while 90 or 30 gives 1.
            name += " [" + formatter.format(new Date(visitor.viewTime)) + "进入";
            name += " 访问" + String.valueOf(visitor.viewPages) + "页 停" + String.valueOf(visitor.stay / 60 > 1 ? visitor.stay / 60 : 1)
                        + "分]";
            return name;
      }

      public class ViewHolder {
            private TextView username;
            private ImageView icon;
            private TextView message;
            private TextView time;
            private TextView viewPage;
            private TextView stayTime;
      }

}
