/*
 * Event type with no fields or behavior of its own.
 */
package com.weltenix.smsshare2.smsdb;

public class PlaceholderEvent {
}
