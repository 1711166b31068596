/*
 * getMessages and saveMessages convert between the Message, Attachment and Contact2 model and the
 * MessageEntity, AttachmentEntity and RecipientEntity rows. Saving builds the whole entity graph
 * first and writes it with one put; getRecipientEntity shares a per-call map so that each contact
 * becomes one recipient row. getExtraData and saveExtraData read and write the per-conversation
 * download state on their own.
 */
package com.weltenix.smsshare2.smsdb.store;

import android.content.Context;

import androidx.annotation.NonNull;

import com.weltenix.smsshare2.App;
import com.weltenix.smsshare2.smsdb.database.entities.AttachmentEntity;
import com.weltenix.smsshare2.smsdb.database.entities.ExtraConversationData;
import com.weltenix.smsshare2.smsdb.database.entities.ExtraConversationData_;
import com.weltenix.smsshare2.smsdb.database.entities.MessageEntity;
import com.weltenix.smsshare2.smsdb.database.entities.MessageEntity_;
import com.weltenix.smsshare2.smsdb.database.entities.RecipientEntity;
import com.weltenix.smsshare2.smsdb.database.entities.RecipientEntity_;
import com.weltenix.smsshare2.smsdb.entities.Attachment;
import com.weltenix.smsshare2.smsdb.entities.Contact2;
import com.weltenix.smsshare2.smsdb.entities.Conversation;
import com.weltenix.smsshare2.smsdb.entities.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.objectbox.query.QueryBuilder;

/**
 * Downloaded messages and the download state of conversations, kept in App.boxStore. Messages
 * are keyed by the conversation address.
 */
public class ConversationStore {

    // the stored messages of the conversation, oldest first
    @NonNull
    public static List<Message> getMessages(Context context, Conversation conversation) {
        // Matching on the address is case-sensitive; messages with the same date fall back to dbId
        // order.
        List<MessageEntity> entities = App.boxStore.boxFor(MessageEntity.class).query()
                .equal(MessageEntity_.conversationIdProperty, conversation.address, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .order(MessageEntity_.dateProperty)
                .order(MessageEntity_.dbIdProperty)
                .build().find();

        // Only fields MessageEntity holds are copied, so seqNumber, deliveryReport and messageType
        // keep their defaults on messages read back.
        List<Message> messages = new ArrayList<>();
        for (MessageEntity entity : entities) {
            Message message = new Message();
            message.id = entity.id;
            message.text = entity.text;
            message.subject = entity.subject;
            message.link = entity.link;
            message.data = entity.data;
            message.date = entity.date;
            message.isOut = entity.isOut;

            // getTarget loads the related row, or gives null when the message was saved without a
            // recipient.
            RecipientEntity recipient = entity.recipient.getTarget();
            if (recipient != null) {
                message.recipient = new Contact2(recipient.id, recipient.name);
                message.recipient.address = recipient.phone;
                message.recipient.photoUri = recipient.imageUrl;
                message.recipient.photo = recipient.image;
            }

            // The backlink list holds every AttachmentEntity whose message points at this row.
            for (AttachmentEntity attachmentEntity : entity.attachments) {
                // The context is passed so the attachment can later pick a renderer and open its
                // uri.
                Attachment attachment = new Attachment(context, attachmentEntity.fileName,
                        attachmentEntity.contentType, attachmentEntity.uri, attachmentEntity.exact);
                // creationDate has no constructor parameter, so it is set separately.
                attachment.creationDate = attachmentEntity.creationDate;
                message.attachments.add(attachment);
            }
            messages.add(message);
        }
        return messages;
    }

    // adds the messages to the conversation's stored ones
    public static void saveMessages(Conversation conversation, List<Message> messages) {
        // Shared across all messages of this call, so repeated contacts map to one RecipientEntity
        // instead of one per message.
        Map<String, RecipientEntity> recipients = new HashMap<>();
        List<MessageEntity> entities = new ArrayList<>();
        for (Message message : messages) {
            MessageEntity entity = new MessageEntity();
            // Every message is filed under this conversation's address, which getMessages matches
            // on.
            entity.conversationId = conversation.address;
            entity.id = message.id;
            entity.text = message.text;
            entity.subject = message.subject;
            entity.link = message.link;
            entity.data = message.data;
            entity.date = message.date;
            entity.isOut = message.isOut;

            if (message.recipient != null) {
                entity.recipient.setTarget(getRecipientEntity(recipients, message.recipient));
            }

            for (Attachment attachment : message.attachments) {
                AttachmentEntity attachmentEntity = new AttachmentEntity();
                attachmentEntity.fileName = attachment.fileName;
                attachmentEntity.contentType = attachment.contentType;
                attachmentEntity.uri = attachment.uri;
                attachmentEntity.creationDate = attachment.creationDate;
                attachmentEntity.exact = attachment.exact;
                // Adding to the backlink list ties the attachment to this message when the entity
                // is put.
                entity.attachments.add(attachmentEntity);
            }
            entities.add(entity);
        }
        // the attachments and new recipients are put along with their messages
        App.boxStore.boxFor(MessageEntity.class).put(entities);
    }

    /**
     * One entity per contact in a call; a contact with a lookup key reuses its stored entity, as
     * the key is unique.
     */
    private static RecipientEntity getRecipientEntity(Map<String, RecipientEntity> recipients, Contact2 contact) {
        // A contact with a lookup key is cached under that key; one without is cached under its
        // address.
        String key = contact.lookupKey != null ? contact.lookupKey : contact.address;
        RecipientEntity entity = recipients.get(key);
        // Only contacts with a lookup key are searched in the store; address-only contacts get a
        // new row the first time they appear in a call.
        if (entity == null && contact.lookupKey != null) {
            entity = App.boxStore.boxFor(RecipientEntity.class).query()
                    .equal(RecipientEntity_.stringIdProperty, contact.lookupKey, QueryBuilder.StringOrder.CASE_SENSITIVE)
                    .build().findFirst();
        }
        if (entity == null) {
            entity = new RecipientEntity();
            entity.id = contact.lookupKey;
            entity.name = contact.name;
            entity.phone = contact.address;
            entity.imageUrl = contact.photoUri;
            entity.image = contact.photo;
        }
        // Found and new entities alike are cached, so the next message with the same key reuses
        // this object.
        recipients.put(key, entity);
        return entity;
    }

    // null when nothing is stored for the conversation
    public static ExtraConversationData getExtraData(String conversationId) {
        // ConversationId is unique, so at most one row can match.
        return App.boxStore.boxFor(ExtraConversationData.class).query()
                .equal(ExtraConversationData_.ConversationId, conversationId, QueryBuilder.StringOrder.CASE_SENSITIVE)
                .build().findFirst();
    }

    /**
     * put inserts when id is 0 and updates the row with that id otherwise, so pass the object from
     * getExtraData to change existing state.
     */
    public static void saveExtraData(ExtraConversationData extras) {
        App.boxStore.boxFor(ExtraConversationData.class).put(extras);
    }
}
