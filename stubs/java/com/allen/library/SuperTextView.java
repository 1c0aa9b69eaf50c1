// Stand-in for SuperTextView (com.allen.library), which no registry here serves: a clickable row
// with a text on the left and a text on the right.
package com.allen.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperTextView extends LinearLayout {
    private final TextView mLeftView;
    private final TextView mRightView;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** The left text can be given in a layout with android:text. */
    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        }
        setMinimumHeight(padding * 3);

        mLeftView = new TextView(context);
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftView.setTextColor(0xFF333333);
        addView(mLeftView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mRightView = new TextView(context);
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRightView.setTextColor(0xFF999999);
        mRightView.setGravity(Gravity.END);
        addView(mRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            // Only android:text is read from the layout, and it becomes the left text; this stub
            // reads no other attribute, including any for the right text.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            mLeftView.setText(a.getText(0));
            a.recycle();
        }
    }

    public void setRightString(CharSequence text) {
        mRightView.setText(text);
    }
}
