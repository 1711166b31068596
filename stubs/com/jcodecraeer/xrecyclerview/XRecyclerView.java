// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview, not served): a plain RecyclerView without
// the pull-to-refresh and load-more headers.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {
    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
