/*
 * Writes ExtraConversationData objects to the store and supplies new cursors through its Factory.
 * Its single string column and two long columns fit in one collect call, so each put is opened and
 * completed at once, and the returned ID is stored back in the entity's id field.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/** @see ExtraConversationData */
public final class ExtraConversationDataCursor extends Cursor<ExtraConversationData> {
  private static final ExtraConversationData_.ExtraConversationDataIdGetter idGetter = ExtraConversationData_.__ID_GETTER;

  private final static int __ID_ConversationId = ExtraConversationData_.ConversationId.id;
  private final static int __ID_lastUpdateTime = ExtraConversationData_.lastUpdateTime.id;
  private final static int __ID_loadedToEnd = ExtraConversationData_.loadedToEnd.id;

  public ExtraConversationDataCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, ExtraConversationData_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(ExtraConversationData entity) {
    return idGetter.getId(entity);
  }

  /**
   * Puts an object into its database table and fills its ID property.
   *
   * @return The ID of the inserted object.
   */
  @Override
  public final long put(ExtraConversationData entity) {

    String ConversationId = entity.ConversationId;
    int __id2 = ConversationId != null ? __ID_ConversationId : 0;
    Date lastUpdateTime = entity.lastUpdateTime;
    int __id3 = lastUpdateTime != null ? __ID_lastUpdateTime : 0;
    // A null ConversationId or lastUpdateTime gets slot ID 0 and is skipped. The date goes in as
    // milliseconds and loadedToEnd as 1 or 0, and an id of 0 lets the store assign a new one.
    return entity.id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id2, ConversationId, 0, null, 0, null, 0, null,
        __id3, __id3 != 0 ? lastUpdateTime.getTime() : 0L, __ID_loadedToEnd, entity.loadedToEnd ? 1L : 0L,
        0, 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
  }

  @Internal
  static final class Factory implements CursorFactory<ExtraConversationData> {
    @Override
    public Cursor<ExtraConversationData> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
      return new ExtraConversationDataCursor(tx, cursorHandle, boxStore);
    }
  }
}
