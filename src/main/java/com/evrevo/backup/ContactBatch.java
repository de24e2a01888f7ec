package com.evrevo.backup;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.evrevo.util.Base64Helper;
import com.evrevo.util.DateEntry;
import com.evrevo.util.LabeledValue;
import com.evrevo.util.CardName;
import com.evrevo.util.VCard;
import com.evrevo.util.VCardDictionary;
import com.evrevo.util.VCardProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * One parsed card on its way into the contacts provider: its account, star and images as an
 * AccountDocument holds them, and one Data row per field of the card. The static methods write
 * lists of them as raw contacts (or the profile) in ContentProviderOperation batches; the type
 * tables are AccountDocument's, read the other way.
 */
class ContactBatch extends AccountDocument {
    /** The phone's own account. A card or group of any other account goes there, as findGroupId looks groups up. */
    static final String PHONE_ACCOUNT = "vnd.sec.contact.phone";
    private static final String NAME_CARD = "vnd.sec.cursor.item/name_card";
    private static final int PREF = VCardDictionary.paramTable.getCode("PREF");
    /** Base64 text of images above which every card goes in a transaction of its own (a binder transaction holds 1 MB). */
    private static final int MAX_BATCH_IMAGES = 500000;

    /** The card's X-GROUPID: the group id it had at backup. */
    String groupId;
    private final String groupTitle;
    private final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();

    ContactBatch(VCard card) {
        groupId = card.groupId;
        groupTitle = card.group.name;
        boolean phone = PHONE_ACCOUNT.equals(card.account.name) || PHONE_ACCOUNT.equals(card.account.type);
        account.setAccountName(phone ? card.account.name : PHONE_ACCOUNT);
        account.setAccountType(phone ? card.account.type : PHONE_ACCOUNT);
        starred = card.favorite;
        photo = card.photo.label;
        photoTag = card.photoTag;
        nameCardImage = card.nameCardImage.label;
        nameCardReverseImage = card.nameCardReverseImage.label;

        if (card.name != null || card.formattedName != null) {
            CardName n = card.name != null ? card.name : new CardName();
            add(StructuredName.CONTENT_ITEM_TYPE, "data1", card.formattedName == null ? null : card.formattedName.primaryValue,
                    "data2", n.givenName, "data3", n.familyName, "data4", n.prefix, "data5", n.middleName, "data6", n.suffix);
        }
        for (Object o : card.nicknames)
            add(Nickname.CONTENT_ITEM_TYPE, "data1", ((LabeledValue) o).value);
        for (Object o : card.notes)
            add(Note.CONTENT_ITEM_TYPE, "data1", ((LabeledValue) o).value);
        for (Object o : card.telephones) {
            LabeledValue v = (LabeledValue) o;
            add(Phone.CONTENT_ITEM_TYPE, "data1", v.value, "data2", type(PHONE_TYPES, v.type, Phone.TYPE_OTHER),
                    "data3", v.label, "is_primary", (v.type & PREF) != 0 ? 1 : 0);
        }
        for (Object o : card.emailAddresses) {
            LabeledValue v = (LabeledValue) o;
            add(Email.CONTENT_ITEM_TYPE, "data1", v.value, "data2", type(EMAIL_TYPES, v.type, Email.TYPE_OTHER),
                    "data3", v.label, "is_primary", (v.type & PREF) != 0 ? 1 : 0);
        }
        for (Object o : card.imAccounts) {
            LabeledValue v = (LabeledValue) o;
            add(Im.CONTENT_ITEM_TYPE, "data1", v.value, "data2", type(IM_TYPES, v.type, Im.TYPE_OTHER),
                    "data5", type(IM_PROTOCOLS, v.type, Im.PROTOCOL_CUSTOM), "data6", v.label);
        }
        for (Object o : card.postalAddresses) {
            VCardProperty a = (VCardProperty) o;
            // ADR parts: post office box, extended address, street, city, region, postal code, country.
            String[] part = Arrays.copyOf(a.value.split(";", -1), 7);
            int type = Arrays.asList(POSTAL_TYPES).indexOf(a.type);
            add(StructuredPostal.CONTENT_ITEM_TYPE, "data2", a.label != null ? 0 : type > 0 ? type : StructuredPostal.TYPE_OTHER,
                    "data3", a.label, "data4", part[2], "data5", part[0], "data6", part[1], "data7", part[3],
                    "data8", part[4], "data9", part[5], "data10", part[6], "is_primary", a.primary ? 1 : 0);
        }
        for (Object o : card.urls)
            add(Website.CONTENT_ITEM_TYPE, "data1", ((LabeledValue) o).value);
        // TITLE holds the first organization's title; a title without a company still gets its row.
        String title = card.title;
        for (Object o : card.organizations) {
            String[] org = Arrays.copyOf(((VCardProperty) o).value.split(";", -1), 2);
            add(Organization.CONTENT_ITEM_TYPE, "data1", org[0], "data4", title, "data5", org[1]);
            title = null;
        }
        if (title != null)
            add(Organization.CONTENT_ITEM_TYPE, "data4", title);
        addEvents(card.birthdays, Event.TYPE_BIRTHDAY);
        addEvents(card.anniversaries, Event.TYPE_ANNIVERSARY);
        addEvents(card.events, Event.TYPE_OTHER);
        addEvents(card.labeledDates, Event.TYPE_CUSTOM);
        for (Object o : card.relations) {
            LabeledValue v = (LabeledValue) o;
            add(Relation.CONTENT_ITEM_TYPE, "data1", v.value, "data2", v.type, "data3", v.label);
        }
        // X-GROUP holds the ids the groups had at backup; during a restore importGroups has mapped
        // them to the new ones (a group it did not restore maps to 0 and is left out).
        for (Object o : card.groups) {
            int group = Integer.parseInt((String) o);
            if (BackupFileChecker.hasContactIdMap())
                group = BackupFileChecker.getContactId(group);
            if (group != 0)
                add(GroupMembership.CONTENT_ITEM_TYPE, "data1", group);
        }
        if (photo != null)
            add(Photo.CONTENT_ITEM_TYPE, "data11", photoTag, "data15", Base64Helper.decodeBase64(photo.getBytes()));
        if (nameCardImage != null)
            add(NAME_CARD, "data15", Base64Helper.decodeBase64(nameCardImage.getBytes()), "data13",
                    nameCardReverseImage == null ? null : Base64Helper.decodeBase64(nameCardReverseImage.getBytes()));
    }

    private void add(String mimeType, Object... columns) {
        ContentValues row = new ContentValues();
        row.put(Data.MIMETYPE, mimeType);
        for (int i = 0; i < columns.length; i += 2)
            row.putObject((String) columns[i], columns[i + 1]);
        rows.add(row);
    }

    private void addEvents(ArrayList dates, int type) {
        for (Object o : dates) {
            DateEntry d = (DateEntry) o;
            add(Event.CONTENT_ITEM_TYPE, "data1", String.format(Locale.US, "%04d-%02d-%02d", d.year, d.month, d.day),
                    "data2", type, "data3", d.label);
        }
    }

    /** The Android type whose vCard parameters are the most of those in mask, or fallback when none fits. */
    private static int type(int[] table, int mask, int fallback) {
        int best = fallback;
        for (int i = 0, bits = 0; i < table.length; i++) {
            if (table[i] != 0 && (table[i] & ~mask) == 0 && Integer.bitCount(table[i]) > bits) {
                best = i;
                bits = Integer.bitCount(table[i]);
            }
        }
        return best;
    }

    /**
     * Inserts the cards from index start on as new raw contacts with their data rows. The three
     * lengths are the base64 text of the cards' photos and name-card images as the callers sum
     * them. Returns the new raw contact ids, each followed by a comma, or "-10" when the provider
     * refuses a batch.
     */
    static String insertBatch(ContentResolver cr, ArrayList<ContactBatch> list, int start, int photoLength,
            int nameCardLength, int reverseLength) {
        return apply(cr, list, start, photoLength + nameCardLength + reverseLength, null, RawContacts.CONTENT_URI,
                Data.CONTENT_URI);
    }

    /**
     * Replaces the data rows and the star of existing raw contacts: the card at position i goes to
     * the i-th id of rawContactIds ("12,15,"). Returns those ids, or "-10" when the batch fails.
     */
    static String updateBatch(ContentResolver cr, ArrayList<ContactBatch> list, String rawContactIds) {
        int imageLength = 0;
        for (ContactBatch ct : list)
            imageLength += (ct.photo == null ? 0 : ct.photo.length())
                    + (ct.nameCardImage == null ? 0 : ct.nameCardImage.length())
                    + (ct.nameCardReverseImage == null ? 0 : ct.nameCardReverseImage.length());
        return apply(cr, list, 0, imageLength, rawContactIds.split(","), RawContacts.CONTENT_URI, Data.CONTENT_URI);
    }

    /** insertBatch for the user's profile. */
    static String send(ContentResolver cr, ArrayList<ContactBatch> list, int start, int photoLength,
            int nameCardLength) {
        return apply(cr, list, start, photoLength + nameCardLength, null,
                ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI,
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"));
    }

    /** send on a thread of its own: the caller goes on at once and gets no result. */
    static void sendAsync(final ContentResolver cr, final ArrayList<ContactBatch> list, final int start,
            final int photoLength, final int nameCardLength) {
        new Thread(new Runnable() {
            public void run() {
                send(cr, list, start, photoLength, nameCardLength);
            }
        }).start();
    }

    /**
     * Creates the card's group (GN) in the card's account, or in the phone's account as
     * findGroupId looks it up. Returns the new group id, or -10 when the insert fails. flag is
     * passed as 0 by the caller and not read.
     */
    static int insertGroup(ContentResolver cr, ContactBatch ct, int flag) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(Groups.CONTENT_URI)
                .withValue(Groups.TITLE, ct.groupTitle)
                .withValue(Groups.ACCOUNT_NAME, ct.account.getAccountName())
                .withValue(Groups.ACCOUNT_TYPE, ct.account.getAccountType())
                .build());
        try {
            return (int) ContentUris.parseId(cr.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
        } catch (Exception e) {
            e.printStackTrace();
            return -10;
        }
    }

    /**
     * rawContactIds null inserts a raw contact per card; otherwise the card at position i replaces
     * the rows of raw contact rawContactIds[i]. All cards go in one batch unless imageLength is
     * too large for one transaction, then one batch per card.
     */
    private static String apply(ContentResolver cr, ArrayList<ContactBatch> list, int start, int imageLength,
            String[] rawContactIds, Uri rawContacts, Uri data) {
        StringBuilder result = new StringBuilder();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ArrayList<Integer> inserts = new ArrayList<Integer>();
        try {
            for (int i = start; i < list.size(); i++) {
                ContactBatch ct = list.get(i);
                int starred = "1".equals(ct.starred) ? 1 : 0;
                int back = ops.size();
                if (rawContactIds == null) {
                    inserts.add(back);
                    ops.add(ContentProviderOperation.newInsert(rawContacts)
                            .withValue(RawContacts.ACCOUNT_NAME, ct.account.getAccountName())
                            .withValue(RawContacts.ACCOUNT_TYPE, ct.account.getAccountType())
                            .withValue(RawContacts.STARRED, starred)
                            .build());
                } else {
                    String[] id = {rawContactIds[i]};
                    result.append(id[0]).append(',');
                    ops.add(ContentProviderOperation.newDelete(data).withSelection(Data.RAW_CONTACT_ID + "=?", id).build());
                    ops.add(ContentProviderOperation.newUpdate(rawContacts).withSelection(RawContacts._ID + "=?", id)
                            .withValue(RawContacts.STARRED, starred).build());
                }
                for (ContentValues row : ct.rows) {
                    ContentProviderOperation.Builder insert = ContentProviderOperation.newInsert(data).withValues(row);
                    if (rawContactIds == null)
                        insert.withValueBackReference(Data.RAW_CONTACT_ID, back);
                    else
                        insert.withValue(Data.RAW_CONTACT_ID, rawContactIds[i]);
                    ops.add(insert.build());
                }
                if (imageLength <= MAX_BATCH_IMAGES && i < list.size() - 1)
                    continue;
                ContentProviderResult[] results = cr.applyBatch(ContactsContract.AUTHORITY, ops);
                for (int index : inserts)
                    result.append(ContentUris.parseId(results[index].uri)).append(',');
                ops.clear();
                inserts.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "-10";
        }
        return result.toString();
    }
}
