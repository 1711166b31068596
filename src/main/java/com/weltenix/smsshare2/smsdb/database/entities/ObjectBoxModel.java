/*
 * Builds the ObjectBox schema for four entities as a serialized byte model and pairs it with their
 * EntityInfo singletons in a BoxStoreBuilder. Each entity, property and index carries a small id
 * plus a long uid; these numbers, and the last-used ids recorded up front, must stay as they are
 * so an existing store keeps matching its columns. Each define method opens one entity, adds its
 * properties and closes it with entityDone before the next one starts, and its property ids must
 * agree with those in the matching underscore class.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

public class ObjectBoxModel {

    /**
     * Returns the builder unbuilt so the caller can add options; each entity() call supplies the
     * class mapping, cursor factory and relations for one entity named in the byte model.
     */
    public static BoxStoreBuilder createStoreBuilder() {

        BoxStoreBuilder builder = new BoxStoreBuilder(buildModel());
        builder.entity(AttachmentEntity_.__INSTANCE);
        builder.entity(ExtraConversationData_.__INSTANCE);
        builder.entity(MessageEntity_.instance);
        builder.entity(RecipientEntity_.instance);
        return builder;
    }

    /**
     * Collects the last-used ids and the four entity definitions, then build() turns them into the
     * byte array the store builder reads.
     */
    private static byte[] buildModel() {
        ModelBuilder modelBuilder = new ModelBuilder();

        // Entity id 6 with its uid is the AttachmentEntity entry, the highest entity id here; a
        // new entity would take id 7.
        modelBuilder.lastEntityId(6, 5455920108148892876L);
        // Index id 9 belongs to AttachmentEntity.messageId, the highest of the five index ids (3,
        // 6, 7, 8, 9) used below.
        modelBuilder.lastIndexId(9, 4110414463510625007L);
        modelBuilder.lastRelationId(1, 7841411733070446266L);

        defineAttachmentEntity(modelBuilder);
        defineExtraConversationData(modelBuilder);
        defineMessageEntity(modelBuilder);
        defineRecipientEntity(modelBuilder);

        return modelBuilder.build();
    }

    private static void defineAttachmentEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AttachmentEntity");

        // lastPropertyId 8 is the data property, which is declared between ids 4 and 5, so ids are
        // fixed by these calls, not by their order.
        entityBuilder.id(6, 5455920108148892876L)
                .lastPropertyId(8, 5276882583113594110L);

        // Objects of this entity are read by creating them with the no-arg constructor and then
        // filling in fields; all four entities set this flag.
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("dbId", PropertyType.Long)
                .id(1, 4246694960741052364L)
                .flags(PropertyFlags.ID);

        entityBuilder.property("fileName", PropertyType.String)
                .id(2, 43892833251353814L);

        entityBuilder.property("contentType", PropertyType.String)
                .id(3, 4765026654355689455L);

        entityBuilder.property("uri", PropertyType.String)
                .id(4, 5783393019891454774L);

        entityBuilder.property("data", PropertyType.String)
                .id(8, 5276882583113594110L);

        entityBuilder.property("creationDate", PropertyType.Date)
                .id(5, 5587456941262251830L);

        entityBuilder.property("exact", PropertyType.Bool)
                .id(6, 378216232348622232L)
                .flags(PropertyFlags.NOT_NULL);

        // Relation to MessageEntity named message; VIRTUAL means the value comes from the message
        // ToOne rather than a plain field, and INDEX_PARTIAL_SKIP_ZERO keeps attachments whose
        // target id is 0 out of the index. MessageEntity_.attachmentsRelation queries this
        // property to fill a message's attachments.
        entityBuilder.property("messageId", "MessageEntity", "message", PropertyType.Relation)
                .id(7, 8328048463307002116L).flags(PropertyFlags.VIRTUAL | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO | PropertyFlags.INDEXED
                        | PropertyFlags.NOT_NULL)
                .indexId(9, 4110414463510625007L);

        entityBuilder.entityDone();
    }

    private static void defineExtraConversationData(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ExtraConversationData");

        entityBuilder.id(2, 1926922009267497830L)
                .lastPropertyId(4, 186754669427037891L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("id", PropertyType.Long)
                .id(1, 3453805739425018532L).flags(PropertyFlags.ID);

        // Hashed unique index: at most one ExtraConversationData per ConversationId value, and a
        // put of a second object with the same value is rejected by the store.
        entityBuilder.property("ConversationId", PropertyType.String)
                .id(2, 4654920370631684681L).flags(PropertyFlags.INDEX_HASH | PropertyFlags.UNIQUE)
                .indexId(3, 4472455933835309548L);

        entityBuilder.property("lastUpdateTime", PropertyType.Date)
                .id(3, 9034404057584330286L);

        entityBuilder.property("loadedToEnd", PropertyType.Bool)
                .id(4, 186754669427037891L)
                .flags(PropertyFlags.NOT_NULL);

        entityBuilder.entityDone();
    }

    private static void defineMessageEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MessageEntity");

        // Entity id 4 is the value MessageEntity_.getEntityId returns; its 11 properties map
        // one-to-one to the ids 1 to 11 in MessageEntity_.
        entityBuilder.id(4, 6479643525984521122L)
                .lastPropertyId(11, 7949086833249277428L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("dbId", PropertyType.Long)
                .id(1, 1048904898986817493L)
                .flags(PropertyFlags.ID);

        // A hashed index without UNIQUE, so many messages may share one conversationId.
        entityBuilder.property("conversationId", PropertyType.String)
                .id(2, 7739702863714883375L)
                .flags(PropertyFlags.INDEX_HASH)
                .indexId(6, 2579366623889259709L);

        // The message's string id, read through MessageEntity_.stringIdProperty; only dbId is the
        // store key.
        entityBuilder.property("id", PropertyType.String)
                .id(3, 4626321556591093332L);

        entityBuilder.property("text", PropertyType.String)
                .id(4, 5035416827238700225L);

        entityBuilder.property("subject", PropertyType.String)
                .id(5, 3722592951668274146L);

        entityBuilder.property("link", PropertyType.String)
                .id(6, 5291794885004219025L);

        entityBuilder.property("data", PropertyType.String)
                .id(7, 7309539462889593061L);

        entityBuilder.property("date", PropertyType.Date)
                .id(8, 7288838406007561301L);

        // NOT_NULL fits the primitive boolean type MessageEntity_ gives isOut.
        entityBuilder.property("isOut", PropertyType.Bool)
                .id(9, 5496788239278998552L)
                .flags(PropertyFlags.NOT_NULL);

        entityBuilder.property("number", PropertyType.String)
                .id(10, 7549612443110260750L);

        // Same flags as AttachmentEntity.messageId. The "recipient" name is the one
        // RecipientEntity's backlink refers to.
        entityBuilder.property("recipientId", "RecipientEntity", "recipient", PropertyType.Relation)
                .id(11, 7949086833249277428L).flags(PropertyFlags.VIRTUAL | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO | PropertyFlags.INDEXED
                        | PropertyFlags.NOT_NULL)
                .indexId(7, 7744162332018435167L);

        entityBuilder.entityDone();
    }

    private static void defineRecipientEntity(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("RecipientEntity");

        // Entity id 5, matching RecipientEntity_.getEntityId; lastPropertyId 6 is imageUrl.
        entityBuilder.id(5, 8876403821085981413L)
                .lastPropertyId(6, 6379182203516178623L);

        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);

        entityBuilder.property("dbId", PropertyType.Long)
                .id(1, 7501191812445522613L)
                .flags(PropertyFlags.ID);

        entityBuilder.property("name", PropertyType.String)
                .id(2, 6036041293070287378L);

        entityBuilder.property("phone", PropertyType.String)
                .id(3, 4419056057298397372L);

        // These flags correspond to @Unique @Index on RecipientEntity.id.
        entityBuilder.property("id", PropertyType.String)
                .id(4, 7047409279396726055L)
                .flags(PropertyFlags.INDEX_HASH | PropertyFlags.UNIQUE)
                .indexId(8, 381270835073407637L);

        // ByteVector matches the byte[] database type declared for BitmapConverter.
        entityBuilder.property("image", PropertyType.ByteVector)
                .id(5, 293971233093165649L);

        entityBuilder.property("imageUrl", PropertyType.String)
                .id(6, 6379182203516178623L);

        entityBuilder.entityDone();
    }


}
