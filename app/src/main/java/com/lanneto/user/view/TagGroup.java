/*
 * Lays out tag chips left to right and wraps them onto a new row when the next chip would cross
 * the right padding edge. setTags rebuilds one styled TextView child per string and binds each
 * click to that string's index. onMeasure and onLayout then walk the children with the same
 * wrapping rule and spacing, so the measured size matches the placement.
 */
package com.lanneto.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanneto.user.R;

import java.util.List;

/**
 * Shows one TextView per tag, in tag order, wrapping onto new rows; reports the tapped tag's index.
 */
public class TagGroup extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(int index);
    }

    private OnTagClickListener onTagClickListener;
    private List<String> tags;
    /**
     * 10dp converted to pixels. It is the gap between chips and between rows, and also each chip's
     * horizontal padding, with half of it used vertically.
     */
    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            // Effectively final copy of i, which the anonymous listener needs in order to capture
            // it; it is the tag's position in this list.
            final int index = i;
            TextView textView = new TextView(getContext());
            textView.setText(tags.get(i));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(getResources().getColor(R.color.c_6d6d6d));
            textView.setPadding(spacing, spacing / 2, spacing, spacing / 2);
            textView.setBackgroundColor(getResources().getColor(R.color.c_F4F4F4));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after setTags still gets the
                    // clicks.
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(index);
                    }
                }
            });
            addView(textView);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so every chip stays on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A chip wraps only when it is not first on its row, so an oversized chip never leaves
            // an empty row above it. Example with no padding, spacing 30 px, maxWidth 300 and
            // chips 150 px wide: the second chip would start at x 180 and end at 330, past 300, so
            // it moves to y = 150 + 30.
            if (bounded && x > getPaddingLeft() && x + child.getMeasuredWidth() > maxWidth - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // x already includes the trailing spacing, which is subtracted here to get the row's
            // real right edge.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingRight(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child positions are local, so the right limit is this view's own width minus the right
        // padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
