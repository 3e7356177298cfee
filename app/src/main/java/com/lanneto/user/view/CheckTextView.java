/*
 * Shows a checked flag through the text color alone, using c_337dea when checked and c_9d9d9d
 * otherwise. The starting state comes from index 0 of the CheckState attribute, defaulting to
 * false, and is applied once during construction; afterwards only setChecked changes the flag and
 * the color together.
 */
package com.lanneto.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanneto.user.R;

public class CheckTextView extends AppCompatTextView {

    private boolean checked;
    private Context context;

    public CheckTextView(Context context) {
        this(context, null);
    }

    public CheckTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept so updateChecked can look up colors.
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckState);
        checked = typedArray.getBoolean(0, false);
        typedArray.recycle();
        // Unlike the other check views, no click listener is set, so the state changes only
        // through setChecked.
        updateChecked(checked);
    }

    /**
     * Always resets the color, even when the state is unchanged, and notifies no listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateChecked(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Uses the context stored by the constructor to resolve both colors.
     */
    private void updateChecked(boolean isChecked) {
        if (isChecked) {
            setTextColor(context.getResources().getColor(R.color.c_337dea));
        } else {
            setTextColor(context.getResources().getColor(R.color.c_9d9d9d));
        }
    }
}
