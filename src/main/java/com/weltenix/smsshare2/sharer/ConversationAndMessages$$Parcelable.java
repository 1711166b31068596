/*
 * Wraps a ConversationAndMessages so it can travel in an Android Parcel. Parceler's
 * IdentityCollection lets an instance already written in the same parcel be sent again as just its
 * key. write emits the identity key, then the message count (-1 for a null list), each Message
 * through Message$$Parcelable, and the conversation as a Parcelable. read consumes the values in
 * that same order. CREATOR rebuilds the wrapper by calling read with a fresh identity map.
 */
package com.weltenix.smsshare2.sharer;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltenix.smsshare2.smsdb.entities.Message;
import com.weltenix.smsshare2.smsdb.entities.Message$$Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ConversationAndMessages$$Parcelable implements Parcelable, ParcelWrapper<com.weltenix.smsshare2.sharer.ConversationAndMessages> {

	/**
	 * Instance written by writeToParcel and returned by getParcel.
	 */
	private com.weltenix.smsshare2.sharer.ConversationAndMessages conversationAndMessages$$0;

	public ConversationAndMessages$$Parcelable(com.weltenix.smsshare2.sharer.ConversationAndMessages conversationAndMessages$$2) {
		conversationAndMessages$$0 = conversationAndMessages$$2;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$0, int flags) {
		// A new identity map per top-level write means duplicates are recognised only within one
		// parcel.
		write(conversationAndMessages$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(com.weltenix.smsshare2.sharer.ConversationAndMessages conversationAndMessages$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
		// getKey gives -1 for an object not yet written. Otherwise only its key goes out, and read
		// maps that key back to the earlier instance.
		int identity$$0 = identityMap$$0.getKey(conversationAndMessages$$1);
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
			// The new key is written before the fields so the reader can register the object under
			// the same key.
			parcel$$1.writeInt(identityMap$$0.put(conversationAndMessages$$1));
			if (conversationAndMessages$$1.messages == null) {
				// -1 marks a null list, which keeps it apart from an empty list written as 0.
				parcel$$1.writeInt(-1);
			} else {
				parcel$$1.writeInt(conversationAndMessages$$1.messages.size());
				for (Message messages$$0 : conversationAndMessages$$1.messages) {
					// Passing the shared map lets a Message that appears twice be written once and
					// later referenced by key.
					Message$$Parcelable.write(messages$$0, parcel$$1, flags$$0, identityMap$$0);
				}
			}
			// The conversation comes after the messages, and read must take it in the same
			// position.
			parcel$$1.writeParcelable(conversationAndMessages$$1.conversation, flags$$0);
		}
	}

	public static com.weltenix.smsshare2.sharer.ConversationAndMessages read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
		int key$$1 = parcel$$2.readInt();
		if (identityMap$$1.containsKey(key$$1)) {
			// A key still marked reserved belongs to an object whose reading has not finished.
			// Reaching it again makes read throw instead of returning a partial object.
			if (identityMap$$1.isReserved(key$$1)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.weltenix.smsshare2.sharer.ConversationAndMessages) identityMap$$1.get(key$$1);
		}
		// The empty object is registered before its messages are read, so nested references
		// resolve to it.
		int key$$2 = identityMap$$1.reserve();
		com.weltenix.smsshare2.sharer.ConversationAndMessages conversationAndMessages$$3 = new com.weltenix.smsshare2.sharer.ConversationAndMessages();
		identityMap$$1.put(key$$2, conversationAndMessages$$3);
		java.util.List<Message> messages$$1;
		int messages$$2 = parcel$$2.readInt();
		// The negative count written for a null list restores null rather than an empty list.
		if (messages$$2 < 0) {
			messages$$1 = null;
		} else {
			messages$$1 = new ArrayList<Message>(messages$$2);
			for (int messages$$3 = 0; messages$$3 < messages$$2; messages$$3++) {
				Message message$$0 = Message$$Parcelable.read(parcel$$2, identityMap$$1);
				messages$$1.add(message$$0);
			}
		}
		conversationAndMessages$$3.messages = messages$$1;
		// The wrapper's class loader is used to find the conversation's Parcelable class.
		conversationAndMessages$$3.conversation = parcel$$2.readParcelable(ConversationAndMessages$$Parcelable.class.getClassLoader());
		// The object is also stored under the key read from the parcel, matching the key the
		// writer assigned.
		identityMap$$1.put(key$$1, conversationAndMessages$$3);
		return conversationAndMessages$$3;
	}

	@Override
	public com.weltenix.smsshare2.sharer.ConversationAndMessages getParcel() {
		return conversationAndMessages$$0;
	}

	public static final Parcelable.Creator<com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable> CREATOR = new Parcelable.Creator<com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable>() {
		@Override
		public com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable createFromParcel(Parcel parcel$$3) {
			// Each unparcel starts with an empty identity map, mirroring writeToParcel.
			return new com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable(read(parcel$$3, new IdentityCollection()));
		}

		@Override
		public com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable[] newArray(int size$$0) {
			return new com.weltenix.smsshare2.sharer.ConversationAndMessages$$Parcelable[size$$0];
		}
	};
}
