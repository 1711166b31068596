/*
 * Wraps a ShareProgressUpdateValues so it can travel in an Android Parcel, using an
 * IdentityCollection so an instance already written goes out only as its key. write emits the key
 * and then the fields in a fixed order: maxTotalProgress, max, showTotal as 0 or 1, progress,
 * totalProgress, the nullable isIndeterminate, status and progressText. read consumes exactly that
 * order, so any field change must be made to both methods together.
 */
package com.weltenix.smsshare2.sharer;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ShareProgressUpdateValues$$Parcelable implements Parcelable, ParcelWrapper<ShareProgressUpdateValues> {

  private ShareProgressUpdateValues shareProgressUpdateValues$$0;

  public ShareProgressUpdateValues$$Parcelable(ShareProgressUpdateValues shareProgressUpdateValues$$2) {
    shareProgressUpdateValues$$0 = shareProgressUpdateValues$$2;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(shareProgressUpdateValues$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(ShareProgressUpdateValues shareProgressUpdateValues$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // -1 means not yet written. Any other value is written alone and resolved by read to the
    // earlier instance.
    int identity$$0 = identityMap$$0.getKey(shareProgressUpdateValues$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(shareProgressUpdateValues$$1));
      parcel$$1.writeInt(shareProgressUpdateValues$$1.maxTotalProgress);
      parcel$$1.writeInt(shareProgressUpdateValues$$1.max);
      // A boolean travels as an int: true becomes 1 and false becomes 0.
      parcel$$1.writeInt(shareProgressUpdateValues$$1.showTotal ? 1 : 0);
      parcel$$1.writeInt(shareProgressUpdateValues$$1.progress);
      parcel$$1.writeInt(shareProgressUpdateValues$$1.totalProgress);
      // A null Boolean becomes -1. A value becomes two ints, so true is 1,1 and false is 1,0.
      if (shareProgressUpdateValues$$1.isIndeterminate == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(shareProgressUpdateValues$$1.isIndeterminate ? 1 : 0);
      }
      // writeString also carries null strings, which readString restores.
      parcel$$1.writeString(shareProgressUpdateValues$$1.status);
      parcel$$1.writeString(shareProgressUpdateValues$$1.progressText);
    }
  }

  public static ShareProgressUpdateValues read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int key$$1 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(key$$1)) {
      if (identityMap$$1.isReserved(key$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (ShareProgressUpdateValues) identityMap$$1.get(key$$1);
    }
    // The instance is registered before its fields are read, so later references to it resolve.
    int key$$2 = identityMap$$1.reserve();
    ShareProgressUpdateValues shareProgressUpdateValues$$3 = new ShareProgressUpdateValues();
    identityMap$$1.put(key$$2, shareProgressUpdateValues$$3);
    shareProgressUpdateValues$$3.maxTotalProgress = parcel$$2.readInt();
    shareProgressUpdateValues$$3.max = parcel$$2.readInt();
    // Only 1 reads as true; any other value gives false.
    shareProgressUpdateValues$$3.showTotal = parcel$$2.readInt() == 1;
    shareProgressUpdateValues$$3.progress = parcel$$2.readInt();
    shareProgressUpdateValues$$3.totalProgress = parcel$$2.readInt();
    Boolean isIndeterminate$$1;
    int isIndeterminate$$0 = parcel$$2.readInt();
    // A negative marker restores null; otherwise one more int holds the value.
    if (isIndeterminate$$0 < 0) {
      isIndeterminate$$1 = null;
    } else {
      isIndeterminate$$1 = parcel$$2.readInt() == 1;
    }
    shareProgressUpdateValues$$3.isIndeterminate = isIndeterminate$$1;
    shareProgressUpdateValues$$3.status = parcel$$2.readString();
    shareProgressUpdateValues$$3.progressText = parcel$$2.readString();
    // The instance is stored under the key the writer assigned.
    identityMap$$1.put(key$$1, shareProgressUpdateValues$$3);
    return shareProgressUpdateValues$$3;
  }

  @Override
  public ShareProgressUpdateValues getParcel() {
    return shareProgressUpdateValues$$0;
  }

  public static final Parcelable.Creator<ShareProgressUpdateValues$$Parcelable> CREATOR = new Parcelable.Creator<ShareProgressUpdateValues$$Parcelable>() {

    @Override
    public ShareProgressUpdateValues$$Parcelable[] newArray(int size) {
      return new ShareProgressUpdateValues$$Parcelable[size];
    }

    @Override
    public ShareProgressUpdateValues$$Parcelable createFromParcel(Parcel parcel$$3) {
      // Each unparcel uses a fresh identity map.
      return new ShareProgressUpdateValues$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

  };
}
