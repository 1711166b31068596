package com.weltenix.smsshare2.sharer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.resources.StringIds;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Finishes written PDFs in place (headers and footers, password) and keeps the list of exported
 * files that are deleted once they are older than PreferencesHelper.keepFiles days (0 keeps them).
 * Settings come from PreferencesHelper.getInstance(), which holds the running job's preferences.
 */
public class ShareFileDeleter {

    private static final String KEY_REGISTERED_FILES = "share_file_deleter_files";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Stamps the title (or, with pdfNumbering, the title and "page n of total") at the top of
     * every page and the signature at the bottom. Pages are numbered from pageOffset + 1, so a
     * part that follows 12 pages starts at 13.
     */
    public void addPdfHeadersAndFooters(Context context, File pdf, String title, int pageOffset)
            throws DocumentException, IOException {
        PreferencesHelper prefs = PreferencesHelper.getInstance();
        PdfReader reader = read(pdf);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(pdf));
        int pages = reader.getNumberOfPages();
        Font font = new Font(Font.FontFamily.UNDEFINED, -1, -1,
                new BaseColor(Color.red(prefs.headerColor), Color.green(prefs.headerColor), Color.blue(prefs.headerColor)));
        Phrase footer = new Phrase(context.getString(StringIds.signature), font);
        for (int page = 1; page <= pages; page++) {
            String header = prefs.pdfNumbering
                    ? context.getString(StringIds.dpf_header, prefs.myDisplayName(), title, page + pageOffset, pages + pageOffset)
                    : context.getString(StringIds.pdf_title, prefs.myDisplayName(), title);
            Rectangle size = reader.getPageSize(page);
            PdfContentByte over = stamper.getOverContent(page);
            ColumnText.showTextAligned(over, Element.ALIGN_CENTER, new Phrase(header, font), size.getWidth() / 2, size.getHeight() - 10 - 8, 0);
            ColumnText.showTextAligned(over, Element.ALIGN_CENTER, footer, size.getWidth() / 2, 10, 0);
        }
        stamper.close();
        reader.close();
    }

    /**
     * Records the file with the current time, and deletes the recorded files older than the
     * keep-files period.
     */
    public static void register(File file) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        int keepDays = PreferencesHelper.getInstance().keepFiles;
        long now = System.currentTimeMillis();
        Set<String> kept = new HashSet<>();
        // Each entry is "<time written>|<path>".
        for (String entry : sp.getStringSet(KEY_REGISTERED_FILES, new HashSet<String>())) {
            int bar = entry.indexOf('|');
            File old = new File(entry.substring(bar + 1));
            if (keepDays > 0 && now - Long.parseLong(entry.substring(0, bar)) > keepDays * DAY_MILLIS)
                FileUtils.deleteRecursively(old);
            else if (old.exists())
                kept.add(entry);
        }
        kept.add(now + "|" + file.getPath());
        sp.edit().putStringSet(KEY_REGISTERED_FILES, kept).apply();
    }

    /**
     * Rewrites the PDF with AES-128 encryption, openable with PreferencesHelper.pdfPassword as user
     * and owner password; printing and copying stay allowed once it is opened.
     */
    public static void encryptFile(File pdf) throws DocumentException, IOException {
        String password = PreferencesHelper.getInstance().pdfPassword;
        if (TextUtils.isEmpty(password))
            return;
        byte[] bytes = password.getBytes("ISO-8859-1");
        PdfReader reader = read(pdf);
        PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(pdf));
        stamper.setEncryption(bytes, bytes, PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_COPY, PdfWriter.ENCRYPTION_AES_128);
        stamper.close();
        reader.close();
    }

    /**
     * Reads the whole file into memory, so the same path can then be opened for writing.
     */
    private static PdfReader read(File pdf) throws IOException {
        FileInputStream in = new FileInputStream(pdf);
        try {
            return new PdfReader(in);
        } finally {
            in.close();
        }
    }
}
