/*
 * Lets a Message cross an Android Parcel inside a wrapper. write() flattens the fields and read()
 * rebuilds them, while an IdentityCollection maps each instance to an int key so a Message met
 * again in the same pass travels as its key alone. writeToParcel and CREATOR each start a new
 * IdentityCollection, so sharing is tracked only within one parcel operation. The recipient and
 * each attachment are handed to their own Parcelable code, and getParcel returns the wrapped
 * Message.
 */
package com.weltenix.smsshare2.smsdb.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * read() must consume exactly what write() emits, in the same order: identity key, the strings,
 * the date, the flags and counters, the type, the recipient, then the attachment count or -1 and
 * the attachments.
 */
public class Message$$Parcelable implements Parcelable, ParcelWrapper<com.weltenix.smsshare2.smsdb.entities.Message> {

	/**
	 * Set by the constructor, or by CREATOR after read() rebuilds the message.
	 */
	private com.weltenix.smsshare2.smsdb.entities.Message message$$0;

	public Message$$Parcelable(com.weltenix.smsshare2.smsdb.entities.Message message$$2) {
		message$$0 = message$$2;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$0, int flags) {
		// A new collection per call means a repeated instance is spotted only within this one
		// write.
		write(message$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(com.weltenix.smsshare2.smsdb.entities.Message message$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
		// An instance already written in this pass is sent as its key alone.
		int identity$$0 = identityMap$$0.getKey(message$$1);
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
			// The key goes out first on both paths, so read() can decide from one int whether a
			// full object or a back-reference follows.
			parcel$$1.writeInt(identityMap$$0.put(message$$1));
			parcel$$1.writeString(message$$1.id);
			parcel$$1.writeString(message$$1.text);
			parcel$$1.writeString(message$$1.subject);
			parcel$$1.writeString(message$$1.link);
			parcel$$1.writeString(message$$1.data);
			// A null date takes one int (-1). A value takes the marker 1, then the time.
			if (message$$1.date == null) {
				parcel$$1.writeInt(-1);
			} else {
				parcel$$1.writeInt(1);
				parcel$$1.writeLong(message$$1.date.getTime());
			}
			// Written as 1 or 0; read() takes only 1 as true.
			parcel$$1.writeInt(message$$1.isOut ? 1 : 0);
			parcel$$1.writeInt(message$$1.seqNumber);
			parcel$$1.writeInt(message$$1.deliveryReport);
			// The enum goes by name; null stays null.
			com.weltenix.smsshare2.smsdb.entities.Message.MessageType messageType$$0 = message$$1.messageType;
			parcel$$1.writeString(((messageType$$0 == null)?null:messageType$$0.name()));
			// Contact2 and Attachment are Parcelable themselves.
			parcel$$1.writeParcelable(message$$1.recipient, flags$$0);
			if (message$$1.attachments == null) {
				parcel$$1.writeInt(-1);
			} else {
				// The count comes before the items so read() knows how many to read. An empty list
				// writes 0 and comes back empty, while a null list writes -1 and comes back null.
				parcel$$1.writeInt(message$$1.attachments.size());
				for (Attachment attachments$$0 : message$$1.attachments) {
					parcel$$1.writeParcelable(attachments$$0, flags$$0);
				}
			}
		}
	}

	public static com.weltenix.smsshare2.smsdb.entities.Message read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
		int key$$1 = parcel$$2.readInt();
		if (identityMap$$1.containsKey(key$$1)) {
			// A key that is reserved but not yet filled means its instance is still being built,
			// so read() stops instead of returning half a message.
			if (identityMap$$1.isReserved(key$$1)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.weltenix.smsshare2.smsdb.entities.Message) identityMap$$1.get(key$$1);
		}
		// The empty Message is registered before its fields are read, so a nested reference to it
		// resolves to this same instance.
		int key$$2 = identityMap$$1.reserve();
		com.weltenix.smsshare2.smsdb.entities.Message message$$3 = new com.weltenix.smsshare2.smsdb.entities.Message();
		identityMap$$1.put(key$$2, message$$3);
		message$$3.id = parcel$$2.readString();
		message$$3.text = parcel$$2.readString();
		message$$3.subject = parcel$$2.readString();
		message$$3.link = parcel$$2.readString();
		message$$3.data = parcel$$2.readString();
		java.util.Date date$$1;
		int date$$0 = parcel$$2.readInt();
		// A negative marker means null, and no time follows.
		if (date$$0 < 0) {
			date$$1 = null;
		} else {
			date$$1 = new java.util.Date(parcel$$2.readLong());
		}
		message$$3.date = date$$1;
		message$$3.isOut = parcel$$2.readInt() == 1;
		message$$3.seqNumber = parcel$$2.readInt();
		message$$3.deliveryReport = parcel$$2.readInt();
		String messageType$$1 = parcel$$2.readString();
		// A name that is not a MessageType constant makes Enum.valueOf throw
		// IllegalArgumentException.
		message$$3.messageType = ((messageType$$1 == null)?null:Enum.valueOf(com.weltenix.smsshare2.smsdb.entities.Message.MessageType.class, messageType$$1));
		message$$3.recipient = parcel$$2.readParcelable(Message$$Parcelable.class.getClassLoader());
		java.util.List<Attachment> attachments$$1;
		int attachments$$2 = parcel$$2.readInt();
		if (attachments$$2 < 0) {
			attachments$$1 = null;
		} else {
			// Presized to the count that was read; items are added in the order write() emitted
			// them.
			attachments$$1 = new ArrayList<Attachment>(attachments$$2);
			for (int attachments$$3 = 0; attachments$$3 < attachments$$2; attachments$$3++) {
				Attachment attachment$$0 = parcel$$2.readParcelable(Message$$Parcelable.class.getClassLoader());
				attachments$$1.add(attachment$$0);
			}
		}
		message$$3.attachments = attachments$$1;
		// Also files the message under the key read from the parcel, so later back-references in
		// this read find it.
		identityMap$$1.put(key$$1, message$$3);
		return message$$3;
	}

	@Override
	public com.weltenix.smsshare2.smsdb.entities.Message getParcel() {
		return message$$0;
	}

	public static final Parcelable.Creator<com.weltenix.smsshare2.smsdb.entities.Message$$Parcelable> CREATOR = new Parcelable.Creator<com.weltenix.smsshare2.smsdb.entities.Message$$Parcelable>() {
		@Override
		public com.weltenix.smsshare2.smsdb.entities.Message$$Parcelable createFromParcel(Parcel parcel$$3) {
			// Uses a new collection, just as writeToParcel does.
			return new com.weltenix.smsshare2.smsdb.entities.Message$$Parcelable(read(parcel$$3, new IdentityCollection()));
		}

		@Override
		public com.weltenix.smsshare2.smsdb.entities.Message$$Parcelable[] newArray(int size$$0) {
			return new com.weltenix.smsshare2.smsdb.entities.Message$$Parcelable[size$$0];
		}
	};
}
