// Stand-in for ScrollingBackgroundView (ru.noties.sbv, not served): a view that tiles a drawable over its
// area; scrollTo/scrollBy (inherited from View) move the tiles.
package ru.noties.sbv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingBackgroundView extends View {
    private Drawable drawable;

    public ScrollingBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) return;
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) return;
        // The canvas is already shifted by the scroll offset; tiles cover the visible area only.
        int left = getScrollX(), top = getScrollY();
        for (int y = top - ((top % h) + h) % h; y < top + getHeight(); y += h) {
            for (int x = left - ((left % w) + w) % w; x < left + getWidth(); x += w) {
                drawable.setBounds(x, y, x + w, y + h);
                drawable.draw(canvas);
            }
        }
    }
}
