/*
 * Writes MessageEntity objects into the store and supplies cursors through its Factory. A put
 * saves an unsaved recipient first, then writes seven string columns across two chained collect
 * calls; the second call also carries the recipient link, the date and isOut, and it completes the
 * put with the entity's dbId. Afterwards the store is attached to the entity and pending
 * attachment changes are applied.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.Date;

/** @see MessageEntity */
public final class MessageEntityCursor extends Cursor<MessageEntity> {
  private static final MessageEntity_.MessageEntityIdGetter idGetter = MessageEntity_.__ID_GETTER;

  private final static int __ID_conversationId = MessageEntity_.conversationIdProperty.id;
  /**
   * The stringId column holds the entity's id field, while the numeric key is dbId.
   */
  private final static int __ID_stringId = MessageEntity_.stringIdProperty.id;
  private final static int __ID_text = MessageEntity_.textProperty.id;
  private final static int __ID_subject = MessageEntity_.subjectProperty.id;
  private final static int __ID_link = MessageEntity_.linkProperty.id;
  private final static int __ID_data = MessageEntity_.dataProperty.id;
  private final static int __ID_date = MessageEntity_.dateProperty.id;
  private final static int __ID_isOut = MessageEntity_.isOutProperty.id;
  private final static int __ID_number = MessageEntity_.numberProperty.id;
  private final static int __ID_recipientId = MessageEntity_.recipientIdProperty.id;

  public MessageEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, MessageEntity_.instance, boxStore);
  }

  private void attachBoxStore(MessageEntity entity) {
    entity.__boxStore = boxStoreForEntities;
  }

  @Override
  public final long getId(MessageEntity entity) {
    return idGetter.getId(entity);
  }

  /**
   * Puts an object into its database table and fills its ID property.
   *
   * @return The ID of the inserted object.
   */
  @Override
  public final long put(MessageEntity entity) {
    // Store a new, not yet persisted recipient target first so its ID can be referenced
    ToOne<RecipientEntity> recipient = entity.recipient;
    if (recipient != null && recipient.internalRequiresPutTarget()) {
      // Closed in finally so the target cursor is released even when saving the recipient fails.
      Cursor<RecipientEntity> targetCursor = getRelationTargetCursor(RecipientEntity.class);
      try {
        recipient.internalPutTarget(targetCursor);
      } finally {
        targetCursor.close();
      }
    }

    String conversationId = entity.conversationId;
    int __id1 = conversationId != null ? __ID_conversationId : 0;
    String stringId = entity.id;
    int __id2 = stringId != null ? __ID_stringId : 0;
    String text = entity.text;
    int __id3 = text != null ? __ID_text : 0;
    String subject = entity.subject;
    int __id4 = subject != null ? __ID_subject : 0;
    // Four strings fill this first call. Link, data and number spill into the next call, whose
    // fourth slot before the longs is the byte-array slot and stays empty.
    collect400000(cursor, 0L, PUT_FLAG_FIRST, __id1, conversationId, __id2, stringId, __id3, text, __id4, subject);

    String link = entity.link;
    int __id5 = link != null ? __ID_link : 0;
    String data = entity.data;
    int __id6 = data != null ? __ID_data : 0;
    String number = entity.number;
    int __id7 = number != null ? __ID_number : 0;
    Date date = entity.date;
    int __id8 = date != null ? __ID_date : 0;
    // A dbId of 0 makes the store assign one, which is written back to the entity before anything
    // else uses it. The date goes in as epoch milliseconds and isOut as 1 or 0.
    long id = entity.dbId = collect313311(cursor, entity.dbId, PUT_FLAG_COMPLETE, __id5, link, __id6, data, __id7, number, 0, null,
        __ID_recipientId, entity.recipient.getTargetId(), __id8, __id8 != 0 ? date.getTime() : 0L,
        __ID_isOut, entity.isOut ? 1L : 0L, 0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
    attachBoxStore(entity);
    // Runs only after the message has its dbId, since attachment rows point back to it through
    // messageId.
    checkApplyToManyToDb(entity.attachments, AttachmentEntity.class);
    return id;
  }

  @Internal
  static final class Factory implements CursorFactory<MessageEntity> {
    @Override
    public Cursor<MessageEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
      return new MessageEntityCursor(tx, cursorHandle, boxStore);
    }
  }
}
