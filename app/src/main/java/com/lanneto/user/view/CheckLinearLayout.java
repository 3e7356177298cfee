/*
 * Vertical, centred layout that builds an image over a text label and swaps the image and text
 * colour for a checked flag. The three-argument constructor reads the state, both drawable ids and
 * the label from the LinearLayout_CheckState styleable. It builds the two children, then applies
 * the state. Each click flips the flag through setChecked, which re-runs the same image and colour
 * update.
 */
package com.lanneto.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanneto.user.R;

public class CheckLinearLayout extends LinearLayout {
    private ImageView mImageView;
    private TextView mTextView;
    private boolean checked;
    /**
     * The checked and unchecked drawable ids come from attribute indices 1 and 2, and each is 0
     * when the attribute is missing.
     */
    private int checked_img;
    private int no_checked_img;
    private final String text;

    public CheckLinearLayout(Context context) {
        this(context,null);
    }

    public CheckLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CheckLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LinearLayout_CheckState);
        checked = typedArray.getBoolean(0,false);
        checked_img = typedArray.getResourceId(1,0);
        no_checked_img = typedArray.getResourceId(2,0);
        // text is read before initChildView runs, because that method puts it into the label. It
        // is null when the attribute is missing.
        text = typedArray.getString(3);
        typedArray.recycle();
        // The children must exist before updateChecked, which dereferences both mImageView and
        // mTextView.
        initChildView();
        updateChecked();

        // Orientation is set after the children are added, which still works because the layout is
        // applied at layout time; the image appears above the text.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // A View keeps one click listener, so a later setOnClickListener from outside replaces
        // this toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked);
            }
        });
    }



    /**
     * Adds the image first and the 12sp label second, so the child order is image then text. The
     * colour set here is overwritten straight away by the state update in the constructor.
     */
    private void initChildView() {
        mImageView = new ImageView(getContext());
        mTextView = new TextView(getContext());
        mTextView.setTextColor(getResources().getColor(R.color.c_337dea));
        mTextView.setText(text);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

        addView(mImageView);
        addView(mTextView);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateChecked();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Delegates to initView, which does the whole redraw; there is no separate first-time setup.
     */
    private void updateChecked() {
        initView();
    }

    /**
     * For example, checked true shows checked_img with colour c_337dea, and false shows
     * no_checked_img with c_9d9d9d; the colours come from resources on every call.
     */
    private void initView() {
        if (checked) {
            mImageView.setImageResource(checked_img);
            mTextView.setTextColor(getResources().getColor(R.color.c_337dea));

        } else {
            mImageView.setImageResource(no_checked_img);
            mTextView.setTextColor(getResources().getColor(R.color.c_9d9d9d));
        }
    }
}
