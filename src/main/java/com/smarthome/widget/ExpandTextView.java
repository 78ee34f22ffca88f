/*
 * Holds a content text view and a toggle text view in a vertical column; setText shows the whole
 * text, waits for layout to count its lines, and folds it only when it is longer than MAX_LINES.
 * The expanded flag is the one piece of state: clicks on the toggle flip it and fold() applies it
 * to both views.
 */
package com.smarthome.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smarthome.im99.R;

/**
 * A moment's text. A text longer than MAX_LINES lines is shown folded to MAX_LINES with a "全文"
 * toggle below it, which unfolds it ("收起" folds it again). Links in the text stay clickable.
 */
public class ExpandTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_LINES = 6;

    private TextView contentText;
    private TextView expandText;
    private boolean expanded;

    public ExpandTextView(Context context) {
        super(context);
        initViews(context);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setTextColor(getResources().getColor(R.color.moments_text));
        contentText.setTextSize(15);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        expandText = new TextView(context);
        expandText.setTextColor(getResources().getColor(R.color.praise_item_default));
        expandText.setTextSize(15);
        expandText.setVisibility(View.GONE);
        expandText.setOnClickListener(this);
        addView(expandText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        expanded = false;
        // Lifting the limit first makes getLineCount report the full text rather than a count left
        // capped by an earlier fold.
        contentText.setMaxLines(Integer.MAX_VALUE);
        contentText.setText(text);
        // the line count is known once the text is laid out
        contentText.post(new Runnable() {
            @Override
            public void run() {
                // Example: a 9-line text shows the toggle and folds to 6 lines with "全文"; a 6-line
                // text hides the toggle and stays whole.
                boolean tooLong = contentText.getLineCount() > MAX_LINES;
                expandText.setVisibility(tooLong ? View.VISIBLE : View.GONE);
                if (tooLong) {
                    fold();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the toggle view has this listener, and it is visible only for a long text, so flips
        // happen only then.
        expanded = !expanded;
        fold();
    }

    private void fold() {
        contentText.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
        expandText.setText(expanded ? "收起" : "全文");
    }
}
