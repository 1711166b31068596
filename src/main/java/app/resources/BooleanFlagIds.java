package app.resources;

/**
 * Integer ids of boolean flags. Values run without gaps from 2131034112 to 2131034139, in
 * alphabetical order of the names, so no two flags share an id.
 */
public final class BooleanFlagIds {
    public static final int abc_action_bar_embed_tabs                      = 2131034112;

    public static final int abc_allow_stacked_button_bar                   = 2131034113;

    public static final int abc_config_actionMenuItemAllCaps               = 2131034114;

    //Is tablet
    public static final int bb_bottom_bar_is_tablet_mode                   = 2131034116;

    //Is portrait
    public static final int bb_bottom_bar_is_portrait_mode                 = 2131034115;

    /**
     * The freshchat, mtrl and use_ ids continue from 2131034135, right after default_zip_protect
     * at 2131034134.
     */
    public static final int freshchat_document_provider_enabled            = 2131034135;

    public static final int freshchat_xiaomi_autostart_prompt_enabled      = 2131034136;

    public static final int mtrl_btn_textappearance_all_caps               = 2131034137;

    public static final int use_activity                                   = 2131034138;

    public static final int use_provider                                   = 2131034139;

    //Default should export media value
    public static final int default_should_export_media;

    //Default should create restore
    public static final int default_should_create_restore;

    //Default html splitting
    public static final int default_html_splitting;

    //Default photos numbering
    public static final int default_photos_numbering;

    //Default html shrink photos
    public static final int default_html_shrink_photos;

    //Default should compress
    public static final int default_should_compress;

    //Default 24 hour format
    public static final int default_24_hour_format;

    //Default csv merge
    public static final int default_csv_marge;

    //Default pdf spliting
    public static final int default_pdf_splitting;

    //Default pdf numbering
    public static final int default_pdf_numbering;

    //Default pdf searchable
    public static final int default_pdf_searchable;

    //Default show preview dialog
    public static final int default_show_preview_dialog;

    //Default show theme picker dialog
    public static final int default_show_theme_dialog;

    //Default show messages count
    public static final int default_show_messages_count;

    //Default show icons
    public static final int default_show_icons;

    //Default show dates with messages
    public static final int default_show_dates_with_messages;

    //Default show messages numbering
    public static final int default_message_numbering;

    //Default zip protection
    public static final int default_zip_protect;

    // Assigned here rather than inline, so these are not compile-time constants
    static {
        // Unlike the inline constants above, these are read from this class at run time. They
        // cannot serve as switch case labels, and other classes see a changed value without being
        // recompiled.
        default_24_hour_format = 2131034117;
        default_csv_marge = 2131034118;
        default_html_shrink_photos = 2131034119;
        default_html_splitting = 2131034120;
        default_message_numbering = 2131034121;
        default_pdf_numbering = 2131034122;
        default_pdf_searchable = 2131034123;
        default_pdf_splitting = 2131034124;
        default_photos_numbering = 2131034125;
        default_should_compress = 2131034126;
        default_should_create_restore = 2131034127;
        default_should_export_media = 2131034128;
        default_show_dates_with_messages = 2131034129;
        default_show_icons = 2131034130;
        default_show_messages_count = 2131034131;
        default_show_preview_dialog = 2131034132;
        default_show_theme_dialog = 2131034133;
        default_zip_protect = 2131034134;
    }
}
