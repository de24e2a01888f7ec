/*
 * Reads and writes single vCard content lines. params decodes a line's key into a type bit mask, a
 * custom label and a quoted-printable flag; typeParams and customParam rebuild such keys. textLine
 * writes any value, choosing quoted-printable for the whole line when one part needs it, and parts
 * splits and decodes a value again. The format and parse methods for each property sit on these
 * helpers and are kept symmetric, so a value written here reads back to the same model fields.
 */
package com.evrevo.util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Parses and formats the single vCard properties for VCardCodec; the codes are those of
 * VCardDictionary.propertyTable. Text that is not printable ASCII is written as UTF-8
 * quoted-printable, other text is escaped. Type parameters map to LabeledValue.type as a bit mask of
 * paramTable codes, and a custom label travels as X-CUSTOM(label). The list parsers return null for
 * lines they cannot use.
 */
class VCardFields {
    static final String QP_PARAMS = ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE";
    /**
     * Mask bit for a preferred value: formatStructured sets it from primary and parseStructured
     * reads it back into primary.
     */
    static final int PREF = 8;
    /**
     * Mask bit for a custom label: params sets it when X-CUSTOM( is present, and typeParams writes
     * the label where this bit falls in the table order.
     */
    static final int CUSTOM = 16777216;
    private static final VCardParser PARSER = new VCardParser();
    /**
     * Index 0 is null, so type 0 means no relation; formatLink and parseLink use the index itself
     * as LabeledValue.type.
     */
    private static final String[] RELATION_TYPES = {null, "ASSISTANT", "BROTHER", "CHILD", "DOMESTIC_PARTNER",
            "FATHER", "FRIEND", "MANAGER", "MOTHER", "PARENT", "PARTNER", "REFERRED_BY", "RELATIVE", "SISTER", "SPOUSE"};

    /** Parameters read from a content line's key. */
    static final class Params {
        int mask;
        String label;
        boolean qp;
    }

    static Params params(ContentLine c) {
        Params p = new Params();
        String key = c.key;
        // Trace: "TEL;CELL;X-CUSTOM(Work)" gives label Work and the CUSTOM bit, and the key is cut
        // to "TEL;CELL;", whose trailing empty token split drops. The first ')' ends the label, so
        // a label containing ')' is cut short there.
        int open = key.indexOf("X-CUSTOM(");
        if (open != -1) {
            int close = key.indexOf(')', open);
            String text = close != -1 ? key.substring(open + 9, close) : key.substring(open + 9);
            p.mask |= CUSTOM;
            p.label = text;
            // CHARSET=UTF-8,ENCODING=QUOTED-PRINTABLE,<encoded label>
            if (text.startsWith("CHARSET=") && text.indexOf(',', text.indexOf(',') + 1) != -1) {
                String encoded = text.substring(text.indexOf(',', text.indexOf(',') + 1) + 1);
                p.label = text.contains("QUOTED-PRINTABLE") ? decode(encoded, true) : encoded;
            }
            key = key.substring(0, open) + (close != -1 ? key.substring(close + 1) : "");
        }
        String[] tokens = key.split(";");
        // Index 0 is the property name and is skipped. A bare QUOTED-PRINTABLE token sets qp, as
        // does ENCODING=QUOTED-PRINTABLE, and TYPE=HOME,WORK adds each listed code; names not in
        // the table add nothing.
        for (int i = 1; i < tokens.length; i++) {
            String t = tokens[i].trim().toUpperCase(Locale.US);
            int eq = t.indexOf('=');
            if (eq == -1) {
                p.qp |= t.equals("QUOTED-PRINTABLE");
                p.mask |= paramCode(t);
            } else if (t.startsWith("ENCODING=")) {
                p.qp |= t.endsWith("=QUOTED-PRINTABLE");
            } else if (t.startsWith("TYPE=")) {
                for (String type : t.substring(eq + 1).split(",")) {
                    p.mask |= paramCode(type.trim());
                }
            }
        }
        return p;
    }

    static int paramCode(String name) {
        Integer code = VCardDictionary.paramTable.getCode(name);
        return code == null ? 0 : code;
    }

    static String typeParams(int mask, String label) {
        StringBuilder sb = new StringBuilder();
        // Parameters come out in table order, not in the order they were read. The label is
        // written whenever it is non-null, even if the mask lacks the CUSTOM bit, and bits the
        // table does not list are dropped.
        for (Object o : VCardDictionary.paramTable.orderedCodes) {
            int bit = (Integer) o;
            if (bit == CUSTOM) {
                if (label != null)
                    sb.append(customParam(label));
            } else if ((mask & bit) != 0) {
                sb.append(';').append(VCardDictionary.paramTable.getName(bit));
            }
        }
        return sb.toString();
    }

    static String customParam(String label) {
        // A label that encoding leaves unchanged is written raw; otherwise it gets the
        // CHARSET/ENCODING prefix that params looks for on reading.
        String encoded = QuotedPrintable.encodeString(label);
        if (encoded.equals(label))
            return ";X-CUSTOM(" + label + ")";
        return ";X-CUSTOM(CHARSET=UTF-8,ENCODING=QUOTED-PRINTABLE," + encoded + ")";
    }

    static boolean needsQp(String s) {
        // Null gives false; any control character (CR, LF and tab included), DEL or non-ASCII
        // character gives true.
        for (int i = 0; s != null && i < s.length(); i++) {
            if (s.charAt(i) < ' ' || s.charAt(i) > '~')
                return true;
        }
        return false;
    }

    /**
     * A whole line: name, params, the charset params when needed, and the parts joined by ';'. Parts
     * of a structured value also get their ';' escaped.
     */
    static String textLine(String name, String params, boolean structured, String... parts) {
        boolean qp = false;
        // One part that needs quoted-printable switches the whole line, so every part is encoded
        // and params sees the ENCODING parameter when the line is read back.
        for (String part : parts)
            qp |= needsQp(part);
        StringBuilder sb = new StringBuilder(name).append(params).append(qp ? QP_PARAMS : "").append(':');
        for (int i = 0; i < parts.length; i++) {
            // A null part is written as empty, which keeps the positions of the later parts.
            String part = parts[i] == null ? "" : parts[i];
            if (i > 0)
                sb.append(';');
            if (qp)
                sb.append(QuotedPrintable.encodeString(part));
            else if (structured)
                sb.append(PARSER.escape(part, 0).replace(";", "\\;"));
            else
                sb.append(PARSER.escape(part, 0));
        }
        return sb.append("\r\n").toString();
    }

    /** Null when quoted-printable text is malformed. */
    static String decode(String raw, boolean qp) {
        if (!qp)
            return PARSER.unescape(raw, raw.length() + 1);
        try {
            // A VCardException from the decoder becomes null, and parts then rejects the whole
            // value.
            return QuotedPrintable.decodeString(raw);
        } catch (VCardException e) {
            return null;
        }
    }

    /** The decoded parts of the value, split on unescaped ';' when structured; null when malformed. */
    static String[] parts(ContentLine c, boolean structured) {
        boolean qp = params(c).qp;
        ArrayList<String> raw = new ArrayList<String>();
        if (!structured) {
            raw.add(c.value);
        } else {
            StringBuilder part = new StringBuilder();
            for (int i = 0; i < c.value.length(); i++) {
                char ch = c.value.charAt(i);
                // Outside quoted-printable, a backslash and the character after it are kept
                // together so an escaped ';' does not split; decode then unescapes the pair.
                // "a\;b;c" gives two raw parts, and a trailing ';' adds an empty last part.
                if (ch == '\\' && !qp && i + 1 < c.value.length()) {
                    part.append(ch).append(c.value.charAt(++i));
                } else if (ch == ';') {
                    raw.add(part.toString());
                    part.setLength(0);
                } else {
                    part.append(ch);
                }
            }
            raw.add(part.toString());
        }
        String[] out = new String[raw.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = decode(raw.get(i), qp);
            // One part that fails to decode makes the whole value null.
            if (out[i] == null)
                return null;
        }
        return out;
    }

    static String text(ContentLine c) {
        String[] parts = parts(c, false);
        return parts == null ? null : parts[0];
    }

    static String part(String[] parts, int i) {
        return i < parts.length ? parts[i] : null;
    }

    static int toInt(String s, int fallback) {
        try {
            // The value is trimmed first; a sign is accepted, and non-digits or a value outside
            // int range give the fallback.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String name(int code) {
        return VCardDictionary.propertyTable.getName(code);
    }

    static RangeTable newRangeTable(int count) {
        return new RangeTable(count, null, null, null, null);
    }

    static String formatBegin(String version) {
        return "BEGIN:VCARD\r\nVERSION:" + version + "\r\n";
    }

    static String formatEnd() {
        return "END:VCARD\r\n";
    }

    static String formatName(int code, CardName n, RangeTable rt) {
        return textLine(name(code), "", true, n.familyName, n.givenName, n.middleName, n.prefix, n.suffix);
    }

    static String formatProperty(int code, String value, RangeTable rt) {
        return textLine(name(code), "", false, value);
    }

    static String formatTelephone(LabeledValue v, RangeTable rt) {
        return textLine(name(5), typeParams(v.type, v.label), false, v.value);
    }

    static String formatEmail(LabeledValue v, RangeTable rt) {
        return textLine(name(6), typeParams(v.type, v.label), false, v.value);
    }

    static String formatImAccount(LabeledValue v, RangeTable rt) {
        return textLine(name(31), typeParams(v.type, v.label), false, v.value);
    }

    static String formatUrl(String value, int type, RangeTable rt) {
        return textLine(name(13), typeParams(type, null), false, value);
    }

    /** type is an index into the relation names; a label makes it custom. */
    static String formatLink(LabeledValue v, RangeTable rt) {
        String params = "";
        // A label takes precedence over the type; a type outside 1 to 14 writes no relation
        // parameter.
        if (v.label != null)
            params = customParam(v.label);
        else if (v.type > 0 && v.type < RELATION_TYPES.length)
            params = ";" + RELATION_TYPES[v.type];
        return textLine(name(36), params, false, v.value);
    }

    static String formatAddress(VCardProperty p, RangeTable rt) {
        return formatStructured(10, p);
    }

    static String formatOrganization(VCardProperty p, RangeTable rt) {
        return formatStructured(9, p);
    }

    /** value holds the parts joined by ';', type the type names joined by ';'. */
    static String formatStructured(int code, VCardProperty p) {
        int mask = p.primary ? PREF : 0;
        if (p.type != null) {
            // The type names are OR-ed into the mask, e.g. "HOME;POSTAL" adds both codes; names
            // not in the table add nothing.
            for (String t : p.type.split(";"))
                mask |= paramCode(t.trim().toUpperCase(Locale.US));
        }
        // split with -1 keeps empty trailing parts, so ";;Street;;" stays five parts and every
        // field keeps its position.
        return textLine(name(code), typeParams(mask, p.label), true, (p.value == null ? "" : p.value).split(";", -1));
    }

    static String dateText(DateEntry d) {
        // The month is written as stored; parseDate reads it back 1-based.
        return String.format(Locale.US, "%04d-%02d-%02d", d.year, d.month, d.day);
    }

    static String formatBirthday(DateEntry d) {
        return name(11) + ":" + dateText(d) + "\r\n";
    }

    static String formatAnniversary(DateEntry d) {
        return name(35) + ":" + dateText(d) + "\r\n";
    }

    static String formatDate(DateEntry d) {
        return name(32) + ":" + dateText(d) + "\r\n";
    }

    static String formatLabeledDate(DateEntry d, RangeTable rt) {
        return name(32) + customParam(d.label) + ":" + dateText(d) + "\r\n";
    }

    static String formatIntProperty(int code, int value) {
        return name(code) + ":" + value + "\r\n";
    }

    static String formatEntries(ArrayList ids) {
        StringBuilder sb = new StringBuilder(name(16)).append(':');
        // Ids are joined by commas without spaces; parseEntries trims them and drops empty ones.
        for (int i = 0; i < ids.size(); i++)
            sb.append(i > 0 ? "," : "").append(ids.get(i));
        return sb.append("\r\n").toString();
    }

    static String formatGroupId(String value) {
        return name(39) + ":" + value + "\r\n";
    }

    static String formatPhotoTag(String value) {
        return name(42) + ":" + value + "\r\n";
    }

    // The base64 text starts with "\r\n " and is folded; a blank line ends it.
    static String formatPhoto(String text) {
        return name(12) + ";ENCODING=BASE64:" + text + "\r\n";
    }

    static String formatNameCardImage(String text) {
        return name(40) + ";ENCODING=BASE64:" + text + "\r\n";
    }

    static String formatNameCardReverseImage(String text) {
        return name(41) + ";ENCODING=BASE64:" + text + "\r\n";
    }

    static String formatSipAddress(int code, String value, RangeTable rt) {
        return textLine("X-SIP", "", false, value);
    }

    static String formatFlag(int value) {
        return "X-ORDER:" + value + "\r\n";
    }

    static String formatExtension(LabeledValue v) {
        return textLine("X-EXTENSION", typeParams(v.type, v.label), false, v.value);
    }

    static VCardStructuredField parseFormattedName(ContentLine c, RangeTable rt) {
        VCardStructuredField field = new VCardStructuredField();
        field.primaryValue = text(c);
        return field;
    }

    static VCardVersion parseVersion(ContentLine c) {
        // Any version other than "3.0", including a missing or unknown one, is read as 2.1.
        return "3.0".equals(c.value.trim()) ? VCardVersion.VCARD_V30 : VCardVersion.VCARD_V21;
    }

    static CardName parseName(ContentLine c, RangeTable rt) {
        String[] parts = parts(c, true);
        if (parts == null)
            return null;
        CardName n = new CardName();
        n.present = true;
        n.familyName = part(parts, 0);
        n.givenName = part(parts, 1);
        n.middleName = part(parts, 2);
        n.prefix = part(parts, 3);
        n.suffix = part(parts, 4);
        return n;
    }

    static LabeledValue parseLabeled(ContentLine c) {
        String value = text(c);
        // Malformed or empty values give null, so callers skip the line.
        if (value == null || value.length() == 0)
            return null;
        Params p = params(c);
        LabeledValue v = new LabeledValue();
        v.value = value;
        v.type = p.mask;
        v.label = p.label;
        return v;
    }

    static LabeledValue parseNickname(ContentLine c, RangeTable rt) {
        return parseLabeled(c);
    }

    static LabeledValue parseTelephone(ContentLine c) {
        return parseLabeled(c);
    }

    static LabeledValue parseEmail(ContentLine c, RangeTable rt) {
        return parseLabeled(c);
    }

    static LabeledValue parseUrl(ContentLine c, RangeTable rt) {
        return parseLabeled(c);
    }

    static LabeledValue parseNote(ContentLine c, RangeTable rt) {
        return parseLabeled(c);
    }

    static LabeledValue parseImAccount(ContentLine c, RangeTable rt) {
        return parseLabeled(c);
    }

    static LabeledValue parseLink(ContentLine c) {
        LabeledValue v = parseLabeled(c);
        if (v != null) {
            // The mask from params is replaced by a relation index; each key token is compared
            // with the names and the last match wins, so "X-...;FRIEND" gives 6. The label from
            // params is kept.
            v.type = 0;
            for (String t : c.key.toUpperCase(Locale.US).split(";")) {
                for (int i = 1; i < RELATION_TYPES.length; i++) {
                    if (RELATION_TYPES[i].equals(t.trim()))
                        v.type = i;
                }
            }
        }
        return v;
    }

    static String parseTitle(ContentLine c, RangeTable rt) {
        return text(c);
    }

    static String parseRole(ContentLine c, RangeTable rt) {
        return text(c);
    }

    static String parseFavorite(ContentLine c, RangeTable rt) {
        return text(c);
    }

    static VCardProperty parseOrganization(ContentLine c, RangeTable rt) {
        return parseStructured(c);
    }

    static VCardProperty parseAddress(ContentLine c, RangeTable rt) {
        return parseStructured(c);
    }

    static VCardProperty parseStructured(ContentLine c) {
        String[] parts = parts(c, true);
        if (parts == null)
            return null;
        Params p = params(c);
        VCardProperty property = new VCardProperty();
        property.present = true;
        // The decoded parts are joined again with ';' to match the split in formatStructured: the
        // parts Street and City give "Street;City".
        property.value = String.join(";", parts);
        property.label = p.label;
        property.primary = (p.mask & PREF) != 0;
        String types = "";
        // Only bits other than PREF and CUSTOM become type names, in table order, and no matching
        // bits leave type null.
        for (Object o : VCardDictionary.paramTable.orderedCodes) {
            int bit = (Integer) o;
            if (bit != PREF && bit != CUSTOM && (p.mask & bit) != 0)
                types += (types.length() > 0 ? ";" : "") + VCardDictionary.paramTable.getName(bit);
        }
        property.type = types.length() > 0 ? types : null;
        return property;
    }

    /** yyyy-MM-dd or yyyyMMdd, a time part is ignored; month is 1-based. */
    static DateEntry parseDate(ContentLine c) {
        String v = c.value.trim();
        // Any time part is dropped and dashes are removed, so only an eight-digit date is
        // accepted; shorter forms such as a date without a year give null.
        if (v.indexOf('T') != -1)
            v = v.substring(0, v.indexOf('T'));
        v = v.replace("-", "");
        if (v.length() != 8)
            return null;
        DateEntry d = new DateEntry();
        d.year = toInt(v.substring(0, 4), -1);
        d.month = toInt(v.substring(4, 6), -1);
        d.day = toInt(v.substring(6), -1);
        // flag is always -1 for a parsed date.
        d.flag = -1;
        return d.year < 0 || d.month < 0 || d.day < 0 ? null : d;
    }

    static DateEntry parseBirthday(ContentLine c) {
        return parseDate(c);
    }

    static DateEntry parseAnniversary(ContentLine c) {
        return parseDate(c);
    }

    static DateEntry parseCustomDate(ContentLine c, RangeTable rt) {
        DateEntry d = parseDate(c);
        if (d != null)
            d.label = params(c).label;
        return d;
    }

    static Category parsePhoto(ContentLine c, RangeTable rt) {
        Category category = new Category();
        // CRs are removed first and each LF is then made CRLF, so a mix of bare LF and CRLF line
        // ends all come out as CRLF.
        category.label = c.value.replace("\r", "").replace("\n", "\r\n");
        return category;
    }

    static ArrayList parseEntries(ContentLine c, RangeTable rt) {
        ArrayList ids = new ArrayList();
        for (String id : c.value.split(",")) {
            if (id.trim().length() > 0)
                ids.add(id.trim());
        }
        return ids;
    }

    /** The inverse of the X-SPEEDDIAL writer: "A, ,B" gives A, -1, B. */
    static ArrayList parseSpeedDial(ContentLine c, RangeTable rt) {
        ArrayList keys = new ArrayList();
        // split with -1 keeps a trailing empty key, so "A," gives A, -1.
        for (String key : c.value.split(",", -1))
            keys.add(key.trim().length() == 0 ? "-1" : key.trim());
        return keys;
    }

    /**
     * The inverse of the X-SPEEDDIALS writer: ';' ends the keys of one number, ',' separates them
     * and an empty group is -1. "2,5;;3;" gives 2, 5;, -1, 3;.
     */
    static ArrayList parseMultiValues(ContentLine c, RangeTable rt) {
        ArrayList keys = new ArrayList();
        String[] groups = c.value.trim().split(";", -1);
        for (int i = 0; i < groups.length; i++) {
            boolean last = i == groups.length - 1;
            if (groups[i].length() == 0) {
                // An empty last group, as left by a trailing ';', adds no -1.
                if (!last)
                    keys.add("-1");
                continue;
            }
            String[] group = groups[i].split(",");
            for (int k = 0; k < group.length; k++)
                keys.add(k == group.length - 1 && !last ? group[k] + ";" : group[k]);
        }
        return keys;
    }

    static CardGroup parseGroup(ContentLine c, RangeTable rt) {
        CardGroup group = new CardGroup();
        group.name = text(c);
        return group;
    }

    static int parseFlag(ContentLine c) {
        // -1 when the value is not a number, which keeps it apart from a written 0.
        return toInt(c.value, -1);
    }

    /** X-ACCOUNT:name;type */
    static CardAccount parseAccount(ContentLine c, RangeTable rt) {
        CardAccount account = new CardAccount();
        String[] parts = parts(c, true);
        // A malformed value leaves an account whose name and type are null.
        if (parts != null) {
            account.name = part(parts, 0);
            account.type = part(parts, 1);
        }
        return account;
    }
}
