/*
 * Exports the given messages as one backup file in the output directory, leaving both naming and
 * writing to ShareExporter, and keeps each written file for getFiles. The other Sharer methods
 * return constants, such as an empty permission array and null share options.
 */
package com.weltenix.smsshare2.sharer;

import android.content.Context;

import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes all messages to a single file through ShareExporter, optionally with attachments. There is no
 * progress or cancel support, and sharing is reported as disabled.
 */
public class BackupSharer implements Sharer {

	private final boolean includeAttachments;
	/**
	 * Null until setPreferences is called; share passes it as it is to
	 * ShareExporter.buildExportFileName.
	 */
	private PreferencesHelper prefs;
	private List<File> generatedFiles;

	public BackupSharer(boolean includeAttachments) {
		this.includeAttachments = includeAttachments;
		generatedFiles = new ArrayList<>();
	}

	@Override
	public boolean share(Conversation conversation, List<Message> messages, Context context, File outputPath)
			throws IOException {
		// The name carries the "smsbackup" label and is built against outputPath, the same
		// directory the file is then written to.
		String fileName = ShareExporter.buildExportFileName(context, conversation, outputPath, "smsbackup", prefs);
		File writtenFile = ShareExporter.writeMessagesFile(messages, outputPath
				, fileName, includeAttachments);
		// generatedFiles is never cleared, so each share call on the same instance adds one more
		// entry to what getFiles returns.
		generatedFiles.add(writtenFile);
		return true;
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
		return true;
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
		// An empty array rather than null, so callers can iterate it without a check.
		return new String[0];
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
