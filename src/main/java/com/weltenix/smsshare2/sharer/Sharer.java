/*
 * Contract for an export target. share writes a conversation's messages under a target folder and
 * reports success, getFiles lists what was written, and cancel stops it. The other methods
 * describe capabilities, required permissions, progress weight and the options used when the
 * output is handed on.
 */
package com.weltenix.smsshare2.sharer;

import android.content.Context;

import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.util.PreferencesHelper;

import java.io.File;
import java.util.List;

public interface Sharer {
	boolean share(Conversation conversation, List<Message> messages, Context context,
	              File targetPath) throws Exception;

	void cancel();

	ShareOptions getShareOptions(Context context, String title, ShareOptions defaultOptions);

	List<File> getFiles();

	boolean isMultipart();

	boolean isStreamable();

	boolean setProgressListener(ShareListener listener);

	boolean isSupported();

	void setPreferences(PreferencesHelper preferences);

	float getProgressWeight();

	boolean isAsync();

	boolean isSharingDisabled();

	String[] getRequiredPermissions();

}
