package app.resources;

import com.weltenix.smsshare2.R;

/**
 * Animation resource ids, aliases of the generated R.
 */
public final class AnimIds {
    public static final int enter_from_right = R.anim.enter_from_right;
    public static final int exit_to_left = R.anim.exit_to_left;
}
