/*
 * Pairs a conversation with its message list in public fields. The no-argument constructor lets
 * ConversationAndMessages$$Parcelable rebuild it field by field.
 */
package com.weltenix.smsshare2.sharer;

import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class ConversationAndMessages {
	public Conversation conversation;
	public List<Message> messages;

	public ConversationAndMessages() {}

	public ConversationAndMessages(Conversation c, List<Message> m) {
		conversation = c;
		messages = m;
	}
}
