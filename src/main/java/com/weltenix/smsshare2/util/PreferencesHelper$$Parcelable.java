/*
 * Copies a PreferencesHelper into an Android Parcel and rebuilds it, wrapping the instance so it
 * can travel wherever a Parcelable is required. write first emits an int key from the
 * IdentityCollection. An instance already recorded is written as that key alone; otherwise the key
 * is followed by every field in one fixed order. read consumes the same sequence, so both sides
 * must list the fields in exactly the same order. Booleans travel as the ints 1 or 0, strings
 * through writeString, and the two bitmaps through writeParcelable.
 */
package com.weltenix.smsshare2.util;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Parcelable adapter that holds one PreferencesHelper; ParcelWrapper lets Parceler hand the
 * wrapped instance back through getParcel.
 */
public class PreferencesHelper$$Parcelable
implements Parcelable, ParcelWrapper<com.weltenix.smsshare2.util.PreferencesHelper>
{

  /**
   * The wrapped instance: the one passed to the constructor, or the one rebuilt by read when the
   * wrapper comes from CREATOR.
   */
  private PreferencesHelper helper;

  public PreferencesHelper$$Parcelable(com.weltenix.smsshare2.util.PreferencesHelper helper)
  {
    this.helper = helper;
  }

  /**
   * Zero declares that the parcel carries no special contents such as file descriptors.
   */
  public int describeContents() {
    return  0;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    // Each top-level write starts a fresh IdentityCollection, and createFromParcel does the same
    // for reading, so the keys written here line up with those read back.
    write(helper, parcel, flags, new IdentityCollection());
  }

  public static void write(com.weltenix.smsshare2.util.PreferencesHelper helper, Parcel parcel, int flags, IdentityCollection identityMap)
  {
    // getKey returns -1 when this helper has not been recorded yet in the current write.
    int identity = identityMap . getKey ( helper ) ;
    if (identity != -1) {
      // The helper is already in the parcel, so only its key is written; read sees the key as
      // known and returns the same instance without reading any fields.
      parcel . writeInt ( identity ) ;
    } else {
      // put records the helper and returns its new key, which is written ahead of the fields so
      // read meets the key first.
      parcel . writeInt ( identityMap . put ( helper ) ) ;
      parcel . writeInt ( helper . keepFiles ) ;
      parcel . writeString ( helper . dateFormat ) ;
      parcel . writeInt ( helper . titlesMode ) ;
      // Booleans become 1 or 0; read accepts only exactly 1 as true, so any other int would come
      // back false.
      parcel . writeInt ( helper . shouldShrinkHTMLPhotos ? 1 : 0 ) ;
      parcel . writeInt ( helper . showExportDialog ? 1 : 0 ) ;
      parcel . writeInt ( helper . maxImageHeight ) ;
      parcel . writeInt ( helper . iconsSize ) ;
      parcel . writeInt ( helper . backgroundImageResId ) ;
      parcel . writeInt ( helper . sortDirection ) ;
      parcel . writeInt ( helper . resTitleColor ) ;
      parcel . writeInt ( helper . photosFormat ) ;
      parcel . writeInt ( helper . showThemeDialog ? 1 : 0 ) ;
      parcel . writeInt ( helper . zipUsePassword ? 1 : 0 ) ;
      parcel . writeInt ( helper . shouldExportMedia ? 1 : 0 ) ;
      parcel . writeString ( helper . myName ) ;
      parcel . writeInt ( helper . enableCSVMarge ? 1 : 0 ) ;
      parcel . writeInt ( helper . pdfContentWidth ) ;
      parcel . writeInt ( helper . photosNumbering ? 1 : 0 ) ;
      parcel . writeInt ( helper . showMessagesCount ? 1 : 0 ) ;
      parcel . writeInt ( helper . sentOnLeft ? 1 : 0 ) ;
      parcel . writeString ( helper . zipPassword ) ;
      parcel . writeInt ( helper . photosHeight ) ;
      parcel . writeInt ( helper . saveToSdCard ? 1 : 0 ) ;
      parcel . writeInt ( helper . resBackColor ) ;
      parcel . writeInt ( helper . htmlSplitting ? 1 : 0 ) ;
      parcel . writeInt ( helper . sentContentColor ) ;
      parcel . writeInt ( helper . showDatesWithMessages ? 1 : 0 ) ;
      parcel . writeString ( helper . myPhone ) ;
      parcel . writeInt ( helper . htmlSplitCount ) ;
      parcel . writeInt ( helper . pdfNumbering ? 1 : 0 ) ;
      // The bitmap goes in as a nested Parcelable with the caller's flags; read pulls it out at
      // the same position with readParcelable.
      parcel . writeParcelable ( helper . backgroundImage , flags ) ;
      parcel . writeInt ( helper . enableMessageNumbering ? 1 : 0 ) ;
      parcel . writeString ( helper . pdfPassword ) ;
      parcel . writeInt ( helper . shouldCreateRestoreFiles ? 1 : 0 ) ;
      parcel . writeInt ( helper . resContentColor ) ;
      parcel . writeInt ( helper . headerColor ) ;
      parcel . writeInt ( helper . showIcons ? 1 : 0 ) ;
      parcel . writeInt ( helper . shareFormat ) ;
      parcel . writeInt ( helper . zipLevel ) ;
      parcel . writeInt ( helper . pdfPageWidth ) ;
      parcel . writeInt ( helper . pdfSplitting ? 1 : 0 ) ;
      parcel . writeString ( helper . fontPath ) ;
      parcel . writeInt ( helper . photosWidth ) ;
      parcel . writeInt ( helper . backgroundColor ) ;
      parcel . writeInt ( helper . textSize ) ;
      parcel . writeInt ( helper . use24Format ? 1 : 0 ) ;
      parcel . writeString ( helper . shareMethod ) ;
      parcel . writeInt ( helper . enableSearchablePDF ? 1 : 0 ) ;
      parcel . writeInt ( helper . pdfPageHeight ) ;
      parcel . writeInt ( helper . photosQuality ) ;
      parcel . writeInt ( helper . shouldCompress ? 1 : 0 ) ;
      parcel . writeInt ( helper . htmlWidth ) ;
      parcel . writeInt ( helper . sentTitleColor ) ;
      parcel . writeInt ( helper . sentBackColor ) ;
      parcel . writeInt ( helper . pdfSplitCount ) ;
      // Last field. A field added to PreferencesHelper has to be added here and in read at the
      // same position, or every later value is read into the wrong field.
      parcel . writeParcelable ( helper . myPhoto , flags ) ;
    }
  }

  /**
   * Returns the wrapped helper unchanged.
   */
  public com.weltenix.smsshare2.util.PreferencesHelper getParcel() {
    return helper;
  }

  /**
   * Android finds this static CREATOR by name to rebuild the wrapper from a Parcel.
   */
  public static final android.os.Parcelable.Creator<com.weltenix.smsshare2.util.PreferencesHelper$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.weltenix.smsshare2.util.PreferencesHelper$$Parcelable>()
  {


    public com.weltenix.smsshare2.util.PreferencesHelper$$Parcelable createFromParcel(Parcel parcel)
    {
      // Each unmarshalled wrapper gets its own IdentityCollection, matching the fresh one used in
      // writeToParcel.
      return new com.weltenix.smsshare2.util.PreferencesHelper$$Parcelable(read(parcel, new IdentityCollection()));
    }

    public com.weltenix.smsshare2.util.PreferencesHelper$$Parcelable[] newArray(int size)
    {
      // Returns an array of the requested size with every slot null.
      return new com.weltenix.smsshare2.util.PreferencesHelper$$Parcelable[size];
    }

  }
  ;

  /**
   * Reverses write: it reads the key, returns an instance already built for that key, or builds a
   * new one by reading every field in write's order.
   */
  public static com.weltenix.smsshare2.util.PreferencesHelper read(Parcel parcel, IdentityCollection identityMap)
  {
    int identity = parcel . readInt ( ) ;
    // A known key means the instance was seen earlier in this parcel: it is either finished or
    // still being built.
    if ( identityMap . containsKey ( identity ) ) {
      // A reserved key belongs to an instance whose construction has not completed, so there is no
      // object to return and deserialization stops with an exception.
      if ( identityMap . isReserved ( identity ) ) {
        throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.") ;
      }
      return (com.weltenix.smsshare2.util.PreferencesHelper) identityMap . get ( identity ) ;
    } else {
      // A key is reserved and the empty instance registered under it before any field is read, so
      // the object exists in the collection while its fields are filled.
      int reservedKey = identityMap . reserve ( ) ;
      com.weltenix.smsshare2.util.PreferencesHelper helper = new com.weltenix.smsshare2.util.PreferencesHelper ( ) ;
      identityMap . put ( reservedKey , helper ) ;
      // Fields are read in exactly write's order; moving one read shifts every value after it into
      // the wrong field.
      helper . keepFiles = parcel . readInt ( ) ;
      helper . dateFormat = parcel . readString ( ) ;
      helper . titlesMode = parcel . readInt ( ) ;
      // Only 1 is read as true, mirroring the 1/0 encoding in write.
      helper . shouldShrinkHTMLPhotos = parcel . readInt ( ) == 1 ;
      helper . showExportDialog = parcel . readInt ( ) == 1 ;
      helper . maxImageHeight = parcel . readInt ( ) ;
      helper . iconsSize = parcel . readInt ( ) ;
      helper . backgroundImageResId = parcel . readInt ( ) ;
      helper . sortDirection = parcel . readInt ( ) ;
      helper . resTitleColor = parcel . readInt ( ) ;
      helper . photosFormat = parcel . readInt ( ) ;
      helper . showThemeDialog = parcel . readInt ( ) == 1 ;
      helper . zipUsePassword = parcel . readInt ( ) == 1 ;
      helper . shouldExportMedia = parcel . readInt ( ) == 1 ;
      helper . myName = parcel . readString ( ) ;
      helper . enableCSVMarge = parcel . readInt ( ) == 1 ;
      helper . pdfContentWidth = parcel . readInt ( ) ;
      helper . photosNumbering = parcel . readInt ( ) == 1 ;
      helper . showMessagesCount = parcel . readInt ( ) == 1 ;
      helper . sentOnLeft = parcel . readInt ( ) == 1 ;
      helper . zipPassword = parcel . readString ( ) ;
      helper . photosHeight = parcel . readInt ( ) ;
      helper . saveToSdCard = parcel . readInt ( ) == 1 ;
      helper . resBackColor = parcel . readInt ( ) ;
      helper . htmlSplitting = parcel . readInt ( ) == 1 ;
      helper . sentContentColor = parcel . readInt ( ) ;
      helper . showDatesWithMessages = parcel . readInt ( ) == 1 ;
      helper . myPhone = parcel . readString ( ) ;
      helper . htmlSplitCount = parcel . readInt ( ) ;
      helper . pdfNumbering = parcel . readInt ( ) == 1 ;
      // This class's class loader is used to find the creator for the nested bitmap Parcelable.
      helper . backgroundImage = parcel . readParcelable ( com.weltenix.smsshare2.util.PreferencesHelper$$Parcelable .class . getClassLoader ( ) ) ;
      helper . enableMessageNumbering = parcel . readInt ( ) == 1 ;
      helper . pdfPassword = parcel . readString ( ) ;
      helper . shouldCreateRestoreFiles = parcel . readInt ( ) == 1 ;
      helper . resContentColor = parcel . readInt ( ) ;
      helper . headerColor = parcel . readInt ( ) ;
      helper . showIcons = parcel . readInt ( ) == 1 ;
      helper . shareFormat = parcel . readInt ( ) ;
      helper . zipLevel = parcel . readInt ( ) ;
      helper . pdfPageWidth = parcel . readInt ( ) ;
      helper . pdfSplitting = parcel . readInt ( ) == 1 ;
      helper . fontPath = parcel . readString ( ) ;
      helper . photosWidth = parcel . readInt ( ) ;
      helper . backgroundColor = parcel . readInt ( ) ;
      helper . textSize = parcel . readInt ( ) ;
      helper . use24Format = parcel . readInt ( ) == 1 ;
      helper . shareMethod = parcel . readString ( ) ;
      helper . enableSearchablePDF = parcel . readInt ( ) == 1 ;
      helper . pdfPageHeight = parcel . readInt ( ) ;
      helper . photosQuality = parcel . readInt ( ) ;
      helper . shouldCompress = parcel . readInt ( ) == 1 ;
      helper . htmlWidth = parcel . readInt ( ) ;
      helper . sentTitleColor = parcel . readInt ( ) ;
      helper . sentBackColor = parcel . readInt ( ) ;
      helper . pdfSplitCount = parcel . readInt ( ) ;
      // Last field read, matching the final writeParcelable in write.
      helper . myPhoto = parcel . readParcelable ( com.weltenix.smsshare2.util.PreferencesHelper$$Parcelable .class . getClassLoader ( ) ) ;
      com.weltenix.smsshare2.util.PreferencesHelper result = helper;
      // The finished instance is stored under the key read from the parcel, so later occurrences
      // of that key return this same object.
      identityMap . put ( identity , result ) ;
      return result;
    }
  }

}
