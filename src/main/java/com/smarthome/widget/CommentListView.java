/*
 * Builds one inflated row per comment item inside this LinearLayout, each showing a colored
 * nickname, an optional reply target and the message with URLs formatted. setDatas replaces the
 * list and rebuilds every row through notifyDataSetChanged. Row taps and long presses reach the
 * registered listeners with the row position only when the row's movement method reports
 * isPassToTv. Nickname and pressed colors come from the styled attributes read in initAttrs.
 */
package com.smarthome.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.data.item.CommentItem;
import com.smarthome.im99.R;
import com.smarthome.spannable.MomentMovementMethod;
import com.smarthome.spannable.SpannableClickable;
import com.smarthome.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentListView extends LinearLayout {
	private LayoutInflater layoutInflater;
	private List<CommentItem> commentItemList;
	private View view;
	private int itemColor;
	private int itemSelectorColor;
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;

	/**
	 * This constructor skips initAttrs, so both colors stay 0.
	 */
	public CommentListView(Context context) {
		super(context);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(attrs);
	}

	public CommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(attrs);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	public void setDatas(List<CommentItem> commentItemList){
		// A null list becomes empty, which leaves no rows.
		this.commentItemList = commentItemList == null ? new ArrayList<CommentItem>() : commentItemList;
		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged(){
		// view holds the last row built, so it is non-null once any row exists and old rows are
		// cleared before rebuilding; commentItemList must already be set by setDatas.
		if (view != null){
			removeAllViews();
		}
			
		// One params object is shared by every row: full width, content height.
		LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		for (int index = 0; index < commentItemList.size(); index++){
			view = getView(commentItemList.get(index), index);
			if (view == null){
				throw new NullPointerException("listview item layout is null, please check getView()...");
			}
			
			this.addView(view, index, layoutParams);
		}
	}
	
	
	protected void initAttrs(AttributeSet attrs){
        // Reads the PraiseListView styleable: index 0 is the span color for names, index 1 the
        // color given to the movement method, each with a resource default; the array is recycled
        // even if reading throws.
        TypedArray t = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PraiseListView, 0, 0);
        try {
        	itemColor = t.getColor(0, getResources().getColor(R.color.praise_item_default));
        	itemSelectorColor = t.getColor(1,getResources().getColor(R.color.praise_item_selector_default));
        } finally {
            t.recycle();
        }
	}
	
	private View getView(final CommentItem commentItem, final int position) {
		if (layoutInflater == null){
			layoutInflater = LayoutInflater.from(getContext());
		}
		
		// Each row is inflated fresh, without reuse and without a parent.
		View convertView = layoutInflater.inflate(R.layout.item_comment, null);
			
		TextView commentTv = (TextView) convertView.findViewById(R.id.commentTv);
		// A new instance per row, so the click handlers below query this row's own touch state.
		final MomentMovementMethod momentMovementMethod = new MomentMovementMethod(itemSelectorColor, itemSelectorColor);

		String nickName = commentItem.getNick();
		String userId = commentItem.getUserid();
		SpannableStringBuilder spannableString = new SpannableStringBuilder();
		spannableString.append(setClickableSpan(nickName, userId));
		String toNickName = commentItem.getTonick();
		// A reply nickname of the literal text nil is treated as absent.
		if (!TextUtils.isEmpty(toNickName)&&toNickName.equals("nil")){
			toNickName = null;
		}
		// The reply segment needs both a target user and a usable nickname. Example: touser set
		// with tonick nil shows only nickname, colon and message.
		if (!TextUtils.isEmpty(commentItem.getTouser()) && !TextUtils.isEmpty(toNickName)){
            spannableString.append(" 回复 ");
            spannableString.append(setClickableSpan(commentItem.getTonick(), commentItem.getTouser()));
		}
		spannableString.append(" : ");
		final String contentBodyStr = commentItem.getMessage();
        spannableString.append(UrlUtil.formatUrlString(contentBodyStr));
        commentTv.setText(spannableString);
        commentTv.setMovementMethod(momentMovementMethod);
        
        commentTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (momentMovementMethod.isPassToTv() && CommentListView.this.onItemClickListener != null) {
					CommentListView.this.onItemClickListener.onItemClick(position);	
				}
			}
		});

        commentTv.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (momentMovementMethod.isPassToTv()) {
                    if (CommentListView.this.onItemLongClickListener != null) {
                        CommentListView.this.onItemLongClickListener.onItemLongClick(position);
                    }
                    // Consumes the long press whenever it passes to the row, even with no
                    // listener; otherwise returns false so it is not consumed.
                    return true;
                }
                return false;
            }
        });

		return convertView;
	}

	@NonNull
	private SpannableString setClickableSpan(String forwardNickName, final String userId) {
		SpannableString subjectSpanText;
		subjectSpanText = new SpannableString(forwardNickName);
		subjectSpanText.setSpan(new SpannableClickable(itemColor) {
		    @Override
		    public void onClick(View widget) {
		    }
		}, 0, subjectSpanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return subjectSpanText;
	}

	public interface OnItemClickListener{
		void onItemClick(int position);
	}

	public interface OnItemLongClickListener{
		void onItemLongClick(int position);
	}
}
