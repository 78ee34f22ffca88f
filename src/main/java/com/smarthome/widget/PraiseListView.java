/*
 * Renders a list of PraiseItem nicks as one line of text, joined by commas, with each nick a
 * separate clickable span. setDatas stores the list and rebuilds the text. A tap on a nick passes
 * its index in the list to OnItemClickListener. Span colours are read once, when the view is
 * built.
 */
package com.smarthome.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.smarthome.data.item.PraiseItem;
import com.smarthome.im99.R;
import com.smarthome.spannable.MomentMovementMethod;
import com.smarthome.spannable.SpannableClickable;

import java.util.ArrayList;
import java.util.List;

/**
 * The praise line of a moment: the nicks of everyone who praised it, each one clickable.
 * Colours come from the PraiseListView styleable (item colour, item selector colour), which
 * CommentListView reads as well.
 */
public class PraiseListView extends TextView {

    private int itemColor;
    private int itemSelectorColor;
    private List<PraiseItem> datas;
    private OnItemClickListener onItemClickListener;

    public PraiseListView(Context context) {
        super(context);
        initAttrs(null);
    }

    public PraiseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public PraiseListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        // Attributes not set in XML fall back to the praise_item colour resources; the TypedArray
        // is recycled in finally even if reading fails.
        TypedArray t = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PraiseListView, 0, 0);
        try {
            itemColor = t.getColor(R.styleable.PraiseListView_praise_item_color, getResources().getColor(R.color.praise_item_default));
            itemSelectorColor = t.getColor(R.styleable.PraiseListView_praise_item_selector_color, getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            t.recycle();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setDatas(List<PraiseItem> datas) {
        // A null list becomes an empty one, so notifyDataSetChanged can loop over it and shows no
        // text.
        this.datas = datas == null ? new ArrayList<PraiseItem>() : datas;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the whole text from datas, so setDatas must have run first, since datas starts
     * null.
     */
    public void notifyDataSetChanged() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < datas.size(); i++) {
            if (i > 0) {
                // Separators sit between the spans and are not clickable: nicks A and B become "A,
                // B", with clicks on A and B only.
                builder.append(", ");
            }
            builder.append(setClickableSpan(datas.get(i).getNick(), i));
        }
        setText(builder);
        // Touches on the spans are handled by MomentMovementMethod, which is given
        // itemSelectorColor for both of its colours.
        setMovementMethod(new MomentMovementMethod(itemSelectorColor, itemSelectorColor));
    }

    private SpannableString setClickableSpan(String nick, final int position) {
        SpannableString spanText = new SpannableString(nick == null ? "" : nick);
        // Each span covers the whole nick and carries its list index, so a click reports that
        // praise's position in datas.
        spanText.setSpan(new SpannableClickable(itemColor) {
            @Override
            public void onClick(View widget) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position);
                }
            }
        }, 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
