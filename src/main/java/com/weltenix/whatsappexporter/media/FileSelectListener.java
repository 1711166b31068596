/*
 * Callback that receives the File a user picked from a media list.
 */
package com.weltenix.whatsappexporter.media;

import java.io.File;

public interface FileSelectListener {
    void onFileSelected(File file);
}
