/*
 * Frame layout that sets its own top margin and top padding as fractions of the width it is
 * measured with. The two fractions come from layout attributes and default to 0.2. onMeasure
 * recomputes both on each pass, so the offsets follow width changes.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.Styleable;

public class AnimDialogBack extends FrameLayout {

    private float marginTopPercent = 0.2f;
    private float paddingTopPercent = 0.2f;



    public AnimDialogBack(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        // With no attributes, the 0.2 field defaults stay.
        if (null != attrs) {
            final TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs,Styleable.AnimDialogBack, 0, 0);

            this.marginTopPercent = ta.getFloat(Styleable.AnimDialogBack_margin_top_percent,0.2f);
            this.paddingTopPercent = ta.getFloat(Styleable.AnimDialogBack_padding_top_percent,0.2f);
            ta.recycle();

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cast needs the parent to supply margin-type layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        float w = MeasureSpec.getSize(widthMeasureSpec);
        int oldTopMargin = lp.topMargin;

        // With the defaults and a 1000 px width spec, the top margin and the top padding both
        // become 200 px.
        lp.topMargin = (int) (marginTopPercent * w);

        int b = getPaddingBottom();
        int r = getPaddingRight();
        int l = getPaddingLeft();
        setPadding(l, (int) (paddingTopPercent * w), r, b);

        // Only a changed margin needs another layout pass; setPadding asks for its own.
        if (lp.topMargin != oldTopMargin)
            requestLayout();
    }
}
