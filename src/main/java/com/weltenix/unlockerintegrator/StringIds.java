package com.weltenix.unlockerintegrator;

import com.weltenix.smsshare2.R;

/**
 * String resource ids, aliases of the generated R.
 */
public final class StringIds {
    public static final int open = R.string.open;
}
