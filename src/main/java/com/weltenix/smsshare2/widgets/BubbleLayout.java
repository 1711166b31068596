/*
 * Frame layout that paints a rounded, filled rectangle over its full bounds behind its children.
 * The corners use a 10 dp radius, and setBubbleColor can replace the fill color.
 */
package com.weltenix.smsshare2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.weltenix.smsshare2.util.MiscUtils;

public class BubbleLayout extends FrameLayout {



    private float radius;
    RectF rect = new RectF();
    private Paint paint = new Paint();

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void init(){
        paint.setColor(Color.parseColor("#e8f9fde3"));
        radius = MiscUtils.dpToPx(10.0f, getContext());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        rect.set(0,0,getWidth(),getHeight());
        // Drawn before super.dispatchDraw so the children paint on top of the bubble.
        canvas.drawRoundRect(rect,radius,radius,paint);
        super.dispatchDraw(canvas);
    }

    public void setBubbleColor(int color){
        paint.setColor(color);
        // Repaints at once with the new color.
        invalidate();
    }
}
