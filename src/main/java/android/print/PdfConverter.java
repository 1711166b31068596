package android.print;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Turns an HTML page into a PDF file through a WebView's print adapter. It lives in android.print
 * to reach the constructors of PrintDocumentAdapter's LayoutResultCallback and
 * WriteResultCallback, which the SDK does not expose.
 */
public class PdfConverter {

    private static PdfConverter instance;

    private PrintAttributes pdfPrintAttrs;

    public interface ProgressListener {
        /** percent from 0 to 100 */
        void onProgress(int percent);
    }

    public static synchronized PdfConverter getInstance() {
        if (instance == null)
            instance = new PdfConverter();
        return instance;
    }

    /** Page size, resolution and margins of the PDFs written by the next convert calls. */
    public void setPdfPrintAttrs(PrintAttributes pdfPrintAttrs) {
        this.pdfPrintAttrs = pdfPrintAttrs;
    }

    /**
     * Loads html in a WebView on the main thread and writes its print output to out. Blocks the
     * calling thread until the file is written, so it must not be called on the main thread.
     * Relative links (attachments) resolve against the folder of out.
     */
    public void convert(final Context context, final String html, final File out, final ProgressListener listener)
            throws IOException, InterruptedException {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("PdfConverter.convert waits for the main thread and cannot run on it");
        final PrintAttributes attrs = pdfPrintAttrs;
        final CountDownLatch done = new CountDownLatch(1);
        final CharSequence[] error = new CharSequence[1];
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                final WebView webView = new WebView(context);
                webView.getSettings().setAllowFileAccess(true);
                webView.setWebViewClient(new WebViewClient() {
                    private boolean started;

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (started)
                            return;
                        started = true;
                        listener.onProgress(10);
                        print(webView, attrs, out, listener, new Runnable() {
                            @Override
                            public void run() {
                                webView.destroy();
                                done.countDown();
                            }
                        }, error);
                    }
                });
                webView.loadDataWithBaseURL(out.getParentFile().toURI().toString(), html, "text/html", "UTF-8", null);
            }
        });
        done.await();
        if (error[0] != null)
            throw new IOException("PDF conversion failed: " + error[0]);
    }

    /**
     * Runs the adapter's layout and write steps on the main thread; finish runs once at the end,
     * with error[0] set if a step failed or was cancelled.
     */
    private static void print(WebView webView, PrintAttributes attrs, final File out, final ProgressListener listener,
                              final Runnable finish, final CharSequence[] error) {
        final PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(out.getName());
        adapter.onStart();
        adapter.onLayout(null, attrs, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                listener.onProgress(30);
                final ParcelFileDescriptor fd;
                try {
                    fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE
                            | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                } catch (IOException e) {
                    fail(e.toString());
                    return;
                }
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                close();
                                listener.onProgress(100);
                                end();
                            }

                            @Override
                            public void onWriteFailed(CharSequence message) {
                                close();
                                fail(message);
                            }

                            @Override
                            public void onWriteCancelled() {
                                close();
                                fail("write cancelled");
                            }

                            private void close() {
                                try {
                                    fd.close();
                                } catch (IOException e) {
                                    error[0] = e.toString();
                                }
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence message) {
                fail(message);
            }

            @Override
            public void onLayoutCancelled() {
                fail("layout cancelled");
            }

            private void fail(CharSequence message) {
                error[0] = String.valueOf(message);
                end();
            }

            private void end() {
                adapter.onFinish();
                finish.run();
            }
        }, null);
    }
}
