/*
 * Shows a non-image attachment as a file card with its name, an icon chosen from the file name and
 * content type, and its size, and also gives a one-line text form. The context and attachment must
 * be set through the setters before createView, renderBitmap or getText, because all three read
 * those fields. renderBitmap reuses createView and draws the resulting card into a bitmap. getHtml
 * and resolveFile return null, and supports returns false.
 */
package com.weltenix.smsshare2.smsdb.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aditya.filebrowser.fileoperations.FileResolution;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.util.BitmapUtils;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.MiscUtils;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileRenderer implements AttachmentRenderer {
    protected Attachment attachment;
    protected Context context;

    @Override
    public String getHtml(int width, int height, int backgroundColor, boolean fitSize, String url) {
        return null;
    }

    @Override
    public View createView(boolean slow, int width, int height, boolean isFixedSize, PreviewErrorListener listener) {
        View view = View.inflate(context,app.resources.Layout.file_attachment,null);
        TextView filename = view.findViewById(app.resources.ViewIds.filename),
        filesize = view.findViewById(app.resources.ViewIds.file_size),
        errorView = view.findViewById(app.resources.ViewIds.error);
        ImageView fileExt = view.findViewById(app.resources.ViewIds.file_extension);

        filename.setText(attachment.fileName);
        fileExt.setImageResource(FileResolution.getFileIcon(attachment.fileName,attachment.contentType));

        // Without a uri there is no size to read, so the size line is hidden, but the name and
        // icon are still shown.
        if(attachment.uri == null){
            filesize.setVisibility(View.GONE);
        }else{
            try {
                // A size of 0 or less hides the size line instead of showing a zero size.
                int size = FileUtils.getStreamSize(context, attachment.uri);
                if(size > 0)
                    filesize.setText(MiscUtils.formatFileSize(size, true));
                else
                    filesize.setVisibility(View.GONE);
            } catch (FileNotFoundException e) {
                // Only a missing file shows the error text; any other failure just hides the size.
                errorView.setText(app.resources.StringIds.error_file_not_exists);
                errorView.setVisibility(View.VISIBLE);
                filesize.setVisibility(View.GONE);
            } catch (IOException e) {
                filesize.setVisibility(View.GONE);
            }
            catch (Exception e) {
                filesize.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public void reportError(Exception ex){
    }

    @Override
    public File resolveFile(File cacheDir) {
        return null;
    }

    @Override
    public Bitmap renderBitmap(int width, int height, int backgroundColor, boolean fitSize) {
        // The card is built on the calling thread with no error listener; width and background go
        // to the bitmap, and height is not used there.
        View v = createView(false,width,height,true,null);
        if(v == null)
            return null;
        return BitmapUtils.viewToBitmap(v,width,backgroundColor);

    }

    @Override
    public boolean supports(Attachment attachment) {
        return false;
    }

    @Override
    public String getText() {
        // Returns null when there is no attachment, no file name or no uri. Otherwise it returns
        // one line made of the icon prefix, the file name and, when the size is positive, a space
        // and the formatted size, ending in CRLF.
        String attachmentText = null;
        if(attachment != null && !TextUtils.isEmpty(attachment.fileName)) {
            if(attachment.uri != null) {

                String fileSize = "";
                int size = FileUtils.getAvailableBytes(context, attachment.uri);
                if(size > 0)
                    fileSize = " "+MiscUtils.formatFileSize(size, true);

                attachmentText = "\uD83D\uDCC4 " + attachment.fileName + fileSize + "\r\n";
            }
        }

        return attachmentText;
    }

    @Override
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
