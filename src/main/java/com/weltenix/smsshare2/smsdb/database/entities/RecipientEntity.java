/*
 * Declares the recipient row ObjectBox stores: a unique string id, name and phone, an image URL, a
 * Bitmap kept as bytes through BitmapConverter, and the long key dbId.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.graphics.Bitmap;

import com.weltenix.smsshare2.smsdb.database.converters.BitmapConverter;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Backlink;
import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.Unique;
import io.objectbox.relation.ToMany;

@Entity
public class RecipientEntity {
    @Unique @Index
    public String id;
    public String name;
    public String phone;
    public String imageUrl;

    @Convert(converter = BitmapConverter.class, dbType = byte[].class)
    public Bitmap image;

    @Id
    public long dbId;

    /**
     * Holds no column of its own; its messages are those whose recipient ToOne points at this
     * dbId.
     */
    @Backlink(to = "recipient")
    public ToMany<MessageEntity> messages = new ToMany<>(this, RecipientEntity_.messagesRelation);

    // Assigned by RecipientEntityCursor when the entity is put
    transient BoxStore __boxStore;
}
