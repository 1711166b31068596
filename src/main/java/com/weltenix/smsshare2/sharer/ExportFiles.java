/*
 * Builds output locations for exports. getConversationsDir gives the app's conversations directory
 * on external storage. The name builders make a file name from a conversation's participants or
 * title that does not collide with a file already in the target directory. buildFileName and
 * buildBaseName pick the title and hand it to uniqueFile, which adds the suffix, the extension
 * and, if needed, a counter.
 */
package com.weltenix.smsshare2.sharer;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import app.resources.StringIds;

import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.util.FileUtils;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;

/**
 * Provides Utility functions for use with Exporter implementations
 */

public class ExportFiles {

	public static File getConversationsDir(final Context context) {
		final PreferencesHelper prefs = PreferencesHelper.getInstance();
		// Secondary storage is used only when the preference asks for it and FileUtils finds such
		// a directory; otherwise primary external storage is the root.
		File sdCard = prefs.saveToSdCard ? FileUtils.getSecondaryStorageDir(context) : null;
		File rootDirectory = sdCard != null ? sdCard : Environment.getExternalStorageDirectory();
		File outputRoot = new File(rootDirectory.getAbsolutePath(),
				AppComponent.getInstance().getAppFolderName() + "/conversations");
		// mkdirs also creates missing parents and does nothing when the directory already exists.
		outputRoot.mkdirs();
		return outputRoot;
	}

	/**
	 * Returns a file name for an export of the conversation that does not exist yet in
	 * {@code parentDirectory}. A numeric suffix is appended before the extension when needed.
	 */
	public static String buildFileName(Context context, Conversation conversation
			, File parentDirectory, String extension) {
		return buildBaseName(context, conversation, parentDirectory, extension, null);
	}

	/**
	 * Despite the name, the result includes the suffix and the extension when they are given.
	 */
	public static String buildBaseName(Context context, Conversation conversation
			, File parentDirectory, String extension, String suffix) {
		PreferencesHelper prefs = PreferencesHelper.getInstance();
		String title;
		// Characters other than ASCII letters, digits, underscore, dot and hyphen become
		// underscores, and runs of underscores collapse to one; e.g. myName "Me" and display title
		// "Anna Lee!" give "Me_Anna_Lee_".
		if (conversation.contacts.size() == 1) {
			// Single person conversation, use name
			title = (prefs.myName + "_" + conversation.getDisplayTitle(context)).replaceAll("[^\\w.-]"
					, "_").replaceAll("_+", "_");
		} else if(conversation.contacts.size() == 0){
			// With no contacts, and for untitled groups, a localized resource string is used
			// without sanitizing.
			title = context.getString(StringIds.default_filename);
		} else if (TextUtils.isEmpty(conversation.title)) {
			title = context.getString(StringIds.default_group_filename);
		} else {
			title = conversation.title.replaceAll("[^\\w.-]", "_").replaceAll("_+", "_");
		}
		return uniqueFile(title, parentDirectory, extension, suffix);
	}

	public static String uniqueFile(String base, File parent, String extension, String suffix) {
		// A non-empty suffix is joined with an underscore before the extension and any counter, so
		// suffix "x" gives "base_x.ext" or "base_x(1).ext".
		if (!TextUtils.isEmpty(suffix)) {
			base += "_" + suffix;
		}
		String newFile = base;
		if (!TextUtils.isEmpty(extension)) {
			newFile += "." + extension;
		}
		File existingFile = new File(parent, newFile);
		int fileNumber = 0;
		// Numbering starts at 1 and rises until a free name is found; e.g. base "Anna" with
		// extension "txt", when Anna.txt and Anna(1).txt exist, returns Anna(2).txt.
		while (existingFile.exists()) {
			++fileNumber;
			if (TextUtils.isEmpty(extension)) {
				newFile = base + "(" + fileNumber + ")";
			} else {
				newFile = base + "(" + fileNumber + ")." + extension;
			}
			existingFile = new File(parent, newFile);
		}
		return newFile;
	}
}
