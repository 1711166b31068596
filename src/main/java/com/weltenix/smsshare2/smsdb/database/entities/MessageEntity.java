package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Backlink;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.IndexType;
import io.objectbox.relation.ToMany;
import io.objectbox.relation.ToOne;

import java.util.Date;

@Entity
public class MessageEntity {

    /**
     * 0 until the first put; the cursor writes the assigned id back here.
     */
    @Id
    public long dbId;

    @Index(type = IndexType.HASH)
    public String conversationId;

    // the message id given by the fetcher
    public String id;
    public String text;
    public String subject;
    public String link;
    public String data;
    public Date date;
    public boolean isOut;
    public String number;

    public ToOne<RecipientEntity> recipient = new ToOne<>(this, MessageEntity_.recipientRelation);

    /**
     * Filled from AttachmentEntity.message; nothing is stored on this side.
     */
    @Backlink(to = "message")
    public ToMany<AttachmentEntity> attachments = new ToMany<>(this, MessageEntity_.attachmentsRelation);

    // Assigned by MessageEntityCursor when the entity is put
    transient BoxStore __boxStore;
}
