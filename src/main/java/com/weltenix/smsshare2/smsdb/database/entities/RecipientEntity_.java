/*
 * Describes RecipientEntity to ObjectBox: a Property per stored column, the messages backlink, the
 * id getter and the cursor factory, all handed to the store through the EntityInfo methods.
 * Property ids 1 to 6 and entity id 5 repeat ObjectBoxModel.defineRecipientEntity, and
 * RecipientEntityCursor reads its column ids from these constants.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.graphics.Bitmap;

import com.weltenix.smsshare2.smsdb.database.converters.BitmapConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class RecipientEntity_ implements EntityInfo<RecipientEntity> {

    /**
     * Must stay the first static field; the properties and relation below take it as their owner,
     * and class initialisation runs in text order.
     */
    public static final RecipientEntity_ instance = new RecipientEntity_();

    /**
     * Ordinal 0 and model id 1; true marks dbId as the key property.
     */
    public static final Property<RecipientEntity> dbIdProperty = new Property<>(instance, 0, 1, long.class, "dbId", true, "dbId");
    public static final Property<RecipientEntity> nameProperty = new Property<>(instance, 1, 2, String.class, "name");
    public static final Property<RecipientEntity> phoneProperty = new Property<>(instance, 2, 3, String.class, "phone");
    /**
     * Stored under the name id (model id 4) with a hashed unique index; distinct from the long key
     * dbId.
     */
    public static final Property<RecipientEntity> stringIdProperty = new Property<>(instance, 3, 4, String.class, "id");
    /**
     * Stored as byte[]. BitmapConverter maps it to and from the Bitmap field type.
     */
    public static final Property<RecipientEntity> imageProperty = new Property<>(instance, 4, 5, byte[].class, "image", false, "image", BitmapConverter.class, Bitmap.class);
    public static final Property<RecipientEntity> imageUrlProperty = new Property<>(instance, 5, 6, String.class, "imageUrl");

    public static final Class<RecipientEntity> entityClass = RecipientEntity.class;
    /**
     * Backlink with no storage of its own: it finds the messages whose recipientIdProperty equals
     * this recipient's dbId, using the same recipient ToOne getter as
     * MessageEntity_.recipientRelation.
     */
    public static final RelationInfo<RecipientEntity, MessageEntity> messagesRelation = new RelationInfo<>(instance, MessageEntity_.instance, new ToManyGetter<RecipientEntity>() {
        @Override
        public List<MessageEntity> getToMany(RecipientEntity entity) {
            return entity.messages;
        }
    }, MessageEntity_.recipientIdProperty, new ToOneGetter<MessageEntity>() {
        @Override
        public ToOne<RecipientEntity> getToOne(MessageEntity entity) {
            return entity.recipient;
        }
    });
    /**
     * Index matches ordinal, so image is at 4 and imageUrl at 5 even though the cursor passes
     * imageUrl before image.
     */
    public static final Property<RecipientEntity>[] __ALL_PROPERTIES = new Property[]{
                            dbIdProperty, nameProperty, phoneProperty, stringIdProperty, imageProperty, imageUrlProperty
                    };

    public static final Property<RecipientEntity> __ID_PROPERTY = dbIdProperty;

    public static final CursorFactory<RecipientEntity> __CURSOR_FACTORY = new RecipientEntityCursor.RecipientEntityCursorFactory();

    @Internal
    static final class RecipientEntityIdGetter implements IdGetter<RecipientEntity> {

        /**
         * Returns the raw dbId, which is 0 until the recipient has been put.
         */
        @Override
        public long getId(RecipientEntity object) {
            return object.dbId;
        }
    }

    @Internal
    static final RecipientEntityIdGetter __ID_GETTER = new RecipientEntityIdGetter();

    @Override
    public Property<RecipientEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<RecipientEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<RecipientEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<RecipientEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getEntityName() {
        return "RecipientEntity";
    }

    /**
     * Must equal entity id 5 in ObjectBoxModel.defineRecipientEntity.
     */
    @Override
    public int getEntityId() {
        return 5;
    }

    @Override
    public String getDbName() {
        return "RecipientEntity";
    }

    @Override
    public Class<RecipientEntity> getEntityClass() {
        return entityClass;
    }
}
