/*
 * Collects title, message, list items, custom view, button texts, listeners and cancelable in a
 * Builder, and create() inflates a fresh layout, fills the parts that were set and hides the rest.
 * Title and message hide when null or empty, the list and custom view hide when unset, each button
 * hides only when its text is null, and the button row hides when both texts are null. Listeners
 * are wrapped so the dialog is dismissed before the caller's callback runs.
 */
package com.smarthome.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.im99.R;

/**
 * 自定义样式的对话框：标题、内容、列表或自定义视图，加上最多两个按钮。
 * 点击按钮或列表项都会先关闭对话框，再回调监听。
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters only store values and return the builder for chaining; views are looked up and
     * filled in create().
     */
    public static class Builder {

        /**
         * 列表项的点击监听，which 为被点的项在列表中的下标
         */
        public interface OnItemClickListener {
            void onItemClick(int which);
        }

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private String[] items;
        private OnItemClickListener itemClickListener;
        private DialogInterface.OnCancelListener cancelListener;
        private View contentView;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setItems(int itemsId, OnItemClickListener listener) {
            // Loads the array resource at once and delegates, so both overloads set the same two
            // fields.
            return setItems(context.getResources().getStringArray(itemsId), listener);
        }

        public Builder setItems(String[] items, OnItemClickListener listener) {
            this.items = items;
            this.itemClickListener = listener;
            return this;
        }

        /**
         * 返回键或点外部取消时回调；点按钮或列表项关闭时不回调
         */
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * 以自定义视图代替内容（如加载中的动画）
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public CustomDialog create() {
            // Each call builds a new dialog and inflates a new layout, so views from an earlier
            // create() are not shared.
            final CustomDialog dialog = new CustomDialog(context, R.style.custom_dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

            TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title_tv);
            TextView messageView = (TextView) layout.findViewById(R.id.custom_dialog_message_tv);
            ListView itemsView = (ListView) layout.findViewById(R.id.custom_dialog_items_lv);
            FrameLayout contentLayout = (FrameLayout) layout.findViewById(R.id.custom_dialog_content_layout);
            View buttonLayout = layout.findViewById(R.id.custom_dialog_button_layout);
            Button positiveButton = (Button) layout.findViewById(R.id.custom_dialog_positive_btn);
            Button negativeButton = (Button) layout.findViewById(R.id.custom_dialog_negative_btn);

            // TextUtils.isEmpty treats null and an empty string alike, so an empty title hides the
            // view rather than leaving a blank line.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }

            // An empty array still shows the list, just with no rows; only null hides it.
            if (items != null) {
                itemsView.setAdapter(new ArrayAdapter<String>(context, R.layout.custom_dialog_item, R.id.custom_dialog_item_tv, items));
                itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position passed on is the index into items, since the adapter shows
                        // the array in order.
                        dialog.dismiss();
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
            } else {
                itemsView.setVisibility(View.GONE);
            }

            if (contentView != null) {
                // A view that already has a parent cannot be added again, so a builder holding a
                // content view cannot create a second dialog until that view is detached.
                contentLayout.addView(contentView);
            } else {
                contentLayout.setVisibility(View.GONE);
            }

            setButton(dialog, positiveButton, positiveButtonText, positiveButtonClickListener,
                    DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, negativeButton, negativeButtonText, negativeButtonClickListener,
                    DialogInterface.BUTTON_NEGATIVE);
            // Hides the row only when both texts are null; with one button, the other is hidden by
            // setButton alone.
            if (positiveButtonText == null && negativeButtonText == null) {
                buttonLayout.setVisibility(View.GONE);
            }

            // With cancelable false, neither the back key nor an outside touch cancels, so the
            // cancel listener then fires only if code cancels the dialog itself.
            dialog.setCancelable(cancelable);
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * 有文字才显示按钮，点击后关闭对话框再回调
         */
        private void setButton(final CustomDialog dialog, Button button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Only null hides the button; an empty string still shows a blank, clickable button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first; which is BUTTON_POSITIVE or BUTTON_NEGATIVE
                    // as passed in by create().
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
