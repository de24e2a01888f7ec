/*
 * Builds vCard text for one raw contact from its gathered rows: toString copies each list into a
 * VCard, turns Android type numbers into vCard parameter bit masks through the lookup tables, and
 * hands the card to VCardCodec.write. The tables are built once, when the class loads, from
 * VCardDictionary's parameter codes. The small helpers parse type numbers, keep table lookups in
 * range and turn null text into empty strings. Every element of the row lists is cast to
 * ContactDataItem in toString, so another element type fails there.
 */
package com.evrevo.backup;

import android.text.TextUtils;

import com.evrevo.util.DateEntry;
import com.evrevo.util.LabeledValue;
import com.evrevo.util.CardName;
import com.evrevo.util.VCard;
import com.evrevo.util.VCardCodec;
import com.evrevo.util.VCardDictionary;
import com.evrevo.util.VCardProperty;

import java.util.ArrayList;

/**
 * The data of one raw contact as ContactDataHelper reads it: ContactDataItem lists per kind of
 * row, the speed-dial keys per phone, and the photo and name-card images as folded base64 text.
 * toString gives the contact as vCard 2.1 text.
 */
class AccountDocument {
    int rawContactId;
    long profileRawContactId;
    AccountInfo account = new AccountInfo();
    String dirty;
    String starred;
    ArrayList names = new ArrayList();
    ArrayList notes = new ArrayList();
    ArrayList nicknames = new ArrayList();
    ArrayList phones = new ArrayList();
    ArrayList emails = new ArrayList();
    ArrayList ims = new ArrayList();
    ArrayList postalAddresses = new ArrayList();
    ArrayList websites = new ArrayList();
    ArrayList birthdays = new ArrayList();
    ArrayList anniversaries = new ArrayList();
    ArrayList otherEvents = new ArrayList();
    ArrayList customEvents = new ArrayList();
    ArrayList relations = new ArrayList();
    ArrayList organizations = new ArrayList();
    ArrayList groups = new ArrayList();
    /**
     * speedDialKey and speedDialKeys are copied as they are, except that an empty entry is written
     * as "-1".
     */
    ArrayList speedDialKey = new ArrayList();
    ArrayList speedDialKeys = new ArrayList();
    String sipAddress;
    String nameCardImage;
    String nameCardReverseImage;
    String photo;
    String photoTag;

    // vCard type parameters per Android type (data2), the index being the type.
    static final int[] PHONE_TYPES = {p("X-CUSTOM"), p("HOME"), p("CELL"), p("WORK"), p("WORK", "FAX"),
            p("HOME", "FAX"), p("PAGER"), p("X-ETC"), p("X-CALLBACK"), p("CAR"), p("WORK", "X-MAIN"), p("ISDN"),
            p("X-MAIN"), p("FAX"), p("X-RADIO"), p("X-TELEX"), p("X-TTYTTD"), p("WORK", "CELL"), p("WORK", "PAGER"),
            p("X-ASSISTANT"), p("X-MMS")};
    /**
     * Indexed by the Email type in data2: 0 is custom (its label comes from data3) and 3 is the
     * fallback for a type that cannot be parsed.
     */
    static final int[] EMAIL_TYPES = {p("X-CUSTOM"), p("HOME"), p("WORK"), p("X-ETC"), p("CELL")};
    /**
     * Index 0 gives no type bit; a missing or unparsable IM type falls back to 3, X-ETC.
     */
    static final int[] IM_TYPES = {0, p("HOME"), p("WORK"), p("X-ETC")};
    /**
     * Indexed by the IM protocol number in data5, 0 to 7; the custom protocol -1, or any value
     * outside the table, gives no protocol bit.
     */
    static final int[] IM_PROTOCOLS = {p("AIM"), p("WINDOWSLIVE"), p("YAHOO"), p("SKYPE"), p("QQ"),
            p("GOOGLETALK"), p("ICQ"), p("JABBER")};
    /**
     * Type names, not masks: postal types go into address.type as strings, and index 0 (custom)
     * gives null so that the label is used.
     */
    static final String[] POSTAL_TYPES = {null, "HOME", "WORK", "X-ETC"};

    /**
     * ORs the parameter codes of all names, e.g. p("WORK", "FAX") is WORK's code | FAX's code;
     * with no names the mask is 0.
     */
    private static int p(String... names) {
        int mask = 0;
        for (String name : names)
            mask |= VCardDictionary.paramTable.getCode(name);
        return mask;
    }

    /**
     * A null data2 also returns the fallback, since Integer.parseInt(null) throws
     * NumberFormatException.
     */
    private static int type(String data2, int fallback) {
        try {
            return Integer.parseInt(data2);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Any type outside the table, including the -1 fallback and unknown types, gives mask 0, that
     * is, no type parameter.
     */
    private static int mask(int[] table, int type) {
        return type >= 0 && type < table.length ? table[type] : 0;
    }

    private static LabeledValue value(String value, int type, String label) {
        LabeledValue v = new LabeledValue();
        v.value = value;
        v.type = type;
        v.label = label;
        return v;
    }

    /** An event date (yyyy-MM-dd or yyyyMMdd); null when it has no full date. */
    private static DateEntry date(ContactDataItem item) {
        // Drops every non-digit, so "1990-05-17" and "19900517" both give "19900517" (year 1990,
        // month 5, day 17); a date without a year such as "--05-17" leaves "0517" and is skipped.
        String digits = item.data1 == null ? "" : item.data1.replaceAll("[^0-9]", "");
        if (digits.length() != 8)
            return null;
        DateEntry d = new DateEntry();
        d.year = Integer.parseInt(digits.substring(0, 4));
        d.month = Integer.parseInt(digits.substring(4, 6));
        d.day = Integer.parseInt(digits.substring(6));
        d.flag = -1;
        return d;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    @Override
    public String toString() {
        VCard card = new VCard();
        card.account.name = account.getAccountName();
        card.account.type = account.getAccountType();
        card.account.icon = account.getIconData();
        // Only the first name row is used; later rows are ignored.
        if (!names.isEmpty()) {
            ContactDataItem n = (ContactDataItem) names.get(0);
            card.name = new CardName();
            card.name.present = true;
            card.name.familyName = n.data3;
            card.name.givenName = n.data2;
            card.name.middleName = n.data5;
            card.name.prefix = n.data4;
            card.name.suffix = n.data6;
        }
        for (Object o : nicknames)
            card.nicknames.add(value(text(((ContactDataItem) o).data1), 0, null));
        for (Object o : notes)
            card.notes.add(value(text(((ContactDataItem) o).data1), 0, null));
        for (Object o : phones) {
            ContactDataItem item = (ContactDataItem) o;
            // A missing or unparsable type falls back to 7, X-ETC; e.g. data2 "2" with isPrimary
            // "1" gives CELL | PREF, and only type 0 (custom) carries the data3 label.
            int type = type(item.data2, 7);
            card.telephones.add(value(item.data1, mask(PHONE_TYPES, type) | ("1".equals(item.isPrimary) ? p("PREF") : 0),
                    type == 0 ? item.data3 : null));
        }
        for (Object o : speedDialKey)
            card.speedDial.add("".equals(o) ? "-1" : o);
        for (Object o : speedDialKeys)
            card.speedDials.add("".equals(o) ? "-1" : o);
        card.sipAddress = sipAddress;
        for (Object o : emails) {
            ContactDataItem item = (ContactDataItem) o;
            // Each address gets INTERNET; the fallback type 3 maps to X-ETC.
            int type = type(item.data2, 3);
            card.emailAddresses.add(value(item.data1, p("INTERNET") | mask(EMAIL_TYPES, type)
                    | ("1".equals(item.isPrimary) ? p("PREF") : 0), type == 0 ? item.data3 : null));
        }
        for (Object o : ims) {
            ContactDataItem item = (ContactDataItem) o;
            // Without a parsable protocol the value is -1: no protocol bit, and the custom
            // protocol name in data6 goes in as the label.
            int protocol = type(item.data5, -1);
            card.imAccounts.add(value(item.data1, mask(IM_TYPES, type(item.data2, 3)) | mask(IM_PROTOCOLS, protocol),
                    protocol == -1 ? item.data6 : null));
        }
        for (Object o : postalAddresses) {
            ContactDataItem item = (ContactDataItem) o;
            VCardProperty address = new VCardProperty();
            int type = type(item.data2, 3);
            address.present = true;
            // Joins the seven fields in vCard ADR order (PO box, neighborhood, street, city,
            // region, postcode, country); with all of them empty the result is six semicolons,
            // which the next check tests for.
            address.value = TextUtils.join(";", new String[] {text(item.data5), text(item.data6), text(item.data4),
                    text(item.data7), text(item.data8), text(item.data9), text(item.data10)});
            // Only a formatted address: it goes in as the street.
            if (address.value.equals(";;;;;;"))
                address.value = ";;" + text(item.data1) + ";;;;";
            // Only types 1 to 3 get a name; custom (0) or unknown types give null.
            address.type = type > 0 && type < POSTAL_TYPES.length ? POSTAL_TYPES[type] : null;
            address.label = type == 0 ? item.data3 : null;
            card.postalAddresses.add(address);
        }
        for (Object o : websites)
            card.urls.add(value(((ContactDataItem) o).data1, 0, null));
        for (Object o : organizations) {
            ContactDataItem item = (ContactDataItem) o;
            VCardProperty organization = new VCardProperty();
            // Company, then ";" and the department when there is one, e.g. "Acme" and "Sales" give
            // "Acme;Sales"; with both empty the entry is added but marked not present.
            organization.value = text(item.data1) + (TextUtils.isEmpty(item.data5) ? "" : ";" + item.data5);
            organization.present = organization.value.length() > 0;
            card.organizations.add(organization);
            // The card holds one title: the first organization row with a non-empty data4 supplies
            // it.
            if (card.title == null && !TextUtils.isEmpty(item.data4))
                card.title = item.data4;
        }
        // Event rows without a full eight-digit date are dropped, in each of the four event lists.
        for (Object o : birthdays) {
            DateEntry d = date((ContactDataItem) o);
            if (d != null)
                card.birthdays.add(d);
        }
        for (Object o : anniversaries) {
            DateEntry d = date((ContactDataItem) o);
            if (d != null)
                card.anniversaries.add(d);
        }
        for (Object o : otherEvents) {
            DateEntry d = date((ContactDataItem) o);
            if (d != null)
                card.events.add(d);
        }
        for (Object o : customEvents) {
            DateEntry d = date((ContactDataItem) o);
            if (d != null) {
                // A custom event keeps its label from data3, or "" when there is none.
                d.label = text(((ContactDataItem) o).data3);
                card.labeledDates.add(d);
            }
        }
        for (Object o : relations) {
            ContactDataItem item = (ContactDataItem) o;
            int type = type(item.data2, 0);
            // Unlike phones and emails, the relation type number goes into the value as it stands
            // rather than as a parameter mask.
            card.relations.add(value(item.data1, type, type == 0 ? item.data3 : null));
        }
        for (Object o : groups)
            card.groups.add(((ContactDataItem) o).data1);
        card.favorite = starred;
        // The image strings are carried in the label fields of the card's image entries.
        card.photo.label = photo;
        card.nameCardImage.label = nameCardImage;
        card.nameCardReverseImage.label = nameCardReverseImage;
        card.photoTag = photoTag;
        return VCardCodec.write(card);
    }
}
