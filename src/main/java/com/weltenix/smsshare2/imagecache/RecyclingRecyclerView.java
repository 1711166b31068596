package com.weltenix.smsshare2.imagecache;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The message list of the conversation screen, whose rows show cached attachment previews.
 */
public class RecyclingRecyclerView extends RecyclerView {

    public RecyclingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
