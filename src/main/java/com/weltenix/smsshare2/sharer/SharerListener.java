package com.weltenix.smsshare2.sharer;

/**
 * Receives progress and result callbacks of a sharing task.
 */
public interface SharerListener {

	void onProgress(ShareProgressUpdateValues shareProgressUpdateValues);

	/**
	 * The finished sharer is passed so its getFiles() output can be collected.
	 */
	void onFinished(Sharer sharer);

	void onError(Throwable e);

	void onCanceled();

	void onFailure(Throwable e);
}
