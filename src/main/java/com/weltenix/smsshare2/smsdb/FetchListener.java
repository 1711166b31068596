/*
 * Empty listener type that loadConversationsInternal passes to Fetcher.requestLogin.
 */
package com.weltenix.smsshare2.smsdb;

public interface FetchListener {


}
