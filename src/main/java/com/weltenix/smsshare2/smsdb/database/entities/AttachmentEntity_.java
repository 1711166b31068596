/*
 * Describes the AttachmentEntity model to the store: one Property per column with its ordinal, ID,
 * Java type and name, which property is the ID, the to-one link to MessageEntity, and the factory
 * that builds cursors. Cursors read their column IDs from these constants and queries use them as
 * references, so the values here must match the stored model.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import android.net.Uri;
import android.os.Bundle;

import com.weltenix.smsshare2.smsdb.database.converters.BundleConverter;
import com.weltenix.smsshare2.smsdb.database.converters.UriConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.Date;

/**
 * Properties for entity "AttachmentEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class AttachmentEntity_ implements EntityInfo<AttachmentEntity> {

  /**
   * Declared first because every Property and RelationInfo below takes __INSTANCE in its
   * constructor; static fields initialise in textual order, so moving it down would hand them
   * null.
   */
  public static final AttachmentEntity_ __INSTANCE = new AttachmentEntity_();

  public static final Class<AttachmentEntity> __ENTITY_CLASS = AttachmentEntity.class;

  public static final CursorFactory<AttachmentEntity> __CURSOR_FACTORY = new AttachmentEntityCursor.Factory();

  @Internal
  static final AttachmentEntityIdGetter __ID_GETTER = new AttachmentEntityIdGetter();

  /**
   * The arguments are ordinal, property ID, type and name; the ordinal follows declaration order
   * while the ID stays fixed, which is why data has ordinal 4 but ID 8.
   */
  public final static Property<AttachmentEntity> dbId = new Property<>(__INSTANCE, 0, 1, long.class, "dbId", true, "dbId");

  public final static Property<AttachmentEntity> fileName = new Property<>(__INSTANCE, 1, 2, String.class, "fileName");

  public final static Property<AttachmentEntity> contentType = new Property<>(__INSTANCE, 2, 3, String.class, "contentType");

  /**
   * The column holds a String; UriConverter maps it to the Uri type that the entity field uses.
   */
  public final static Property<AttachmentEntity> uri = new Property<>(__INSTANCE, 3, 4, String.class, "uri", false, "uri", UriConverter.class, Uri.class);

  public final static Property<AttachmentEntity> data = new Property<>(__INSTANCE, 4, 8, String.class, "data", false, "data", BundleConverter.class, Bundle.class);

  public final static Property<AttachmentEntity> creationDate = new Property<>(__INSTANCE, 5, 5, Date.class, "creationDate");

  public final static Property<AttachmentEntity> exact = new Property<>(__INSTANCE, 6, 6, boolean.class, "exact");

  public final static Property<AttachmentEntity> messageId = new Property<>(__INSTANCE, 7, 7, long.class, "messageId", true);

  /**
   * Listed in ordinal order, from dbId at 0 to messageId at 7.
   */
  @SuppressWarnings("unchecked")
  public final static Property<AttachmentEntity>[] __ALL_PROPERTIES = new Property[]{
      dbId,
      fileName,
      contentType,
      uri,
      data,
      creationDate,
      exact,
      messageId
  };

  public final static Property<AttachmentEntity> __ID_PROPERTY = dbId;

  /**
   * Links each attachment to one MessageEntity through the messageId column; the getter gives the
   * store access to the entity's ToOne field.
   */
  @SuppressWarnings("unchecked")
  public final static RelationInfo<AttachmentEntity, MessageEntity> message = new RelationInfo<>(__INSTANCE, MessageEntity_.instance, messageId, new ToOneGetter<AttachmentEntity>() {
    @Override
    public ToOne<MessageEntity> getToOne(AttachmentEntity entity) {
      return entity.message;
    }
  });

  @Override
  public Property<AttachmentEntity> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public Property<AttachmentEntity>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public IdGetter<AttachmentEntity> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<AttachmentEntity> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public Class<AttachmentEntity> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getDbName() {
    return "AttachmentEntity";
  }

  @Override
  public int getEntityId() {
    return 6;
  }

  @Override
  public String getEntityName() {
    return "AttachmentEntity";
  }

  @Internal
  static final class AttachmentEntityIdGetter implements IdGetter<AttachmentEntity> {
    @Override
    public long getId(AttachmentEntity object) {
      return object.dbId;
    }
  }
}
