/*
 * Wraps one ShareOptions so it can travel in a Parcel. write emits an identity key and, the first
 * time an instance is seen, its three fields; read mirrors that order and rebuilds the object. The
 * IdentityCollection passed through both lets an instance met twice in one pass be written once
 * and restored as one shared object.
 */
package com.weltenix.smsshare2.sharer;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * read() must consume exactly what write() emits, in the same order: identity key, extras,
 * contentType, preShareMessage.
 */
public class ShareOptions$$Parcelable implements Parcelable, ParcelWrapper<com.weltenix.smsshare2.sharer.ShareOptions> {

	private com.weltenix.smsshare2.sharer.ShareOptions shareOptions$$0;

	public ShareOptions$$Parcelable(com.weltenix.smsshare2.sharer.ShareOptions shareOptions$$2) {
		shareOptions$$0 = shareOptions$$2;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel$$0, int flags) {
		write(shareOptions$$0, parcel$$0, flags, new IdentityCollection());
	}

	public static void write(com.weltenix.smsshare2.sharer.ShareOptions shareOptions$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
		// An instance already written in this pass is sent as its key alone.
		int identity$$0 = identityMap$$0.getKey(shareOptions$$1);
		if (identity$$0 != -1) {
			parcel$$1.writeInt(identity$$0);
		} else {
			// The key comes before the fields so that read can register the rebuilt instance under
			// the same key.
			parcel$$1.writeInt(identityMap$$0.put(shareOptions$$1));
			parcel$$1.writeBundle(shareOptions$$1.extras);
			parcel$$1.writeString(shareOptions$$1.contentType);
			parcel$$1.writeString(shareOptions$$1.preShareMessage);
		}
	}

	public static com.weltenix.smsshare2.sharer.ShareOptions read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
		int key$$1 = parcel$$2.readInt();
		// A key seen earlier in this read pass returns the object already built for it instead of
		// reading fields again.
		if (identityMap$$1.containsKey(key$$1)) {
			// A key that is still reserved belongs to an instance whose fields are being read, so
			// a reference to it here would be a cycle.
			if (identityMap$$1.isReserved(key$$1)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (com.weltenix.smsshare2.sharer.ShareOptions) identityMap$$1.get(key$$1);
		}
		// The instance is reserved and stored before its fields are read, so a nested reference to
		// it is detected.
		int key$$2 = identityMap$$1.reserve();
		com.weltenix.smsshare2.sharer.ShareOptions shareOptions$$3 = new com.weltenix.smsshare2.sharer.ShareOptions();
		identityMap$$1.put(key$$2, shareOptions$$3);
		// This class's loader is passed so values in the Bundle can be resolved while unparcelling.
		shareOptions$$3.extras = parcel$$2.readBundle(ShareOptions$$Parcelable.class.getClassLoader());
		shareOptions$$3.contentType = parcel$$2.readString();
		shareOptions$$3.preShareMessage = parcel$$2.readString();
		// Stores the object under the key read from the parcel, so later occurrences of that key
		// resolve to this same instance.
		identityMap$$1.put(key$$1, shareOptions$$3);
		return shareOptions$$3;
	}

	@Override
	public com.weltenix.smsshare2.sharer.ShareOptions getParcel() {
		return shareOptions$$0;
	}

	public static final Parcelable.Creator<com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable> CREATOR = new Parcelable.Creator<com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable>() {
		@Override
		public com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable createFromParcel(Parcel parcel$$3) {
			// A fresh IdentityCollection per call limits instance sharing to one unparcelled
			// object.
			return new com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable(read(parcel$$3, new IdentityCollection()));
		}

		@Override
		public com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable[] newArray(int size$$0) {
			return new com.weltenix.smsshare2.sharer.ShareOptions$$Parcelable[size$$0];
		}
	};
}
