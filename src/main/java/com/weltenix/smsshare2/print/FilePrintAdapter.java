/*
 * Hands an existing file to the Android print framework byte for byte, without laying out pages
 * itself. Layout reports a document with an unknown page count. Write copies the file into the
 * descriptor the framework supplies and reports finished, cancelled or failed. It then calls the
 * Done callback, so the caller learns when the write step has ended, whichever way it ended.
 */
package com.weltenix.smsshare2.print;

import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import androidx.annotation.RequiresApi;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class FilePrintAdapter extends PrintDocumentAdapter {

    private final String name;
    private final File file;
    private final Done callback;

    public FilePrintAdapter(File file, String name, Done callback) {
        this.file = file;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void onLayout(final PrintAttributes oldAttributes, final PrintAttributes newAttributes, final CancellationSignal cancellationSignal, final LayoutResultCallback layoutResultCallback, final Bundle bundle) {
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
        } else {
            PrintDocumentInfo printDocumentInfo = new PrintDocumentInfo.Builder(name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                    .build();
            // The layout counts as changed only when the attributes differ from the previous ones,
            // which tells the framework whether it must ask for a new write.
            layoutResultCallback.onLayoutFinished(printDocumentInfo, !oldAttributes.equals(newAttributes));
        }
    }

    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor parcelFileDescriptor, final CancellationSignal cancellationSignal, final WriteResultCallback writeResultCallback) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(file);
            outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

            byte[] buffer = new byte[16384];
            int size;

            // Stops at end of file, where read returns -1, or on cancellation; the check follows
            // the read, so a chunk read just as cancellation arrives is not written.
            while ((size = inputStream.read(buffer)) >= 0 && !cancellationSignal.isCanceled()) {
                outputStream.write(buffer, 0, size);
            }

            if (cancellationSignal.isCanceled()) {
                writeResultCallback.onWriteCancelled();
            } else {
                // The whole file is reported as written because it is copied unsplit, whatever
                // page ranges were asked for.
                writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }

        } catch (Exception e) {
            // Any failure, including a missing file, is reported to the framework with the
            // exception message and logged to Crashlytics.
            writeResultCallback.onWriteFailed(e.getMessage());
            Crashlytics.logException(e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        callback.onComplete();
    }

    public interface Done {
        void onComplete();
    }
}
