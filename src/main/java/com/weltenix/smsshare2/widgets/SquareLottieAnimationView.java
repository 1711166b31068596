package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * A Lottie animation view that is as high as it is wide.
 */
public class SquareLottieAnimationView extends LottieAnimationView {

    public SquareLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is taken from the measured width.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
