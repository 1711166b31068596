package com.weltenix.smsshare2.sharer;

import android.os.Bundle;

import org.parceler.Parcel;

/**
 * What the result screen's share intent carries: the extras (subject, text), an optional MIME type
 * (null lets the file decide) and an optional message shown before sharing.
 */
@Parcel
public class ShareOptions {
	public Bundle extras = new Bundle();
	public String contentType;
	public String preShareMessage;
}
