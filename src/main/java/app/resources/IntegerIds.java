/*
 * Exposes the integer resource ids from R.integer under the same names, copied once when the class
 * loads, so code can look up default numbers without naming R.
 */
package app.resources;

import com.weltenix.smsshare2.R;

/**
 * Integer resource ids of the preference defaults, aliases of the generated R.
 */
public final class IntegerIds {
    /**
     * These are resource ids, not the defaults themselves: the number is read at run time through
     * a resources lookup such as getInteger with the id, so changing a default in the resource
     * files needs no change here.
     */
    public static final int default_html_split_count = R.integer.default_html_split_count;
    public static final int default_html_width = R.integer.default_html_width;
    public static final int default_icons_size = R.integer.default_icons_size;
    public static final int default_keep_files = R.integer.default_keep_files;
    public static final int default_max_images_height = R.integer.default_max_images_height;
    public static final int default_messages_sort_direction = R.integer.default_messages_sort_direction;
    public static final int default_pdf_content_width = R.integer.default_pdf_content_width;
    public static final int default_pdf_page_height = R.integer.default_pdf_page_height;
    public static final int default_pdf_page_width = R.integer.default_pdf_page_width;
    public static final int default_pdf_split_count = R.integer.default_pdf_split_count;
    public static final int default_photos_format_index = R.integer.default_photos_format_index;
    public static final int default_photos_height = R.integer.default_photos_height;
    public static final int default_photos_quality = R.integer.default_photos_quality;
    public static final int default_photos_width = R.integer.default_photos_width;
    public static final int default_share_format = R.integer.default_share_format;
    public static final int default_text_size = R.integer.default_text_size;
    public static final int default_titles_mode = R.integer.default_titles_mode;
    /**
     * Names match their R.integer entries one to one; a new default needs both the resource and a
     * line here before it can be reached through this class.
     */
    public static final int default_zip_level = R.integer.default_zip_level;
}
