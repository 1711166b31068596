/*
 * Copies each colour id from the generated R.color class when this class is first loaded, so
 * callers can name colours through app.resources instead of R.
 */
package app.resources;

import com.weltenix.smsshare2.R;

/**
 * Colour resource ids, aliases of the generated R.
 */
public final class ColorIds {
    /**
     * Each field keeps the exact R name, so renaming or removing a colour resource means changing
     * the matching line here, or the build fails.
     */
    public static final int colorAccent = R.color.colorAccent;
    public static final int default_background = R.color.default_background;
    public static final int default_header = R.color.default_header;
    public static final int default_res_back = R.color.default_res_back;
    public static final int default_res_content = R.color.default_res_content;
    public static final int default_res_title = R.color.default_res_title;
    public static final int default_sent_back = R.color.default_sent_back;
    public static final int default_sent_content = R.color.default_sent_content;
    public static final int default_sent_title = R.color.default_sent_title;
    public static final int green = R.color.green;
    public static final int red = R.color.red;
}
