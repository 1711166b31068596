package app.resources;

/**
 * Option-list ids, ascending with the names in alphabetical order from 2130903040 to 2130903053;
 * each is distinct.
 */
public final class SettingOptionIds {

    //Date formats
    public static final int date_formats;

    //Patterns
    public static final int patterns;

    //CSV Columns
    public static final int csv_columns;

    //Share formats
    public static final int share_formats = 2130903050;

    //Photo formats
    public static final int photo_formats = 2130903048;

    //Compression levels
    public static final int compress_level = 2130903040;

    public static final int directions = 2130903044;

    public static final int customize_general_settings_keep_files_values = 2130903042;

    public static final int sort_options = 2130903051;

    public static final int messages_sort_options = 2130903046;

    public static final int filter_options = 2130903045;

    public static final int tweaks_titles = 2130903053;

    public static final int range_selection = 2130903049;

    // Assigned here rather than inline, so these are not compile-time constants
    static {
        // These are read at run time, so they cannot serve as switch case labels.
        csv_columns = 2130903041;
        date_formats = 2130903043;
        patterns = 2130903047;
    }

}
