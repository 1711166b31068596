/*
 * Names the four kinds of file-name template that the customize screen edits.
 */
package com.weltenix.smsshare2.customize.filenames;

public enum ParametersCategory {
    SINGLE,
    GROUP,
    GROUP_WITH_NAME,
    FOLDER_MULTI
}
