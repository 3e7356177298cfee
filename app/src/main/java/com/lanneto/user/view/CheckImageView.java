/*
 * Image view that shows one of two drawables for a checked flag and flips the flag on each click.
 * The constructors chain down to the three-argument one, which reads the starting state from the
 * CheckState styleable. It then draws that state and installs the toggle listener. setChecked is
 * the single path that changes the flag and the image together.
 */
package com.lanneto.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanneto.user.R;

public class CheckImageView extends AppCompatImageView {

    /**
     * Must change only through setChecked, or the shown drawable and the flag drift apart.
     */
    private boolean checked;

    public CheckImageView(Context context) {
        this(context,null);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckState);
        // Index 0 of the CheckState attributes gives the starting state, and it defaults to false
        // when the attribute is absent.
        checked = typedArray.getBoolean(0,false);
        typedArray.recycle();
        // Draws the initial state at once; without this the view would show no drawable until the
        // first click.
        updateChecked(checked);

        // A View keeps one click listener, so a caller's later setOnClickListener replaces this
        // toggle.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on an unchecked view calls setChecked(true), which shows ic_select; a
                // second click restores ic_noselect.
                setChecked(!checked);
            }
        });
    }

    /**
     * Redraws even when the value is unchanged, and notifies no listener of the change.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        updateChecked(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    private void updateChecked(boolean isChecked) {
        if (isChecked) {
            setImageResource(R.mipmap.ic_select);
        } else {
            setImageResource(R.mipmap.ic_noselect);
        }
    }
}
