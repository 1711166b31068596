/*
 * Writes one CSV file per share call for one conversation. The file holds a byte order mark, a
 * header line naming the user and the contacts, an optional message-count line, column headers,
 * one row per message that has text, subject or link, and a signature. Preferences decide whether
 * the count line and the numbering column appear, so setPreferences must run before share.
 * Attachments go into a folder created for that call, and every output file accumulates in files
 * across calls.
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
import java.util.List;

public class CsvSharer implements Sharer {

	/**
	 * Files from all calls so far. Each CSV is added after that call's attachment folder and
	 * attachments.
	 */
	private List<File> files;
	private final boolean attachmentsEnabled;
	private PreferencesHelper preferences;

	 
	public CsvSharer(boolean enableAttachments) {
		files = new ArrayList<File>();
		attachmentsEnabled = enableAttachments;
	}

	
	@Override
	public boolean share(Conversation conversation, List<Message> messages, Context ctx, File parentDirectory) throws IOException {
		// write csv to parent dir
		final PreferencesHelper prefs = preferences;
		final String convHeader = conversation.getContactNames(true);
		// ExportFiles derives the name from the conversation and the target directory, with a csv
		// extension.
		String fileName = ExportFiles.buildFileName(ctx, conversation, parentDirectory, "csv");
		CSVWriter csvWriter = null;
		try {
			File csvFile = new File(parentDirectory, fileName);
			// The stream below opens without the append flag, so any existing content is
			// overwritten.
			csvFile.createNewFile();
			
			OutputStreamWriter outputWriter;
			// StandardCharsets needs API 19; older devices look UTF-8 up by name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				FileOutputStream outputStream = new FileOutputStream(csvFile);
				outputWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
			} else {
				FileOutputStream outputStream = new FileOutputStream(csvFile);
				outputWriter = new OutputStreamWriter(outputStream, Charset.forName("UTF-8"));
			}				
			csvWriter = new CSVWriter(outputWriter);

			outputWriter.write("\uFEFF");// write Byte Order Mark
			// write header row
			final String line1 = ctx.getString(StringIds.header, prefs.myDisplayName(), convHeader);
			csvWriter.writeNext(new String[] {line1});
			
			// The count covers every message, including rows skipped below. For example, 10
			// messages with 4 outgoing pass 10, 4 and 6 to the messages_counter string.
			if (prefs.showMessagesCount) {			
				// write info
				int outCount = 0;// count outgoing messages
				for (Message m : messages) {
					if (m.isOut) {					
						outCount++;
					}
				}						
				csvWriter.writeNext(new String[] {ctx.getString(StringIds.messages_counter, messages.size(), outCount, messages.size() - outCount)});
			}
			String[] columnHeaders;
			// The header and every data row must follow the same numbering choice, or the columns
			// shift by one.
			if (prefs.enableMessageNumbering) {
				// create columns array with numbering column
				String[] columns = ctx.getResources().getStringArray(SettingOptionIds.csv_columns);
				columnHeaders = new String[columns.length + 1];
				columnHeaders[0] = ctx.getString(StringIds.csv_columen_numbering);
				System.arraycopy(columns, 0, columnHeaders, 1, columns.length);
			} else {
				columnHeaders = ctx.getResources().getStringArray(SettingOptionIds.csv_columns);					
			}
			// write columns header
			csvWriter.writeNext(columnHeaders);

			File attachmentDir = null;
			
			// DATA:
			for (Message msg : messages)
			{
				// rows with no text, subject and link are not written
				if (!TextUtils.isEmpty(msg.text) ||
					!TextUtils.isEmpty(msg.subject) ||
					!TextUtils.isEmpty(msg.link)) {
					if (prefs.enableMessageNumbering) {
						// The sequence number is turned into text by string concatenation.
						csvWriter.writeNext(new String[] {"" + msg.seqNumber, msg.getName(), msg.getPhone(), msg.text,
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(msg.date), 
								msg.subject, msg.link});					
					} else {
						csvWriter.writeNext(new String[] {msg.getName(), msg.getPhone(), msg.text,
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(msg.date), 
							msg.subject, msg.link});
					}
				}
					
				
				// Attachments are saved even for messages whose row was skipped.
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
			// signature
			String signature = ctx.getString(StringIds.signature);
			// write signature
			csvWriter.writeNext(new String[] {signature});
			
			csvWriter.close();
			
			// The contains check stops a file already listed from being added twice.
			if (!files.contains(csvFile)) {
				// add new csv file to output array
				files.add(csvFile);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			// the file is closed before the first error goes on
			if (csvWriter != null) try { csvWriter.close(); } catch (IOException ignored) { }
			// The error is rethrown after the writer is closed, and attachments saved so far stay
			// in files.
			throw ex;
		}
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
		// Reports true, whereas ChunkedCsvSharer reports false.
		return true;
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
		return 0.5f;
	}


	@Override
	public ShareOptions getShareOptions(Context ctx, String title,
			ShareOptions defaultOptions) {
		return null;// not supported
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
		return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}
}
