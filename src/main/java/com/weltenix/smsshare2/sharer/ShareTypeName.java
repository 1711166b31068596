/*
 * Lists seven share type names as plain enum constants.
 */
package com.weltenix.smsshare2.sharer;

public enum ShareTypeName {
	PDF, PHOTOS, CSV, HTML, ZIP, TEXT, RESTORABLE
}
