/*
 * Builds a display model from a parsed vCard in one pass. fromVCard copies the formatted name,
 * decodes the first usable photo, and sorts telephones, addresses and e-mails into three lists of
 * PropertyText. Each PropertyText flattens one property into a line of text plus DetailType tags:
 * a main kind first, then HOME and WORK when present. isQuickToLoad tells whether the photo
 * decoding step has anything to decode, and release() recycles the photo bitmap.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Photo;
import ezvcard.property.Telephone;

/**
 * A contact read from a vCard, as shown by VCardView: name, photo and the details in three groups
 * (phones, addresses, e-mails).
 */
public class Contact {

    /**
     * CELL, FAX, PHONE, ADDRESS and EMAIL are main kinds; HOME and WORK are only ever added after
     * one of them.
     */
    public enum DetailType {HOME, WORK, PHONE, CELL, EMAIL, ADDRESS, FAX}

    public Bitmap photo;
    public String name;
    public List<PropertyText> primaryDetails = new ArrayList<>();
    public List<PropertyText> secondaryDetails = new ArrayList<>();
    public List<PropertyText> otherDetails = new ArrayList<>();

    /**
     * The first embedded photo is decoded, which is the slow part of loading a contact.
     */
    public static Contact fromVCard(Context context, VCard vCard) {
        Contact contact = new Contact();
        // A card without a formatted name leaves name null.
        if (vCard.getFormattedName() != null) {
            contact.name = vCard.getFormattedName().getValue();
        }
        // Missing or undecodable photo data gives null, so the loop tries the next photo and keeps
        // the first one that decodes.
        for (Photo photo : vCard.getPhotos()) {
            contact.photo = BitmapUtils.toBitmap(photo.getData());
            if (contact.photo != null) break;
        }
        for (Telephone telephone : vCard.getTelephoneNumbers()) {
            contact.primaryDetails.add(new PropertyText(telephone));
        }
        for (Address address : vCard.getAddresses()) {
            contact.secondaryDetails.add(new PropertyText(address));
        }
        for (Email email : vCard.getEmails()) {
            contact.otherDetails.add(new PropertyText(email));
        }
        return contact;
    }

    /**
     * A card without photo data loads fast enough for the UI thread.
     */
    public static boolean isQuickToLoad(VCard vCard) {
        for (Photo photo : vCard.getPhotos()) {
            // Any photo with data counts, even data that would later fail to decode.
            if (photo.getData() != null) return false;
        }
        return true;
    }

    public void release() {
        if (photo != null) {
            // Nulling the field makes a second release() do nothing.
            photo.recycle();
            photo = null;
        }
    }

    /**
     * One detail line and the kinds it has, e.g. a work cell phone number.
     */
    public static class PropertyText {
        public String text;
        public List<DetailType> types = new ArrayList<>();

        public PropertyText(Telephone telephone) {
            // A number given as a tel: URI uses the URI's number; otherwise the free text value is
            // used.
            text = telephone.getUri() != null ? telephone.getUri().getNumber() : telephone.getText();
            List<TelephoneType> kinds = telephone.getTypes();
            // Exactly one main kind is added, with CELL taking precedence over FAX and PHONE as
            // the default. For example, types CELL and FAX give CELL, and HOME or WORK may follow.
            types.add(kinds.contains(TelephoneType.CELL) ? DetailType.CELL
                    : kinds.contains(TelephoneType.FAX) ? DetailType.FAX : DetailType.PHONE);
            if (kinds.contains(TelephoneType.HOME)) types.add(DetailType.HOME);
            if (kinds.contains(TelephoneType.WORK)) types.add(DetailType.WORK);
        }

        /**
         * The label when the card has one, else the address parts joined with ", ".
         */
        public PropertyText(Address address) {
            if (!TextUtils.isEmpty(address.getLabel())) {
                text = address.getLabel();
            } else {
                List<String> parts = new ArrayList<>();
                // Parts are joined in this order and empty ones are skipped. For example, street
                // "1 Main St", locality "Springfield" and country "US" give "1 Main St,
                // Springfield, US".
                for (String part : new String[]{address.getPoBox(), address.getExtendedAddress(), address.getStreetAddress(),
                        address.getLocality(), address.getRegion(), address.getPostalCode(), address.getCountry()}) {
                    if (!TextUtils.isEmpty(part)) parts.add(part);
                }
                text = TextUtils.join(", ", parts);
            }
            types.add(DetailType.ADDRESS);
            if (address.getTypes().contains(AddressType.HOME)) types.add(DetailType.HOME);
            if (address.getTypes().contains(AddressType.WORK)) types.add(DetailType.WORK);
        }

        public PropertyText(Email email) {
            text = email.getValue();
            types.add(DetailType.EMAIL);
            if (email.getTypes().contains(EmailType.HOME)) types.add(DetailType.HOME);
            if (email.getTypes().contains(EmailType.WORK)) types.add(DetailType.WORK);
        }

        @Override
        public String toString() {
            // Returning the text lets ArrayAdapter-style views show the object directly.
            return text;
        }
    }
}
