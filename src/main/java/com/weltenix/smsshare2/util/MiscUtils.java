package com.weltenix.smsshare2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.TypedValue;

import com.weltenix.unlockerintegrator.UnlockerUtils;

import org.apache.commons.io.IOUtils;
import org.parceler.Parcels;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class MiscUtils {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Copies an object that has a Parceler wrapper (X$$Parcelable) through a Parcel, so Bitmap
     * fields are copied too: recycling the copy's bitmap leaves the original's intact.
     */
    public static Object deepCopy(Object object) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(Parcels.wrap(object), 0);
            parcel.setDataPosition(0);
            return Parcels.unwrap(parcel.readParcelable(object.getClass().getClassLoader()));
        } finally {
            parcel.recycle();
        }
    }

    /**
     * si: units of 1000 (kB, MB), else units of 1024 (KiB, MiB). For example 1500 gives "1.5 kB"
     * with si and "1.5 KiB" without.
     */
    public static String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        if (size < unit) return size + " B";
        int exp = (int) (Math.log(size) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(unit, exp), prefix);
    }

    /**
     * Reads the whole stream as UTF-8 text. The stream is not closed.
     */
    public static String readStream(InputStream in) throws IOException {
        return IOUtils.toString(in, StandardCharsets.UTF_8);
    }

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // Used in file names, so the patterns are fixed and hold no locale-dependent characters.
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Plain text to HTML: the text is escaped, web addresses and e-mail addresses become links and
     * line breaks become &lt;br/&gt;. Null gives "".
     */
    public static String linkify(String text) {
        if (text == null) return "";
        final SpannableString spannable = new SpannableString(text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        URLSpan[] spans = spannable.getSpans(0, text.length(), URLSpan.class);
        Arrays.sort(spans, new Comparator<URLSpan>() {
            @Override
            public int compare(URLSpan a, URLSpan b) {
                return spannable.getSpanStart(a) - spannable.getSpanStart(b);
            }
        });
        StringBuilder html = new StringBuilder();
        int pos = 0;
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            html.append(TextUtils.htmlEncode(text.substring(pos, start)))
                    .append("<a href=\"").append(TextUtils.htmlEncode(span.getURL())).append("\">")
                    .append(TextUtils.htmlEncode(text.substring(start, end))).append("</a>");
            pos = end;
        }
        html.append(TextUtils.htmlEncode(text.substring(pos)));
        return html.toString().replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    public static String readAssetAsBase64(Context context, String assetPath) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            return Base64.encodeToString(IOUtils.toByteArray(in), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /**
     * Lowercase letters and digits.
     */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    public static int maxOf(int... values) {
        int max = values[0];
        for (int value : values) {
            max = Math.max(max, value);
        }
        return max;
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        return UnlockerUtils.isPackageInstalled(packageName, packageManager);
    }

    /**
     * True when the Google Play Store app is installed.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        return isPackageInstalled("com.android.vending", context.getPackageManager());
    }

    public static class FieldCopier {
        /**
         * Copies every public instance field of from into the public field of the same name in
         * to, where the types fit. Static and final fields are left alone.
         */
        public static void copyFields(Object from, Object to) {
            for (Field source : from.getClass().getFields()) {
                if (Modifier.isStatic(source.getModifiers())) continue;
                try {
                    Field target = to.getClass().getField(source.getName());
                    if (Modifier.isStatic(target.getModifiers()) || Modifier.isFinal(target.getModifiers())
                            || !target.getType().isAssignableFrom(source.getType())) continue;
                    target.set(to, source.get(from));
                } catch (NoSuchFieldException e) {
                    // Fields the target lacks are skipped.
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
