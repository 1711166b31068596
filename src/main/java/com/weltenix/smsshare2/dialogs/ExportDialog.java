/*
 * Presents the outcome of an export and lets the user send, print or open the written files.
 * createIntent packs the file list, the Parceler-wrapped ShareOptions, the format and two flags
 * into extras, and onCreate reads them back to fill the icon, the check-mark indicators and the
 * file line. Sharing runs onShareClicked, then share, then start; a lone folder is first routed
 * through zipAndShare, whose listener swaps files for the zip and calls share again. The files
 * list and the zipCancelled flag are the state these handlers share.
 */
package com.weltenix.smsshare2.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.weltenix.smsshare2.BaseActivity;
import com.weltenix.smsshare2.R;
import com.weltenix.smsshare2.print.PrintUtils;
import com.weltenix.smsshare2.sharedialog.ShareTypesAdapter;
import com.weltenix.smsshare2.sharer.ShareExporter;
import com.weltenix.smsshare2.sharer.ShareOptions;
import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.weltenix.smsshare2.util.ZipUtils;
import com.weltenix.smsshare2.widgets.CustomFontAutofitTextView;
import com.weltenix.smsshare2.widgets.SquareLottieAnimationView;

import java.io.File;
import java.util.ArrayList;

import org.parceler.Parcels;

import app.resources.ViewIds;

/**
 * The result of an export: the files written, whether media and restore files are in it, and
 * Share (send intent from the ShareOptions), Options (print), open the file, Close. A folder is
 * zipped before it is shared, with progress and Cancel.
 */
public class ExportDialog extends BaseActivity {
    /**
     * Keys for the extras written by createIntent and read in onCreate; both sides must use the
     * same constant, or the read falls back to null or false.
     */
    private static final String EXTRA_FILES = "files";
    private static final String EXTRA_OPTIONS = "options";
    private static final String EXTRA_SHARE_TYPE = "share_type";
    private static final String EXTRA_RESTORABLE = "restorable";
    private static final String EXTRA_INCLUDE_MEDIA = "include_media";

    TextView mMediaIndicator;
    CustomFontAutofitTextView mMediaIcon;
    TextView mRestoreIndicator;
    CustomFontAutofitTextView mRestoreIcon;
    /**
     * mProgressBack covers the dialog while a folder is zipped; mIndProgress spins until the first
     * progress report, after which mProgress shows the percentage.
     */
    View mProgressBack;
    View mDialogBack;
    View mAnimBack;
    SquareLottieAnimationView mIconAnim;
    NumberProgressBar mProgress;
    ProgressBar mIndProgress;
    TextView mProgressTitle;
    TextView mProgressDesc;
    View mMainView;
    Button mZipCancelButton;

    /**
     * files starts as the list from the intent and becomes a one-element list holding the zip once
     * zipping finishes; showFiles, share, print and onFileClicked all read it. zipCancelled is set
     * by the Cancel button and read by the zip listener.
     */
    private ArrayList<File> files;
    private ShareOptions options;
    private boolean zipCancelled;

    /**
     * The extras written here must match the reads in onCreate: files as a Serializable list,
     * options wrapped with Parceler and unwrapped the same way, shareType as a Serializable enum.
     */
    public static Intent createIntent(Context context, ArrayList<File> files, ShareOptions options, ShareTypeName shareType,
                                      boolean restorable, boolean includeMedia) {
        Intent intent = new Intent(context, ExportDialog.class);
        intent.putExtra(EXTRA_FILES, files);
        intent.putExtra(EXTRA_OPTIONS, Parcels.wrap(options));
        intent.putExtra(EXTRA_SHARE_TYPE, shareType);
        intent.putExtra(EXTRA_RESTORABLE, restorable);
        intent.putExtra(EXTRA_INCLUDE_MEDIA, includeMedia);
        return intent;
    }

    /**
     * The suppression covers the unchecked cast of the Serializable extra to ArrayList<File>.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_export);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // The activity must be started with an intent from createIntent; without the files extra
        // this is null and showFiles fails on it.
        files = (ArrayList<File>) intent.getSerializableExtra(EXTRA_FILES);
        options = Parcels.unwrap(intent.getParcelableExtra(EXTRA_OPTIONS));
        boolean includeMedia = intent.getBooleanExtra(EXTRA_INCLUDE_MEDIA, false);
        boolean restorable = intent.getBooleanExtra(EXTRA_RESTORABLE, false);

        ShareTypeName typeName = (ShareTypeName) intent.getSerializableExtra(EXTRA_SHARE_TYPE);
        // getShareType returns null for a name the adapter does not list, so typeName must be one
        // of its entries.
        mIconAnim.setImageResource(new ShareTypesAdapter(this).getShareType(typeName).icon);
        // A check mark or a cross, each paired with the matching text on the next line.
        mMediaIcon.setText(includeMedia ? "\u2714" : "\u2716");
        mMediaIndicator.setText(includeMedia ? R.string.media_included : R.string.media_not_included);
        mRestoreIcon.setText(restorable ? "\u2714" : "\u2716");
        mRestoreIndicator.setText(restorable ? R.string.restorable : R.string.not_restorable);
        showFiles();

        // Cancel only raises the flag. The zip sees it through the listener's isCancelled, and
        // onError then stays silent.
        mZipCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipCancelled = true;
            }
        });
    }

    /**
     * Names are joined with ", ", so a.txt and b.html give "a.txt, b.html". The description shows
     * the first file's parent folder, or nothing for an empty list.
     */
    private void showFiles() {
        StringBuilder names = new StringBuilder();
        for (File file : files) {
            if (names.length() > 0) names.append(", ");
            names.append(file.getName());
        }
        ((TextView) findViewById(ViewIds.filename)).setText(names);
        ((TextView) findViewById(ViewIds.file_description)).setText(files.isEmpty() ? null : files.get(0).getParent());
    }

    /**
     * The sharer's message (e.g. how to open an HTML page) is shown first when there is one.
     */
    void onShareClicked() {
        // isEmpty is true for both null and "", so either one skips the message.
        if (!TextUtils.isEmpty(options.preShareMessage)) {
            new AlertDialog.Builder(this)
                    .setMessage(options.preShareMessage)
                    .setPositiveButton(R.string.ok, (dialog, which) -> share())
                    .show();
        } else {
            share();
        }
    }

    /**
     * A default share app from the settings ("package,class") gets the intent directly; otherwise
     * a chooser is shown.
     */
    private void share() {
        // A single folder is zipped first. onFinished calls share again with the zip, which is a
        // file, so this branch runs only once per folder.
        if (files.size() == 1 && files.get(0).isDirectory()) {
            zipAndShare(files.get(0));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) uris.add(Uri.fromFile(file));

        // One file gives ACTION_SEND with a single stream Uri; two or more give
        // ACTION_SEND_MULTIPLE with the whole list.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        if (uris.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.setType(options.contentType != null ? options.contentType
                : uris.size() == 1 ? getMimeType(files.get(0)) : "*/*");
        // Added after EXTRA_STREAM, so an extra with the same key in options.extras replaces the
        // stream.
        intent.putExtras(options.extras);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The setting must hold exactly "package,class": "a.b,a.b.Send" splits into two parts and
        // targets that activity. An empty setting or any other count of parts opens the chooser.
        String shareMethod = PreferencesHelper.getInstance().shareMethod;
        String[] target = TextUtils.isEmpty(shareMethod) ? new String[0] : shareMethod.split(",");
        if (target.length == 2) {
            intent.setClassName(target[0], target[1]);
            start(intent);
        } else {
            start(Intent.createChooser(intent, getString(R.string.export_share)));
        }
    }

    /**
     * The zip takes the folder's place (ZipUtils deletes what it has packed) and is then shared.
     */
    private void zipAndShare(File folder) {
        // Resets the flag so that a Cancel from an earlier zip does not stop this one.
        zipCancelled = false;
        mProgressBack.setVisibility(View.VISIBLE);
        mProgressTitle.setText(R.string.compressing);
        mProgressDesc.setText(folder.getName());
        mIndProgress.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);

        // The zip is written beside the folder, under a name ShareExporter.uniqueFileName derives
        // from the folder's name.
        File outputDir = folder.getParentFile();
        String zipName = ShareExporter.uniqueFileName(folder.getName(), outputDir, "zip", null);
        ZipUtils.zipAsync(this, zipName, files, outputDir, PreferencesHelper.getInstance(), new ZipUtils.ZipListener() {
            @Override
            public void onProgress(int percent) {
                // The first report swaps the spinner for the numbered bar; later reports only
                // update the percentage.
                mIndProgress.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                mProgress.setProgress(percent);
            }

            @Override
            public void onFinished(File zipFile) {
                mProgressBack.setVisibility(View.GONE);
                files = new ArrayList<>();
                files.add(zipFile);
                showFiles();
                share();
            }

            @Override
            public void onError(Throwable e) {
                mProgressBack.setVisibility(View.GONE);
                // A cancelled zip also ends here, so the error message is shown only when the user
                // did not cancel.
                if (!zipCancelled) ErrorDialogs.showErrorMessage(ExportDialog.this, R.string.share_error);
            }

            @Override
            public boolean isCancelled() {
                return zipCancelled;
            }
        });
    }

    /**
     * The menu has a single Print item, so the tapped index is not checked.
     */
    void onOptionsClicked() {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.print)}, (dialog, which) -> print())
                .show();
    }

    /**
     * Only the first file is printed. Any exception, including one for an empty list, is shown as
     * a toast with its message.
     */
    private void print() {
        try {
            PrintUtils.printFile(this, files.get(0), printJob -> {
            });
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the first file. A directory gets the "resource/folder" type; a file gets its type from
     * its extension.
     */
    void onFileClicked() {
        File file = files.get(0);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), file.isDirectory() ? "resource/folder" : getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent);
    }

    void onCloseClicked() {
        finish();
    }

    /**
     * Used both for a direct target and for the chooser. When no app can handle the intent, a
     * toast appears instead of a crash.
     */
    private void start(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_app_to_open, Toast.LENGTH_LONG).show();
        }
    }

    private static String getMimeType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtensionFromName(file.getName()));
        return type != null ? type : "*/*";
    }
}
