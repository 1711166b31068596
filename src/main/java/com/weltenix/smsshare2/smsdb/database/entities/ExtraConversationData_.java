/*
 * Describes the ExtraConversationData model to the store: its four properties, which one is the
 * ID, the ID getter and the cursor factory, plus the entity's name and ID.
 * ExtraConversationDataCursor takes its column IDs from these properties, so they must stay
 * consistent with the data already stored.
 */
package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.Date;

/**
 * Properties for entity "ExtraConversationData". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ExtraConversationData_ implements EntityInfo<ExtraConversationData> {

  /**
   * Must come before the properties, which take it as their owner during static initialisation; if
   * declared later, they would receive null.
   */
  public static final ExtraConversationData_ __INSTANCE = new ExtraConversationData_();

  public static final Class<ExtraConversationData> __ENTITY_CLASS = ExtraConversationData.class;

  public static final CursorFactory<ExtraConversationData> __CURSOR_FACTORY = new ExtraConversationDataCursor.Factory();

  @Internal
  static final ExtraConversationDataIdGetter __ID_GETTER = new ExtraConversationDataIdGetter();

  /**
   * The trailing true marks id as the ID property. The ordinal and the property ID differ for
   * every property here, for example loadedToEnd is ordinal 3 and ID 4.
   */
  public final static Property<ExtraConversationData> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

  public final static Property<ExtraConversationData> ConversationId = new Property<>(__INSTANCE, 1, 2, String.class, "ConversationId");

  public final static Property<ExtraConversationData> lastUpdateTime = new Property<>(__INSTANCE, 2, 3, Date.class, "lastUpdateTime");

  public final static Property<ExtraConversationData> loadedToEnd = new Property<>(__INSTANCE, 3, 4, boolean.class, "loadedToEnd");

  /**
   * Listed in ordinal order, 0 to 3.
   */
  @SuppressWarnings("unchecked")
  public final static Property<ExtraConversationData>[] __ALL_PROPERTIES = new Property[]{
      id,
      ConversationId,
      lastUpdateTime,
      loadedToEnd
  };

  public final static Property<ExtraConversationData> __ID_PROPERTY = id;

  @Override
  public Property<ExtraConversationData> getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public Property<ExtraConversationData>[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public IdGetter<ExtraConversationData> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<ExtraConversationData> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public Class<ExtraConversationData> getEntityClass() {
    return __ENTITY_CLASS;
  }

  @Override
  public String getDbName() {
    return "ExtraConversationData";
  }

  @Override
  public int getEntityId() {
    return 2;
  }

  @Override
  public String getEntityName() {
    return "ExtraConversationData";
  }

  /**
   * Reads id directly; a value of 0 means the object has not been put yet.
   */
  @Internal
  static final class ExtraConversationDataIdGetter implements IdGetter<ExtraConversationData> {
    @Override
    public long getId(ExtraConversationData object) {
      return object.id;
    }
  }
}
