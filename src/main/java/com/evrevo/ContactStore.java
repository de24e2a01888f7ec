package com.evrevo;

import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.evrevo.backup.CalendarEvent;
import com.evrevo.backup.MessageBackup;
import com.evrevo.backup.MmsData;
import com.evrevo.backup.ResultBundle;
import com.evrevo.backup.SmsData;
import com.evrevo.backup.TaskProvider;
import com.evrevo.restore.MmsSettings;
import com.evrevo.util.MmsField;

/**
 * State and single-item helpers shared by the service's receivers and the bulk restores.
 */
public class ContactStore {
    public static boolean storageLow;

    // Reply for the PC to an auto-connection request: responseText is valid once responseStatus is 1.
    public static String responseText;
    public static int responseStatus;

    /**
     * Media lists are built only while the device storage is not low.
     */
    public static boolean isBackupEnabled() {
        return !storageLow;
    }

    /**
     * Replaces the characters that a file name cannot hold and drops those XML cannot hold.
     */
    public static String normalizeFileName(String name) {
        return normalizeText(name.replaceAll("[\\\\/:*?\"<>|]", "_"));
    }

    /**
     * Drops the characters that XML 1.0 cannot hold (control characters other than tab, line
     * feed and carriage return, and lone surrogates).
     */
    public static String normalizeText(String text) {
        return text.replaceAll("[^\\u0009\\u000A\\u000D\\u0020-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", "");
    }

    private static ContentResolver resolver() {
        return smlNpsService.appContext.getContentResolver();
    }

    public static int insertEvent(String vcal) {
        return CalendarEvent.insertEvent(resolver(), CalendarEvent.parse(vcal), 0);
    }

    public static int updateEvent(String id, String vcal) {
        return CalendarEvent.updateEvent(resolver(), CalendarEvent.parse(vcal), Integer.parseInt(id));
    }

    public static String insertTask(String vcal) {
        return TaskProvider.insertTask(resolver(), TaskProvider.fromVCal(vcal), 0);
    }

    public static int updateTask(String id, String vcal) {
        return TaskProvider.updateTask(resolver(), TaskProvider.fromVCal(vcal), Integer.parseInt(id));
    }

    /**
     * Inserts one SMS of a bulk file. folder holds the box bit (1 inbox, 2 outbox, 4 draft, 8 sent,
     * 16 other), status the read (1) and lock (4) bits; text values hold one char per byte. The
     * reply starts with '0' on success.
     */
    public static String insertSms(int cmd, String luid, String folder, String body, String status, String sender,
            String receivers, String date, String reserved, String extra, String simSlot, String seen) {
        NpsLogger.log(1, "insertSms " + cmd);
        ResultBundle message = new ResultBundle();
        SmsData sms = message.summary;
        int state = toInt(status, 0);
        sms.folder = toBox(toInt(folder, 1));
        sms.body = decode(body);
        sms.msgState = (state & 1) != 0 ? "Read" : "Unread";
        sms.attribute = (state & 4) != 0 ? "LOCK" : "NORMAL";
        sms.sender = decode(sender);
        sms.receivers = decode(receivers);
        sms.createDate = toInt(date, 0);
        sms.reserved = toInt(reserved, 0) > System.currentTimeMillis() / 1000L ? 1 : 0;
        sms.simSlot = toInt(simSlot, 0);
        sms.seen = toInt(seen, 0);
        ArrayList list = new ArrayList();
        list.add(message);
        int ret = MessageBackup.insertSmsBatch(list, new SparseIntArray(), new StringBuilder(), new ArrayList(),
                new SparseIntArray(), new StringBuffer(), new int[1], new HashMap(), false);
        return String.valueOf(ret);
    }

    /**
     * Inserts one MMS of a bulk file. slots are in the order of MmsField (slot 0 unused); list
     * slots are ";"-joined, addresses ","-joined. The reply starts with '0' on success.
     */
    public static String insertMms(int cmd, String[] slots) {
        NpsLogger.log(1, "insertMms " + cmd);
        ResultBundle message = new ResultBundle();
        MmsData mms = message.details;
        mms.msgBox = toBox(toInt(slot(slots, MmsField.LOCATION), 1));
        mms.subject = decode(slot(slots, MmsField.SUBJECT));
        mms.sender = decode(slot(slots, MmsField.FROM));
        mms.receivers = split(slot(slots, MmsField.TO), ",");
        mms.date = toInt(slot(slots, MmsField.TIME_STAMP), 0);
        mms.read = toInt(slot(slots, MmsField.READ), -1);
        mms.dateSent = toInt(slot(slots, MmsField.SENT), -1);
        mms.attachCount = toInt(slot(slots, MmsField.ATT_FILE_COUNT), 0);
        mms.smil = decode(slot(slots, MmsField.ATT_FILE_SMIL));
        mms.bodyLengths = split(slot(slots, MmsField.MMS_BODY_LEN), ";");
        mms.bodySequences = new ArrayList();
        mms.bodies = new ArrayList();
        // The body slot holds the texts back to back; the lengths (one char per byte) cut them.
        String bodyData = slot(slots, MmsField.MMS_BODY_DATA);
        int start = 0;
        for (int i = 0; i < mms.bodyLengths.size(); i++) {
            int end = Math.min(bodyData.length(), start + toInt((String) mms.bodyLengths.get(i), 0));
            mms.bodies.add(decode(bodyData.substring(start, end)));
            mms.bodySequences.add(String.valueOf(i + 1));
            start = end;
        }
        mms.attachFilePaths = split(decode(slot(slots, MmsField.ATT_FILE_PATH)), ";");
        mms.attachFileTypes = split(slot(slots, MmsField.ATT_FILE_TYPE), ";");
        mms.attachContentIds = split(decode(slot(slots, MmsField.ATT_FILE_CONT_ID)), ";");
        mms.attachContentLocations = split(decode(slot(slots, MmsField.ATT_FILE_CONT_LOCATION)), ";");
        mms.attachFileNames = split(decode(slot(slots, MmsField.ATT_FILE_NAME)), ";");
        mms.contentType = slot(slots, MmsField.CONTENT_TYPE);
        mms.expiry = toInt(slot(slots, MmsField.EXPIRY), 0);
        mms.locked = toInt(slot(slots, MmsField.LOCKED), -1);
        mms.messageType = toInt(slot(slots, MmsField.MESSAGE_TYPE), -1);
        mms.responseStatus = toInt(slot(slots, MmsField.RESPONSE_STATUS), -1);
        mms.retrieveStatus = toInt(slot(slots, MmsField.RETRIEVE_STATUS), -1);
        mms.seen = toInt(slot(slots, MmsField.SEEN), -1);
        mms.threadId = toInt(slot(slots, MmsField.THREAD_ID), 0);
        mms.simSlot = toInt(slot(slots, MmsField.PHONE_TYPE), -1);
        mms.readReport = toInt(slot(slots, MmsField.READ_REPORT), -1);
        mms.deliveryReport = toInt(slot(slots, MmsField.DELIVERY_REPORT), -1);
        int messageClass = toInt(slot(slots, MmsField.MESSAGE_CLASS), 0);
        mms.messageClass = MmsSettings.spamTypeNames[messageClass >= 0 && messageClass <= 4 ? messageClass : 0];
        // 1 low, 2 medium, 3 high, as the bulk converter maps them to 128-130.
        int priority = toInt(slot(slots, MmsField.PRIORITY), 0);
        mms.priority = priority == 1 ? "LOW" : priority == 2 ? "MEDIUM" : priority == 3 ? "HIGH" : "NOTSET";
        mms.mmFlag = toInt(slot(slots, MmsField.MMFLAGS), 0);
        mms.storage = toInt(slot(slots, MmsField.STORAGE), 0);
        mms.reserved = toInt(slot(slots, MmsField.RESERVED), 0) > System.currentTimeMillis() / 1000L ? 1 : 0;
        mms.messageId = slot(slots, MmsField.MESSAGE_ID);
        mms.transactionId = slot(slots, MmsField.TRANSACTION_ID);
        mms.attachFns = split(decode(slot(slots, MmsField.ATT_FILE_FN)), ";");
        ArrayList list = new ArrayList();
        list.add(message);
        return String.valueOf(MessageBackup.insertMmsBatch(list, new HashMap()));
    }

    private static String slot(String[] slots, MmsField field) {
        return field.ordinal() < slots.length ? slots[field.ordinal()] : "";
    }

    private static ArrayList split(String value, String separator) {
        ArrayList list = new ArrayList();
        if (!TextUtils.isEmpty(value)) {
            list.addAll(Arrays.asList(value.split(separator)));
        }
        return list;
    }

    // Box bit of the bulk files to the provider's box, as the bulk converter maps it.
    private static int toBox(int bit) {
        switch (bit) {
        case 2:
            return 4;
        case 4:
            return 3;
        case 8:
            return 2;
        case 16:
            return 10;
        default:
            return 1;
        }
    }

    private static int toInt(String value, int empty) {
        return TextUtils.isEmpty(value) || value.trim().isEmpty() ? empty : Integer.parseInt(value.trim());
    }

    // The bulk files' text comes as one char per byte; the bytes are the text's own encoding.
    private static String decode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return new String(value.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
