// Stand-in for FileResolution (com.aditya.filebrowser.fileoperations, file browser library, not served):
// picks a file-type icon from app.resources.DrawableIds by the file's extension, else by its MIME type.
package com.aditya.filebrowser.fileoperations;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.resources.DrawableIds;

public class FileResolution {
    private static final Map<String, Integer> icons = new HashMap<>();

    private static void put(int icon, String... extensions) {
        for (String ext : extensions) icons.put(ext, icon);
    }

    static {
        put(DrawableIds.jpg, "jpg", "jpeg");
        put(DrawableIds.png, "png");
        put(DrawableIds.gif, "gif");
        put(DrawableIds.webp, "webp");
        put(DrawableIds.tiff, "tif", "tiff");
        put(DrawableIds.psd, "psd");
        put(DrawableIds.image, "bmp", "heic", "heif");
        put(DrawableIds.mp4, "mp4");
        put(DrawableIds.avi, "avi");
        put(DrawableIds.mov, "mov");
        put(DrawableIds.video, "3gp", "3gpp", "mkv", "webm", "wmv", "m4v");
        put(DrawableIds.mp3, "mp3");
        put(DrawableIds.aac, "aac");
        put(DrawableIds.flac, "flac");
        put(DrawableIds.voice, "opus", "amr");
        put(DrawableIds.audio, "ogg", "wav", "m4a", "wma", "mid", "midi");
        put(DrawableIds.pdf, "pdf");
        put(DrawableIds.doc, "doc", "docx", "odt", "rtf");
        put(DrawableIds.xls, "xls", "xlsx", "ods");
        put(DrawableIds.csv, "csv");
        put(DrawableIds.txt, "txt", "log");
        put(DrawableIds.html, "htm", "html");
        put(DrawableIds.zip, "zip", "rar", "7z", "gz", "tar");
        put(DrawableIds.vcard, "vcf", "vcard");
        put(DrawableIds.cal, "ics", "vcs");
    }

    public static int getFileIcon(File file) {
        if (file.isDirectory()) return DrawableIds.folder;
        return getFileIcon(file.getName());
    }

    public static int getFileIcon(String fileName) {
        return getFileIcon(fileName, null);
    }

    public static int getFileIcon(String fileName, String contentType) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        Integer icon = dot < 0 ? null : icons.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (icon != null) return icon;
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.contains("vcard")) return DrawableIds.vcard;
        if (type.contains("calendar")) return DrawableIds.cal;
        if (type.endsWith("/pdf")) return DrawableIds.pdf;
        if (type.startsWith("image/")) return DrawableIds.image;
        if (type.startsWith("video/")) return DrawableIds.video;
        if (type.startsWith("audio/")) return DrawableIds.audio;
        if (type.startsWith("text/")) return DrawableIds.txt;
        return DrawableIds.file;
    }
}
