/*
 * Sends a file to the Android print service according to its extension. Text and HTML are loaded
 * into an off-screen WebView and printed through its print adapter once the page finishes loading.
 * CSV is first turned into an HTML table through the html_csv_print template and then printed the
 * same way. PDF bytes go through FilePrintAdapter, and images go through PrintHelper. Each path
 * reports to the PrintJobCallback, with null in place of the job for PDF and images, since those
 * paths do not keep a PrintJob.
 */
package com.weltenix.smsshare2.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.print.PrintHelper;

import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.LogUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.opencsv.CSVReader;
import com.opencsv.exceptions.CsvException;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import app.resources.StringIds;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintUtils {

    private static String unquote(String value) {
        // Strips one pair of surrounding double quotes and needs at least two characters: a value
        // written as "Inbox" with its quotes becomes Inbox, while a lone quote character is
        // returned as it is.
        return !TextUtils.isEmpty(value) && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void printFile(final Context context, File file, final PrintJobCallback callback) throws Exception {
        // Extensions match exactly as the helper returns them; any other extension prints nothing
        // and never calls the callback.
        switch (FileUtils.getFileExtension(file)) {
            case "txt":
            case "html":
                printHtml(context, file, callback);
                break;
            case "csv":
                printCsv(context, file, callback);
                break;
            case "pdf": {
                String password = PreferencesHelper.getInstance().pdfPassword;
                // A PDF password setting blocks printing before any job starts, and the exception
                // carries the localized error text.
                if (!TextUtils.isEmpty(password)) {
                    throw new Exception(context.getString(StringIds.error_print_pdf_password));
                }
                printPdf(context, file, callback);
                break;
            }
            case "png":
            case "jpg":
            case "jpeg":
            case "webp":
                printImage(context, file, callback);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private static void printCsv(final Context context, File file, final PrintJobCallback callback) throws IOException, CsvException {
        String data = FileUtils.readTextFile(context, file);

        // Parsed as a whole, so a quoted field that spans lines stays one field.
        List<String[]> lines = new CSVReader(new StringReader(data)).readAll();

        // The title, header and signature lines need at least three lines; with exactly three
        // there are no rows.
        if (lines.size() < 3) {
            throw new IOException("CSV has less then 3 lines");
        }

        AndroidTemplates loader = new AndroidTemplates(context, "html");
        final Theme theme = new Theme(loader);

        // First line is the title, then the headers (after the one-field message counter line if
        // there is one), last the signature; the rest are rows
        Chunk page = theme.makeChunk("html_csv_print#page");
        page.set("pageTitle", unquote(lines.get(0)[0]));

        int headerLine = lines.get(1).length == 1 ? 2 : 1;
        String[] headers = lines.get(headerLine);
        List<Map<String, String>> headersList = new ArrayList<>();

        for (String header : headers) {
            Map<String, String> cellMap = new HashMap<>();
            // Header cells are unquoted; the row cells below are passed on as parsed.
            cellMap.put("text", unquote(header));

            headersList.add(cellMap);
        }
        page.set("headers", headersList);

        List<Map<String, List<Map<String, String>>>> rows = new ArrayList<>();

        // Stops before the last line, which holds the signature.
        for (int i = headerLine + 1; i < lines.size() - 1; i++) {
            String[] cols = lines.get(i);

            List<Map<String, String>> colsList = new ArrayList<>();

            for (String col : cols) {
                Map<String, String> cellMap = new HashMap<>();
                cellMap.put("text", col);

                colsList.add(cellMap);
            }

            Map<String, List<Map<String, String>>> rowMap = new HashMap<>();
            rowMap.put("cols", colsList);

            rows.add(rowMap);

        }
        page.set("rows", rows);

        page.set("sign", unquote(lines.get(lines.size() - 1)[0]));


        // The WebView has to finish loading the rendered page before it can supply a print
        // adapter, so the job is started from onPageFinished.
        final WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) context
                        .getSystemService(Context.PRINT_SERVICE);

                String jobName = file.getName();
                // Below LOLLIPOP the adapter would be null, but printCsv is reached only through
                // printFile, which requires LOLLIPOP.
                PrintDocumentAdapter printAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? webView.createPrintDocumentAdapter(jobName) : null;

                PrintJob printJob = printManager.print(jobName, printAdapter,
                        new PrintAttributes.Builder().build());

                callback.onJobCreated(printJob);
            }
        });

        // Loading starts the flow above; the job is created asynchronously once the page finishes,
        // after this method has returned.
        webView.loadDataWithBaseURL("", page.toString(), "text/html", "UTF-8", "");

    }

    public static void printHtml(final Context context, File file, final PrintJobCallback callback) throws MalformedURLException {
        URL url = file.toURI().toURL();

        final WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPageFinished(WebView view, String url) {

                PrintManager printManager = (PrintManager) context
                        .getSystemService(Context.PRINT_SERVICE);

                String jobName = file.getName();
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
                try {
                    // A failure to start the job is only logged, and the callback is then never
                    // called.
                    PrintJob printJob = printManager.print(jobName, printAdapter,
                            new PrintAttributes.Builder().build());
                    callback.onJobCreated(printJob);

                } catch (Exception e) {
                    LogUtils.logError(PrintUtils.class, e);
                }
            }
        });

        webView.loadUrl(url.toString());
    }

    private static void printImage(Context context, File file, PrintJobCallback callback) {
        // decodeFile gives null when the file cannot be decoded as an image.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());

        PrintHelper printHelper = new PrintHelper(context);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);

        printHelper.printBitmap(file.getName(), bitmap);

        // The callback is reported right after the bitmap is handed to PrintHelper, with no job
        // object, because PrintHelper returns none.
        callback.onJobCreated(null);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static void printPdf(Context context, File file, final PrintJobCallback callback) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        String jobName = file.getName();

        // The callback fires only after FilePrintAdapter has finished its write step, not when the
        // job is queued.
        printManager.print(jobName, new FilePrintAdapter(file, jobName, new FilePrintAdapter.Done() {
            @Override
            public void onComplete() {
                callback.onJobCreated(null);
            }
        }), new PrintAttributes.Builder().build());
    }
}
