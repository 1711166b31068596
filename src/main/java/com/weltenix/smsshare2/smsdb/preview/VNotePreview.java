/*
 * Shows vNote attachments through the text preview by replacing only loadText: the uri is turned
 * into a file path, the file is parsed with VNoteReader and its text is kept. Any failure stores
 * an empty string, which TextPreview treats as a failed load.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.text.TextUtils;

import com.weltenix.smsshare2.util.UriPathUtils;
import com.weltenix.smsshare2.util.bytes.VNoteReader;

import java.io.File;

public class VNotePreview extends TextPreview {
    public static boolean isVNoteMime(String contentType) {
        return !TextUtils.isEmpty(contentType) && contentType.equalsIgnoreCase("text/x-vnote");
    }

    public static boolean isVNoteExtension(String extension) {
        return !TextUtils.isEmpty(extension) && extension.equalsIgnoreCase("vnt");
    }

    @Override
    protected void loadText() {
        if (text == null) {
            VNoteReader r;
            try {
                // The parser takes a File, so the uri is first resolved to a local path; if that
                // fails, the catch below handles it.
                File file = new File(UriPathUtils.getPathFromUri(context, attachment.uri));
                r = VNoteReader.parse(file);
                text = r.getText();
            } catch (Exception e) {
                text = "";
            }
        }
    }


}
