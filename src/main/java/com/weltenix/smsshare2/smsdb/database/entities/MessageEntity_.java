/*
 * Describes MessageEntity to ObjectBox: one Property per stored column, the recipient and
 * attachment relations, and the id getter and cursor factory that the EntityInfo methods hand to
 * the store. The property ids, the relation properties and the entity id 4 repeat the values
 * declared for MessageEntity in ObjectBoxModel.defineMessageEntity, so a change in one place needs
 * the same change in the other. RecipientEntity_ reuses recipientIdProperty and the recipient
 * getter for its messages backlink.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.Date;
import java.util.List;

/**
 * Properties for entity "MessageEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class MessageEntity_ implements EntityInfo<MessageEntity> {

    /**
     * Declared before the properties because static fields initialise in text order; a property
     * created earlier would receive a null owner.
     */
    public static final MessageEntity_ instance = new MessageEntity_();

    /**
     * Arguments are the position in __ALL_PROPERTIES, the model property id, the Java type and
     * name, then true to mark the id property, then its stored name.
     */
    public static final Property<MessageEntity> dbIdProperty =
            new Property<>(instance, 0, 1, long.class, "dbId", true, "dbId");
    public static final Property<MessageEntity> conversationIdProperty =
            new Property<>(instance, 1, 2, String.class, "conversationId");
    /**
     * Stored under the name id with model property id 3; this string id is separate from the long
     * key dbId.
     */
    public static final Property<MessageEntity> stringIdProperty =
            new Property<>(instance, 2, 3, String.class, "id");
    public static final Property<MessageEntity> textProperty =
            new Property<>(instance, 3, 4, String.class, "text");
    public static final Property<MessageEntity> subjectProperty =
            new Property<>(instance, 4, 5, String.class, "subject");
    public static final Property<MessageEntity> linkProperty =
            new Property<>(instance, 5, 6, String.class, "link");
    public static final Property<MessageEntity> dataProperty =
            new Property<>(instance, 6, 7, String.class, "data");
    public static final Property<MessageEntity> dateProperty =
            new Property<>(instance, 7, 8, Date.class, "date");
    public static final Property<MessageEntity> isOutProperty =
            new Property<>(instance, 8, 9, boolean.class, "isOut");
    public static final Property<MessageEntity> numberProperty =
            new Property<>(instance, 9, 10, String.class, "number");
    /**
     * The trailing true matches the VIRTUAL flag ObjectBoxModel sets on recipientId, where the
     * value is the target id held by the recipient ToOne used in recipientRelation.
     */
    public static final Property<MessageEntity> recipientIdProperty =
            new Property<>(instance, 10, 11, long.class, "recipientId", true);
    public static final Class<MessageEntity> entityClass = MessageEntity.class;
    /**
     * Each property sits at the index equal to its ordinal, from dbId at 0 to recipientId at 10.
     */
    public static final Property<MessageEntity>[] __ALL_PROPERTIES = new Property[]{
                            dbIdProperty, conversationIdProperty, stringIdProperty, textProperty, subjectProperty, linkProperty, dataProperty, dateProperty, isOutProperty, numberProperty, recipientIdProperty
                    };

    public static final Property<MessageEntity> __ID_PROPERTY = dbIdProperty;

    /**
     * Message-to-recipient link: the target id is stored in recipientIdProperty and read or set
     * through the message's recipient ToOne.
     */
    public static final RelationInfo<MessageEntity, RecipientEntity>
            recipientRelation = new RelationInfo<>(instance, RecipientEntity_.instance,
            recipientIdProperty, new ToOneGetter<MessageEntity>() {
        @Override
        public ToOne<RecipientEntity> getToOne(MessageEntity entity) {
            return entity.recipient;
        }
    });

    /**
     * Backlink: the attachment list is derived from each AttachmentEntity's message ToOne through
     * messageId. Nothing is stored on the message side.
     */
    public static final RelationInfo<MessageEntity, AttachmentEntity>
            attachmentsRelation = new RelationInfo<>(instance, AttachmentEntity_.__INSTANCE,
            new ToManyGetter<MessageEntity>() {
        @Override
        public List<AttachmentEntity> getToMany(MessageEntity entity) {
            return entity.attachments;
        }
    }, AttachmentEntity_.messageId, new ToOneGetter<AttachmentEntity>() {
        @Override
        public ToOne<MessageEntity> getToOne(AttachmentEntity entity) {
            return entity.message;
        }
    });

    public static final CursorFactory<MessageEntity> __CURSOR_FACTORY = new MessageEntityCursor.Factory();

    /**
     * Reads dbId straight from the field; a value of 0 stands for an object that has not been put
     * yet.
     */
    @Internal
    static final class MessageEntityIdGetter implements IdGetter<MessageEntity> {

        @Override
        public long getId(MessageEntity object) {
            return object.dbId;
        }
    }

    @Internal
    static final MessageEntityIdGetter __ID_GETTER = new MessageEntityIdGetter();


    @Override
    public Property<MessageEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MessageEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MessageEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MessageEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getEntityName() {
        return "MessageEntity";
    }

    @Override
    public int getEntityId() {
        // Must equal the entity id 4 given in ObjectBoxModel.defineMessageEntity.
        return 4;
    }

    @Override
    public String getDbName() {
        return "MessageEntity";
    }

    @Override
    public Class<MessageEntity> getEntityClass() {
        return entityClass;
    }

}
