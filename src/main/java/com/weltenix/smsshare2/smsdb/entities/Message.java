package com.weltenix.smsshare2.smsdb.entities;

import com.weltenix.smsshare2.util.PreferencesHelper;

import org.parceler.Parcel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One SMS/MMS or imported chat message. data holds the raw message row as JSON (the backup
 * format). recipient is the other party: the sender of an incoming message, the addressee of an
 * outgoing one.
 */
@Parcel
public class Message implements Cloneable {

    /**
     * The Telephony message box the message came from.
     */
    public enum MessageType {
        INBOX, SENT, DRAFT, OUTBOX, FAILED, QUEUED
    }

    public String id;
    public String text;
    public String subject;
    public String link;
    public String data;
    public Date date;
    public boolean isOut;
    public Contact2 recipient;
    public List<Attachment> attachments = new ArrayList<>();
    public int seqNumber;
    // 0 none, 1 sent, 2 delivered, 3 read, 4 other.
    public int deliveryReport;
    public MessageType messageType;

    public Message() {
    }

    /**
     * The sender label: my display name for outgoing messages, the recipient's title otherwise.
     * Both follow PreferencesHelper.titlesMode.
     */
    public String getTitle() {
        if (isOut) return PreferencesHelper.getInstance().myDisplayName();
        return recipient == null ? "" : recipient.getTitle();
    }

    public String getName() {
        if (isOut) return PreferencesHelper.getInstance().myName;
        return recipient == null ? null : recipient.name;
    }

    public String getPhone() {
        if (isOut) return PreferencesHelper.getInstance().myPhone;
        return recipient == null ? null : recipient.address;
    }

    public boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    /**
     * Copies every attachment into dir and returns the files written; failed ones are left out.
     */
    public List<File> saveAttachments(File dir) {
        List<File> files = new ArrayList<>();
        if (attachments == null) return files;
        for (Attachment attachment : attachments) {
            File file = attachment.saveFile(dir);
            if (file != null) files.add(file);
        }
        return files;
    }

    /**
     * A shallow copy with its own attachments list, so changing the copy's list leaves this one
     * intact.
     */
    @Override
    public Message clone() {
        try {
            Message m = (Message) super.clone();
            if (attachments != null) m.attachments = new ArrayList<>(attachments);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drops the attachments and the recipient once the message is no longer needed.
     */
    public void destroy() {
        if (attachments != null) attachments.clear();
        recipient = null;
    }
}
