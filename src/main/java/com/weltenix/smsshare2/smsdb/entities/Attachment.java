package com.weltenix.smsshare2.smsdb.entities;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.weltenix.smsshare2.smsdb.preview.AttachmentHandlers;
import com.weltenix.smsshare2.smsdb.preview.AttachmentRenderer;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.LogUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * One file of a message. The renderer for it is chosen by AttachmentHandlers from contentType and
 * the extension of fileName. exact is false when the file could not be matched for sure, which
 * lets a custom handler claim it.
 */
public class Attachment implements Parcelable {

    public String fileName;
    public String contentType;
    public Uri uri;
    public boolean exact;
    public Date creationDate;

    private transient Context context;
    // The application context of the last attachment given one. Attachments read from a parcel
    // have no context of their own and use it.
    private static Context appContext;

    public Attachment() {
    }

    public Attachment(Context context, String fileName, String contentType, Uri uri, boolean exact) {
        setContext(context);
        this.fileName = fileName;
        this.contentType = contentType;
        this.uri = uri;
        this.exact = exact;
    }

    public Attachment(Context context, File file) {
        setContext(context);
        this.exact = true;
        setFile(file);
    }

    public void setContext(Context context) {
        this.context = context;
        if (context != null) appContext = context.getApplicationContext();
    }

    private Context getContext() {
        return context != null ? context : appContext;
    }

    /**
     * Points the attachment at a local file; the content type follows its extension.
     */
    public void setFile(File file) {
        this.uri = Uri.fromFile(file);
        this.fileName = file.getName();
        this.contentType = FileUtils.getMimeType(getContext(), uri);
    }

    private AttachmentRenderer getRenderer() {
        return AttachmentHandlers.forAttachment(getContext(), this);
    }

    public String getTextPreview() {
        return getRenderer().getText();
    }

    /**
     * Returns null when the renderer has no HTML form or fails.
     */
    public String getHTMLPreview(int width, int maxImageHeight, int backColor, boolean shrink, String link) {
        try {
            return getRenderer().getHtml(width, maxImageHeight, backColor, shrink, link);
        } catch (Exception e) {
            LogUtils.logError(Attachment.class, e);
            return null;
        }
    }

    /**
     * Copies the content into dir, which is created when missing. The name is fileName made safe;
     * an existing file of that name gets a " (n)" suffix instead of being overwritten. Returns
     * null when there is nothing to copy or the copy fails.
     */
    public File saveFile(File dir) {
        if (uri == null) return null;
        String name = TextUtils.isEmpty(fileName) ? uri.getLastPathSegment() : fileName;
        if (TextUtils.isEmpty(name)) name = "attachment";
        name = FileUtils.sanitizeFileName(name);
        String ext = FileUtils.getExtensionFromName(name);
        String base = ext == null ? name : name.substring(0, name.length() - ext.length() - 1);

        dir.mkdirs();
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + " (" + i + ")" + (ext == null ? "" : "." + ext));
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            IOUtils.copy(in, out);
            return file;
        } catch (Exception e) {
            LogUtils.logError(Attachment.class, e);
            file.delete();
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileName);
        dest.writeString(this.contentType);
        dest.writeParcelable(this.uri, flags);
        dest.writeInt(this.exact ? 1 : 0);
        // A null date is written as -1, as in Conversation.
        dest.writeLong(this.creationDate == null ? -1 : this.creationDate.getTime());
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    protected Attachment(Parcel in) {
        this.fileName = in.readString();
        this.contentType = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.exact = in.readInt() == 1;
        long tmpDate = in.readLong();
        if (tmpDate >= 0) {
            this.creationDate = new Date(tmpDate);
        }
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
