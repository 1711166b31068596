/*
 * Exports a conversation as one plain-text file. buildText assembles the whole document in memory
 * with CRLF line breaks, and writeTextFile then writes that string as UTF-8 under a name not yet
 * used in the output directory. The text passes between the two through the text field, so share
 * builds before it writes. When attachments are included, buildText also saves them into a sibling
 * directory as it walks the messages and adds each returned file to generatedFiles.
 */
package com.weltenix.smsshare2.sharer;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.resources.StringIds;

import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TextSharer implements Sharer {

	private PreferencesHelper prefs;
	/**
	 * Set by share from buildText and read by writeTextFile; it holds the most recently built
	 * export.
	 */
	private String text;
	private List<File> generatedFiles = new ArrayList<>();
	private final boolean includeAttachments;

	public TextSharer(boolean includeAttachments) {
		this.includeAttachments = includeAttachments;
	}

	private boolean writeTextFile(Conversation conversation, List<Message> messages, Context context
			, File outputPath)
			throws IOException {
		String fileName = ExportFiles.buildFileName(context, conversation, outputPath, "txt");
		File file = new File(outputPath, fileName);
		Writer writer = null;
		try {
			// StandardCharsets exists only from API 19; older devices look up the same UTF-8
			// charset by name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
			} else {
				writer = new OutputStreamWriter(new FileOutputStream(file),
						Charset.forName("UTF-8"));
			}
			writer.write(text);
			// The explicit close lets a failed flush reach the caller; the close in finally
			// matters only when writing failed, and its errors are swallowed so they don't replace
			// the original exception.
			writer.close();
		} finally {
			if (null != writer) {
				try {
					writer.close();
				} catch (Exception ignored) {
				}
			}
		}
		// Reached only after a successful write, so a failed export leaves the text file out of
		// getFiles.
		generatedFiles.add(new File(outputPath, fileName));
		return true;
	}

	@NonNull
	private String buildText(Conversation conversation, List<Message> messages, Context context, File outPath) {
		StringBuilder builder = new StringBuilder();
		String contactNames = conversation.getContactNames(true);
		String myName = prefs.myDisplayName();
		builder.append(context.getString(StringIds.header, myName, contactNames))
				.append("\r\n");
		// The counter string gets the total, outgoing and incoming counts; e.g. 10 messages with 4
		// outgoing give 10, 4, 6.
		if (prefs.showMessagesCount) {
			// messages count
			int counter = messages.size();
			int out = 0;
			for (Message message : messages) {
				if (message.isOut) {
					out++;
				}
			}
			builder.append(context.getString(StringIds.messages_counter, counter, out, counter - out))
					.append("\r\n");
		}
		builder.append("\r\n");

		String lastDate = "";
		String date;

		SimpleDateFormat dateFormat = new SimpleDateFormat(prefs.dateFormat);
		SimpleDateFormat timeFormat = new SimpleDateFormat(prefs.use24Format ? "HH:mm" : "h:mm a");
		// With dates shown on each message, every stamp is the date pattern followed by the time,
		// and the per-day separator lines below are skipped.
		if(prefs.showDatesWithMessages) {
            timeFormat = new SimpleDateFormat(prefs.dateFormat + " " + (prefs.use24Format? "HH:mm" : "h:mm a"));
        }

		File attachmentDir = null;
		for (Message message : messages) {
			date = dateFormat.format(message.date);
			// Days are compared by their formatted string, so a separator appears whenever the
			// formatted date differs from the previous message's.
			if (!prefs.showDatesWithMessages && !date.equals(lastDate)) {
				builder.append("------ " + date + " ------\r\n");
				lastDate = date;
			}
			String title = message.getTitle();
			if(!TextUtils.isEmpty(title)) {
				builder.append(title + " ");
			}
			// After the optional title comes the time in parentheses, e.g. "(14:07)" in 24-hour
			// mode or "(2:07 PM)" otherwise.
			builder.append("(" + timeFormat.format(message.date) + ")\r\n");
			// Append attachment previews if available
			for (Attachment attachment : message.attachments) {
				String preview = attachment.getTextPreview();
				if (!TextUtils.isEmpty(preview)) {
					builder.append(preview);
				}
			}
			builder.append(message.text);
			// Only deliveryReport values 3 and 2 add a suffix; any other value adds nothing.
			if (message.deliveryReport == 3) {
				builder.append(" (" + context.getString(StringIds.read) + ")");
			} else if (message.deliveryReport == 2) {
				builder.append(" (" + context.getString(StringIds.delivered) + ")");
			}
			builder.append("\r\n\r\n");
			// Handle attachments
			if (includeAttachments && message.hasAttachments()) {
				// The directory is named once, on the first message with attachments, through
				// buildBaseName with the "_Attachments" suffix, and then reused.
				if (attachmentDir == null) {
					attachmentDir = new File(outPath, ExportFiles.buildBaseName(context
							, conversation, outPath, null, "_Attachments"));
					generatedFiles.add(attachmentDir);
				}
				generatedFiles.addAll(message.saveAttachments(attachmentDir));
			}
		}

		// The signature closes the text, with no trailing line break.
		builder.append(context.getString(StringIds.signature));
		return builder.toString();
	}

	@Override
	public boolean share(Conversation conversation, List<Message> messages, Context context
			, File outputPath)
			throws IOException {
		text = buildText(conversation, messages, context, outputPath);
		// When the built text is empty, nothing is written and false is returned.
		if (!TextUtils.isEmpty(text)) {
			return writeTextFile(conversation, messages, context, outputPath);
		} else {
			return false;
		}
	}

	@Override
	public void cancel() {
	}

	@Override
	public float getProgressWeight() {
		return 0.5f;
	}

	@Override
	public boolean isSharingDisabled() {
		return false;
	}

	@Override
	public boolean isMultipart() {
		return false;
	}

	@Override
	public boolean isAsync() {
		return true;
	}

	@Override
	public boolean isStreamable() {
		return false;
	}

	@Override
	public ShareOptions getShareOptions(Context context, String title
			, ShareOptions defaultOptions) {
		return null;
	}

	@Override
	public boolean setProgressListener(ShareListener listener) {
		return false;
	}

	@Override
	public String[] getRequiredPermissions() {
		return null;
	}

	@Override
	public List<File> getFiles() {
		return generatedFiles;
	}

	@Override
	public void setPreferences(PreferencesHelper preferences) {
		prefs = preferences;
	}

    @Override
    public boolean isSupported() {
        return false;
    }
}
