package com.weltenix.smsshare2.smsdb;

/**
 * Thrown by a fetcher when it needs the user to log in; ConversationManager posts it as
 * LoginErrorEvent.
 */
public class FetcherLoginException extends Exception {

    public FetcherLoginException(String message) {
        super(message);
    }
}
