/*
 * Abstract base that declares shared fields for subclasses: preferences, an editor, a Context and
 * a static PreferencesHelper.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePreferences {
	protected SharedPreferences mSharedPreferences;

	protected SharedPreferences.Editor mEditor;

	protected Context mContext;

	protected static PreferencesHelper instance;
}
