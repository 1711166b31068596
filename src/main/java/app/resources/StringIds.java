/*
 * Exposes the string resource ids of R.string under the same names, copied once when the class
 * loads, so screens, dialogs and preference code can fetch texts and default values without naming
 * R. The fields hold only ids; the text is read from the resources at run time, so it follows the
 * device's locale and can change without any change here.
 */
package app.resources;

import com.weltenix.smsshare2.R;

/**
 * String resource ids (texts and string preference defaults), aliases of the generated R.
 */
public final class StringIds {
    /**
     * getString with one of these fields returns the same text as with the R.string entry of the
     * same name, since the field holds that very id.
     */
    public static final int adding_headers_and_footers = R.string.adding_headers_and_footers;
    public static final int app_link = R.string.app_link;
    public static final int app_name = R.string.app_name;
    public static final int backup_folder_name = R.string.backup_folder_name;
    public static final int cancel = R.string.cancel;
    public static final int click_to_download = R.string.click_to_download;
    public static final int compressing = R.string.compressing;
    public static final int conversation = R.string.conversation;
    /**
     * The field name is spelled exactly as the resource is; a field with a different spelling
     * would no longer match its R entry and would not compile.
     */
    public static final int csv_columen_numbering = R.string.csv_columen_numbering;
    /**
     * The default_ entries point at resource text used as starting values; the value is looked up
     * at run time, so editing a default in the resources changes nothing in this class.
     */
    public static final int default_back_pattern = R.string.default_back_pattern;
    public static final int default_date_format = R.string.default_date_format;
    public static final int default_filename = R.string.default_filename;
    public static final int default_group_filename = R.string.default_group_filename;
    public static final int default_my_name = R.string.default_my_name;
    public static final int default_my_phone = R.string.default_my_phone;
    public static final int default_pdf_password = R.string.default_pdf_password;
    public static final int default_zip_password = R.string.default_zip_password;
    public static final int delete_theme_confirmation = R.string.delete_theme_confirmation;
    public static final int delivered = R.string.delivered;
    public static final int dpf_header = R.string.dpf_header;
    public static final int encrypting = R.string.encrypting;
    public static final int error_file_not_exists = R.string.error_file_not_exists;
    public static final int error_invalid_image = R.string.error_invalid_image;
    public static final int error_invalid_video = R.string.error_invalid_video;
    public static final int error_print_pdf_password = R.string.error_print_pdf_password;
    public static final int export_storage_permission = R.string.export_storage_permission;
    public static final int exporting_conversation_x = R.string.exporting_conversation_x;
    public static final int failed = R.string.failed;
    public static final int get_support = R.string.get_support;
    public static final int grant_permissions = R.string.grant_permissions;
    public static final int group_conversation = R.string.group_conversation;
    public static final int header = R.string.header;
    /**
     * Like every field here this is only an id; wherever the string itself is needed it has to be
     * fetched from the resources first.
     */
    public static final int key_default_share_method = R.string.key_default_share_method;
    public static final int manage_themes = R.string.manage_themes;
    public static final int menu_download_facebook_exporter = R.string.menu_download_facebook_exporter;
    public static final int menu_download_smsshare = R.string.menu_download_smsshare;
    public static final int menu_download_whatsappexporter = R.string.menu_download_whatsappexporter;
    public static final int messages_counter = R.string.messages_counter;
    public static final int no = R.string.no;
    public static final int ok = R.string.ok;
    public static final int parts = R.string.parts;
    public static final int pdf_author = R.string.pdf_author;
    public static final int pdf_title = R.string.pdf_title;
    public static final int permissions_dialog_title = R.string.permissions_dialog_title;
    public static final int preparing_to_share = R.string.preparing_to_share;
    public static final int print_html_message = R.string.print_html_message;
    public static final int queued = R.string.queued;
    public static final int read = R.string.read;
    public static final int select_theme = R.string.select_theme;
    public static final int share_error = R.string.share_error;
    public static final int share_theme_subject = R.string.share_theme_subject;
    public static final int share_theme_text = R.string.share_theme_text;
    public static final int share_title = R.string.share_title;
    public static final int signature = R.string.signature;
    public static final int tab_colors = R.string.tab_colors;
    public static final int tab_patterns = R.string.tab_patterns;
    public static final int tooltip_download_facebook_exporter = R.string.tooltip_download_facebook_exporter;
    public static final int tooltip_download_smsshare = R.string.tooltip_download_smsshare;
    public static final int tooltip_download_whatsappexporter = R.string.tooltip_download_whatsappexporter;
    public static final int troubleshoot = R.string.troubleshoot;
    /**
     * Fields are kept in alphabetical order of their names; a new string resource is reachable
     * through this class only after a line for it is added.
     */
    public static final int yes = R.string.yes;
}
