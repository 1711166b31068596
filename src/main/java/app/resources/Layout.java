/*
 * Gives the layout ids of the generated R.layout class under the same names, read once when the
 * class loads, for inflating views without naming R directly.
 */
package app.resources;

import com.weltenix.smsshare2.R;

/**
 * Layout resource ids, aliases of the generated R.
 */
public final class Layout {
    /**
     * Each value is an id to hand to an inflater; a removed or renamed layout file makes the
     * matching line fail to compile.
     */
    public static final int audio_preview = R.layout.audio_preview;
    public static final int date_header = R.layout.date_header;
    public static final int dialog_color_pattern = R.layout.dialog_color_pattern;
    public static final int dialog_double_progress = R.layout.dialog_double_progress;
    public static final int file_attachment = R.layout.file_attachment;
    public static final int fragment_dialog_themes = R.layout.fragment_dialog_themes;
    public static final int fragment_search = R.layout.fragment_search;
    public static final int item_dropdown_package = R.layout.item_dropdown_package;
    public static final int item_pattern = R.layout.item_pattern;
    public static final int item_vcard = R.layout.item_vcard;
    public static final int pdf_preview = R.layout.pdf_preview;
    public static final int tab_color = R.layout.tab_color;
    public static final int tab_patterns = R.layout.tab_patterns;
    public static final int vcard = R.layout.vcard;
}
