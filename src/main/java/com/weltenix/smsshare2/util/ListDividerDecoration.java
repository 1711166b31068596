package com.weltenix.smsshare2.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider drawable between the items of a RecyclerView. getItemOffsets
 * reserves a gap after each item, and onDraw paints the divider into that gap. Both read the
 * orientation of the LinearLayoutManager, so the gap and the drawing always agree. Any other
 * layout manager makes both calls throw IllegalStateException.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    /**
     * Set to 0 by the only constructor. It moves the divider's start edge away from the left
     * padding, and in vertical mode it also trims the end edge.
     */
    private final int insetStart;

    public ListDividerDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        insetStart = 0;
        // The TypedArray is recycled as soon as the drawable has been read, because these arrays
        // are pooled.
        a.recycle();
    }

    /**
     * Automatically determines our orientation based on the layout manager's orientation.
     */
    private int getOrientation(RecyclerView parent) {
        try {
            return ((LinearLayoutManager) parent.getLayoutManager()).getOrientation();
        } catch (ClassCastException e) {
            // The ClassCastException is rethrown as IllegalStateException, which states the
            // layout-manager requirement.
            throw new IllegalStateException("DividerDecoration can only be used with a LinearLayoutManager.", e);
        }
    }

    @SuppressLint("NewApi")
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int insetAdjustedStart = parent.getPaddingLeft() + insetStart;
        final int end = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider begins at the child's right edge plus its right margin, never left of
            // the padding plus inset, and is clipped at the right padding.
            final int insetAdjustedActualStart = Math.max(insetAdjustedStart, child.getRight() + params.rightMargin);
            final int insetAdjustedActualEnd = Math.min(end, insetAdjustedActualStart + divider.getIntrinsicHeight());
            divider.setBounds(insetAdjustedActualStart, top, insetAdjustedActualEnd, bottom);
            divider.draw(c);
        }
    }

    @SuppressLint("NewApi")
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int insetAdjustedStart = parent.getPaddingLeft() + insetStart;
        final int end = parent.getWidth() - parent.getPaddingRight();
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider sits just below the child's bottom margin and is clipped at the bottom
            // padding. A child ending at 200 with an 8 px margin and a 2 px drawable gets bounds
            // from 208 to 210.
            final int insetAdjustedActualStart = Math.max(top, child.getBottom() + params.bottomMargin);
            final int insetAdjustedActualEnd = Math.min(bottom, insetAdjustedActualStart + divider.getIntrinsicHeight());
            divider.setBounds(insetAdjustedStart, insetAdjustedActualStart, end - insetStart, insetAdjustedActualEnd);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            // Reserving the drawable's height below each item leaves room for the divider, so it
            // doesn't overlap the next item.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
