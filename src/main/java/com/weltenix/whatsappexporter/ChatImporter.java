/*
 * Turns an exported WhatsApp chat text file into Message objects and one Contact2 per sender, then
 * matches the senders to device contacts and works out which sender is the device owner. loadChat
 * reads the file line by line into parseLine, which splits each line into date, sender and text.
 * Dates are parsed by DateParser first, then by a numeric fallback that uses a DateOrder derived
 * from the locale's short date pattern. After reading, detectOwnerId, resolveContacts and setOwner
 * run in that order, and results reach an ImportCallback through a Handler. The contacts, messages
 * and duplicatesByName maps are shared across these steps, and reset empties the contacts and
 * messages at the start of each load.
 */
package com.weltenix.whatsappexporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.FileUtils;
import com.github.sisyphsu.dateparser.DateParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one chat at a time; results are only meaningful after loadChat or loadChatAsync has
 * finished and the callback has fired.
 */
public class ChatImporter {


    /**
     * Keyed by the sender text exactly as it appears in the export (the second group of
     * linePattern), not by the resolved device name, so the key stays fixed even when lookups
     * later overwrite Contact2.name.
     */
    public Map<String, Contact2> contacts = new HashMap<>();
    /**
     * Kept in file order; loadChat takes the date of the last entry as the conversation date, and
     * continuation lines are appended to the last entry.
     */
    public List<Message> messages = new ArrayList<>();
    private SimpleDateFormat dateFormat;
    /**
     * Set by parseLine as soon as any message text contains "Media omitted"; cleared only by
     * reset.
     */
    public boolean hasMediaOmitted = false;

    /**
     * The lazy groups split at the first " - " and then at the first ": " after it, so colons
     * inside the text survive: "12/31/19, 9:05 PM - Ann: Hi: there" gives "12/31/19, 9:05 PM",
     * "Ann" and "Hi: there".
     */
    private static final Pattern linePattern = Pattern.compile("(.*?) - (.*?): (.*)");
    /**
     * Created with the looper of the thread that builds the importer, so every posted callback
     * runs on that thread, even when loadChat runs on a background thread.
     */
    private final Handler handler = new Handler();
    private ImportCallback callback;
    private final Context context;
    /**
     * Maps each supplied file's display name to its Uri so parseLine can find an attachment from
     * the name written before "(file attached)".
     */
    private final HashMap<String, Uri> attachmentUris;
    /**
     * Becomes true after the first line whose date parses. From then on, a line that fits
     * linePattern but has an unparsable date is treated as message text; before that, such lines
     * are only logged and dropped.
     */
    private boolean datePatternFound = false;
    private final DateParser dateParser;
    /**
     * True once an attachment with a non-empty extension other than vcf has been seen; read
     * through hasAttachments.
     */
    private boolean attachmentSeen;
    /**
     * Keys are lowercase locale ids with '_' separators, such as "de_de", matching the lowercased
     * form of Locale.toString() used in getDateFormat.
     */
    private Map<String, String> localizedPatterns;
    public Conversation chat;


    /**
     * Group numbers into numericDatePattern for the three date fields. They are always some
     * arrangement of 1, 3 and 5, because the even groups are separators.
     */
    public static class DateOrder{
        public int dayGroup;
        public int monthGroup;
        public int yearGroup;
    }

    private DateOrder dateOrder;

    public interface ImportCallback {
        void onDuplicateContacts(String name, Contact2[] duplicates);
        void onContactsResolved();
        void onError(Exception e);
        void onNotAChat();
        void onOwnerUnresolved();
    }

    /**
     * Filled by lookupContactByName when a sender name matches more than one device contact; each
     * list holds one candidate per matching row. dispatchResult keeps asking the user to choose
     * until no current contact name has an entry.
     */
    private Map<String, List<Contact2>> duplicatesByName = new HashMap<>();


    public ChatImporter(Context context, List<Uri> attachmentUris) {
        this.context = context;
        // Must run before loadDateOrder, because getDateFormat reads localizedPatterns, which is
        // only assigned here.
        loadLocalizedDatePatterns();
        dateParser = DateParser.newBuilder().build();
        this.attachmentUris = new HashMap<>(attachmentUris.size());
        attachmentSeen = false;
        dateOrder = loadDateOrder(this.context);

        // When the device has a WhatsApp/Media folder, any supplied Uri containing
        // "WhatsApp/Media" is rebuilt as a file Uri under that folder, keeping the rest of its
        // path: ".../WhatsApp/Media/Images/a.jpg" becomes "file:<external
        // storage>/WhatsApp/Media/Images/a.jpg".
        File exportsFolder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media");
        for (Uri uri : attachmentUris) {
            if (exportsFolder.exists()) {
                String uriPath = uri.toString();
                if (uriPath.contains("WhatsApp/Media")){
                    int length = "WhatsApp/Media".length();
                    int i = uriPath.indexOf("WhatsApp/Media");
                    uri = Uri.parse("file:" + exportsFolder.getPath() + uriPath.substring(i + length));
                }

            }

            // When two supplied files share a display name, the later Uri replaces the earlier
            // one.
            String displayName = FileUtils.getDisplayName(context, uri);
            this.attachmentUris.put(displayName, uri);
        }
    }

    private DateOrder loadDateOrder(Context context) {
        return detectDateOrder(getDateFormat(context));
    }

    /**
     * Parse the {@link SimpleDateFormat#toLocalizedPattern()} and decide where is the day - month - year groups.
     * This map will be used to parse exported dates.
     */
    public static DateOrder detectDateOrder(SimpleDateFormat dateFormat) {
        // Only the year's position is compared with the day's, so the year group is always 1 or 5;
        // the day and month then take the remaining two slots by their relative order. A letter
        // missing from the pattern gets index -1 and counts as coming first.
        final DateOrder dateOrder = new DateOrder();
        String localizedPattern = dateFormat.toLocalizedPattern();
        //Find order by positions
        int yearIdx = localizedPattern.indexOf("y");
        if (yearIdx == -1){
            yearIdx = localizedPattern.indexOf("Y");
        }
        int monthIdx = localizedPattern.indexOf("M");
        int dayIdx = localizedPattern.indexOf("d");

        // Traces: "dd.MM.yyyy" has y=6, M=3, d=0, so year 5, day 1, month 3. "yyyy-MM-dd" has y=0,
        // M=5, d=8, so year 1, month 3, day 5. "M/d/yyyy" has y=4, M=0, d=2, so year 5, month 1,
        // day 3.
        if (yearIdx < dayIdx){
            dateOrder.yearGroup = 1;
            if (dayIdx < monthIdx){
                dateOrder.dayGroup = 3;
                dateOrder.monthGroup = 5;
            }else{
                dateOrder.dayGroup = 5;
                dateOrder.monthGroup = 3;
            }
        }else{
            dateOrder.yearGroup = 5;
            if (dayIdx < monthIdx){
                dateOrder.dayGroup = 1;
                dateOrder.monthGroup = 3;
            }else{
                dateOrder.dayGroup = 3;
                dateOrder.monthGroup = 1;
            }
        }
        return dateOrder;
    }


    /**
     * Five runs of digits separated by runs of non-digits: groups 1, 3 and 5 are the date numbers
     * in locale order, 7 is the hour and 9 the minutes. "31/12/2019, 21:05" yields 31, 12, 2019,
     * 21 and 05. Anything after the minutes is ignored because find is used.
     */
    private static final Pattern numericDatePattern = Pattern.compile("(\\d+)(\\D+)(\\d+)(\\D+)(\\d+)(\\D+)(\\d+)(\\D+)(\\d+)");
    /**
     * Used with matches(), so the whole sender text must be an optional '+' followed only by
     * digits and spaces, such as "+12 345 678"; a sender like "Ann" does not match.
     */
    private static final Pattern phonePattern = Pattern.compile("^\\+?[\\d ]+");


    /**
     * The calendar uses the default time zone, and seconds and milliseconds are zero.
     */
    private static Date buildDate(int month, int day, int year, int hours, int minutes) {
        GregorianCalendar cal = new GregorianCalendar(
                year,    //year
                month - 1,  //NOTE: zero based month!
                day,    //day
                hours,    //hour
                minutes     //minutes
        );
        return cal.getTime();

    }

    /**
     * Raises at most one duplicate question per call: the first contact in map order whose name
     * has candidates triggers onDuplicateContacts, and the method returns. replaceContact removes
     * that name and calls back in, so names are settled one at a time. Only when none are left are
     * the photos of any leftover candidates recycled and onContactsResolved posted. This method is
     * reached only from setOwner and replaceContact.
     */
    private void dispatchResult() {

        for (final Contact2 c : contacts.values()) {
            if (this.duplicatesByName.containsKey(c.name)) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDuplicateContacts(c.name, duplicatesByName.get(c.name).toArray(new Contact2[0]));
                        }
                    });
                }
                return;
            }
        }
        for (List<Contact2> duplicates : duplicatesByName.values()) {
            for (Contact2 duplicate : duplicates) {
                duplicate.recyclePhoto();
            }
        }
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onContactsResolved();
                }
            });
        }

    }


    /**
     * Computed once and cached. For a default locale of de_DE the key becomes "de_de", which
     * matches the table entry "de-DE" after loadLocalizedDatePatterns rewrites it. A locale
     * missing from the table falls back to the system's short date format, which is cast to
     * SimpleDateFormat.
     */
    private SimpleDateFormat getDateFormat(Context context) {
        if (dateFormat == null) {
            Locale locale = Locale.getDefault();
            String localeId = locale.toString().toLowerCase();
            if (localizedPatterns.containsKey(localeId)) {
                dateFormat = new SimpleDateFormat(localizedPatterns.get(localeId));
            } else {
                dateFormat = (SimpleDateFormat) DateFormat.getDateFormat(context.getApplicationContext());
            }
        }

        return dateFormat;
    }


    /**
     * Takes a contacts _ID and reads all phone rows of that contact. A super-primary number wins
     * at once; otherwise the result follows the loop below. Returns null when the query yields no
     * cursor or no rows, and closes the cursor before returning a number.
     */
    private String lookupPhoneNumber(String contactId) {
        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
        if (phones == null) {
            return null;
        }
        String mobileNumber = null;
        while (phones.moveToNext()) {
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            boolean isMain = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY)) > 0;
            boolean isMobile = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            if (isMain) {
                mobileNumber = phoneNumber;
                break;
            }
            // Keep the first number unless a mobile number comes later
            if (mobileNumber == null || isMobile) {
                mobileNumber = phoneNumber;
            }
        }
        phones.close();
        return mobileNumber;

    }

    /**
     * Loads the embedded locale-to-pattern table. If the JSON fails to parse, the exception is
     * printed and the map keeps whatever was added, so getDateFormat falls back to the system
     * format for missing locales.
     */
    private void loadLocalizedDatePatterns() {

            localizedPatterns = new HashMap<>();
            JSONObject localizedJson;
            try {
                localizedJson = new JSONObject("{\n" +
                        "   \"ar-SA\" : \"dd/MM/yy\",\n" +
                        "   \"bg-BG\" : \"dd.M.yyyy\",\n" +
                        "   \"ca-ES\" : \"dd/MM/yyyy\",\n" +
                        "   \"zh-TW\" : \"yyyy/M/d\",\n" +
                        "   \"cs-CZ\" : \"d.M.yyyy\",\n" +
                        "   \"da-DK\" : \"dd-MM-yyyy\",\n" +
                        "   \"de-DE\" : \"dd.MM.yyyy\",\n" +
                        "   \"el-GR\" : \"d/M/yyyy\",\n" +
                        "   \"en-US\" : \"M/d/yyyy\",\n" +
                        "   \"fi-FI\" : \"d.M.yyyy\",\n" +
                        "   \"fr-FR\" : \"dd/MM/yyyy\",\n" +
                        "   \"he-IL\" : \"dd/MM/yyyy\",\n" +
                        "   \"hu-HU\" : \"yyyy. MM. dd.\",\n" +
                        "   \"is-IS\" : \"d.M.yyyy\",\n" +
                        "   \"it-IT\" : \"dd/MM/yyyy\",\n" +
                        "   \"ja-JP\" : \"yyyy/MM/dd\",\n" +
                        "   \"ko-KR\" : \"yyyy-MM-dd\",\n" +
                        "   \"nl-NL\" : \"d-M-yyyy\",\n" +
                        "   \"nb-NO\" : \"dd.MM.yyyy\",\n" +
                        "   \"pl-PL\" : \"yyyy-MM-dd\",\n" +
                        "   \"pt-BR\" : \"d/M/yyyy\",\n" +
                        "   \"ro-RO\" : \"dd.MM.yyyy\",\n" +
                        "   \"ru-RU\" : \"dd.MM.yyyy\",\n" +
                        "   \"hr-HR\" : \"d.M.yyyy\",\n" +
                        "   \"sk-SK\" : \"d. M. yyyy\",\n" +
                        "   \"sq-AL\" : \"yyyy-MM-dd\",\n" +
                        "   \"sv-SE\" : \"yyyy-MM-dd\",\n" +
                        "   \"th-TH\" : \"d/M/yyyy\",\n" +
                        "   \"tr-TR\" : \"dd.MM.yyyy\",\n" +
                        "   \"ur-PK\" : \"dd/MM/yyyy\",\n" +
                        "   \"id-ID\" : \"dd/MM/yyyy\",\n" +
                        "   \"uk-UA\" : \"dd.MM.yyyy\",\n" +
                        "   \"be-BY\" : \"dd.MM.yyyy\",\n" +
                        "   \"sl-SI\" : \"d.M.yyyy\",\n" +
                        "   \"et-EE\" : \"d.MM.yyyy\",\n" +
                        "   \"lv-LV\" : \"yyyy.MM.dd.\",\n" +
                        "   \"lt-LT\" : \"yyyy.MM.dd\",\n" +
                        "   \"fa-IR\" : \"MM/dd/yyyy\",\n" +
                        "   \"vi-VN\" : \"dd/MM/yyyy\",\n" +
                        "   \"hy-AM\" : \"dd.MM.yyyy\",\n" +
                        "   \"az-Latn-AZ\" : \"dd.MM.yyyy\",\n" +
                        "   \"eu-ES\" : \"yyyy/MM/dd\",\n" +
                        "   \"mk-MK\" : \"dd.MM.yyyy\",\n" +
                        "   \"af-ZA\" : \"yyyy/MM/dd\",\n" +
                        "   \"ka-GE\" : \"dd.MM.yyyy\",\n" +
                        "   \"fo-FO\" : \"dd-MM-yyyy\",\n" +
                        "   \"hi-IN\" : \"dd-MM-yyyy\",\n" +
                        "   \"ms-MY\" : \"dd/MM/yyyy\",\n" +
                        "   \"kk-KZ\" : \"dd.MM.yyyy\",\n" +
                        "   \"ky-KG\" : \"dd.MM.yy\",\n" +
                        "   \"sw-KE\" : \"M/d/yyyy\",\n" +
                        "   \"uz-Latn-UZ\" : \"dd/MM yyyy\",\n" +
                        "   \"tt-RU\" : \"dd.MM.yyyy\",\n" +
                        "   \"pa-IN\" : \"dd-MM-yy\",\n" +
                        "   \"gu-IN\" : \"dd-MM-yy\",\n" +
                        "   \"ta-IN\" : \"dd-MM-yyyy\",\n" +
                        "   \"te-IN\" : \"dd-MM-yy\",\n" +
                        "   \"kn-IN\" : \"dd-MM-yy\",\n" +
                        "   \"mr-IN\" : \"dd-MM-yyyy\",\n" +
                        "   \"sa-IN\" : \"dd-MM-yyyy\",\n" +
                        "   \"mn-MN\" : \"yy.MM.dd\",\n" +
                        "   \"gl-ES\" : \"dd/MM/yy\",\n" +
                        "   \"kok-IN\" : \"dd-MM-yyyy\",\n" +
                        "   \"syr-SY\" : \"dd/MM/yyyy\",\n" +
                        "   \"dv-MV\" : \"dd/MM/yy\",\n" +
                        "   \"ar-IQ\" : \"dd/MM/yyyy\",\n" +
                        "   \"zh-CN\" : \"yyyy/M/d\",\n" +
                        "   \"de-CH\" : \"dd.MM.yyyy\",\n" +
                        "   \"en-GB\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-MX\" : \"dd/MM/yyyy\",\n" +
                        "   \"fr-BE\" : \"d/MM/yyyy\",\n" +
                        "   \"it-CH\" : \"dd.MM.yyyy\",\n" +
                        "   \"nl-BE\" : \"d/MM/yyyy\",\n" +
                        "   \"nn-NO\" : \"dd.MM.yyyy\",\n" +
                        "   \"pt-PT\" : \"dd-MM-yyyy\",\n" +
                        "   \"sr-Latn-CS\" : \"d.M.yyyy\",\n" +
                        "   \"sv-FI\" : \"d.M.yyyy\",\n" +
                        "   \"az-Cyrl-AZ\" : \"dd.MM.yyyy\",\n" +
                        "   \"ms-BN\" : \"dd/MM/yyyy\",\n" +
                        "   \"uz-Cyrl-UZ\" : \"dd.MM.yyyy\",\n" +
                        "   \"ar-EG\" : \"dd/MM/yyyy\",\n" +
                        "   \"zh-HK\" : \"d/M/yyyy\",\n" +
                        "   \"de-AT\" : \"dd.MM.yyyy\",\n" +
                        "   \"en-AU\" : \"d/MM/yyyy\",\n" +
                        "   \"es-ES\" : \"dd/MM/yyyy\",\n" +
                        "   \"fr-CA\" : \"yyyy-MM-dd\",\n" +
                        "   \"sr-Cyrl-CS\" : \"d.M.yyyy\",\n" +
                        "   \"ar-LY\" : \"dd/MM/yyyy\",\n" +
                        "   \"zh-SG\" : \"d/M/yyyy\",\n" +
                        "   \"de-LU\" : \"dd.MM.yyyy\",\n" +
                        "   \"en-CA\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-GT\" : \"dd/MM/yyyy\",\n" +
                        "   \"fr-CH\" : \"dd.MM.yyyy\",\n" +
                        "   \"ar-DZ\" : \"dd-MM-yyyy\",\n" +
                        "   \"zh-MO\" : \"d/M/yyyy\",\n" +
                        "   \"de-LI\" : \"dd.MM.yyyy\",\n" +
                        "   \"en-NZ\" : \"d/MM/yyyy\",\n" +
                        "   \"es-CR\" : \"dd/MM/yyyy\",\n" +
                        "   \"fr-LU\" : \"dd/MM/yyyy\",\n" +
                        "   \"ar-MA\" : \"dd-MM-yyyy\",\n" +
                        "   \"en-IE\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-PA\" : \"MM/dd/yyyy\",\n" +
                        "   \"fr-MC\" : \"dd/MM/yyyy\",\n" +
                        "   \"ar-TN\" : \"dd-MM-yyyy\",\n" +
                        "   \"en-ZA\" : \"yyyy/MM/dd\",\n" +
                        "   \"es-DO\" : \"dd/MM/yyyy\",\n" +
                        "   \"ar-OM\" : \"dd/MM/yyyy\",\n" +
                        "   \"en-JM\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-VE\" : \"dd/MM/yyyy\",\n" +
                        "   \"ar-YE\" : \"dd/MM/yyyy\",\n" +
                        "   \"en-029\" : \"MM/dd/yyyy\",\n" +
                        "   \"es-CO\" : \"dd/MM/yyyy\",\n" +
                        "   \"ar-SY\" : \"dd/MM/yyyy\",\n" +
                        "   \"en-BZ\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-PE\" : \"dd/MM/yyyy\",\n" +
                        "   \"ar-JO\" : \"dd/MM/yyyy\",\n" +
                        "   \"en-TT\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-AR\" : \"dd/MM/yyyy\",\n" +
                        "   \"ar-LB\" : \"dd/MM/yyyy\",\n" +
                        "   \"en-ZW\" : \"M/d/yyyy\",\n" +
                        "   \"es-EC\" : \"dd/MM/yyyy\",\n" +
                        "   \"ar-KW\" : \"dd/MM/yyyy\",\n" +
                        "   \"en-PH\" : \"M/d/yyyy\",\n" +
                        "   \"es-CL\" : \"dd-MM-yyyy\",\n" +
                        "   \"ar-AE\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-UY\" : \"dd/MM/yyyy\",\n" +
                        "   \"ar-BH\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-PY\" : \"dd/MM/yyyy\",\n" +
                        "   \"ar-QA\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-BO\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-SV\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-HN\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-NI\" : \"dd/MM/yyyy\",\n" +
                        "   \"es-PR\" : \"dd/MM/yyyy\",\n" +
                        "   \"am-ET\" : \"d/M/yyyy\",\n" +
                        "   \"tzm-Latn-DZ\" : \"dd-MM-yyyy\",\n" +
                        "   \"iu-Latn-CA\" : \"d/MM/yyyy\",\n" +
                        "   \"sma-NO\" : \"dd.MM.yyyy\",\n" +
                        "   \"mn-Mong-CN\" : \"yyyy/M/d\",\n" +
                        "   \"gd-GB\" : \"dd/MM/yyyy\",\n" +
                        "   \"en-MY\" : \"d/M/yyyy\",\n" +
                        "   \"prs-AF\" : \"dd/MM/yy\",\n" +
                        "   \"bn-BD\" : \"dd-MM-yy\",\n" +
                        "   \"wo-SN\" : \"dd/MM/yyyy\",\n" +
                        "   \"rw-RW\" : \"M/d/yyyy\",\n" +
                        "   \"qut-GT\" : \"dd/MM/yyyy\",\n" +
                        "   \"sah-RU\" : \"MM.dd.yyyy\",\n" +
                        "   \"gsw-FR\" : \"dd/MM/yyyy\",\n" +
                        "   \"co-FR\" : \"dd/MM/yyyy\",\n" +
                        "   \"oc-FR\" : \"dd/MM/yyyy\",\n" +
                        "   \"mi-NZ\" : \"dd/MM/yyyy\",\n" +
                        "   \"ga-IE\" : \"dd/MM/yyyy\",\n" +
                        "   \"se-SE\" : \"yyyy-MM-dd\",\n" +
                        "   \"br-FR\" : \"dd/MM/yyyy\",\n" +
                        "   \"smn-FI\" : \"d.M.yyyy\",\n" +
                        "   \"moh-CA\" : \"M/d/yyyy\",\n" +
                        "   \"arn-CL\" : \"dd-MM-yyyy\",\n" +
                        "   \"ii-CN\" : \"yyyy/M/d\",\n" +
                        "   \"dsb-DE\" : \"d. M. yyyy\",\n" +
                        "   \"ig-NG\" : \"d/M/yyyy\",\n" +
                        "   \"kl-GL\" : \"dd-MM-yyyy\",\n" +
                        "   \"lb-LU\" : \"dd/MM/yyyy\",\n" +
                        "   \"ba-RU\" : \"dd.MM.yy\",\n" +
                        "   \"nso-ZA\" : \"yyyy/MM/dd\",\n" +
                        "   \"quz-BO\" : \"dd/MM/yyyy\",\n" +
                        "   \"yo-NG\" : \"d/M/yyyy\",\n" +
                        "   \"ha-Latn-NG\" : \"d/M/yyyy\",\n" +
                        "   \"fil-PH\" : \"M/d/yyyy\",\n" +
                        "   \"ps-AF\" : \"dd/MM/yy\",\n" +
                        "   \"fy-NL\" : \"d-M-yyyy\",\n" +
                        "   \"ne-NP\" : \"M/d/yyyy\",\n" +
                        "   \"se-NO\" : \"dd.MM.yyyy\",\n" +
                        "   \"iu-Cans-CA\" : \"d/M/yyyy\",\n" +
                        "   \"sr-Latn-RS\" : \"d.M.yyyy\",\n" +
                        "   \"si-LK\" : \"yyyy-MM-dd\",\n" +
                        "   \"sr-Cyrl-RS\" : \"d.M.yyyy\",\n" +
                        "   \"lo-LA\" : \"dd/MM/yyyy\",\n" +
                        "   \"km-KH\" : \"yyyy-MM-dd\",\n" +
                        "   \"cy-GB\" : \"dd/MM/yyyy\",\n" +
                        "   \"bo-CN\" : \"yyyy/M/d\",\n" +
                        "   \"sms-FI\" : \"d.M.yyyy\",\n" +
                        "   \"as-IN\" : \"dd-MM-yyyy\",\n" +
                        "   \"ml-IN\" : \"dd-MM-yy\",\n" +
                        "   \"en-IN\" : \"dd-MM-yyyy\",\n" +
                        "   \"or-IN\" : \"dd-MM-yy\",\n" +
                        "   \"bn-IN\" : \"dd-MM-yy\",\n" +
                        "   \"tk-TM\" : \"dd.MM.yy\",\n" +
                        "   \"bs-Latn-BA\" : \"d.M.yyyy\",\n" +
                        "   \"mt-MT\" : \"dd/MM/yyyy\",\n" +
                        "   \"sr-Cyrl-ME\" : \"d.M.yyyy\",\n" +
                        "   \"se-FI\" : \"d.M.yyyy\",\n" +
                        "   \"zu-ZA\" : \"yyyy/MM/dd\",\n" +
                        "   \"xh-ZA\" : \"yyyy/MM/dd\",\n" +
                        "   \"tn-ZA\" : \"yyyy/MM/dd\",\n" +
                        "   \"hsb-DE\" : \"d. M. yyyy\",\n" +
                        "   \"bs-Cyrl-BA\" : \"d.M.yyyy\",\n" +
                        "   \"tg-Cyrl-TJ\" : \"dd.MM.yy\",\n" +
                        "   \"sr-Latn-BA\" : \"d.M.yyyy\",\n" +
                        "   \"smj-NO\" : \"dd.MM.yyyy\",\n" +
                        "   \"rm-CH\" : \"dd/MM/yyyy\",\n" +
                        "   \"smj-SE\" : \"yyyy-MM-dd\",\n" +
                        "   \"quz-EC\" : \"dd/MM/yyyy\",\n" +
                        "   \"quz-PE\" : \"dd/MM/yyyy\",\n" +
                        "   \"hr-BA\" : \"d.M.yyyy.\",\n" +
                        "   \"sr-Latn-ME\" : \"d.M.yyyy\",\n" +
                        "   \"sma-SE\" : \"yyyy-MM-dd\",\n" +
                        "   \"en-SG\" : \"d/M/yyyy\",\n" +
                        "   \"ug-CN\" : \"yyyy-M-d\",\n" +
                        "   \"sr-Cyrl-BA\" : \"d.M.yyyy\",\n" +
                        "   \"es-US\" : \"M/d/yyyy\"\n" +
                        "}");
                // Keys such as "az-Latn-AZ" become "az_latn_az".
                Iterator<String> iterator = localizedJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Locale.toString() separates language and country with '_'
                    localizedPatterns.put(key.replace("-","_").toLowerCase(), localizedJson.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Resolves a sender by exact display name. Exactly one match fills lookupKey, the photo and,
     * only if still unknown, the phone number. Several matches leave the contact unresolved and
     * record each as a candidate under the sender's name. Returns whether lookupKey is now set, so
     * zero or several matches give false.
     */
    private boolean lookupContactByName(Contact2 contact) {
        try {
            // define the columns I want the query to return
            String[] projection = new String[] {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.LOOKUP_KEY,
                    ContactsContract.Contacts.DISPLAY_NAME,
            };

            // encode the contact name and build the filter URI
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(contact.name));

// query time
            String select = ContactsContract.Contacts.DISPLAY_NAME + "=?";
            // The filter Uri narrows the rows by name, and the DISPLAY_NAME selection then keeps
            // only exact matches.
            Cursor contactLookup = context.getContentResolver().query(contactUri, projection, select, new String [] {contact.name}, null);

            if (contactLookup != null) {
                if (contactLookup.getCount() == 1) {
                    if (contactLookup.moveToFirst()) {
                        // lookupKey stores the contacts _ID column rather than LOOKUP_KEY. The
                        // photo Uri and lookupPhoneNumber both expect that id.
                        String lookupKey = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Contacts._ID));
                        contact.lookupKey = lookupKey;
                        try {
                            Uri thumbUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(lookupKey));
                            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), thumbUri);
                            contact.photo = BitmapFactory.decodeStream(inputStream);
                            if (inputStream != null) {
                                inputStream.close();
                            }

                        }catch (Exception e){}

                        // A number already taken from the sender text is kept; the device number
                        // is only used for senders that were names.
                        if (contact.address == null) {
                            contact.address = lookupPhoneNumber(contact.lookupKey);
                        }
                    }
                }
                // Each row becomes a fresh Contact2 with its own name, id, photo and number. Any
                // failure while loading a photo is ignored, and that candidate simply has no
                // photo.
                if (contactLookup.getCount() > 1) {
                    if (contactLookup.moveToFirst()) {
                        do {
                            Contact2 duplicateContact = new Contact2();
                            duplicateContact.name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            String lookupKey = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Contacts._ID));
                            duplicateContact.lookupKey = lookupKey;
                            try {
                                Uri thumbUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(lookupKey));
                                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), thumbUri);
                                duplicateContact.photo = BitmapFactory.decodeStream(inputStream);
                                if (inputStream != null) {
                                    inputStream.close();

                                }
                            }catch (Exception e){}
                            duplicateContact.address = lookupPhoneNumber(duplicateContact.lookupKey);
                            // Candidates are grouped under the sender's name, which is also the
                            // key that dispatchResult and replaceContact look up.
                            List<Contact2> contactDuplicates = duplicatesByName.get(contact.name);
                            if (contactDuplicates == null) {
                                contactDuplicates = new ArrayList<>();
                                duplicatesByName.put(contact.name, contactDuplicates);
                            }

                            contactDuplicates.add(duplicateContact);

                        } while (contactLookup.moveToNext());
                    }
                }
                contactLookup.close();
            }
        }catch (Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // Any query failure is logged to crash reporting and ends here. The result then depends
        // only on whether lookupKey was set earlier.
        return contact.lookupKey != null;
    }

    /**
     * Resolves a sender by phone number through PhoneLookup. The first matching row replaces the
     * contact's name with the device display name and sets lookupKey and the photo. Returns true
     * only when a row was found.
     */
    private boolean lookupContactByPhone(Contact2 contact) {
        boolean resolved = false;
        Cursor cursor;
        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contact.address));
            // Both _ID constants name the same "_id" column, so the index lookup by Contacts._ID
            // below finds the requested column.
            cursor = context.getContentResolver().query(lookupUri, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone._ID}, null, null, null);
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                // Overwriting the name matters later: setOwner compares current names with
                // ownerId, so a phone-only sender now carries its device name.
                contact.name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                contact.lookupKey = lookupKey;
                Uri thumbUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(lookupKey));
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), thumbUri);
                contact.photo = BitmapFactory.decodeStream(inputStream);
                if (inputStream != null) try {
                    inputStream.close();
                } catch (IOException e) {
                }
                resolved = true;
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }
        try {
            cursor.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return resolved;
    }

    /**
     * Sets the shared parser to read month first when the month group comes before the day group,
     * as for "M/d/yyyy". Spanish-style "a. m." and "p. m." become "am" and "pm", and every
     * remaining '.' becomes ':', so "9.05 p. m." is read as "9:05 pm". If the parser fails, the
     * numeric fallback is tried; if that fails too, the thrown exception carries the first message
     * with the fallback error as its cause.
     */
    public static Date parseDate(String dateStr, DateOrder dateOrder, DateParser dateParser) throws Exception {
        Date date;
        boolean preferMonthFirst = dateOrder.monthGroup < dateOrder.dayGroup;
        dateParser.setPreferMonthFirst(preferMonthFirst);
        try {
            date = dateParser.parseDate(dateStr.replace("a. m.", "am").replace("p. m.", "pm").replace(".", ":"));
        } catch (Exception e) {
            try {
                date = parseDateFallback(dateStr, dateOrder);
            } catch (Exception e2) {
                throw new Exception(e.getMessage(), e2);
            }
        }
        return date;
    }

    public static Date parseDateFallback(String dateStr, DateOrder dateOrder) throws Exception {
        dateStr = dateStr.trim();
        // find() allows leading or trailing text around the five numbers; a string with fewer than
        // five digit runs throws "Bad Date".
        Matcher matcher = numericDatePattern.matcher(dateStr);
        if (!matcher.find()) {
            throw new Exception("Bad Date: " + dateStr);
        }
        int day = Integer.parseInt(matcher.group(dateOrder.dayGroup));
        int month = Integer.parseInt(matcher.group(dateOrder.monthGroup));
        int year = Integer.parseInt(matcher.group(dateOrder.yearGroup));
        // Two-digit years are placed in the 2000s: "19" becomes 2019.
        if (year < 100) {
            year += 2000;
        }
        // Full trace with day 1, month 3, year 5: "31/12/19, 9:05 pm" gives day 31, month 12, year
        // 2019, hour 21 and minutes 5.
        int hour = Integer.parseInt(matcher.group(7));
        // Any 'p' and 'm' anywhere in the lowercased string counts as PM, and only hours below 12
        // are shifted. So "9:05 pm" becomes 21, and "12:30 pm" stays 12. Otherwise an 'a' and 'm'
        // count as AM, so "12:30 am" becomes 0.
        if (dateStr.toLowerCase().contains("p") && dateStr.toLowerCase().contains("m") && hour < 12) {
           //We have PM!
            hour = hour + 12;
        } else if (dateStr.toLowerCase().contains("a") && dateStr.toLowerCase().contains("m") && hour == 12) {
            hour = 0;
        }
        int minutes = Integer.parseInt(matcher.group(9));
        // Upper-bound check only; the hour test is done after the AM/PM shift, so 24 is still
        // accepted.
        if (year > 3000 || day > 31 || month > 12 || hour > 24 || minutes > 59) {
            throw new Exception("Bad Date: " + dateStr + ":\n" + day + "," + month + "," + year + "," + hour + "," + minutes + " " + Locale.getDefault().toString());
        }
        return buildDate(month, day, year, hour, minutes);
    }

    /**
     * For a file named "WhatsApp Chat with Team.txt" the title becomes "Team": the text between
     * the prefix and the last '.', trimmed. Any failure leaves the title unset.
     */
    private void readChatTitle(Uri uri) {
        try {
            String name = FileUtils.getDisplayName(context, uri);
            if (name.contains("WhatsApp Chat with ")) {
                int i = name.indexOf("WhatsApp Chat with ");
                int length = "WhatsApp Chat with ".length();
                chat.title = name.substring(i + length, name.lastIndexOf('.')).trim();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Phone lookup runs first because it also fills the name. Name lookup is only a fallback, and
     * its candidates for duplicate names are what dispatchResult later asks about. The return
     * values are not kept; each contact is updated in place.
     */
    private void resolveContacts() {
        for (Contact2 contact : contacts.values()) {
            boolean found = false;
            // Try lookup via phone number
            if (!TextUtils.isEmpty(contact.address)) {
                found = lookupContactByPhone(contact);
            }
            // If no contact was found by phone number, try by contact name
            if (!found && !TextUtils.isEmpty(contact.name)) {
                lookupContactByName(contact);
            }
        }
    }

    /**
     * Holds the owner's sender name as compared against Contact2.name; setOwner also assigns it.
     */
    private String ownerId;

    /**
     * Runs before resolveContacts, so it sees raw sender names, with null names for phone-only
     * senders. It tries three sources in order: the file name for one-to-one chats, the saved
     * preference, and then a sole named sender. The first source that gives an answer wins.
     */
    private void detectOwnerId(Uri uri) {
        // In a one-to-one export the file name names the other party. With senders "Ann" and "Me"
        // and the file "WhatsApp Chat with Ann.txt", "Ann" is skipped and "Me" becomes the owner.
        // Contacts are checked in HashMap order.
        if (contacts.size() <= 2) {

            String displayName = FileUtils.getDisplayName(context, uri);
            boolean ownerDetectedInFileName = false;
            for (Contact2 c : contacts.values()) {
                if ((TextUtils.isEmpty(c.name) || !displayName.contains(c.name)) && // name not resolved or not in file name
                        (TextUtils.isEmpty(c.address) || !displayName.contains(c.address)) // phone is unknown or not in file name
                ) {
                    //We found an Owner!
                    ownerDetectedInFileName = true;
                    // If the chosen contact is a phone-only sender, its name is null, so null is
                    // saved and stored, and the method still returns here.
                    saveOwnerId(c.name);
                    ownerId = c.name;
                    break;
                }
            }
            if (ownerDetectedInFileName) {
                return;
            }

        }


        // A stored owner name is used only if it matches a sender in this chat. It is not saved
        // again because it came from the store.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String ownerId = defaultSharedPreferences.getString("whatsappId", null);
        if (!TextUtils.isEmpty(ownerId)) {
            for (Contact2 c : contacts.values()) {
                if (ownerId.equals(c.name)) {
                    this.ownerId = ownerId;
                    return;
                }
            }
        }
        // Example: senders "+12 345" (name null) and "Ann" give owner "Ann". With no named sender,
        // firstName stays null and nothing is set; with two or more, nothing is set either.
        String namedOwner = null;
        if (contacts.size() > 1) { // is it really needed in not a group?
            // The owner is the only contact that has a name
            String firstName = null;
            boolean severalNames = false;
            for (Contact2 c : contacts.values()) {
                if (!TextUtils.isEmpty(c.name)) {
                    if (TextUtils.isEmpty(firstName)) {
                        firstName = c.name;
                    } else {
                        severalNames = true;
                        break;
                    }
                }
            }
            if (!severalNames) {
                namedOwner = firstName;
            }
        }
        if (namedOwner != null) {
            saveOwnerId(namedOwner);
            this.ownerId = namedOwner;
        }

    }

    /**
     * Recycles sender photos before the contacts map is cleared, since those bitmaps become
     * unreachable afterwards. duplicatesByName, datePatternFound and attachmentSeen keep their
     * values across loads.
     */
    protected void reset() {
        hasMediaOmitted = false;
        ownerId = null;
        for (Contact2 c : contacts.values()) {
            if (c.photo != null && !c.photo.isRecycled()) {
                c.photo.recycle();
            }
        }
        messages.clear();
        contacts.clear();

        if (chat != null) {
            chat.releaseAvatars();
        }

    }

    /**
     * Replace contact details if more then 1 was found in the system
     */
    public void replaceContact(String name, Contact2 replacement) {
        // name is the sender key used in both contacts and duplicatesByName, and it must have an
        // entry in duplicatesByName, or the loop below has no list to walk. The replacement's
        // fields are copied into the existing object, so every Message.recipient that points to it
        // sees the change. Clearing replacement.photo hands the bitmap to contact, so recycling
        // the candidates below, which may include replacement, does not reach it through
        // replacement. A null replacement leaves the contact as it was but still discards the
        // candidates.
        Contact2 contact = contacts.get(name);
        if (contact != null && replacement != null) {
            contact.recyclePhoto();
            contact.name = replacement.name;
            contact.address = replacement.address;
            contact.lookupKey = replacement.lookupKey;
            contact.photo = replacement.photo;
            replacement.photo = null;
        }

        for (Contact2 duplicate : duplicatesByName.get(name)) {
            duplicate.recyclePhoto();
        }
        duplicatesByName.remove(name);
        // Moves on to the next duplicated name, or to onContactsResolved when none remain.
        dispatchResult();
    }

    public boolean hasAttachments() {
        return this.attachmentSeen;
    }

    /**
     * This method must run from background thread!
     */
    public void loadChat(Uri uri) {

        try {
            // Clears the previous chat's contacts, messages and photos, so the maps only ever
            // describe one file.
            reset();
            chat = new Conversation();
            InputStream is = context.getContentResolver().openInputStream(uri);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            if (is != null) {
                int lineNumber = 0;
                StringBuilder details = new StringBuilder();
                String line;
                // Empty lines are skipped and not counted, so lineNumber, which also becomes the
                // message id, counts only non-empty lines.
                while ((line = reader.readLine()) != null) {
                    if (!TextUtils.isEmpty(line)) {
                        parseLine(line, lineNumber);
                        lineNumber++;
                    }
                    // Keeps a sample of the opening lines, including empty ones, for the error
                    // report while nothing has parsed yet.
                    if (messages.size() == 0 && lineNumber < 20) {
                        details.append(line).append("\n");
                    }
                }
                reader.close();
                // With no messages, more than five non-empty lines is reported as an error with
                // the sample attached; five or fewer is reported as not being a chat.
                if (messages.size() == 0) {
                    if (lineNumber > 5) {

                        final int lineCount = lineNumber;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(new Exception("No Messages: \nLines=" + lineCount + " \ndetails:\n" + details.toString()));
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNotAChat();
                            }
                        });

                    }
                    return;
                }
                chat.address = "whatsapp";
                chat.count = messages.size();
                chat.date = messages.get(messages.size() - 1).date;
                // Must come before resolveContacts, which can replace sender names with device
                // names, and detectOwnerId compares raw sender names against the file name and the
                // stored owner.
                detectOwnerId(uri);
                resolveContacts();
                // More than two senders means a group chat, whose file name carries the group
                // title rather than the other party's name.
                if (contacts.size() > 2) {
                    readChatTitle(uri);
                }
                // A known owner leads through setOwner to dispatchResult. Otherwise
                // onOwnerUnresolved is posted and nothing more happens until the caller calls
                // setOwner itself, with a name or null.
                if (!TextUtils.isEmpty(ownerId)) {
                    setOwner(ownerId);
                } else {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onOwnerUnresolved();
                            }
                        });
                    }

                }
            }
        } catch (
                final Exception e)

        {
            e.printStackTrace();
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }
        }

    }

    /**
     * Runs loadChat on an AsyncTask worker thread. Callbacks still arrive on the thread that built
     * the importer, through the handler.
     */
    public void loadChatAsync(final Uri uri) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                loadChat(uri);
                return null;
            }
        }.execute();
    }

    /**
     * Each line either starts a message, continues the last message, or is dropped. A line
     * matching linePattern with a parsable date starts a new Message. A match with a bad date is
     * appended to the last message once any date has parsed. A non-matching line is appended to
     * the last message, or ignored while there is none.
     */
    public void parseLine(String line, int lineNumber) {
        Matcher matcher = linePattern.matcher(line);
        if (matcher.find()) {
            Date date;
            try {
                date = parseDate(matcher.group(1), dateOrder, dateParser);
                datePatternFound = true;
            } catch (Exception e) {
                if (datePatternFound) {
                    if (messages.size() > 0) {
                        Message lastMessage = messages.get(messages.size() - 1);
                        lastMessage.text += (TextUtils.isEmpty(lastMessage.text) ? "" : "\n") + line;
                    }
                } else {
                    Exception ex = new Exception("defaultDatePattern=" + getDateFormat(context).toPattern() + ", locle=" + Locale.getDefault().getDisplayName(), e);
                    Crashlytics.logException(ex);
                    Log.e("giltest", Log.getStackTraceString(ex));
                }

                return;
            }

            Message message = new Message();
            message.data = line;
            // The id is the count of non-empty lines seen before this one, so ids are unique
            // within one file.
            message.id = "" + lineNumber;
            message.text = matcher.group(3);
            if (message.text != null && message.text.contains("Media omitted")) {
                this.hasMediaOmitted = true;
            }
            message.date = date;
            String address = matcher.group(2);
            // A sender seen for the first time gets one shared Contact2, which later messages from
            // the same sender reuse.
            message.recipient = contacts.get(address);
            if (message.recipient == null) {
                Contact2 recipient = new Contact2(address, address);
                // A sender that looks like a phone number gets that text as its address and a null
                // name, so resolveContacts tries a phone lookup for it first.
                if (phonePattern.matcher(address).matches()) {
                    recipient.address = address;
                    recipient.name = null;
                }
                contacts.put(address, recipient);
                message.recipient = recipient;
            }
            if (message.text.endsWith("(file attached)")) {
                // Cutting 16 characters removes the 15-character "(file attached)" and one more
                // character, normally the space before it: "IMG-01.jpg (file attached)" gives
                // "IMG-01.jpg" after the trim.
                String name = message.text.substring(0, message.text.length() - 16).trim();
                if (!attachmentSeen) {
                    if (!TextUtils.isEmpty(name)) {
                        String extensionFromName = FileUtils.getExtensionFromName(name);
                        if (!TextUtils.isEmpty(extensionFromName) && !extensionFromName.equalsIgnoreCase("vcf")) {
                            attachmentSeen = true;
                        }
                    }

                }
                // This is null when no supplied file has this display name; the attachment is then
                // not exact, so the user can pick its file.
                Uri attachmentUri = attachmentUris.get(name);
                // The attachment is marked as exact only when a supplied file matched the name.
                // Its creation date is a copy of the message date, and the message text is emptied
                // so only the attachment remains.
                String mimeType = FileUtils.getMimeType(context, attachmentUri);
                Attachment attachment = new Attachment(context, name, mimeType, attachmentUri, attachmentUri != null);
                attachment.creationDate = new Date(message.date.getTime());
                message.attachments.add(attachment);
                message.text = "";
            }

            messages.add(message);

        } else if (messages.size() > 0) {

            Message lastMessage = messages.get(messages.size() - 1);
            lastMessage.text += (TextUtils.isEmpty(lastMessage.text) ? "" : "\n") + line;

        }
    }

    /**
     * Stores the owner under "whatsappId", the key detectOwnerId reads in later imports. apply()
     * writes in the background.
     */
    protected void saveOwnerId(String ownerId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("whatsappId", ownerId);
        editor.apply();
    }

    public void setCallback(ImportCallback callback) {
        this.callback = callback;
    }

    /**
     * Fills chat.contacts with every sender except the owner and marks messages as outgoing when
     * their sender's current name equals the owner. A null id adds all senders and leaves each
     * isOut as it was. Both paths end in dispatchResult, which either asks about duplicates or
     * reports that contacts are resolved.
     */
    public void setOwner(String id) {
        this.ownerId = id;
        if (id == null) {
            for (Contact2 contact : contacts.values()) {
                chat.contacts.add(contact);
            }
        } else {
            for (Contact2 contact : contacts.values()) {
                if (contact.name == null || !contact.name.equals(ownerId)) {
                    chat.contacts.add(contact);
                }
            }
            for (Message message : messages) {
                message.isOut = message.recipient.name != null && message.recipient.name.equals(ownerId);
            }
        }
        dispatchResult();
    }
}
