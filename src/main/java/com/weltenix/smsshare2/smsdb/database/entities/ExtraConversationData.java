package com.weltenix.smsshare2.smsdb.database.entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;
import io.objectbox.annotation.IndexType;
import io.objectbox.annotation.Unique;

import java.util.Date;

/**
 * Download state of one conversation: when it was last synced and whether it is loaded to the end.
 */
@Entity
public class ExtraConversationData {

    @Id
    public long id;

    // the conversation address
    @Unique @Index(type = IndexType.HASH)
    public String ConversationId;

    public Date lastUpdateTime;
    public boolean loadedToEnd;
}
