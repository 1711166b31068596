/*
 * Writes AttachmentEntity objects into the store and hands new cursors to it through the nested
 * Factory. A put first saves an unsaved MessageEntity target, then writes the object in two
 * chained native calls: the first carries the four string columns, with the Uri and Bundle
 * converted to strings, and the second carries the ID, the message link, the date and the flag and
 * completes the put.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.net.Uri;
import android.os.Bundle;

import com.weltenix.smsshare2.smsdb.database.converters.BundleConverter;
import com.weltenix.smsshare2.smsdb.database.converters.UriConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.Date;

/** @see AttachmentEntity */
public final class AttachmentEntityCursor extends Cursor<AttachmentEntity> {
  private static final AttachmentEntity_.AttachmentEntityIdGetter idGetter = AttachmentEntity_.__ID_GETTER;

  /**
   * Column IDs come from the AttachmentEntity_ properties, so each collected value lands in the
   * column the model assigns, for example data goes to property ID 8.
   */
  private final static int __ID_fileName = AttachmentEntity_.fileName.id;
  private final static int __ID_contentType = AttachmentEntity_.contentType.id;
  private final static int __ID_uri = AttachmentEntity_.uri.id;
  private final static int __ID_data = AttachmentEntity_.data.id;
  private final static int __ID_creationDate = AttachmentEntity_.creationDate.id;
  private final static int __ID_exact = AttachmentEntity_.exact.id;
  private final static int __ID_messageId = AttachmentEntity_.messageId.id;
  /**
   * Each cursor owns its converters, and they are only called for non-null values.
   */
  private final UriConverter uriConverter = new UriConverter();
  private final BundleConverter bundleConverter = new BundleConverter();

  public AttachmentEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, AttachmentEntity_.__INSTANCE, boxStore);
  }

  private void attachBoxStore(AttachmentEntity entity) {
    entity.__boxStore = boxStoreForEntities;
  }

  @Override
  public final long getId(AttachmentEntity entity) {
    return idGetter.getId(entity);
  }

  /**
   * Puts an object into its database table and fills its ID property.
   *
   * @return The ID of the inserted object.
   */
  @Override
  public final long put(AttachmentEntity entity) {
    // Store a new, not yet persisted message target first so its ID can be referenced
    ToOne<MessageEntity> message = entity.message;
    if (message != null && message.internalRequiresPutTarget()) {
      // Closed in finally so the target cursor is released even if saving the message throws.
      Cursor<MessageEntity> targetCursor = getRelationTargetCursor(MessageEntity.class);
      try {
        message.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }

    String fileName = entity.fileName;
    // A slot ID of 0 tells the collector to skip that value, which is how a null field is left
    // unwritten.
    int __id1 = fileName != null ? __ID_fileName : 0;
    String contentType = entity.contentType;
    int __id2 = contentType != null ? __ID_contentType : 0;
    Uri uri = entity.uri;
    int __id3 = uri != null ? __ID_uri : 0;
    String uriConverted = __id3 != 0 ? uriConverter.convertToDatabaseValue(uri) : null;
    Bundle data = entity.data;
    int __id4 = data != null ? __ID_data : 0;
    String dataConverted = __id4 != 0 ? bundleConverter.convertToDatabaseValue(data) : null;
    // PUT_FLAG_FIRST opens a put that spans several collect calls; the object's real ID is
    // supplied in the closing call.
    collect400000(cursor, 0L, PUT_FLAG_FIRST, __id1, fileName, __id2, contentType, __id3, uriConverted, __id4, dataConverted);

    Date creationDate = entity.creationDate;
    int __id5 = creationDate != null ? __ID_creationDate : 0;
    // PUT_FLAG_COMPLETE finishes the put, and a dbId of 0 makes the store assign a new ID, which
    // is written back to the entity. The date goes in as epoch milliseconds and exact as 1 or 0.
    long id = entity.dbId = collect313311(cursor, entity.dbId, PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null,
        __ID_messageId, entity.message.getTargetId(), __id5, __id5 != 0 ? creationDate.getTime() : 0L,
        __ID_exact, entity.exact ? 1L : 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    // Done after the ID is set so the entity can resolve its relation against this store later.
    attachBoxStore(entity);
    return id;
  }

  @Internal
  static final class Factory implements CursorFactory<AttachmentEntity> {
    @Override
    public Cursor<AttachmentEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
      return new AttachmentEntityCursor(tx, cursorHandle, boxStore);
    }
  }
}
