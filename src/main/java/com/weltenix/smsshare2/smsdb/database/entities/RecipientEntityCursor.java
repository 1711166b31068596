/*
 * Writes RecipientEntity objects into ObjectBox: put gathers the five value columns, leaves out
 * null ones, stores them in one collect call, then copies the assigned key and store back onto the
 * entity and applies pending message links. Column ids come from the property constants in
 * RecipientEntity_.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.graphics.Bitmap;

import com.weltenix.smsshare2.smsdb.database.converters.BitmapConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class RecipientEntityCursor extends Cursor<RecipientEntity> {
    private static final RecipientEntity_.RecipientEntityIdGetter idGetter = RecipientEntity_.__ID_GETTER;

    private final static int nameColumnId = RecipientEntity_.nameProperty.id;

    private final static int phoneColumnId = RecipientEntity_.phoneProperty.id;

    private final static int idColumnId = RecipientEntity_.stringIdProperty.id;

    private final static int imageColumnId = RecipientEntity_.imageProperty.id;
    private final static int imageUrlColumnId = RecipientEntity_.imageUrlProperty.id;
    private final BitmapConverter imageConverter = new BitmapConverter();

    public RecipientEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, RecipientEntity_.instance, boxStore);
    }

    @Override
    public final long getId(RecipientEntity entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(RecipientEntity entity) {
        String name = entity.name;
        // A column id of 0 tells the collect call to leave that column out, so null fields are not
        // written.
        int __id2 = name != null ? nameColumnId : 0;
        String phone = entity.phone;
        int __id3 = phone != null ? phoneColumnId : 0;
        String id = entity.id;
        int __id4 = id != null ? idColumnId : 0;
        String imageUrl = entity.imageUrl;
        int __id6 = imageUrl != null ? imageUrlColumnId : 0;
        Bitmap image = entity.image;
        int __id5 = image != null ? imageColumnId : 0;
        // The converter runs only for a non-null Bitmap.
        byte[] imageData = __id5 != 0 ? imageConverter.convertToDatabaseValue(image) : null;

        // Four string pairs, then three byte-array pairs of which only the image is used; FIRST
        // and COMPLETE together mean this one call holds the whole object.
        long __assignedId = collect430000(this.cursor, entity.dbId,
                PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id2, name, __id3, phone, __id4, id, __id6, imageUrl, __id5,
                imageData, 0, null, 0, null);
        // A dbId of 0 gets a fresh key here; writing it back lets later puts update the same row.
        entity.dbId = __assignedId;

        // Set before the relation step so messages can be resolved from the entity;
        // checkApplyToManyToDb then writes pending message changes against the new dbId.
        entity.__boxStore = boxStoreForEntities;

        // apply toMany relations
        checkApplyToManyToDb(entity.messages, MessageEntity.class);
        return __assignedId;
    }

    @Internal
    static final class RecipientEntityCursorFactory implements CursorFactory<RecipientEntity> {
        @Override
        public Cursor<RecipientEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RecipientEntityCursor(tx, cursor, boxStore);
        }
    }
}
