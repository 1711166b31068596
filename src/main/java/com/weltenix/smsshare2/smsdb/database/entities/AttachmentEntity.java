/*
 * ObjectBox row for one stored attachment, which ConversationStore fills from an Attachment and
 * reads back; the Uri and Bundle fields are kept as strings through their converters.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.net.Uri;
import android.os.Bundle;

import com.weltenix.smsshare2.smsdb.database.converters.BundleConverter;
import com.weltenix.smsshare2.smsdb.database.converters.UriConverter;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToOne;

import java.util.Date;

@Entity
public class AttachmentEntity {

    /**
     * 0 until the first put; the cursor writes the assigned id back here.
     */
    @Id
    public long dbId;

    public String fileName;
    public String contentType;

    @Convert(converter = UriConverter.class, dbType = String.class)
    public Uri uri;

    @Convert(converter = BundleConverter.class, dbType = String.class)
    public Bundle data;

    public Date creationDate;
    public boolean exact;

    /**
     * Points at the owning message; MessageEntity.attachments is the backlink built from this
     * relation.
     */
    public ToOne<MessageEntity> message = new ToOne<>(this, AttachmentEntity_.message);

    // Assigned by AttachmentEntityCursor when the entity is put
    transient BoxStore __boxStore;
}
