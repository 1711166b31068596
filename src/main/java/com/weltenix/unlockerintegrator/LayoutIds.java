package com.weltenix.unlockerintegrator;

import com.weltenix.smsshare2.R;

/**
 * Layout resource ids, aliases of the generated R.
 */
public final class LayoutIds {
    public static final int dialog_unloker = R.layout.dialog_unloker;
}
