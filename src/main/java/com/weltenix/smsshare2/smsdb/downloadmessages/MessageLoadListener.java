package com.weltenix.smsshare2.smsdb.downloadmessages;

/**
 * Passed to the fetcher while messages load; callers pass anonymous instances with no methods.
 */
public interface MessageLoadListener {


}
