/*
 * Writes several conversations into one shared CSV file, one call to share per part, with
 * writeCount counting the calls made so far. The first call creates the file and writes a byte
 * order mark, a title row and the column headers, with a leading conversation column added to the
 * headers. Later calls find that file again through findCsvFile and append to it. Every data row
 * starts with a header naming the user and the conversation's contacts. The call whose count
 * equals partCount also appends the signature row. setPreferences has to run before share, because
 * share reads the display name from the preferences it stores.
 */
package com.weltenix.smsshare2.sharer;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.resources.SettingOptionIds;
import app.resources.StringIds;

import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChunkedCsvSharer implements Sharer {

	/**
	 * Holds the output files. The CSV is kept at index 0, and attachment folders and saved
	 * attachments follow it; findCsvFile searches this list to reuse the CSV on later parts.
	 */
	private List<File> files;
	private final boolean attachmentsEnabled;
	/**
	 * Number of share calls expected. For example, with partCount 3, call 1 truncates the file and
	 * writes the headers, calls 2 and 3 append to it, and call 3 adds the signature.
	 */
	private final int partCount;
	private int writeCount;
	private PreferencesHelper preferences;


	 
	public ChunkedCsvSharer(boolean enableAttachments, int partCount) {
		files = new ArrayList<File>();
		attachmentsEnabled = enableAttachments;
		this.partCount = partCount;
		this.writeCount = 0;
	}

	
	/**
	 * Returns the first listed file whose extension is "csv" in any case, or null before the first
	 * part has added one.
	 */
	private File findCsvFile() {
		for (File file : files) {
			String ext = FileUtils.getFileExtension(file);
			if (ext != null && ext.equalsIgnoreCase("csv")) {
				return file;
			}
		}
		return null;
	}		
	
	
	@Override
	public boolean share(Conversation conversation, List<Message> messages, Context ctx, File parentDirectory) throws IOException {
		// write csv to parent dir
		writeCount++;
		// share increments writeCount before anything else, so the first call sees 1. A null
		// preferences field fails later, at the header line.
		final PreferencesHelper prefs = preferences;
		final String convHeader = conversation.getContactNames(true);
		// The name is rebuilt from the current time on each call, but it is only used for the
		// title row and when no CSV exists yet.
		String fileNameWithoutExt = ctx.getString(StringIds.backup_folder_name,
				FileUtils.sanitizeFileName(MiscUtils.formatDateTime(new Date())));
		CSVWriter csvWriter = null;
		try {
			File csvFile = findCsvFile();
			// Only the first part reaches this branch. createNewFile leaves an existing file as it
			// is.
			if (csvFile == null) {
				String fname = fileNameWithoutExt + ".csv";
				csvFile = new File(parentDirectory, fname);
				csvFile.createNewFile();
			}
			
			OutputStreamWriter outputWriter;
			// Both branches open the file the same way: the first part truncates it and later
			// parts append. StandardCharsets needs API 19, so older devices look the charset up by
			// name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// append after the first part
				FileOutputStream outputStream = new FileOutputStream(csvFile, writeCount > 1);
				outputWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
			} else {
				// append after the first part
				FileOutputStream outputStream = new FileOutputStream(csvFile, writeCount > 1);
				outputWriter = new OutputStreamWriter(outputStream, Charset.forName("UTF-8"));
			}				
			csvWriter = new CSVWriter(outputWriter);

			// The title and headers are written only once, at the top of the shared file.
			if (writeCount == 1) {
				// first write in the file - write title row and column headers
				outputWriter.write("\uFEFF");// write Byte Order Mark
				csvWriter.writeNext(new String[] {fileNameWithoutExt});
				String[] columns = ctx.getResources().getStringArray(SettingOptionIds.csv_columns);
		
				// add first column: conversation header 
				final String[] columnHeaders = new String[columns.length + 1];				
				// The extra column holds line1Conv. For example, 6 configured columns give 7
				// headers.
				columnHeaders[0] = ctx.getString(StringIds.conversation);// 'Conversation' label
				System.arraycopy(columns, 0, columnHeaders, 1, columns.length);
				
				// write column headers
				csvWriter.writeNext(columnHeaders);
			}
			// The same text fills the first cell of every row from this call, so rows from
			// different conversations can be told apart in the shared file.
			final String line1Conv = ctx.getString(StringIds.header, prefs.myDisplayName(), convHeader);
			// Local to this call, so each conversation's attachments get their own folder, created
			// on the first attachment.
			File attachmentDir = null;
			
			// DATA:
			for (Message msg : messages)
			{
				// rows with no text, subject and link are not written
				if (!TextUtils.isEmpty(msg.text) ||
					!TextUtils.isEmpty(msg.subject) ||
					!TextUtils.isEmpty(msg.link)) {
					// The date cell uses a new formatter for each row, in the default time zone.
					csvWriter.writeNext(new String[] {line1Conv, msg.getName(), msg.getPhone(), msg.text,
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(msg.date), 
						msg.subject, msg.link});
				}
				
				// Attachments are saved even when the row above was skipped for having no text,
				// subject or link.
				if (attachmentsEnabled && msg.hasAttachments()) {
					// attachments of the conversation go into one separate folder
					if (attachmentDir == null) {
						final String baseName = ExportFiles.buildBaseName(ctx, conversation, parentDirectory, null, "_Attachments");
						attachmentDir = new File(parentDirectory, baseName);
						files.add(attachmentDir);// add to output files
					}
					List<File> savedAtts = msg.saveAttachments(attachmentDir);
					files.addAll(savedAtts);
				}
			}
						
			// Equality means the signature appears only on exactly the partCount-th call. Fewer
			// calls leave the file without a signature.
			if (writeCount == partCount) {
				String signature = ctx.getString(StringIds.signature);
				csvWriter.writeNext(new String[] {signature});
			}
			// Closing the CSV writer also flushes and closes the underlying file stream.
			csvWriter.close();
			
			// The contains check keeps later parts from adding the same CSV again.
			if (!files.contains(csvFile)) {
				// add new csv file to output array, ahead of any attachment that findCsvFile would
				// otherwise take for it
				files.add(0, csvFile);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// the file is closed before the first error goes on
			if (csvWriter != null) try { csvWriter.close(); } catch (IOException ignored) { }
			// The error is rethrown to the caller after being printed. Attachments saved before
			// the failure stay in files.
			throw ex;
		}
		// Returns true whenever no IOException occurred.
		return true;
	}	
	
	
	@Override
	public List<File> getFiles() {
		return files;
	}


	@Override
	public boolean isMultipart() {
		return false;
	}


	@Override
	public boolean isSupported() {
		return false;
	}


	@Override
	public boolean setProgressListener(ShareListener listener) {
		return false;
	}


	@Override
	public boolean isAsync() {
		return false;
	}


	@Override
	public void cancel() {
		
	}


	@Override
	public void setPreferences(PreferencesHelper preferences) {
		this.preferences = preferences;
	}


	@Override
	public float getProgressWeight() {
		// Fixed share of overall progress reported for this sharer.
		return 0.5f;
	}


	@Override
	public ShareOptions getShareOptions(Context ctx, String title,
			ShareOptions defaultOptions) {
		return null;
	}


	@Override
	public boolean isSharingDisabled() {
		return false;
	}


	@Override
	public boolean isStreamable() {
		return false;
	}


	@Override
	public String[] getRequiredPermissions() {
		// Declares the storage permission for writing into parentDirectory.
		return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}
}
