package com.evrevo.backup;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.Xml;

import com.evrevo.ContactStore;
import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.restore.BulkMessageConverter;
import com.evrevo.restore.MmsFormatDetector;
import com.evrevo.util.Base64Helper;
import com.evrevo.util.Marker;
import com.evrevo.util.SmlDbResult;
import com.evrevo.xml.BackupAppTable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Every member is static, so the class is used without instances, and the operation lists,
 * column-index cache, date bounds, classification slots and period counts below are shared by
 * every caller and persist between calls. The restore methods clear or reset the lists and caches
 * at the end of each batch or run, while this class only overwrites the date bounds and counts.
 */
public class MessageBackup implements Marker, BackupAppTable {

    public static int smsCounter = 0;

    /** Oldest and newest SMS date seen while reading SMS items */
    public static long minSmsTime = 0;
    /**
     * 0 doubles as the unset marker: trackSmsTime replaces a bound that is 0 by the next value it
     * sees. Both hold milliseconds, as loadSmsItems reads them from the sms date column.
     */
    public static long maxSmsTime = 0;

    /** Oldest and newest MMS date seen while reading MMS items */
    public static long minMmsTime = 0;
    /**
     * These hold seconds, not milliseconds: loadMmsItems passes the mms date column as read, and
     * trackMmsTime applies the same 0-as-unset rule.
     */
    public static long maxMmsTime = 0;

    /** Batch operations for SMS inserts */
    public static ArrayList smsOperations = new ArrayList();

    /** Batch operations for MMS inserts */
    public static ArrayList mmsOperations = new ArrayList();

    /** Batch operations for MMS part inserts */
    public static ArrayList mmsPartOperations = new ArrayList();

    /** Batch operations for MMS address inserts */
    public static ArrayList mmsAddrOperations = new ArrayList();

    /** Cached column indexes of the MMS tables */
    public static ResultBundle columnIndexes = new ResultBundle();

    /** Cumulative message counts, filled by countMessagesByPeriod() */
    public static int count30Days = 0;
    /**
     * Example: 5 messages in the newest band and 3 more in the next one leave count30Days at 5 and
     * count3Months at 8.
     */
    public static int count3Months = 0;
    public static int count6Months = 0;
    public static int count12Months = 0;
    public static int count2Years = 0;
    public static int countAllData = 0;

    /** Period start times, filled by countMessagesByPeriod() */
    public static long allDataStartTime = 0;
    /**
     * Millisecond cutoffs taken from TimingRecord.getCalcTime(); countMessagesByPeriod divides
     * them by 1000 when it compares MMS dates, which are stored in seconds.
     */
    public static long start2YearsTime = 0;
    public static long start12MonthsTime = 0;
    public static long start6MonthsTime = 0;
    public static long start3MonthsTime = 0;
    public static long start30DaysTime = 0;
    /**
     * Scratch slot that getThreadAddresses(…, 1) fills as a side effect; loadSmsItems zeroes it
     * before the lookup and copies it into the bundle afterwards, so a thread without a
     * classification column stores 0.
     */
    public static int smsThreadClassification = 0;
    /**
     * MMS counterpart, written by getThreadAddresses(…, 0) and read back by loadMmsItems on the
     * line right after that call.
     */
    public static int mmsThreadClassification = 0;

    /**
     * Returns 1 when the usable space of the message folder's volume, in kilobytes, minus a
     * 100*1024 KB margin is below nDataSize in kilobytes, and 0 otherwise. Example: 150 MB usable
     * is 153600 KB; less 102400 leaves 51200, so a 60000 KB request returns 1 and a 40000 KB
     * request returns 0. The directory listing is only printed to standard output and does not
     * feed the result.
     */
    public static int isStorageShort(int nDataSize) {
        int bRet = 0;
        String filepath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/";
        File path = new File(filepath);
        if(path.isDirectory()) {
            String[] file = path.list();
            if( file != null) {
                for( int i = 0; i < file.length; i++){
                    System.out.println((i+1) + " " + file[i]);
                }
            }
        }
        // File.getUsableSpace returns 0 when the path names no existing location, so a missing
        // folder makes this check report shortage for any size.
        long available = toKilobytes( path.getUsableSpace() );
        long dataSize = toKilobytes((long) nDataSize) ;
        if( available - 100*1024 < dataSize){
            bRet = 1;
        }
        return bRet;
    }

    /**
     * Whole-kilobyte conversion by integer division: 2047 gives 1 and 4096 gives 4. Values below
     * 1024 pass through unchanged, so 500 stays 500.
     */
    private static long toKilobytes( long bytes ){
        if( bytes >= 1024 ){
            return bytes / 1024;
        }
        return bytes;
    }

    /**
     * Maps an SMS folder code to the label stored in the XML Folder element. loadSmsItems produces
     * codes 1 to 4, turning provider type 6 into 4, and any code outside the table falls back to
     * INBOX. folderLabelToType reads the labels back but maps OUTBOX to 6, which createSmsMessages
     * then skips.
     */
    public static String getFolderName(final int nFolder) {
        String szFolder = "INBOX";

        switch (nFolder) {
        case 1:
            szFolder = "INBOX";
            break;
        case 2:
            szFolder = "SENT";
            break;
        case 3:
            szFolder = "DRAFT";
            break;
        case 4:
            szFolder = "OUTBOX";
            break;
        case 11:
            szFolder = "PERSONAL BOX";
            break;
        case 12:
            szFolder = "RESERVED BOX";
            break;
        default:
            szFolder = "INBOX";
            break;
        }

        return szFolder;
    }

    /**
     * Reverse of getFolderName, used by parseSmsXml. The results are provider type values, so
     * OUTBOX becomes 6 rather than the 4 it was written from; an unknown label or null gives 0,
     * which createSmsMessages turns into the selection type = '0'.
     */
    public static int folderLabelToType(String szFolder) {
        int nType = 0;

        if ("INBOX".equals(szFolder))
            nType = 1;
        else if ("OUTBOX".equals(szFolder))
            nType = 6;
        else if ("DRAFT".equals(szFolder))
            nType = 3;
        else if ("SENT".equals(szFolder))
            nType = 2;
        else if ("PERSONAL BOX".equals(szFolder))
            nType = 11;
        else if ("RESERVED BOX".equals(szFolder))
            nType = 12;

        return nType;
    }

    /**
     * Same label table as getFolderName, applied to MMS msg_box values. Boxes 1 to 4 map one to
     * one; any other box, 0 included, is written as INBOX and therefore comes back as box 1.
     */
    public static String getFolderLabel(final int nType) {
        String szFolderBox = "INBOX";

        switch (nType) {
        case 1:
            szFolderBox = "INBOX";
            break;
        case 2:
            szFolderBox = "SENT";
            break;
        case 3:
            szFolderBox = "DRAFT";
            break;
        case 4:
            szFolderBox = "OUTBOX";
            break;
        case 11:
            szFolderBox = "PERSONAL BOX";
            break;
        case 12:
            szFolderBox = "RESERVED BOX";
            break;
        default:
            szFolderBox = "INBOX";
            break;
        }

        return szFolderBox;
    }

    /**
     * Reverse of getFolderLabel, used by parseMmsXml. OUTBOX returns to box 4, which
     * createMmsMessages skips; an unknown label or null gives 0, and that 0 is used verbatim in
     * the later msg_box selection.
     */
    public static int folderLabelToCode(String szBoxName) {
        int nBox = 0;

        if ("INBOX".equals(szBoxName))
            nBox = 1;
        else if ("OUTBOX".equals(szBoxName))
            nBox = 4;
        else if ("DRAFT".equals(szBoxName))
            nBox = 3;
        else if ("SENT".equals(szBoxName))
            nBox = 2;
        else if ("PERSONAL BOX".equals(szBoxName))
            nBox = 11;
        else if ("RESERVED BOX".equals(szBoxName))
            nBox = 12;

        return nBox;
    }

    /**
     * Appends each matching SMS row id followed by a comma to szIdList and returns
     * SML_DB_SUCCESS's ordinal, or SML_DB_FAIL's when there is no context, resolver or cursor.
     * Example: rows 4 and 9 give "4,9,", and loadSmsItems later strips that trailing comma. A
     * successful call may append nothing, so the list has to be checked before it goes to
     * loadSmsItems.
     */
    public static int collectSmsIds(final int nFolderType,
            final StringBuilder szIdList) {
        NpsLogger.log(1, "NewGetSmsIdList");
        int nRet = SmlDbResult.SML_DB_FAIL.ordinal();

        if (null == smlNpsService.appContext) {
            return nRet;
        }

        // Codes 126, 127, 129 and 137 each select one provider type or a pair of types; any other
        // code adds no type filter.
        String where = "";
        switch (nFolderType) {
        case 126:
            where = "(type='2')";
            break;
        case 127:
            where = "(type='1')";
            break;
        case 129:
            where = "(type='6')";
            break;
        case 137:
            where = "(type='2' OR type='1')";
            break;
        default:
            break;
        }

        // With scheduled sending switched off, rows whose reserved column is not '0' are left out
        // of the backup.
        if (!smlModelDefine.isScheduledSendEnabled()) {
            where = where + " AND reserved='0'";
        }

        Uri uri = Uri.parse("content://sms/");

        ContentResolver contentResolver = smlNpsService.appContext
                .getContentResolver();
        if (null == contentResolver) {
            return nRet;
        }

        Cursor cursor = contentResolver.query(uri, null, where, null, null);
        if (null == cursor) {
            return nRet;
        }

        // moveToFirst is false for an empty result, which appends nothing but still ends in
        // success below.
        if (cursor.moveToFirst()) {
            do {
                szIdList.append(cursor.getString(cursor
                        .getColumnIndex("_id")));
                szIdList.append(",");
            } while (cursor.moveToNext());
        }

        cursor.close();
        nRet = SmlDbResult.SML_DB_SUCCESS.ordinal();

        return nRet;
    }

    /**
     * Reads the SMS rows named by a comma-terminated id list, ordered by thread, and appends one
     * ResultBundle with a filled SmsData summary per row to smsList. Returns 1 when the context,
     * resolver or cursor is missing and 0 otherwise; an empty szIdList makes the substring call
     * throw. Each row also widens the SMS date bounds and triggers a thread lookup that sets
     * smsThreadClassification.
     */
    public static int loadSmsItems(final String szIdList,
            final ArrayList smsList) {
        NpsLogger.log(1, "NewGetStringSmsGetItem");

        if (smlNpsService.appContext == null)
            return 1;

        Uri uri = Uri.parse("content://sms/");
        ContentResolver contentResolver = smlNpsService.appContext
                .getContentResolver();
        if (null== contentResolver){
            return 1;
        }
        // Removes the trailing comma, so "4,9," becomes the selection _id IN (4,9).
        String szThreadId = szIdList.substring(0,szIdList.length()-1);
        String szInClause = "_id IN (" + szThreadId +")";
        Cursor cursor = contentResolver.query(uri, null, szInClause, null, "thread_id asc");
        if (cursor == null) {
            return 1;
        }

        if (cursor.moveToFirst()) {
            do {
                ResultBundle SmlSmsRead = new ResultBundle();
                SmlSmsRead.summary = new SmsData();
                // Zeroed before getThreadAddresses so that a thread without a classification
                // column does not inherit the previous row's value.
                smsThreadClassification = 0;
                String szSMSMessage = cursor.getString(cursor.getColumnIndex("body"));
                if (!TextUtils.isEmpty(szSMSMessage)) {
                    SmlSmsRead.summary.body = szSMSMessage;
                }
                SmlSmsRead.summary.threadId = cursor.getInt(cursor
                        .getColumnIndex("thread_id"));

                // Returns the thread's addresses each followed by ";", or "" if none resolve; the
                // second argument 1 routes the thread's classification into
                // smsThreadClassification.
                SmlSmsRead.summary.threadAddress = getThreadAddresses(SmlSmsRead.summary.threadId, 1);

                int nRead = cursor.getInt(cursor
                        .getColumnIndex("read"));
                int nLocked = cursor.getInt(cursor
                        .getColumnIndex("locked"));
                // Read 0 becomes "Unread" and any other value "Read"; insertSmsBatch maps "Unread"
                // back to read 0 and any other label to 1.
                if (nRead == 0)
                    SmlSmsRead.summary.msgState = "Unread";
                else
                    SmlSmsRead.summary.msgState = "Read";
                // Locked 0 becomes "NORMAL" and anything else "LOCK"; on restore any label other
                // than "NORMAL" sets locked to 1.
                if (nLocked == 0)
                    SmlSmsRead.summary.attribute = "NORMAL";
                else
                    SmlSmsRead.summary.attribute = "LOCK";

                // Provider type 6 is stored as folder 4 so getFolderName labels it OUTBOX; a type
                // other than 1, 2, 3 or 6 leaves folder as SmsData initialises it.
                if (cursor.getInt(cursor
                        .getColumnIndex("type")) == 1)
                    SmlSmsRead.summary.folder = 1;
                else if (cursor.getInt(cursor
                        .getColumnIndex("type")) == 2)
                    SmlSmsRead.summary.folder = 2;
                else if (cursor.getInt(cursor
                        .getColumnIndex("type")) == 3)
                    SmlSmsRead.summary.folder = 3;
                else if (cursor.getInt(cursor
                        .getColumnIndex("type")) == 6)
                    SmlSmsRead.summary.folder = 4;

                String szSenderReceiver = cursor.getString(cursor
                        .getColumnIndex("address"));
                if (null != szSenderReceiver && !szSenderReceiver.isEmpty()) {

                    // For folder 1 or 11 the address is kept as sender, for any other folder as
                    // receivers. insertSmsBatch reads it back from sender only for folder 1.
                    if (1==SmlSmsRead.summary.folder || 11==SmlSmsRead.summary.folder) {
                        SmlSmsRead.summary.sender = szSenderReceiver;
                    } else {
                        SmlSmsRead.summary.receivers = szSenderReceiver;
                    }
                }
                // Stored as whole seconds: 1234567 ms becomes 1234. The int cast holds second
                // counts up to 2147483647.
                SmlSmsRead.summary.createDate = (int) (cursor
                        .getLong(cursor
                                .getColumnIndex("date")) / 1000);

                // The raw millisecond value, not the seconds stored above, is what widens
                // minSmsTime and maxSmsTime.
                trackSmsTime(cursor
                        .getLong(cursor
                                .getColumnIndex("date")));

                SmlSmsRead.summary.reserved = cursor
                        .getInt(cursor
                                .getColumnIndex("reserved"));
                SmlSmsRead.summary.hidden = cursor
                        .getInt(cursor
                                .getColumnIndex("hidden"));
                SmlSmsRead.summary.groupType = cursor
                        .getInt(cursor
                                .getColumnIndex("group_type"));

                /* sim_slot | dualsim  0 - sim1   1 - sim2 */
                int simStateIdx = cursor.getColumnIndex("sim_slot");
                // sim_slot, seen and announcements_subtype are optional columns: when
                // getColumnIndex returns -1 the value stays 0 instead of being read.
                int simState = 0;
                if( simStateIdx  != -1 )
                    simState = cursor.getInt(simStateIdx);
                SmlSmsRead.summary.simSlot = simState;

                int seen = 0;
                int seenIdx = cursor.getColumnIndex("seen");
                if (seenIdx != -1)
                    seen = cursor.getInt(seenIdx);
                SmlSmsRead.summary.seen = seen;

                int announcement = 0;
                int announcementIdx = cursor.getColumnIndex("announcements_subtype");
                if (announcementIdx != -1)
                    announcement = cursor.getInt(announcementIdx);
                SmlSmsRead.summary.announcementsSubtype = announcement;

                // The bundle is added to smsList here, and groupId and threadClassification are
                // assigned afterwards; the list holds the same object, so those later values still
                // appear in it.
                try {
                    SmlSmsRead.summary.msgId = cursor.getInt(cursor
                            .getColumnIndex("_id"));
                    SmlSmsRead.summary.loaded = 1;
                    smsList.add(SmlSmsRead);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                SmlSmsRead.summary.groupId = cursor
                        .getInt(cursor
                                .getColumnIndex("group_id"));

                SmlSmsRead.summary.threadClassification = smsThreadClassification;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return 0;
    }

    /**
     * SMS data to XML Data
     * @param smsList list of ResultBundle items
     * @return the XML text, or "" on failure
     */
    public static String toSmsXml( ArrayList smsList) {
        boolean fail;
        NpsLogger.log(1, "AttachParamSMSData");

        // Output goes into a StringWriter, so some text exists even after a serializer error; an
        // IllegalArgumentException, IllegalStateException or IOException sets fail, and the method
        // then returns "" instead of that partial document.
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature(
            "http://xmlpull.org/v1/doc/features.html#indent-output", true);

            // Root element with the schema namespace attributes written as plain attributes; the
            // SMS items go under SMSList inside it.
            serializer.startTag(null, "MessageData");
            serializer.attribute("", "xmlns:xsi",
            "http://www.w3.org/2001/XMLSchema-instance");
            serializer.attribute("", "xmlns:xsd",
            "http://www.w3.org/2001/XMLSchema");
            serializer.attribute("", "xmlns", "Kies.Common.Data");
            serializer.startTag("", "SMSList");

            // parseSmsXml matches child elements by name, so the order written here does not
            // matter for reading back, but the element names, including the ThreadAdress spelling,
            // must stay identical on both sides.
            for (int i = 0; i < smsList.size(); i++) {
                ResultBundle message = (ResultBundle) smsList.get(i);

                serializer.startTag("", "SMSStoreItem");
                serializer.startTag("", "Folder");
                serializer.text(getFolderName(message.summary.folder));
                serializer.endTag("", "Folder");

                serializer.startTag("", "SUID");
                serializer.text(String.valueOf(message.summary.msgId));
                serializer.endTag("", "SUID");

                serializer.startTag("", "EncodedContent");
                // The body is Base64 of its default-charset bytes, and parseSmsXml decodes with
                // the default charset too. An empty body leaves EncodedContent empty.
                if (!TextUtils.isEmpty(message.summary.body)) {
                    serializer.text(new String(Base64Helper
                            .encodeBase64(message.summary.body.getBytes())));
                }
                serializer.endTag("", "EncodedContent");

                serializer.startTag("", "Type");
                serializer.text("SMS");
                serializer.endTag("", "Type");

                serializer.startTag("", "Attribute");
                serializer.text(message.summary.attribute);
                serializer.endTag("", "Attribute");

                serializer.startTag("", "MsgState");
                serializer.text(message.summary.msgState);
                serializer.endTag("", "MsgState");

                serializer.startTag("", "Sender");
                if (!TextUtils.isEmpty(message.summary.sender)) {
                    serializer.text(message.summary.sender);
                }
                serializer.endTag("", "Sender");

                serializer.startTag("", "Receivers");
                // A receivers string such as "a;b" becomes two string elements, which parseSmsXml
                // joins back into "a;b".
                if (!(null == message.summary.receivers)
                        && !message.summary.receivers.isEmpty()) {
                    String[] receivers = message.summary.receivers.split(";");
                    for (int j = 0; j < receivers.length; j++) {
                        serializer.startTag("", "string");
                        serializer.text(receivers[j]);
                        serializer.endTag("", "string");
                    }
                }
                serializer.endTag("", "Receivers");

                serializer.startTag("", "CreateDate");
                serializer.text(String.valueOf(message.summary.createDate));
                serializer.endTag("", "CreateDate");

                // ReserveTime repeats createDate; parseSmsXml only checks that it has text and
                // then sets reserved to 1.
                if (message.summary.reserved == 1) {
                    serializer.startTag("", "ReserveTime");
                    serializer.text(String.valueOf(message.summary.createDate));
                    serializer.endTag("", "ReserveTime");
                }

                // PhoneType carries the SIM slot read from sim_slot, 0 when that column was
                // missing.
                serializer.startTag("", "PhoneType");
                serializer.text(String.valueOf(message.summary.simSlot));
                serializer.endTag("", "PhoneType");

                serializer.startTag("", "Seen");
                serializer.text(String.valueOf(message.summary.seen));
                serializer.endTag("", "Seen");

                serializer.startTag("", "announcements_subtype");
                serializer.text(String.valueOf(message.summary.announcementsSubtype));
                serializer.endTag("", "announcements_subtype");

                serializer.startTag("", "Hidden");
                serializer.text(String.valueOf(message.summary.hidden));
                serializer.endTag("", "Hidden");

                // Written only when the thread lookup produced addresses; on restore this value
                // decides which thread insertSmsBatch uses.
                if (!TextUtils.isEmpty(message.summary.threadAddress)) {
                    serializer.startTag("", "ThreadAdress");
                    serializer.text(String.valueOf(message.summary.threadAddress));
                    serializer.endTag("", "ThreadAdress");
                }

                serializer.startTag("", "GroupID");
                serializer.text(String.valueOf(message.summary.groupId));
                serializer.endTag("", "GroupID");

                // String.valueOf of an int is never empty, so Grouptype is written for every item,
                // 0 included.
                if(!TextUtils.isEmpty(String.valueOf(message.summary.groupType))) {
                    serializer.startTag("", "Grouptype");
                    serializer.text(String.valueOf(message.summary.groupType));
                    serializer.endTag("", "Grouptype");
                }

                serializer.startTag("", "ThreadId");
                serializer.text(String.valueOf(message.summary.threadId));
                serializer.endTag("", "ThreadId");

                // parseSmsXml has no branch for thread_classification, so this value is written
                // out but not read back by it.
                serializer.startTag("", "thread_classification");
                serializer.text(String.valueOf(message.summary.threadClassification));
                serializer.endTag("", "thread_classification");

                serializer.endTag("", "SMSStoreItem");
            }

            serializer.endTag("", "SMSList");

            // fail is cleared before the closing calls; a throw from them lands in a catch that
            // sets it back to true.
            fail = false;
            serializer.endTag(null, "MessageData");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            fail = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            fail = true;
        } catch (IOException e) {
            e.printStackTrace();
            fail = true;
        }

        String szMessageXml = writer.toString();

        if (fail) {
            return "";
        }
        return szMessageXml;
    }

    /**
     * XML data to SMS
     * @param szMessageXml SMS XML text
     * @return list of ResultBundle items
     */
    public static ArrayList parseSmsXml(final String szMessageXml) {
        NpsLogger.log(1, "smlParserMessageSMS");
        // Items are collected here in document order; SmlSmsReceivers gathers the string texts of
        // the current Receivers element until its end tag joins them into the item.
        ArrayList SmlSms = new ArrayList();
        ArrayList SmlSmsReceivers = null;
        ResultBundle SmlSmsRead = null;
        // InnerLoop is true between an SMSStoreItem's start and end tags, so text outside an item
        // is ignored; InnerLoop_Receiver keeps string elements outside Receivers from being taken
        // as receivers.
        boolean InnerLoop = false;
        boolean InnerLoop_Receiver = false;

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            parser.setInput(new StringReader(szMessageXml));

            int eventType = parser.getEventType();
            // Holds the name of the last started element and is cleared on every end tag, so the
            // indentation whitespace reported after an end tag matches no field branch.
            String lastTag = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    lastTag = parser.getName();

                    // A new item starts with each SMSStoreItem; the previous one was already added
                    // at its own end tag.
                    if ("SMSStoreItem".equals(lastTag)) {
                        SmlSmsRead = new ResultBundle();
                        SmlSmsRead.summary = new SmsData();
                        InnerLoop = true;
                    }
                    if ("Receivers".equals(lastTag)) {
                        SmlSmsReceivers = new ArrayList();
                        InnerLoop_Receiver = true;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    lastTag = "";

                    // An item is added only at its end tag, so a document cut off inside an item
                    // loses that item.
                    if ("SMSStoreItem".equals(parser.getName())) {
                        if (null != SmlSmsRead) {
                            SmlSms.add(SmlSmsRead);
                        }
                        InnerLoop = false;
                    }
                    // Joins with ";" and no trailing separator: ["a","b"] gives "a;b", the form
                    // insertSmsBatch stores as the address and createSmsMessages compares against.
                    if ("Receivers".equals(parser.getName())) {
                        if (null != SmlSmsRead && null != SmlSmsReceivers) {
                            SmlSmsRead.summary.receivers = "";
                            for (int i = 0; i < SmlSmsReceivers.size(); i++) {
                                SmlSmsRead.summary.receivers = SmlSmsRead.summary.receivers
                                        .concat((String) SmlSmsReceivers.get(i));
                                if (SmlSmsReceivers.size() - 1 > i) {
                                    SmlSmsRead.summary.receivers = SmlSmsRead.summary.receivers
                                            .concat(";");
                                }
                            }
                        }
                        InnerLoop_Receiver = false;
                    }
                    break;

                case XmlPullParser.TEXT:
                    if (InnerLoop) {
                        if ("Folder".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary
                                        .folder = folderLabelToType(parser.getText());
                            }
                        }
                        // Numeric fields go through Integer.valueOf; non-numeric text throws
                        // NumberFormatException, which neither catch clause below handles, so it
                        // reaches the caller.
                        if ("SUID".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.msgId = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        // Reverses the Base64 encoding from toSmsXml, again with the default
                        // charset.
                        if ("EncodedContent".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.body = new String(
                                        Base64Helper.decodeBase64(parser
                                                .getText().getBytes()));
                            }
                        }
                        if ("Attribute".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.attribute = parser.getText();
                            }
                        }
                        if ("MsgState".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.msgState = parser.getText();
                            }
                        }
                        if ("Sender".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.sender = parser.getText();
                            }
                        }
                        // Receiver texts are gathered only while inside Receivers; they reach the
                        // item when Receivers ends.
                        if (InnerLoop_Receiver && "string".equals(lastTag)) {
                            if (null != SmlSmsRead
                                    && null != SmlSmsReceivers) {
                                SmlSmsReceivers.add(parser.getText());
                            }
                        }
                        if ("CreateDate".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.createDate = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        // Any non-empty text marks the item reserved; the time itself is not kept
                        // here, since CreateDate already carries it.
                        if ("ReserveTime".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                if (!TextUtils.isEmpty(parser.getText())) {
                                    SmlSmsRead.summary.reserved = 1;
                                } else {
                                    SmlSmsRead.summary.reserved = 0;
                                }
                            }
                        }
                        if ("PhoneType".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.simSlot = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("Seen".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.seen = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("announcements_subtype".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.announcementsSubtype = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("ThreadId".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.threadId = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("Hidden".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.hidden = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("ThreadAdress".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.threadAddress = parser.getText();
                            }
                        }
                        if ("GroupID".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.groupId = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("Grouptype".equals(lastTag)) {
                            if (null != SmlSmsRead) {
                                SmlSmsRead.summary.groupType = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // On an XmlPullParserException or IOException, the items completed before the error are
        // returned.
        return SmlSms;
    }

    /**
     * Create SMS From messageData
     *
     * @param messageData list of ResultBundle items
     */
    public static int createSmsMessages(final ArrayList messageData, int nTotalMsg) {
        NpsLogger.log(1, "smlSMSCreate");
        // The result becomes SML_DB_SUCCESS's ordinal only after a batch insert succeeds; when
        // every message is filtered or duplicate, no batch runs and SML_DB_FAIL's ordinal is
        // returned. A later failing batch stops the loop but keeps an earlier success.
        int nRet = SmlDbResult.SML_DB_FAIL.ordinal();

        // [0] holds the last parent message id of an SMS group
        int[] parentGroupId = new int[1];
        // [0] holds the id of the last matched existing row that already had a group id and type
        // and was visible, or of the last parent made below. It is used when no parent id is in
        // parentGroupId[0], and insertSmsBatch uses it for hidden messages without a mapped
        // parent. The one-element arrays let helpers update these ids in place.
        int[] orderGroupId = new int[1];
        int nSkip = 0;

        // Passed to insertSmsBatch as orderSmsId, which fills it with backed-up ids and clears it
        // after each successful batch.
        SparseIntArray threadIdTable = new SparseIntArray();
        StringBuilder SmsStringBuffer = new StringBuilder();
        // Backed-up group ids of the current batch, one per kept message in insertion order;
        // insertSmsBatch clears it after a successful batch.
        ArrayList groupIdTable = new ArrayList();
        // Maps each inserted message's backed-up id to its new row id. It is not cleared between
        // batches, so a child inserted in a later batch can still find a parent inserted in an
        // earlier one.
        SparseIntArray resultID = new SparseIntArray();
        // Collects a batch's new row ids as "57,58,"; insertSmsBatch resets it after updating
        // group ids.
        StringBuffer logsid = new StringBuffer();
        // New messages are inserted 100 at a time.
        final int nBatchSize = 100;
        // Backed-up thread id to created thread id, shared by all batches of this call and cleared
        // at its end.
        HashMap newThreadIdTables = new HashMap();

        Uri uriSms = Uri.parse("content://sms/");
        String smsMaxId = null;
        if (null == smlNpsService.appContext) {
            return nRet;
        }

        ContentResolver contentResolver = smlNpsService.appContext
                .getContentResolver();
        if (contentResolver == null) {
            return nRet;
        }

        BackupFileChecker.updateMessageProgress(0, 0);
        // Takes the highest existing _id before anything is inserted; the duplicate check adds
        // _id<= this value, so rows added by earlier batches of the same restore are not compared.
        // An empty table leaves smsMaxId null and turns the check off.
        Cursor cursor = contentResolver.query(uriSms, null, null, null,
                "_id desc");
        if (null != cursor) {
            int id = cursor.getColumnIndex("_id");
            if (0 < cursor.getCount() && cursor.moveToFirst()) {
                smsMaxId = cursor.getString(id);
            } else {
                smsMaxId = null;
            }
            cursor.close();
        }

        ArrayList newMessages = new ArrayList();
        int nCount = messageData.size();
        // Set only for the last message when it is filtered out: earlier filtered messages just
        // continue, but the last one must still reach the batch flush below.
        boolean skip = false;
        // the switch below sets the selection and its arguments afresh for each message
        String where = null;
        ArrayList<String> whereArgs = new ArrayList<String>();
        int nBackup = 0;
        int nExist = 0;
        for (int i = 0; i < nCount; i++) {
            BackupFileChecker.updateMessageProgress(0, i);
            boolean duplicate = false;

            // Both bounds must be non-zero for the filter to apply. createDate is in seconds and
            // the bounds in milliseconds: createDate 1000 becomes 1000000, which is skipped when
            // requestStartTime is 2000000.
            if (BackupFileChecker.requestStartTime != 0 && BackupFileChecker.endTime != 0) {
                long curD = ((ResultBundle) messageData.get(i)).summary.createDate*1000L;
                if (BackupFileChecker.requestStartTime > curD ||
                        BackupFileChecker.endTime < curD ) {
                    NpsLogger.log(1, "Skip Sms Message");
                    nSkip++;
                    // on the last message the collected messages still have to be saved
                    if( i != nCount -1) {
                        continue;
                    }
                    skip = true;
                }
            }

            // Folder 6 is what folderLabelToType returns for OUTBOX, so outbox messages are not
            // restored.
            int nFolder = ((ResultBundle) messageData.get(i)).summary.folder;
            if (nFolder == 6) {
                NpsLogger.log(1, "Skip Outbox Message");
                nSkip++;
                // on the last message the collected messages still have to be saved
                if( i != nCount -1) {
                    continue;
                }
                skip = true;
            }

            // Starts the selection from the folder: folder 11 accepts four types, and an unknown
            // folder is used verbatim, so 0 gives type = '0'. whereArgs is cleared so arguments of
            // the previous message do not carry over.
            switch (nFolder) {
            case 1:
                where = "type = '1'";
                whereArgs.clear();
                break;
            case 2:
                where = "type = '2'";
                whereArgs.clear();
                break;
            case 3:
                where = "type = '3'";
                whereArgs.clear();
                break;
            case 4:
                where = "type = '6'";
                whereArgs.clear();
                break;
            case 11:
                where = "((type = '2') OR (type = '1') OR (type = '3') OR (type = '6'))";
                whereArgs.clear();
                break;
            default:
                where = "type = '" + nFolder + "'";
                whereArgs.clear();
                break;
            }

            /* SMS duplicate - [address, body, date] */
            if(!skip && !TextUtils.isEmpty(smsMaxId)){
                String address = ((ResultBundle) messageData.get(i)).summary.sender;
                String receiver = ((ResultBundle) messageData.get(i)).summary.receivers;

                // Inbox messages compare on sender and others on the whole receivers string, the
                // same value insertSmsBatch stores as address. Example: an inbox message from
                // "123" gives type = '1' AND address=? AND _id<="57" with the argument "123".
                if(nFolder == 1 && !TextUtils.isEmpty(address)){
                    where = where + " AND address=?";
                    whereArgs.add(address);
                }else if(!TextUtils.isEmpty(receiver)){
                    where = where + " AND address=?";
                    whereArgs.add(receiver);
                }
                where = where+ " AND _id<=\""+smsMaxId+"\"";
                Cursor checkCursor = null;
                try {
                    checkCursor = contentResolver.query(uriSms, null, where,
                            whereArgs.toArray(new String[whereArgs.size()]), null);
                    // Every candidate row is tested, so several stored rows can match, and each
                    // match gets the grouping repair below.
                    if (null != checkCursor && 0 < checkCursor.getCount() && checkCursor.moveToFirst()) {
                        do {
                            // Four cases decide a match: an empty backup body with a date needs an
                            // empty stored body and equal seconds; empty without a date needs only
                            // an empty stored body; a non-empty body without a date needs an equal
                            // stored body; a non-empty body with a date needs an equal body and
                            // equal seconds.
                            if (TextUtils.isEmpty(((ResultBundle) messageData.get(i)).summary.body)) {
                                // empty message Y
                                if (((ResultBundle) messageData.get(i)).summary.createDate > 0) {
                                    // date Y
                                    long sms_date = checkCursor
                                            .getLong(checkCursor
                                                    .getColumnIndex("date")) / 1000;
                                    long create_date_backup = ((ResultBundle) messageData
                                            .get(i)).summary.createDate;
                                    // sms_date was divided by 1000 above (1234567 ms gives 1234)
                                    // so it compares with createDate, which is already in seconds.
                                    if (TextUtils.isEmpty(checkCursor
                                            .getString(checkCursor
                                                    .getColumnIndex("body")))
                                            && sms_date == create_date_backup) {
                                        int sms_id = checkCursor.getInt(checkCursor
                                                .getColumnIndex("_id"));
                                        duplicate = true;
                                        // A visible stored row that already has a group id and
                                        // type becomes the fallback group for the hidden rows that
                                        // follow.
                                        if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) != 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) != 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 0) {
                                            orderGroupId[0] = checkCursor
                                                    .getInt(checkCursor
                                                            .getColumnIndex("_id"));
                                        }
                                        // A visible row with a group type but no group id is made
                                        // a parent: its own id becomes its group id and is
                                        // remembered in both slots.
                                        if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) == 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) != 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 0) {
                                            NpsLogger.log(1, "smlSMSCreate Parent GroupId Create");
                                            setSmsGroupId(sms_id, contentResolver);
                                            parentGroupId[0] = sms_id;
                                            orderGroupId[0] = sms_id;
                                        } else if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) == 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) == 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 1) {
                                            // A hidden row with neither group id nor type joins
                                            // the last parent, or else the last grouped row; with
                                            // neither recorded it stays ungrouped.
                                            NpsLogger.log(1, "smlSMSCreate Child GroupId Create");
                                            if (parentGroupId[0] != 0) {
                                                setChildSmsGroupId(parentGroupId[0], sms_id,
                                                        contentResolver);
                                            } else if (orderGroupId[0] != 0) {
                                                setChildSmsGroupId(orderGroupId[0], sms_id,
                                                        contentResolver);
                                            }
                                        }
                                    }
                                } else {
                                    // date N
                                    if (TextUtils.isEmpty(checkCursor
                                            .getString(checkCursor
                                                    .getColumnIndex("body")))) {
                                        int sms_id = checkCursor.getInt(checkCursor
                                                .getColumnIndex("_id"));
                                        // Without a backup date, any stored empty-body row for the
                                        // address and type matches, whatever its date.
                                        duplicate = true;
                                        if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) != 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) != 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 0) {
                                            orderGroupId[0] = checkCursor
                                                    .getInt(checkCursor
                                                            .getColumnIndex("_id"));
                                        }
                                        if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) == 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) != 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 0) {
                                            NpsLogger.log(1, "smlSMSCreate Parent GroupId Create");
                                            setSmsGroupId(sms_id, contentResolver);
                                            parentGroupId[0] = sms_id;
                                            orderGroupId[0] = sms_id;
                                        } else if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) == 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) == 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 1) {
                                            NpsLogger.log(1, "smlSMSCreate Child GroupId Create");
                                            if (parentGroupId[0] != 0) {
                                                setChildSmsGroupId(parentGroupId[0], sms_id,
                                                        contentResolver);
                                            } else if (orderGroupId[0] != 0) {
                                                setChildSmsGroupId(orderGroupId[0], sms_id,
                                                        contentResolver);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // empty message N
                                if (((ResultBundle) messageData.get(i)).summary.createDate <= 0) {
                                    // date N
                                    if (!TextUtils.isEmpty(checkCursor
                                            .getString(checkCursor
                                                    .getColumnIndex("body")))
                                            && checkCursor
                                            .getString(checkCursor
                                                    .getColumnIndex("body"))
                                            .equals(((ResultBundle) messageData.get(i)).summary.body)) {
                                        // Only the body is compared here; String.equals is exact,
                                        // so a difference in case or whitespace means no match.
                                        int sms_id = checkCursor.getInt(checkCursor
                                                .getColumnIndex("_id"));
                                        duplicate = true;
                                        if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) != 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) != 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 0) {
                                            orderGroupId[0] = checkCursor
                                                    .getInt(checkCursor
                                                            .getColumnIndex("_id"));
                                        }
                                        if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) == 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) != 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 0) {
                                            NpsLogger.log(1, "smlSMSCreate Parent GroupId Create");
                                            setSmsGroupId(sms_id, contentResolver);
                                            parentGroupId[0] = sms_id;
                                            orderGroupId[0] = sms_id;
                                        } else if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) == 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) == 0
                                                && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 1) {
                                            NpsLogger.log(1, "smlSMSCreate Child GroupId Create");
                                            if (parentGroupId[0] != 0) {
                                                setChildSmsGroupId(parentGroupId[0], sms_id,
                                                        contentResolver);
                                            } else if (orderGroupId[0] != 0) {
                                                setChildSmsGroupId(orderGroupId[0], sms_id,
                                                        contentResolver);
                                            }
                                        }
                                    }
                                } else {
                                    // date Y
                                    if (!TextUtils.isEmpty(checkCursor
                                            .getString(checkCursor
                                                    .getColumnIndex("body")))) {
                                        long sms_date = checkCursor
                                                .getLong(checkCursor
                                                        .getColumnIndex("date")) / 1000;
                                        long create_date_backup = ((ResultBundle) messageData
                                                .get(i)).summary.createDate;
                                        // The empty check above ensures the stored body is
                                        // non-null before equals is called; the dates must also
                                        // agree to the second.
                                        if (checkCursor
                                                .getString(checkCursor
                                                        .getColumnIndex("body"))
                                                .equals(((ResultBundle) messageData.get(i)).summary.body)
                                                && sms_date == create_date_backup) {
                                            int sms_id = checkCursor
                                                    .getInt(checkCursor
                                                            .getColumnIndex("_id"));
                                            duplicate = true;
                                            if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) != 0
                                                    && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) != 0
                                                    && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 0) {
                                                orderGroupId[0] = checkCursor
                                                        .getInt(checkCursor
                                                                .getColumnIndex("_id"));
                                            }
                                            if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) == 0
                                                    && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) != 0
                                                    && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 0) {
                                                NpsLogger.log(1, "smlSMSCreate Parent GroupId Create");
                                                setSmsGroupId(sms_id, contentResolver);
                                                parentGroupId[0] = sms_id;
                                                orderGroupId[0] = sms_id;
                                            } else if (checkCursor.getInt(checkCursor.getColumnIndex("group_id")) == 0
                                                    && checkCursor.getInt(checkCursor.getColumnIndex("group_type")) == 0
                                                    && checkCursor.getInt(checkCursor.getColumnIndex("hidden")) == 1) {
                                                NpsLogger.log(1, "smlSMSCreate Child GroupId Create");
                                                if (parentGroupId[0] != 0) {
                                                    setChildSmsGroupId(parentGroupId[0], sms_id,
                                                            contentResolver);
                                                } else if (orderGroupId[0] != 0) {
                                                    setChildSmsGroupId(orderGroupId[0], sms_id,
                                                            contentResolver);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } while (checkCursor.moveToNext());
                    }
                } catch (Exception e) {
                    // A failed query or missing column is printed, and the message keeps whatever
                    // duplicate value was reached before the failure.
                    e.printStackTrace();
                } finally {
                    if (null != checkCursor) {
                        checkCursor.close();
                    }
                }
            }

            // Filtered messages count as neither created nor existing; they are tallied only in
            // nSkip.
            if (!duplicate && !skip){
                newMessages.add(messageData.get(i));
                nBackup++;
            }else if (!skip){
                nExist++;
            }

            // Flushes every 100 new messages, and once more on the last index if any are pending:
            // 250 new messages go in batches of 100, 100 and 50. The last-index flush runs even
            // when the last message itself was a duplicate or filtered out.
            if (nBatchSize == newMessages.size() ||
                    (i == nCount-1 && newMessages.size()>0)) {

                int nAddr = insertSmsBatch(newMessages, threadIdTable, SmsStringBuffer, groupIdTable,
                        resultID, logsid, orderGroupId, newThreadIdTables, false);
                // The first failing batch ends the loop, so later messages are not attempted.
                if ( nAddr != SmlDbResult.SML_DB_SUCCESS.ordinal() ) {
                    break;
                }
                nRet = SmlDbResult.SML_DB_SUCCESS.ordinal();
                newMessages.clear();
            }
        }

        // Progress is set to the caller's total whether or not every message was processed.
        BackupFileChecker.updateMessageProgress(0, nTotalMsg);
        NpsLogger.log(1, "smlSMSCreate Result Same: " +  nExist + " Create: " + nBackup + " Skip: "+ nSkip +" Total: " + nCount);

        // Thread ids created for this restore are forgotten, so a later call creates or finds its
        // threads again.
        newThreadIdTables.clear();

        return nRet;
    }

    /**
     * Builds one insert per message, applies them in one applyBatch on the sms authority, then
     * maps backed-up ids to new row ids and sets group_id where a parent is known. Scheduled
     * messages are left out when scheduled sending is off. Returns SML_DB_SUCCESS's ordinal, also
     * when nothing was inserted, and SML_DB_FAIL's when the context is missing, the batch throws
     * or no id comes back; smsOperations is emptied at the end in both cases.
     */
    public static int insertSmsBatch(final ArrayList messageData, final SparseIntArray orderSmsId, final StringBuilder sid,
            final ArrayList groupIdTable, final SparseIntArray resultID, final StringBuffer logSid,
            int[] orderGroupId, HashMap newThreadIdTables,
            boolean mDualSimOn) {
        // smsOperations is shared static state, so it is recreated here if it was set to null.
        if( null == smsOperations){
            smsOperations = new ArrayList();
        }

        ContentResolver contentResolver = null;
        if ( null != smlNpsService.appContext) {
            contentResolver = smlNpsService.appContext.getContentResolver();
        }

        int ret = SmlDbResult.SML_DB_SUCCESS.ordinal();
        HashSet<String> threadAddresses = new HashSet<String>();

        if (null == smlNpsService.appContext) {
            return SmlDbResult.SML_DB_FAIL.ordinal();
        }
        int nCount = messageData.size();
        // createdPosition[i] is the index of message i's operation in smsOperations, or -1 if it
        // was left out. Example: A kept, B scheduled, C kept gives 0, -1, 1, which picks A's and
        // C's entries out of the applyBatch results.
        int[] createdPosition = new int[nCount];
        ArrayList insertedData = new ArrayList();
        Uri uriSms = Uri.parse("content://sms/");
        for (int i = 0; i < nCount; i++) {
            ResultBundle smsData = (ResultBundle) messageData.get(i);
            createdPosition[i] = smsOperations.size();

            if (smsData.summary.reserved > 0 && !smlModelDefine.isScheduledSendEnabled()) {
                createdPosition[i] = -1;
                continue;
            }

            NpsLogger.log(1, "smsData.msgSmsRead.nMsgId = "
                    + smsData.summary.msgId);

            // The value 0 is a placeholder.
            orderSmsId.append(smsData.summary.msgId, 0);

            String szAddress;

            // Incoming messages use the sender as address and all others the joined receivers
            // string such as "a;b"; a missing value becomes "".
            if (1==smsData.summary.folder) {
                if (!TextUtils.isEmpty(smsData.summary.sender)) {
                    szAddress = smsData.summary.sender;
                } else {
                    szAddress = "";
                }
            } else {
                if (!TextUtils.isEmpty(smsData.summary.receivers)) {
                    szAddress = smsData.summary.receivers;
                } else {
                    szAddress = "";
                }
            }

            // For the two listed sales codes an empty address is replaced with the literal
            // "Unknown address"; for other codes the row is inserted with an empty address.
            if (TextUtils.isEmpty(szAddress) && ("VZW".equals(smlModelDefine.getSalesCode()) || "ATT".equals(smlModelDefine.getSalesCode()))) {
                NpsLogger.log(1, "Input Unknown address");
                szAddress = "Unknown address";
            }

            /* reuse the thread already created for the backed-up thread id */
            long threadId;
            // The first message of a backed-up thread that carries thread addresses creates the
            // thread from that address set and caches its id; later messages of the same backed-up
            // thread reuse it. Keys are boxed int thread ids and values boxed longs.
            if (null != newThreadIdTables.get(smsData.summary.threadId)) {
                threadId = (Long) newThreadIdTables.get(smsData.summary.threadId);

            } else if (!TextUtils.isEmpty(smsData.summary.threadAddress)) {

                // getThreadAddresses ended the text with ";", which String.split drops, so "a;b;"
                // gives b and a after reversal; the HashSet then holds them without order.
                String[] szExchange = reverseThreadAddresses(smsData.summary.threadAddress);
                for (int j = 0; j < szExchange.length; j++) {
                    threadAddresses.add(szExchange[j]);
                }

                if (("VZW".equals(smlModelDefine.getSalesCode()) || "ATT".equals(smlModelDefine.getSalesCode()))
                        && threadAddresses.isEmpty()) {
                    NpsLogger.log(1, "Input Unknown address");
                    threadAddresses.add("Unknown address");
                }

                // Telephony.Threads.getOrCreateThreadId returns the thread for this recipient set,
                // creating it if needed; the set is then cleared for the next message.
                if (!threadAddresses.isEmpty()) {
                    threadId = Telephony.Threads.getOrCreateThreadId(
                            smlNpsService.appContext, threadAddresses);
                    newThreadIdTables.put(smsData.summary.threadId, threadId);
                    threadAddresses.clear();
                } else {
                    // Without usable thread addresses the thread comes from the single address and
                    // is not cached, so each such message looks it up again.
                    threadId = Telephony.Threads.getOrCreateThreadId(
                            smlNpsService.appContext, szAddress);
                }

            } else {
                threadId = Telephony.Threads.getOrCreateThreadId(
                        smlNpsService.appContext, szAddress);
            }

            // One entry per kept message, in the same order as its operation, so index i later
            // lines up with the i-th created id.
            groupIdTable.add(Integer.valueOf(smsData.summary.groupId));
            NpsLogger.log(1, "thread_id = " + threadId);

            ContentProviderOperation.Builder op = ContentProviderOperation
                    .newInsert(uriSms);
            op.withValue("thread_id", threadId);
            op.withValue("address", szAddress);

            if (!TextUtils.isEmpty(smsData.summary.body)) {
                op.withValue("body", smsData.summary.body);
            }
            if ("Unread".equals(smsData.summary.msgState)) {
                op.withValue("read", 0);
            } else {
                op.withValue("read", 1);
            }
            if ("NORMAL".equals(smsData.summary.attribute)) {
                op.withValue("locked", 0);
            } else {
                op.withValue("locked", 1);
            }
            // createDate is in seconds: 1234 is written as "1234000" milliseconds. A createDate of
            // 0 or less writes no date value.
            if (smsData.summary.createDate > 0) {
                op.withValue(
                        "date",
                        Long.toString(Long.valueOf(smsData.summary.createDate).longValue() * 1000L));
            }
            // For scheduled items, incoming ones are stored as not reserved, and others stay
            // reserved only while their time is still ahead. Example: createDate 5 is 5000 ms,
            // earlier than now, so reserved becomes 0.
            if (smsData.summary.reserved > 0) {
                long inputtime = System.currentTimeMillis();
                long currentTime = Long.valueOf(smsData.summary.createDate) * 1000L;
                if (1==smsData.summary.folder) {
                    op.withValue("reserved", 0);
                } else {
                    if (smsData.summary.createDate > 0) {
                        if (currentTime <= inputtime) {
                            op.withValue("reserved", 0);
                        } else {
                            op.withValue("reserved", 1);
                        }
                    } else {
                        op.withValue("reserved", 0);
                    }
                }
            }

            // The folder number is written as the provider type, so the values parsing produces
            // (1, 2, 3, 6, 11, 12) pass through unchanged.
            op.withValue("type", smsData.summary.folder);

            op.withValue("sim_slot", smsData.summary.simSlot);

            op.withValue("seen", smsData.summary.seen);

            /* no thread address and hidden: store as not hidden */
            if (TextUtils.isEmpty(smsData.summary.threadAddress)
                    && smsData.summary.hidden == 1) {
                NpsLogger.log(1, "Hidden 0 ");
                op.withValue("hidden", 0);
            } else {
                op.withValue("hidden", smsData.summary.hidden);
            }

            if (smsData.summary.groupType != 0) {
                op.withValue("group_type",
                        smsData.summary.groupType);
            }

            // Yield points let the provider split the long batch into smaller transactions.
            op.withYieldAllowed(true);
            smsOperations.add(op.build());
            insertedData.add(smsData);
        }

        // Nothing to apply when every message was scheduled and left out; this counts as success.
        if (insertedData.isEmpty()) {
            return ret;
        }

        String sids = "";
        try {
            NpsLogger.log(1, "smlCreateSmsItem applybatch start");
            // result[k] belongs to smsOperations[k], which is why createdPosition recorded the
            // operation indexes.
            ContentProviderResult[] result = contentResolver.applyBatch("sms", smsOperations);
            for (int i = 0; i < nCount; i++) {
                if (createdPosition[i] < 0) {
                    continue;
                }
                sids = sids
                        + result[createdPosition[i]].uri.getPathSegments()
                                .get(0);
                sids = sids+",";
            }

            logSid.append(sids);
            String resultIds[] = sids.split(",");
            // Example: backed-up ids 10 and 12 inserted as rows 57 and 58 add 10→57 and 12→58 to
            // resultID.
            for (int i = 0; i < resultIds.length; i++) {
                // resultID maps the backed-up id of each inserted message to the row id created
                // for it. The group update below looks parents up there.
                resultID.append(((ResultBundle) insertedData.get(i)).summary.msgId,
                        Integer.parseInt(resultIds[i]));
            }

            /* update group id */
            String createdIds[] = logSid.toString().split(",");
            // Each created row looks up its backed-up group id in resultID; SparseIntArray.get
            // gives 0 when that parent has not been inserted. Example: message 12 with group id
            // 10, where 10 became 57, gets group_id 57.
            for (int i = 0; i < createdIds.length; i++) {
                ContentValues contentValues = new ContentValues();
                int tcont = resultID.get(((Integer) groupIdTable.get(i)).intValue());

                if (tcont != 0) {
                    String where_msg_id = "_id =" + "\""
                            + createdIds[i] + "\"";
                    contentValues.put("group_id", Integer.valueOf(tcont));
                    contentResolver.update(uriSms, contentValues, where_msg_id, null);
                } else if(((ResultBundle)insertedData.get(i)).summary.hidden == 1 && orderGroupId[0] != 0){
                    String where_msg_id = "_id =" + "\""
                            + createdIds[i] + "\"";
                    contentValues.put("group_id", Integer.valueOf(orderGroupId[0]));
                    contentResolver.update(uriSms, contentValues, where_msg_id, null);
                }
            }

            // These tables serve only the current batch; resultID is kept for later batches.
            groupIdTable.clear();
            orderSmsId.clear();
            logSid.setLength(0);

            // An applyBatch that produced no usable id counts as failure.
            if (TextUtils.isEmpty(sids)) {
                ret = SmlDbResult.SML_DB_FAIL.ordinal();
            }
        } catch (Exception e) {
            e.printStackTrace();
            NpsLogger.log(2, "e : " + e.toString());
            ret = SmlDbResult.SML_DB_FAIL.ordinal();
        }
        NpsLogger.log(1, "applybatch sid = " + sids + "\n");
        // Cleared after success and failure alike, so the next batch starts empty.
        smsOperations.clear();
        return ret;
    }

    /**
     * MMS version of collectSmsIds: appends each matching id plus a comma, with msg_box codes 466,
     * 467, 469 and 477. It also leaves out rows with m_type 134, 130 or 135 and rows listed by
     * getFailedMmsFlags. Returns SML_DB_SUCCESS's ordinal once the cursor has been read, even if
     * nothing was appended.
     */
    public static int collectMmsIds(final int nFolderType,
            final StringBuilder szIdList) {
        NpsLogger.log(1, "getNewMmsAllIdList");
        int nRet = SmlDbResult.SML_DB_FAIL.ordinal();

        String where = "";
        switch (nFolderType) {
        case 466:
            where = "(msg_box='2')";
            break;
        case 467:
            where = "(msg_box='1')";
            break;
        case 469:
            where = "(msg_box='4')";
            break;
        case 477:
            where = "(msg_box='2' OR msg_box='1')";
            break;
        default:
            break;
        }

        if (!smlModelDefine.isScheduledSendEnabled()){
            where = where +" AND reserved='0'";
        }

        Uri uri = Uri.parse("content://mms/");

        if (null == smlNpsService.appContext) {
            return nRet;
        }

        ContentResolver contentResolver = smlNpsService.appContext
                .getContentResolver();
        if (null== contentResolver){
            return nRet;
        }

        // Ids of MMS rows listed in the pending-messages table; those rows are left out of the
        // backup.
        HashMap failedMms = new HashMap();
        failedMms = getFailedMmsFlags();
        Cursor cursor = contentResolver.query(uri, null, where, null, null);
        if (null == cursor) {
            return nRet;
        }

        if (cursor.moveToFirst()) {
            int messageType = 0;
            do {
                messageType = cursor
                        .getInt(cursor
                                .getColumnIndex("m_type"));
                if (messageType != 134 && messageType != 130 && messageType != 135) {
                    // The autoboxed int id matches the Integer keys getFailedMmsFlags stores.
                    if (!failedMms.containsKey(cursor.getInt(cursor.getColumnIndex("_id")))) {
                        szIdList.append(cursor
                                .getString(cursor
                                        .getColumnIndex("_id")));
                        szIdList.append(",");
                    } else {
                        NpsLogger
                                .log(1, "Failed MMS Message Skip");
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        nRet = SmlDbResult.SML_DB_SUCCESS.ordinal();

        return nRet;
    }

    /**
     * Reads each MMS row named by the comma-terminated id list, in _id order, with its addr and
     * part rows, and appends one ResultBundle with filled MmsData details per row to mmsList. Part
     * data files are copied to the message folder through saveMmsAttachFile unless nFolder is 10.
     * Returns SML_DB_SUCCESS's ordinal after the last row, SML_DB_DEVICE_FULL's when a copy finds
     * storage short, and SML_DB_FAIL's when the context or a main, addr or part cursor is missing;
     * items appended before an early return stay in mmsList.
     */
    public static int loadMmsItems(int nFolder, final String szIdList,
            final ArrayList mmsList) {

        NpsLogger.log(1, "getNewMmsAllGetItem");
        int nRet = SmlDbResult.SML_DB_FAIL.ordinal();
        if (null == smlNpsService.appContext) {
            return nRet;
        }

        // Same trailing-comma removal as loadSmsItems; an empty list makes substring throw.
        String szThreadId = szIdList.substring(0,szIdList.length()-1);
        String any = "_id IN (" + szThreadId +")";

        ContentResolver contentResolver = smlNpsService.appContext
                .getContentResolver();

        Cursor cursor = contentResolver
                .query(Uri.parse("content://mms/"), null, any, null, "_id asc");
        if (null == cursor) {
            return nRet;
        }

        if (cursor.moveToFirst()) {
            do {
                ResultBundle SmlMMSRead = new ResultBundle();
                SmlMMSRead.details = new MmsData();
                String tr_id = "";
                int d_rpt = 0;
                String priority = "NOTSET";
                int nMmSlotIndex = -1;
                // Zeroed so that a thread without a classification column stores 0 for this
                // message.
                mmsThreadClassification = 0;
                // Per-message lists: the file, content id, content location, name and fn lists get
                // one entry per part row, the type list one per part with a non-empty content
                // type, and the three body lists one per text/plain part with text.
                ArrayList SmlMmsBodysChars = new ArrayList();
                ArrayList SmlMmsBodysSequences = new ArrayList();
                ArrayList SmlMmsBodys = new ArrayList();
                ArrayList SmlMmsFiles = new ArrayList();
                ArrayList SmlMmsTypes = new ArrayList();
                ArrayList SmlMmsContentIds = new ArrayList();
                ArrayList SmlMmsContentLocations = new ArrayList();
                ArrayList SmlMmsNames = new ArrayList();
                ArrayList FNs = new ArrayList();
                String firstAddr = "";
                ArrayList SmlMmsReceivers = new ArrayList();

                int type = cursor
                        .getInt(cursor
                                .getColumnIndex("m_type"));
                // Rows with m_type 134, 130 or 135 are passed over without adding an item,
                // matching collectMmsIds.
                if (type != 134 && type != 130 && type != 135) {
                    // Only 128 and 132 are kept; any other type is recorded as 0, and
                    // createMmsMessages skips a type-0 item that has no attachment types.
                    int messageTypeCode = type == 128 ? 128 : type == 132 ? 132 : 0;
                    int nTmpMessageId = cursor.getInt(cursor
                            .getColumnIndex("_id"));
                    String tmp_MessageID = !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("m_id")))
                            ? cursor.getString(cursor.getColumnIndex("m_id")) : "";
                    String tmp_subject = !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("sub")))
                            ? cursor.getString(cursor.getColumnIndex("sub")) : "";
                    // The mms date column is in seconds, read as an int and passed unchanged to
                    // widen the MMS date bounds.
                    int nDate = cursor.getInt(cursor
                            .getColumnIndex("date"));

                    trackMmsTime((long) nDate);

                    int reserved = cursor
                            .getInt(cursor
                                    .getColumnIndex("reserved"));
                    int status = cursor
                            .getInt(cursor
                                    .getColumnIndex("read"));
                    int sent = cursor
                            .getInt(cursor
                                    .getColumnIndex("date_sent"));
                    String contentType1 = !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("ct_t")))
                            ? cursor.getString(cursor.getColumnIndex("ct_t")) : "";
                    int expiry = cursor
                            .getInt(cursor
                                    .getColumnIndex("exp"));
                    int lock = cursor
                            .getInt(cursor
                                    .getColumnIndex("locked"));
                    int seen = cursor
                            .getInt(cursor
                                    .getColumnIndex("seen"));
                    int nTmpThreadId = cursor
                            .getInt(cursor
                                    .getColumnIndex("thread_id"));
                    int rrCode = cursor
                            .getInt(cursor
                                    .getColumnIndex("rr"));
                    // Read report 128 becomes 0 and 129 becomes 1; any other value also becomes 0.
                    // insertMmsBatch maps 0 back to 128 and any other value to 129.
                    int rr = rrCode == 128 ? 0 : rrCode == 129 ? 1 : 0;
                    int drCode = cursor
                            .getInt(cursor
                                    .getColumnIndex("d_rpt"));
                    // Delivery report uses the same 128/129 mapping; any other value leaves d_rpt
                    // at 0.
                    if (drCode == 128) {
                        d_rpt = 0;
                    } else if (drCode == 129) {
                        d_rpt = 1;
                    }
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("tr_id")))) {
                        tr_id = cursor
                                .getString(cursor
                                        .getColumnIndex("tr_id"));
                    }
                    int respStatus = cursor
                            .getInt(cursor
                                    .getColumnIndex("resp_st"));
                    int retrStatus = cursor
                            .getInt(cursor
                                    .getColumnIndex("retr_st"));
                    String messageClass;
                    if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("m_cls")))) {
                        messageClass = cursor
                                .getString(cursor
                                        .getColumnIndex("m_cls"));
                    } else {
                        messageClass = "";
                    }
                    // Upper-cased with Locale.US, or "NOTSET" when empty; insertMmsBatch writes
                    // "NOTSET" as null and lower-cases the others.
                    String mClass = !TextUtils.isEmpty(messageClass) ? messageClass.toUpperCase(Locale.US) : "NOTSET";

                    // For one sales code the pri column is not read and priority stays "NOTSET";
                    // insertMmsBatch likewise skips pri for that code.
                    if (!"VZW".equals(smlModelDefine.getSalesCode())) {
                        int temp_priority = cursor
                                .getInt(cursor
                                        .getColumnIndex("pri"));
                        if (temp_priority == 128) {
                            priority = "LOW";
                        } else if (temp_priority == 129) {
                            priority = "MEDIUM";
                        } else if (temp_priority == 130) {
                            priority = "HIGH";
                        } else {
                            priority = "NOTSET";
                        }
                    }

                    int folderType = cursor
                            .getInt(cursor
                                    .getColumnIndex("msg_box"));

                    // -1 marks a missing sim_slot column; toMmsXml writes PhoneType only for slots
                    // 0 and 1.
                    if (cursor.getColumnIndex("sim_slot") != -1) {
                        nMmSlotIndex = cursor.getInt(cursor.getColumnIndex("sim_slot"));
                    }

                    Uri addrUri = Uri.parse("content://mms/"
                            + nTmpMessageId + "/addr");
                    Cursor addrCursor = contentResolver.query(addrUri, null,
                            null, null, null);
                    // A missing addr cursor closes the message cursor and returns SML_DB_FAIL's
                    // ordinal; items already in mmsList stay there.
                    if (null == addrCursor) {
                        NpsLogger.log(1, "addrcursor null\n");
                        cursor.close();
                        return nRet;
                    }
                    if (addrCursor.moveToFirst()) {
                        firstAddr = "";
                        do {
                            int addrType = addrCursor.getInt(addrCursor
                                    .getColumnIndex("type"));
                            String tmpAddr = addrCursor.getString(addrCursor
                                    .getColumnIndex("address"));

                            // Type 137 rows supply the sender, the last one winning; type 151 rows
                            // are receivers; for both, insert-address-token placeholders are
                            // dropped. Rows of any other type go to receivers as they are.
                            if (addrType == 151) {
                                if (!"insert-address-token".equals(tmpAddr)) {
                                    SmlMmsReceivers.add(tmpAddr);
                                }
                            } else if (addrType == 137) {
                                if (!"insert-address-token".equals(tmpAddr)) {
                                    firstAddr = tmpAddr;
                                }
                            } else {
                                SmlMmsReceivers.add(tmpAddr);
                            }
                        } while (addrCursor.moveToNext());
                    }
                    addrCursor.close();

                    // Parts are matched through their mid column against this message's id.
                    String part_selection = "mid = '" + nTmpMessageId + "'";
                    Cursor mmsPartCursor = contentResolver
                            .query(Uri
                                    .parse("content://mms/part"),
                            null, part_selection, null, null);

                    if (null == mmsPartCursor) {
                        NpsLogger.log(1, "partcursor null\n");
                        cursor.close();
                        return nRet;
                    }

                    // Counts parts with a non-empty content type, one per type entry; toMmsXml
                    // uses it as the number of attachment entries to write.
                    int nMultipartAttCount;
                    String smil;
                    if (mmsPartCursor.moveToFirst()) {
                        String localFileName = "";
                        int nMultipartSmilCount = 0;
                        nMultipartAttCount = 0;
                        int nMmsAttType = 0;
                        smil = "";
                        do {
                            String _id = mmsPartCursor
                                    .getString(mmsPartCursor
                                            .getColumnIndex("_id"));
                            String nMultipartFilePath = mmsPartCursor
                                    .getString(mmsPartCursor
                                            .getColumnIndex("_data"));
                            String mTxtFilePath = mmsPartCursor
                                    .getString(mmsPartCursor
                                            .getColumnIndex("text"));

                            // Every part row adds one file entry, "" when it has no data file, so
                            // the file list stays aligned with the cid, cl, name and fn lists.
                            if (TextUtils.isEmpty(nMultipartFilePath)) {
                                SmlMmsFiles.add("");
                            } else {
                                // Drops the last extension from the data file's name:
                                // "/x/PART_1.jpg" gives "PART_1", "a.b.jpg" gives "a.b", and a
                                // name without a dot is kept whole.
                                String[] tempFile = nMultipartFilePath
                                        .split("/");
                                String[] tempM_Id = tempFile[tempFile.length - 1]
                                        .split("\\.");
                                String mediaFName;
                                if (tempM_Id.length > 1) {
                                    int mNameLngth = tempFile[tempFile.length - 1]
                                            .length()
                                            - tempM_Id[tempM_Id.length - 1].length();
                                    mediaFName = tempFile[tempFile.length - 1]
                                            .substring(0, mNameLngth - 1);
                                } else {
                                    mediaFName = tempFile[tempFile.length - 1]
                                            .toString();
                                }

                                // Re-decodes the name's ISO-8859-1 bytes with the platform default
                                // charset before the name is normalised.
                                try {
                                    localFileName = new String(
                                            mediaFName
                                                    .getBytes("ISO-8859-1"));
                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }

                                localFileName = ContactStore.normalizeFileName(localFileName);

                                // With nFolder 10 no file is copied, but the name is still
                                // recorded as the attachment path.
                                if (nFolder != 10) {
                                    nMmsAttType = saveMmsAttachFile(_id,
                                            localFileName);
                                    // Storage shortage aborts the whole read: both cursors are
                                    // closed and the device-full code is returned without adding
                                    // the current message.
                                    if (nMmsAttType == SmlDbResult.SML_DB_DEVICE_FULL.ordinal()) {
                                        mmsPartCursor.close();
                                        cursor.close();
                                        return nMmsAttType;
                                    }
                                }

                                if (0 <= nMmsAttType) {
                                    SmlMmsFiles.add(localFileName);
                                }
                            }

                            // Content id, content location, name and fn are normalised through
                            // ContactStore, with "" standing in for an empty value so the lists
                            // stay aligned.
                            String contentId = mmsPartCursor.getString(mmsPartCursor.getColumnIndex("cid"));
                            SmlMmsContentIds.add(TextUtils.isEmpty(contentId) ? "" : ContactStore.normalizeText(contentId));
                            String contentLocation = mmsPartCursor.getString(mmsPartCursor.getColumnIndex("cl"));
                            SmlMmsContentLocations.add(TextUtils.isEmpty(contentLocation) ? "" : ContactStore.normalizeText(contentLocation));
                            String mmsFileName = mmsPartCursor.getString(mmsPartCursor.getColumnIndex("name"));
                            SmlMmsNames.add(TextUtils.isEmpty(mmsFileName) ? "" : ContactStore.normalizeText(mmsFileName));
                            String tempFNs = mmsPartCursor.getString(mmsPartCursor.getColumnIndex("fn"));
                            FNs.add(TextUtils.isEmpty(tempFNs) ? "" : ContactStore.normalizeText(tempFNs));

                            String mmsContentType = mmsPartCursor
                                    .getString(mmsPartCursor
                                            .getColumnIndex("ct"));

                            // The content type decides which lists a part feeds. Media and other
                            // types add only a type entry; text/plain with text also adds its
                            // length, sequence number and text to the body lists; application/smil
                            // keeps its text as the message's SMIL.
                            if (!TextUtils.isEmpty(mmsContentType)) {
                                String[] mType = mmsContentType.split("/");

                                if ("image".equals(mType[0])
                                        || "video".equals(mType[0])
                                        || "audio".equals(mType[0])) {
                                    nMultipartAttCount++;
                                    SmlMmsTypes.add(mmsContentType);

                                } else if ("text".equals(mType[0])) {
                                    // Sequence numbers count text bodies from 1, and a body
                                    // "hello" records the length "5".
                                    if ("plain".equals(mType[1])) {
                                        if (!TextUtils.isEmpty(mTxtFilePath)) {
                                            nMultipartSmilCount++;
                                            SmlMmsBodysChars
                                                    .add(String.valueOf(mTxtFilePath
                                                            .length()));
                                            SmlMmsBodysSequences
                                                    .add(String.valueOf(nMultipartSmilCount));
                                            SmlMmsBodys.add(mTxtFilePath);

                                            nMultipartAttCount++;
                                            SmlMmsTypes.add(mmsContentType);
                                        } else {
                                            nMultipartAttCount++;
                                            SmlMmsTypes.add(mmsContentType);
                                        }

                                    } else if (!TextUtils.isEmpty(mType[1])) {
                                        nMultipartAttCount++;
                                        SmlMmsTypes.add(mmsContentType);
                                    }
                                } else if ("application".equals(mType[0])) {
                                    // If a message has several SMIL parts, the last one read wins.
                                    if ("smil".equals(mType[1])) {
                                        String tempSmil = mmsPartCursor
                                                .getString(mmsPartCursor
                                                        .getColumnIndex("text"));
                                        if (!TextUtils.isEmpty(tempSmil)) {
                                            smil = ContactStore
                                                    .normalizeText(tempSmil);

                                            SmlMmsTypes.add(mmsContentType);
                                            nMultipartAttCount++;

                                        } else {
                                            smil = "";
                                            nMultipartAttCount++;
                                            SmlMmsTypes.add(mmsContentType);
                                        }

                                    } else {
                                        nMultipartAttCount++;
                                        SmlMmsTypes.add(mmsContentType);
                                    }
                                } else {
                                    nMultipartAttCount++;
                                    SmlMmsTypes.add(mmsContentType);
                                }
                            }
                        } while (mmsPartCursor.moveToNext());
                    } else {
                        // A message without parts is kept with no attachments and an empty SMIL.
                        smil = "";
                        nMultipartAttCount = 0;
                    }

                    mmsPartCursor.close();

                    // The second argument 0 routes the thread's classification into
                    // mmsThreadClassification, which the next line reads.
                    String mAddress = getThreadAddresses(nTmpThreadId, 0);
                    int nMmsThreadClassificationType = mmsThreadClassification;

                    SmlMMSRead.details.messageId = tmp_MessageID;
                    SmlMMSRead.details.subject = tmp_subject;
                    SmlMMSRead.details.sender = firstAddr;
                    SmlMMSRead.details.receivers = SmlMmsReceivers;
                    SmlMMSRead.details.contentType = contentType1;
                    SmlMMSRead.details.transactionId = tr_id;
                    SmlMMSRead.details.attachFilePaths = SmlMmsFiles;
                    SmlMMSRead.details.attachFileTypes = SmlMmsTypes;
                    SmlMMSRead.details.attachContentIds = SmlMmsContentIds;
                    SmlMMSRead.details.attachContentLocations = SmlMmsContentLocations;
                    SmlMMSRead.details.attachFileNames = SmlMmsNames;
                    SmlMMSRead.details.attachFns = FNs;
                    SmlMMSRead.details.bodyLengths = SmlMmsBodysChars;
                    SmlMMSRead.details.bodySequences = SmlMmsBodysSequences;
                    SmlMMSRead.details.bodies = SmlMmsBodys;
                    SmlMMSRead.details.smil = smil;
                    SmlMMSRead.details.attachCount = nMultipartAttCount;
                    SmlMMSRead.details.date = nDate;
                    SmlMMSRead.details.reserved = reserved;
                    SmlMMSRead.details.read = status;
                    SmlMMSRead.details.dateSent = sent;
                    SmlMMSRead.details.expiry = expiry;
                    SmlMMSRead.details.locked = lock;
                    SmlMMSRead.details.seen = seen;
                    SmlMMSRead.details.threadId = nTmpThreadId;
                    SmlMMSRead.details.readReport = rr;
                    SmlMMSRead.details.deliveryReport = d_rpt;
                    SmlMMSRead.details.responseStatus = respStatus;
                    SmlMMSRead.details.retrieveStatus = retrStatus;
                    SmlMMSRead.details.messageType = messageTypeCode;
                    SmlMMSRead.details.messageClass = mClass;
                    SmlMMSRead.details.priority = priority;
                    // mmFlag 8 and storage 1 are fixed values for every backed-up message.
                    SmlMMSRead.details.mmFlag = 8;
                    SmlMMSRead.details.simSlot = nMmSlotIndex;
                    SmlMMSRead.details.msgBox = folderType;
                    SmlMMSRead.details.storage = 1;
                    SmlMMSRead.details.threadAddress = mAddress;
                    SmlMMSRead.details.threadClassification = nMmsThreadClassificationType;
                    mmsList.add(SmlMMSRead);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        nRet = SmlDbResult.SML_DB_SUCCESS.ordinal();

        return nRet;

    }

    public static int saveMmsAttachFile(String mmsPartFileID,
            String mediaFName) {
        NpsLogger.log(1, "getNewMmsAttFileData");
        int nRet = SmlDbResult.SML_DB_FAIL.ordinal();
        if (null == smlNpsService.appContext) {
            return nRet;
        }
        Uri mmsPartImageFileUri = Uri.parse("content://mms/part/"
                + mmsPartFileID);
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ContentResolver contentResolver = smlNpsService.appContext
                .getContentResolver();
        if (null == contentResolver) {
            return nRet;
        }
        String mediaPath = smlModelDefine.getExternalStoragePath()
                + "/_SamsungBnR_/ABR/Message/";
        String pathname = mediaPath + mediaFName;

        // The notify calls run only when makeDirectories returns true, announcing each folder
        // level to notifyMtpObjectChange.
        if (smlModelDefine.makeDirectories(mediaPath)) {
            smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext,
                    smlModelDefine.OBJECT_ADDED_CODE,
                    smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_");
            smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext,
                    smlModelDefine.OBJECT_ADDED_CODE, smlModelDefine.getExternalStoragePath()
                            + "/_SamsungBnR_/ABR/");
            smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext,
                    smlModelDefine.OBJECT_ADDED_CODE, smlModelDefine.getExternalStoragePath()
                            + "/_SamsungBnR_/ABR/Message/");
        }
        try {
            bufferedInputStream = new BufferedInputStream(
                    contentResolver.openInputStream(mmsPartImageFileUri));

            File mmsAttachFile = new File(pathname);
            // available() is the size estimate for both the storage check and the buffer; a stream
            // can report less than the part's full size.
            int tempFileSize = bufferedInputStream.available();
            if( isStorageShort(tempFileSize) == 1 ){
                smlModelDefine.notifyMtpObjectChange(smlNpsService.appContext,
                        smlModelDefine.OBJECT_PROP_CHANGED_CODE, smlModelDefine.getExternalStoragePath()
                        + "/_SamsungBnR_/ABR/Message/");
                // The finally block still closes the input stream on this early return; no output
                // file has been opened yet.
                return SmlDbResult.SML_DB_DEVICE_FULL.ordinal();
            }

            int chunkSize = 1024 * 1000;
            // The buffer is capped at 1,024,000 bytes: a 3,000,000-byte estimate copies in reads
            // of up to 1,024,000 bytes, a 5,000-byte one through a 5,000-byte buffer.
            if (tempFileSize > chunkSize) {
                tempFileSize = chunkSize;
            }

            byte[] attchFileData = new byte[tempFileSize];
            int bytesRead = 0;
            bufferedOutputStream = new BufferedOutputStream(
                    new FileOutputStream(mmsAttachFile));
            // Copies until read returns -1 or 0; a zero-sized buffer makes the first read return 0
            // and ends the loop.
            do {
                bytesRead = bufferedInputStream.read(attchFileData, 0,
                        tempFileSize);
                if (bytesRead == -1) {
                    break;
                } else {
                    bufferedOutputStream
                            .write(attchFileData, 0, bytesRead);
                }

            } while (bytesRead != 0);
            bufferedOutputStream.flush();
            // Success is reported only after the stream has been written and flushed.
            nRet = SmlDbResult.SML_DB_SUCCESS.ordinal();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return nRet;
    }

    /**
     * Serializes MMS bundles into the MessageData/MMSList document that parseMmsXml reads. Each
     * item holds scalar fields, an AttachData list with one MMSAttachData per attachment, the same
     * attachment values again joined with ";", an MMSBody with Base64 text bodies, and the SMIL
     * text. Returns "" if the serializer throws.
     */
    public static String toMmsXml( ArrayList mmsList) {
        boolean fail = true;
        NpsLogger.log(1, "AttachParamMMSData");
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        // Join buffers for the repeated ";"-separated attachment fields; they are reset at the
        // start of every item.
        StringBuffer AttachedFileTypes = new StringBuffer();
        StringBuffer AttachemntContentIds = new StringBuffer();
        StringBuffer ContentLocations = new StringBuffer();
        StringBuffer AttachFilePathsPhone = new StringBuffer();
        StringBuffer AttachmnetFileNames = new StringBuffer();
        StringBuffer FNs = new StringBuffer();

        String szMessageXml = "";
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
                                    true);
            serializer.startTag("", "MessageData");
            serializer.attribute("", "xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");
            serializer.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            serializer.attribute("", "xmlns", "Kies.Common.Data");
            serializer.startTag("", "MMSList");

            for (int i = 0; i < mmsList.size(); i++) {
                AttachedFileTypes.setLength(0);
                AttachemntContentIds.setLength(0);
                ContentLocations.setLength(0);
                AttachFilePathsPhone.setLength(0);
                AttachmnetFileNames.setLength(0);
                FNs.setLength(0);

                ResultBundle obj = (ResultBundle) mmsList.get(i);
                serializer.startTag("", "MMSStoreItem");
                serializer.startTag("", "Folder");
                // The folder label comes from the item's msg_box value through getFolderLabel.
                serializer.text(getFolderLabel(obj.details.msgBox));
                serializer.endTag("", "Folder");

                serializer.startTag("", "Sender");
                if (!TextUtils.isEmpty(obj.details.sender)) {
                    serializer.text(obj.details.sender);
                }
                serializer.endTag("", "Sender");

                // Receivers are written one string element each; parseMmsXml collects them into a
                // fresh list.
                serializer.startTag("", "Receivers");
                if (null != obj.details.receivers && !obj.details.receivers.isEmpty()) {
                    NpsLogger.log(1, "msgInfo.msgMmsRead.szTo");
                    int receiverSize = obj.details.receivers.size();
                    for (int j = 0; j < receiverSize; j++) {
                        serializer.startTag("", "string");
                        serializer.text((String) obj.details.receivers
                                .get(j));
                        serializer.endTag("", "string");
                    }
                }
                serializer.endTag("", "Receivers");

                serializer.startTag("", "MessageID");
                if (!TextUtils.isEmpty(obj.details.messageId)) {
                    serializer.text(obj.details.messageId);
                }
                serializer.endTag("", "MessageID");

                serializer.startTag("", "Transaction_ID");
                if (!TextUtils.isEmpty(obj.details.transactionId)) {
                    serializer.text(obj.details.transactionId);
                }
                serializer.endTag("", "Transaction_ID");

                // Subject (Base64 Encoded)
                serializer.startTag("", "Subject");
                // The subject is Base64 of its default-charset bytes, decoded back by parseMmsXml.
                if (!TextUtils.isEmpty(obj.details.subject)) {
                    serializer.text(new String(Base64Helper
                            .encodeBase64(obj.details.subject
                                    .getBytes())));
                }
                serializer.endTag("", "Subject");

                serializer.startTag("", "TimeStamp");
                serializer.text(String.valueOf(obj.details.date));
                serializer.endTag("", "TimeStamp");

                serializer.startTag("", "ReadStatus");
                serializer.text(String.valueOf(obj.details.read));
                serializer.endTag("", "ReadStatus");

                // loadMmsItems stores only 0 or 1 for both reports, so ReadReport and
                // DeliveryReport are written for its items.
                if (obj.details.readReport < 2) {
                    serializer.startTag("", "ReadReport");
                    serializer.text(String.valueOf(obj.details.readReport));
                    serializer.endTag("", "ReadReport");
                }

                if (obj.details.deliveryReport < 2) {
                    serializer.startTag("", "DeliveryReport");
                    serializer.text(String.valueOf(obj.details.deliveryReport));
                    serializer.endTag("", "DeliveryReport");
                }

                if (!TextUtils.isEmpty(obj.details.messageClass)) {
                    serializer.startTag("", "MessageClass");
                    serializer.text(obj.details.messageClass);
                    serializer.endTag("", "MessageClass");
                }

                if (!TextUtils.isEmpty(obj.details.priority)) {
                    serializer.startTag("", "Priority");
                    serializer.text(obj.details.priority);
                    serializer.endTag("", "Priority");
                }

                // A slot of -1 from a missing column leaves PhoneType out, and parseMmsXml then
                // keeps MmsData's initial simSlot.
                if ( (obj.details.simSlot == 0) || (obj.details.simSlot == 1) ){
                    serializer.startTag("", "PhoneType");
                    serializer.text(String.valueOf(obj.details.simSlot));
                    serializer.endTag("", "PhoneType");
                }

                serializer.startTag("", "Sent");
                serializer.text(String.valueOf(obj.details.dateSent));
                serializer.endTag("", "Sent");

                serializer.startTag("", "Storage");
                serializer.text(String.valueOf(obj.details.storage));
                serializer.endTag("", "Storage");

                serializer.startTag("", "ContentType");
                if (!TextUtils.isEmpty(obj.details.contentType)) {
                    serializer.text(obj.details.contentType);
                }
                serializer.endTag("", "ContentType");

                // Expiry is written only when positive, and RetrieveStatus below likewise.
                if ( obj.details.expiry > 0 ) {
                    serializer.startTag("", "Expiry");
                    serializer.text(String.valueOf(obj.details.expiry));
                    serializer.endTag("", "Expiry");
                }

                serializer.startTag("", "Locked");
                serializer.text(String.valueOf(obj.details.locked));
                serializer.endTag("", "Locked");

                if ( obj.details.retrieveStatus > 0 ){
                    serializer.startTag("", "RetrieveStatus");
                    serializer.text(String.valueOf(obj.details.retrieveStatus));
                    serializer.endTag("", "RetrieveStatus");
                }

                serializer.startTag("", "Seen");
                serializer.text(String.valueOf(obj.details.seen));
                serializer.endTag("", "Seen");

                serializer.startTag("", "ThreadId");
                serializer.text(String.valueOf(obj.details.threadId));
                serializer.endTag("", "ThreadId");

                // Written even when empty; an empty element gives parseMmsXml no text, so
                // threadAddress stays empty and insertMmsBatch falls back to the sender and
                // receivers.
                serializer.startTag("", "ThreadsAddress");
                serializer.text(String.valueOf(obj.details.threadAddress));
                serializer.endTag("", "ThreadsAddress");

                serializer.startTag("", "thread_classification");
                serializer.text(String.valueOf(obj.details.threadClassification));
                serializer.endTag("", "thread_classification");

                // ReserveTimestamp repeats date; parseMmsXml only tests it for text to set
                // reserved.
                if (obj.details.reserved == 1) {
                    serializer.startTag("", "ReserveTimestamp");
                    serializer.text(String.valueOf(obj.details.date));
                    serializer.endTag("", "ReserveTimestamp");
                }

                serializer.startTag("", "AttachFileCount");
                serializer.text(String.valueOf(obj.details.attachCount));
                serializer.endTag("", "AttachFileCount");

                serializer.startTag("", "AttachData");

                // Writes attachCount MMSAttachData elements from index-aligned lists; each of the
                // six lists needs at least attachCount entries, or get throws
                // IndexOutOfBoundsException.
                for (int index = 0; index < obj.details.attachCount; index++) {
                    serializer.startTag("", "MMSAttachData");
                    serializer.startTag("", "AttachFileType");
                    serializer.text((String) obj.details.attachFileTypes
                            .get(index));
                    serializer.endTag("", "AttachFileType");

                    serializer.startTag("", "AttachFileContentId");
                    serializer.text((String) obj.details.attachContentIds
                            .get(index));
                    serializer.endTag("", "AttachFileContentId");

                    serializer.startTag("", "AttachFileContentLocation");
                    serializer.text((String) obj.details.attachContentLocations
                            .get(index));
                    serializer.endTag("", "AttachFileContentLocation");

                    serializer.startTag("", "AttachFilePath");
                    serializer.text((String) obj.details.attachFilePaths
                            .get(index));
                    serializer.endTag("", "AttachFilePath");

                    serializer.startTag("", "AttachFileName");
                    serializer.text((String) obj.details.attachFileNames
                            .get(index));
                    serializer.endTag("", "AttachFileName");

                    serializer.startTag("", "FN");
                    serializer.text((String) obj.details.attachFns
                            .get(index));
                    serializer.endTag("", "FN");

                    serializer.endTag("", "MMSAttachData");
                }

                serializer.endTag("", "AttachData");

                serializer.startTag("", "MessageType");
                serializer.text(String.valueOf(obj.details.messageType));
                serializer.endTag("", "MessageType");

                serializer.startTag("", "MmFlag");
                serializer.text(String.valueOf(obj.details.mmFlag));
                serializer.endTag("", "MmFlag");

                // Joins the same values with ";": types ["image/jpeg","text/plain"] give
                // "image/jpeg;text/plain".
                int nIdx = obj.details.attachCount;
                for (int j = 0; j < nIdx; j++) {
                    if (j >= 1) {
                        if( null != AttachedFileTypes )
                        AttachedFileTypes = AttachedFileTypes.append(";");
                        if( null != AttachemntContentIds )
                        AttachemntContentIds = AttachemntContentIds.append(";");
                        if( null != ContentLocations )
                        ContentLocations = ContentLocations.append(";");
                        if( null != AttachFilePathsPhone )
                        AttachFilePathsPhone = AttachFilePathsPhone.append(";");
                        if( null != AttachmnetFileNames )
                        AttachmnetFileNames = AttachmnetFileNames.append(";");
                        if( null != FNs )
                        FNs = FNs.append(";");
                    }

                    if( null != AttachedFileTypes )
                    AttachedFileTypes = AttachedFileTypes.append((String) obj.details.attachFileTypes.get(j));
                    if( null != AttachemntContentIds )
                    AttachemntContentIds = AttachemntContentIds.append((String) obj.details.attachContentIds.get(j));
                    if( null != ContentLocations )
                    ContentLocations = ContentLocations.append((String) obj.details.attachContentLocations.get(j));
                    if( null != AttachFilePathsPhone )
                    AttachFilePathsPhone = AttachFilePathsPhone.append((String) obj.details.attachFilePaths.get(j));
                    if( null != AttachmnetFileNames )
                    AttachmnetFileNames = AttachmnetFileNames.append((String) obj.details.attachFileNames.get(j));
                    if( null != FNs )
                    FNs = FNs.append((String) obj.details.attachFns.get(j));
                }

                /* Write the attachment information one more time, ";"-separated */
                serializer.comment("Write an attachment information one more time.");

                // parseMmsXml takes attachment fields only inside AttachData, so these joined
                // copies outside it are not read back by it.
                serializer.startTag("", "AttachFileType");
                if (null != AttachedFileTypes && 0 < AttachedFileTypes.length()) {
                    serializer.text(AttachedFileTypes.toString());
                }
                serializer.endTag("", "AttachFileType");

                serializer.startTag("", "AttachFileContentId");
                if (null != AttachemntContentIds && 0 < AttachemntContentIds.length()) {
                    serializer.text(AttachemntContentIds.toString());
                }
                serializer.endTag("", "AttachFileContentId");

                serializer.startTag("", "AttachFileContentLocation");
                if (null != ContentLocations && 0 < ContentLocations.length()) {
                    serializer.text(ContentLocations.toString());
                }
                serializer.endTag("", "AttachFileContentLocation");

                serializer.startTag("", "AttachFilePathPhone");
                if (null != AttachFilePathsPhone && 0 < AttachFilePathsPhone.length()) {
                    serializer.text(AttachFilePathsPhone.toString());
                }
                serializer.endTag("", "AttachFilePathPhone");

                serializer.startTag("", "AttachFileName");
                if (null != AttachmnetFileNames && 0 < AttachmnetFileNames.length()) {
                    serializer.text(AttachmnetFileNames.toString());
                }
                serializer.endTag("", "AttachFileName");

                serializer.startTag("", "FN");
                if (null != FNs && 0 < FNs.length()) {
                    serializer.text(FNs.toString());
                }
                serializer.endTag("", "FN");

                serializer.startTag("", "MMSBody");
                // Only text bodies go here; TotalCount is the body count, and a single Body
                // element wraps every Length, Sequence, CharSet and Contents group.
                if (null != obj.details.bodies && !obj.details.bodies.isEmpty()) {
                    int nMultipartTextCount = obj.details.bodies.size();

                    serializer.startTag("", "TotalCount");
                    serializer.text(String.valueOf(nMultipartTextCount));
                    serializer.endTag("", "TotalCount");

                    serializer.startTag("", "Body");
                    for (int j = 0; j < nMultipartTextCount; j++) {
                        serializer.startTag("", "Length");
                        serializer.text((String) obj.details.bodyLengths
                                .get(j));
                        serializer.endTag("", "Length");

                        serializer.startTag("", "Sequence");
                        serializer.text((String) obj.details.bodySequences
                                .get(j));
                        serializer.endTag("", "Sequence");

                        // CharSet is written as the fixed value 2 and is not read back by
                        // parseMmsXml.
                        serializer.startTag("", "CharSet");
                        serializer.text(String.valueOf(2));
                        serializer.endTag("", "CharSet");

                        serializer.startTag("", "Contents");
                        // Contents hold Base64 of the body's default-charset bytes.
                        serializer.text(new String(Base64Helper
                                .encodeBase64(((String) obj.details.bodies
                                        .get(j)).getBytes())));
                        serializer.endTag("", "Contents");
                    }
                    serializer.endTag("", "Body");
                }

                serializer.endTag("", "MMSBody");

                serializer.startTag("", "AttachFileSmil");
                if (!TextUtils.isEmpty(obj.details.smil)) {
                    serializer.text(obj.details.smil);
                }
                serializer.endTag("", "AttachFileSmil");

                serializer.endTag("", "MMSStoreItem");

            }
            serializer.endTag("", "MMSList");

            fail = false;
            serializer.endTag("", "MessageData");
            serializer.endDocument();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            fail = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            fail = true;
        } catch (IOException e) {
            e.printStackTrace();
            fail = true;
        }

        szMessageXml = writer.toString();

        // A serializer error returns "" rather than the partial document.
        if (fail) {
            return "";
        }
        return szMessageXml;
    }

    /**
     * Rebuilds MMS bundles from the XML toMmsXml writes, with the same start-tag, text and end-tag
     * handling as parseSmsXml. Lists are created when their container starts: receivers at
     * Receivers, the six attachment lists at AttachData, the three body lists at MMSBody. Counting
     * MMSAttachData elements lets empty attachment values be padded so the lists stay
     * index-aligned.
     */
    public static ArrayList parseMmsXml(final String mmsXml) {
        NpsLogger.log(1, "smlParserMessageMMS");
        ResultBundle SmlMMSRead = null;
        boolean InnerLoop = false;
        boolean InnerLoop_Receiver = false;
        boolean InnerLoop_AttachFile = false;
        boolean InnerLoop_MMSBody = false;
        ArrayList SmlMms = new ArrayList();
        // Number of MMSAttachData elements opened in the current AttachData; reset when AttachData
        // ends and used to pad missing values.
        int cntAttachedFiles = 0;

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            parser.setInput(new StringReader(mmsXml));
            int eventType = parser.getEventType();
            String lastTag = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    lastTag = parser.getName();
                    if ("MMSStoreItem".equals(lastTag)) {
                        SmlMMSRead = new ResultBundle();
                        SmlMMSRead.details = new MmsData();
                        InnerLoop = true;
                    }

                    // The receivers list exists only once a Receivers element starts; an item
                    // without one keeps MmsData's initial receivers.
                    if ("Receivers".equals(lastTag)) {
                        if (null != SmlMMSRead) {
                            SmlMMSRead.details.receivers = new ArrayList();
                        }
                        InnerLoop_Receiver = true;
                    }

                    // The six attachment lists start empty at AttachData, so an item's lists hold
                    // only its own attachments.
                    if ("AttachData".equals(lastTag)) {
                        if (null != SmlMMSRead) {
                            SmlMMSRead.details.attachFileTypes = new ArrayList();
                            SmlMMSRead.details.attachContentIds = new ArrayList();
                            SmlMMSRead.details.attachContentLocations = new ArrayList();
                            SmlMMSRead.details.attachFilePaths = new ArrayList();
                            SmlMMSRead.details.attachFileNames = new ArrayList();
                            SmlMMSRead.details.attachFns = new ArrayList();
                        }
                        InnerLoop_AttachFile = true;
                    }

                    if ("MMSAttachData".equals(lastTag)) {
                        cntAttachedFiles++;
                    }

                    if ("MMSBody".equals(lastTag)) {
                        if (null != SmlMMSRead) {
                            SmlMMSRead.details.bodyLengths = new ArrayList();
                            SmlMMSRead.details.bodySequences = new ArrayList();
                            SmlMMSRead.details.bodies = new ArrayList();
                        }
                        InnerLoop_MMSBody = true;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    lastTag = "";

                    // Items are added at their end tag, so an item cut off by a parse error is
                    // lost.
                    if ("MMSStoreItem".equals(parser.getName())) {
                        if (null != SmlMMSRead) {
                            SmlMms.add(SmlMMSRead);
                        }
                        InnerLoop = false;
                    }
                    if ("Receivers".equals(parser.getName())) {
                        InnerLoop_Receiver = false;
                    }
                    if ("AttachData".equals(parser.getName())) {
                        cntAttachedFiles = 0;
                        InnerLoop_AttachFile = false;
                    }

                    /* pad missing attachment values so all lists stay aligned */
                    if ("MMSAttachData".equals(parser.getName()) && null != SmlMMSRead) {
                        // An empty element such as <AttachFileContentId/> produces no text event,
                        // so after the first MMSAttachData that list could hold 0 entries while
                        // the counter is 1; one "" is appended to bring it to 1 and keep the lists
                        // aligned.
                        if ((SmlMMSRead.details.attachFileTypes.size()) < cntAttachedFiles) {
                            SmlMMSRead.details.attachFileTypes.add("");
                        }
                        if ((SmlMMSRead.details.attachContentIds.size()) < cntAttachedFiles) {
                            SmlMMSRead.details.attachContentIds.add("");
                        }
                        if ((SmlMMSRead.details.attachContentLocations.size()) < cntAttachedFiles) {
                            SmlMMSRead.details.attachContentLocations.add("");
                        }
                        if ((SmlMMSRead.details.attachFilePaths.size()) < cntAttachedFiles) {
                            SmlMMSRead.details.attachFilePaths.add("");
                        }
                        if ((SmlMMSRead.details.attachFileNames.size()) < cntAttachedFiles) {
                            SmlMMSRead.details.attachFileNames.add("");
                        }
                        if ((SmlMMSRead.details.attachFns.size()) < cntAttachedFiles) {
                            SmlMMSRead.details.attachFns.add("");
                        }
                    }
                    if ("MMSBody".equals(parser.getName())) {
                        InnerLoop_MMSBody = true;
                    }
                    break;

                case XmlPullParser.TEXT:

                    if (InnerLoop) {
                        // Folder text is turned back into a msg_box value, OUTBOX becoming 4.
                        if ("Folder".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details
                                        .msgBox = folderLabelToCode(parser.getText());
                            }
                        }
                        if ("Sender".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.sender = parser.getText();
                            }
                        }
                        if (InnerLoop_Receiver && "string".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.receivers
                                        .add(parser.getText());
                            }
                        }
                        if ("MessageID".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.messageId = parser.getText();
                            }
                        }
                        if ("Transaction_ID".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.transactionId = parser.getText();
                            }
                        }
                        // Reverses toMmsXml's Base64 subject encoding with the default charset.
                        if ("Subject".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.subject = new String(
                                        Base64Helper.decodeBase64(parser
                                                .getText().getBytes()));
                            }
                        }
                        // Numeric fields use Integer.valueOf; non-numeric text throws
                        // NumberFormatException, which escapes both catch clauses of this method.
                        if ("TimeStamp".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.date = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("ReadStatus".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.read = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("ReadReport".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.readReport = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("DeliveryReport".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.deliveryReport = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("MessageClass".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.messageClass = parser.getText();
                            }
                        }
                        if ("Priority".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.priority = parser.getText();
                            }
                        }
                        if ("PhoneType".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.simSlot = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("Sent".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.dateSent = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("Storage".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.storage = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("Storage".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.storage = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("ContentType".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.contentType = parser.getText();
                            }
                        }
                        if ("Expiry".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.expiry = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("Locked".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.locked = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("RetrieveStatus".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.retrieveStatus = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("Seen".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.seen = Integer.valueOf(parser
                                        .getText());
                            }
                        }
                        if ("ThreadId".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.threadId = Integer.valueOf(parser
                                        .getText());
                            }
                        }

                        // Any non-empty text sets reserved to 1; the time itself comes from
                        // TimeStamp.
                        if ("ReserveTimestamp".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                if (!TextUtils.isEmpty(parser.getText())) {
                                    SmlMMSRead.details.reserved = 1;
                                } else {
                                    SmlMMSRead.details.reserved = 0;
                                }
                            }
                        }

                        // attachCount comes from the file, not from the list sizes; insertMmsParts
                        // relies on each list having at least that many entries.
                        if ("AttachFileCount".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.attachCount = Integer.valueOf(parser
                                        .getText());
                            }
                        }

                        // Attachment values are taken only inside AttachData, which keeps the
                        // joined copies written after it from being appended.
                        if (InnerLoop_AttachFile
                                && "AttachFileType".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.attachFileTypes
                                        .add(parser.getText());
                            }
                        }

                        if (InnerLoop_AttachFile
                                && "AttachFileContentId".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.attachContentIds
                                        .add(parser.getText());
                            }
                        }

                        if (InnerLoop_AttachFile
                                && "AttachFileContentLocation".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.attachContentLocations
                                        .add(parser.getText());
                            }
                        }

                        if (InnerLoop_AttachFile
                                && "AttachFilePath".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.attachFilePaths
                                        .add(parser.getText());
                            }
                        }

                        if (InnerLoop_AttachFile
                                && "AttachFileName".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.attachFileNames
                                        .add(parser.getText());
                            }
                        }

                        if (InnerLoop_AttachFile && "FN".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.attachFns
                                        .add(parser.getText());
                            }
                        }

                        if ("MessageType".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.messageType = Integer.valueOf(parser
                                        .getText());
                            }
                        }

                        if ("MmFlag".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.mmFlag = Integer.valueOf(parser
                                        .getText());
                            }
                        }

                        // Lengths, sequences and decoded contents are appended in document order,
                        // so index i of each list describes the same body.
                        if (InnerLoop_MMSBody && "Length".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.bodyLengths
                                        .add(parser.getText());
                            }
                        }

                        if (InnerLoop_MMSBody && "Sequence".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.bodySequences
                                        .add(parser.getText());
                            }
                        }

                        if (InnerLoop_MMSBody && "Contents".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.bodies.add(new String(
                                        Base64Helper.decodeBase64(parser
                                                .getText().getBytes())));
                            }
                        }

                        // The SMIL text is kept as written, without decoding.
                        if ("AttachFileSmil".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.smil = parser.getText();
                            }
                        }

                        if ("ThreadsAddress".equals(lastTag)) {
                            if (null != SmlMMSRead) {
                                SmlMMSRead.details.threadAddress = parser.getText();
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns the items completed before any parse or IO error.
        return SmlMms;
    }

    /**
     * Restores parsed MMS items: filters each by the requested date range, outbox box 4, empty
     * content and duplicates among rows that existed before the restore, then inserts the rest
     * through insertMmsBatch in batches of 20. Returns SML_DB_SUCCESS's ordinal once a batch
     * succeeded, otherwise SML_DB_FAIL's, and at the end drops the cached column indexes.
     */
    public static int createMmsMessages(final ArrayList messageData, int nTotalMmsCnt) {

        NpsLogger.log(1, "smlMMSCreate");

        int nRet = SmlDbResult.SML_DB_FAIL.ordinal();
        Uri uris = Uri.parse("content://mms/");
        int nDuplicated=0;
        int nRestoreCnt = 0;
        int nSkip=0;
        // Backed-up thread id to created thread id, shared with insertMmsBatch across batches and
        // cleared at the end.
        HashMap newThreadIdTables = new HashMap();
        if (null == smlNpsService.appContext) {
            return nRet;
        }

        ContentResolver contentResolver = smlNpsService.appContext
                .getContentResolver();
        if (null == contentResolver) {
            return nRet;
        }
        BackupFileChecker.updateMessageProgress(1, 0);
        // Highest existing MMS _id before any insert; "" when the table is empty or the query
        // fails, which turns the duplicate check off.
        Cursor cursor = contentResolver
                .query(uris, null, null, null, "_id desc");
        String strMaxId;
        if (cursor != null) {
            int id = cursor.getColumnIndex("_id");
            if (0 < cursor.getCount() && cursor.moveToFirst()) {
                strMaxId = cursor.getString(id);
            } else {
                strMaxId = "";
            }
            cursor.close();
        } else {
            strMaxId = "";
        }

        final ArrayList alMmsDataItem = new ArrayList();
        // Batches of 20 items; each batch also triggers part and address inserts for its items.
        final int nBatchSize = 20;
        int nCount = messageData.size();
        // the switch below sets the selection and its arguments afresh for each message
        String sdate = "";
        ArrayList<String> sdateArgs = new ArrayList<String>();
        for (int i = 0; i < nCount; i++) {
            BackupFileChecker.updateMessageProgress(1, i);
            boolean duplication = false;
            boolean skip = false;

            // Same range filter as for SMS: details.date is in seconds, so 1000 becomes 1000000 ms
            // before it is compared with the bounds.
            if (BackupFileChecker.requestStartTime != 0 && BackupFileChecker.endTime != 0) {
                long curD = ((ResultBundle) messageData.get(i)).details.date*1000L;
                if (BackupFileChecker.requestStartTime > curD || BackupFileChecker.endTime < curD ) {
                    NpsLogger.log(1, "Skip Mms Message");
                    nSkip++;
                    // on the last message the collected messages still have to be saved
                    if( i != nCount -1) {
                        continue;
                    }
                    skip = true;
                }
            }

            int nMmsBox = ((ResultBundle) messageData.get(i)).details.msgBox;
            // Box 4 is what folderLabelToCode returns for OUTBOX; such items are not restored.
            if (nMmsBox == 4) {
                NpsLogger.log(1, "Skip Outbox Message");
                nSkip++;
                // on the last message the collected messages still have to be saved
                if( i != nCount -1) {
                    continue;
                }
                skip = true;
            }

            // Resets the selection to this item's box; an unknown box is used verbatim, so 0 gives
            // msg_box = '0'.
            switch (nMmsBox) {
            case 1:
                sdate = "msg_box = '1'";
                sdateArgs.clear();
                break;
            case 2:
                sdate = "msg_box = '2'";
                sdateArgs.clear();
                break;
            case 3:
                sdate = "msg_box = '3'";
                sdateArgs.clear();
                break;
            case 4:
                sdate = "msg_box = '4'";
                sdateArgs.clear();
                break;
            default:
                sdate = "msg_box = '" + nMmsBox + "'";
                sdateArgs.clear();
                break;
            }

            // An item with no attachment types and message type 0 has nothing to restore and is
            // skipped.
            if (((ResultBundle) messageData.get(i)).details.attachFileTypes
                    .size() == 0
                    && ((ResultBundle) messageData.get(i)).details.messageType == 0) {
                skip = true;
            }

            /* duplicate check: same box and date, then same addresses */
            if (!skip && !TextUtils.isEmpty(strMaxId)) {
                // MMS dates are compared in seconds directly; an item without a date matches any
                // date in its box.
                if( ((ResultBundle) messageData.get(i)).details.date > 0 ){
                    sdate = sdate + " AND date=\"" +
                         ((ResultBundle) messageData.get(i)).details.date
                         + "\"";
                }

                // Limits candidates to rows that existed before this restore; strMaxId came from
                // the first query.
                sdate = sdate + " AND _id<=\"" + strMaxId + "\"";

                Cursor duplicateCursor = null;
                Cursor addrCursor = null;
                try {
                    duplicateCursor = contentResolver.query(uris, null, sdate,
                            sdateArgs.toArray(new String[sdateArgs.size()]), null);

                    if ( null != duplicateCursor ) {
                        int id = duplicateCursor.getColumnIndex("_id");
                        if (duplicateCursor.getCount() > 0 && duplicateCursor.moveToFirst()) {
                            do {
                                Uri addrUri = Uri.parse("content://mms/"
                                        + duplicateCursor.getString(id) + "/addr");
                                sdate = "";
                                sdateArgs.clear();
                                // For inbox items with a sender, a candidate counts as duplicate
                                // when it has a type 137 address equal to that sender.
                                if (nMmsBox == 1
                                        && !TextUtils.isEmpty(((ResultBundle) messageData.get(i)).details.sender)) {
                                    sdate = "(address=?) AND type=\"137\"";
                                    sdateArgs.add(((ResultBundle) messageData.get(i)).details.sender);
                                } else if (((ResultBundle) messageData.get(i)).details.receivers != null
                                        && !((ResultBundle) messageData.get(i)).details.receivers.isEmpty()) {
                                    // Otherwise any shared receiver among the candidate's type 151
                                    // addresses is enough: receivers [a, b] give (address=? OR
                                    // address=?) AND type="151" with arguments a and b.
                                    sdate = "(address=";
                                    for (int k = 0; k < ((ResultBundle) messageData.get(i)).details.receivers.size(); k++) {
                                        sdate = sdate + "?";
                                        sdateArgs.add((String) ((ResultBundle) messageData.get(i)).details.receivers.get(k));
                                        if (((ResultBundle) messageData.get(i)).details.receivers.size() - 1 > k) {
                                            sdate = sdate + " OR address=";
                                        }
                                    }
                                    sdate = sdate + ") AND type=\"151\"";
                                }
                                try {
                                    // With neither a sender nor receivers the selection is empty,
                                    // so any address row of the candidate marks the item
                                    // duplicate.
                                    addrCursor = contentResolver.query(addrUri, null, sdate,
                                            sdateArgs.toArray(new String[sdateArgs.size()]), null);
                                    // The loop keeps running after a match, so later candidates
                                    // are still queried.
                                    if (addrCursor != null && addrCursor.getCount() > 0) {
                                        duplication = true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (addrCursor != null) {
                                        addrCursor.close();
                                    }
                                }
                            } while (duplicateCursor.moveToNext());
                        }
                    }
                } catch (Exception se) {
                    se.printStackTrace();
                } finally {
                    if (duplicateCursor != null) {
                        duplicateCursor.close();
                    }
                }
            }

            // New items are queued, existing ones are counted as duplicates, and skipped ones are
            // tallied in nSkip.
            if (!duplication && !skip) {
                alMmsDataItem.add(messageData.get(i));
                nRestoreCnt++;
            } else if (!skip) {
                nDuplicated++;
            } else if (!duplication) {
                nSkip++;
                NpsLogger.log(1, "Skip Mms Message");
            }

            // Flushes every 20 queued items, and at the last index if any are pending: 45 items go
            // as 20, 20 and 5.
            if (nBatchSize == alMmsDataItem.size() ||
                    (i == nCount-1 && alMmsDataItem.size()>0)) {

                int nAddr = insertMmsBatch(alMmsDataItem,newThreadIdTables);
                // The first failing batch ends the loop; items after it are not attempted.
                if ( nAddr != SmlDbResult.SML_DB_SUCCESS.ordinal() ) {
                    break;
                }
                nRet = SmlDbResult.SML_DB_SUCCESS.ordinal();
                alMmsDataItem.clear();
            }

        }
        BackupFileChecker.updateMessageProgress(1, nTotalMmsCnt);
        NpsLogger.log(1, "smlMMSCreate Result Same: " +  nDuplicated + " Create: " + nRestoreCnt + " Skip: "+ nSkip + " Total: " + nCount);
        // Dropping the cached column indexes makes the next restore query the mms, part and addr
        // columns again.
        columnIndexes.textStats = null;
        columnIndexes.rangeCounts = null;
        columnIndexes.mediaStats = null;
        newThreadIdTables.clear();

        return nRet;
    }

    /**
     * Inserts one batch of MMS rows, then their parts and addresses under the new ids. Returns
     * SML_DB_SUCCESS after applyBatch has succeeded, or when every item is a scheduled message
     * left out.
     */
    public static int insertMmsBatch(final ArrayList messageData,HashMap newThreadIdTables){

        // mmsOperations is shared static state and is recreated here if it was set to null.
        if( null == mmsOperations){
            mmsOperations = new ArrayList();
        }

        int nRet = SmlDbResult.SML_DB_FAIL.ordinal();
        int nCount = messageData.size();
        // createdPositionMmsData[i] is item i's operation index in mmsOperations, or -1 if it was
        // left out, the same scheme as createdPosition in insertSmsBatch.
        int[] createdPositionMmsData = new int[nCount];
        ArrayList insertedMms = new ArrayList();
        // Reused across items and cleared after each thread creation.
        HashSet<String> newThreadId = new HashSet<String>();

        if (null == smlNpsService.appContext) {
            return nRet;
        }
        ContentResolver contentResolver = smlNpsService.appContext
                .getContentResolver();
        if (null == contentResolver) {
            return nRet;
        }

        Uri uri = Uri.parse("content://mms/");

        /* look up the available columns once */
        if (null == columnIndexes.textStats) {
            // Column indexes serve only as presence checks, -1 meaning the provider lacks the
            // column; they stay cached until createMmsMessages resets them. If the query returns
            // null, the fresh object keeps MmsColumnIndexes' initial values.
            columnIndexes.textStats = new MmsColumnIndexes();
            NpsLogger.log(1, "smlCreateMmsItem Query");
            final Cursor cursors = contentResolver.query(uri, null, null,
                         null, null);
            if (cursors != null) {
                columnIndexes.textStats.msgBoxIndex = cursors
                        .getColumnIndex("msg_box");
                columnIndexes.textStats.messageIdIndex = cursors
                        .getColumnIndex("m_id");
                columnIndexes.textStats.subjectIndex = cursors
                        .getColumnIndex("sub");
                columnIndexes.textStats.contentTypeIndex = cursors
                        .getColumnIndex("ct_t");
                columnIndexes.textStats.transactionIdIndex = cursors
                        .getColumnIndex("tr_id");
                columnIndexes.textStats.dateIndex = cursors
                        .getColumnIndex("date");
                columnIndexes.textStats.readIndex = cursors
                        .getColumnIndex("read");
                columnIndexes.textStats.dateSentIndex = cursors
                        .getColumnIndex("date_sent");
                columnIndexes.textStats.expiryIndex = cursors
                        .getColumnIndex("exp");
                columnIndexes.textStats.lockedIndex = cursors
                        .getColumnIndex("locked");
                columnIndexes.textStats.messageTypeIndex = cursors
                        .getColumnIndex("m_type");
                columnIndexes.textStats.seenIndex = cursors
                        .getColumnIndex("seen");
                columnIndexes.textStats.threadIdIndex = cursors
                        .getColumnIndex("thread_id");
                columnIndexes.textStats.readReportIndex = cursors
                        .getColumnIndex("rr");
                columnIndexes.textStats.deliveryReportIndex = cursors
                        .getColumnIndex("d_rpt");
                columnIndexes.textStats.responseStatusIndex = cursors
                        .getColumnIndex("resp_st");
                columnIndexes.textStats.retrieveStatusIndex = cursors
                        .getColumnIndex("retr_st");
                columnIndexes.textStats.messageClassIndex = cursors
                        .getColumnIndex("m_cls");
                columnIndexes.textStats.priorityIndex = cursors
                        .getColumnIndex("pri");
                columnIndexes.textStats.simSlotIndex = cursors
                        .getColumnIndex("sim_slot");
                columnIndexes.textStats.reservedIndex = cursors
                        .getColumnIndex("reserved");

                cursors.close();
            }
        }

        for (int i = 0; i < nCount; i++) {
            ResultBundle object = (ResultBundle) messageData.get(i);
            createdPositionMmsData[i] = mmsOperations.size();
            // Scheduled items are left out when scheduled sending is off.
            if (object.details.reserved > 0 && !smlModelDefine.isScheduledSendEnabled() ) {
                createdPositionMmsData[i] = -1;
                continue;
            }

            ContentProviderOperation.Builder op = ContentProviderOperation.newInsert(uri);

            // Fallback recipient set: for items with both sides, box 1 uses the sender and other
            // boxes the receivers; with one side only, that side is used.
            final HashSet threads = new HashSet();

            if (!TextUtils.isEmpty(object.details.sender) && (null != object.details.receivers) && !object.details.receivers.isEmpty()) {
                if (1 == object.details.msgBox) {
                    threads.add(object.details.sender);
                } else {
                    int index = 0;
                    while (index < object.details.receivers.size()) {
                        threads.add(object.details.receivers.get(index));
                        ++index;
                    }
                }
            } else if (!TextUtils.isEmpty(object.details.sender)) {
                threads.add(object.details.sender);
            } else if (null != object.details.receivers && !object.details.receivers.isEmpty()) {
                int index = 0;
                while (index < object.details.receivers.size()) {
                    threads.add(object.details.receivers.get(index));
                    ++index;
                }
            }

            /* reuse the thread already created for the backed-up thread id */
            long threadId;
            // The first item of a backed-up thread with thread addresses creates the thread and
            // caches its id; the cast works because put boxed the long threadId as a Long.
            if ((null != newThreadIdTables.get(object.details.threadId))) {
                threadId = ((Long) newThreadIdTables
                        .get(object.details.threadId)).longValue();
            } else if (!TextUtils.isEmpty(object.details.threadAddress)) {
                String szExchange = object.details.threadAddress;
                // Thread addresses end with ";", which split drops, so "a;b;" adds a and b.
                String[] szExchange_array = szExchange.split(";");
                for (int j = 0; j < szExchange_array.length; j++) {
                    newThreadId.add(szExchange_array[j]);
                }
                if (!newThreadId.isEmpty()) {
                    threadId = Telephony.Threads.getOrCreateThreadId(smlNpsService.appContext, newThreadId);
                    newThreadIdTables.put(object.details.threadId, threadId);
                    newThreadId.clear();
                } else {
                    threadId = Telephony.Threads.getOrCreateThreadId(smlNpsService.appContext, threads);
                }
            } else {
                threadId = Telephony.Threads.getOrCreateThreadId(smlNpsService.appContext, threads);
            }
            // A thread id of 0 or less, or a missing thread_id column, leaves thread_id out of the
            // insert.
            if(threadId > 0 && columnIndexes.textStats.threadIdIndex != -1) {
                op.withValue("thread_id", threadId);
            }

            if (!TextUtils.isEmpty(object.details.messageId) && columnIndexes.textStats.messageIdIndex != -1) {
                op.withValue("m_id", object.details.messageId);
            }
            if (!TextUtils.isEmpty(object.details.subject) && columnIndexes.textStats.subjectIndex != -1) {
                op.withValue("sub", object.details.subject);
            }
            if (!TextUtils.isEmpty(object.details.contentType) && columnIndexes.textStats.contentTypeIndex != -1) {
                op.withValue("ct_t", object.details.contentType);
            }
            if (!TextUtils.isEmpty(object.details.transactionId) && columnIndexes.textStats.transactionIdIndex != -1) {
                op.withValue("tr_id", object.details.transactionId);
            }
            // MMS dates go in as seconds, unchanged, unlike SMS dates, which are multiplied by
            // 1000.
            if (object.details.date > 0 && columnIndexes.textStats.dateIndex != -1) {
                op.withValue("date", object.details.date);
            }

            // scheduled mms: past times are stored as sent
            if (object.details.reserved > 0 && columnIndexes.textStats.reservedIndex != -1) {
                // Example: date 5 is 5000 ms, earlier than now, so a non-inbox item gets reserved
                // 0.
                long inputtime = System.currentTimeMillis();
                long currentTime = Long.valueOf(object.details.date) * 1000L;

                if (1 == object.details.msgBox) {
                    op.withValue("reserved", 0);
                } else if (currentTime <= inputtime) {
                    op.withValue("reserved", 0);
                    // The item itself is moved to box 2, so the msg_box value written below is 2.
                    object.details.msgBox = 2;
                } else {
                    op.withValue("reserved", 1);
                }
            }

            if (columnIndexes.textStats.msgBoxIndex != -1) {
                op.withValue("msg_box", object.details.msgBox);
            }
            if (object.details.read >= 0 && columnIndexes.textStats.readIndex != -1) {
                op.withValue("read", object.details.read);
            }
            if (object.details.dateSent >= 0 && columnIndexes.textStats.dateSentIndex != -1) {
                op.withValue("date_sent", object.details.dateSent);
            }
            if (object.details.expiry > 0 && columnIndexes.textStats.expiryIndex != -1) {
                op.withValue("exp", object.details.expiry);
            }
            if (object.details.locked >= 0 && columnIndexes.textStats.lockedIndex != -1) {
                op.withValue("locked", object.details.locked);
            }
            // An item with message type 134 ends the method at once with SML_DB_FAIL's ordinal,
            // before applyBatch runs.
            if (object.details.messageType >= 0 && columnIndexes.textStats.messageTypeIndex != -1) {
                if (object.details.messageType == 134) {
                    return nRet;
                }
                // Types other than 128 and 132 are written as 0, mirroring loadMmsItems.
                if (columnIndexes.textStats.messageTypeIndex != -1) {
                    if (object.details.messageType == 128) {
                        op.withValue("m_type", 128);
                    } else if (object.details.messageType == 132) {
                        op.withValue("m_type", 132);
                    } else {
                        op.withValue("m_type", 0);
                    }
                }
            }
            if (object.details.seen >= 0 && columnIndexes.textStats.seenIndex != -1) {
                op.withValue("seen", object.details.seen);
            }
            if (object.details.simSlot >= 0 && columnIndexes.textStats.simSlotIndex != -1) {
                op.withValue("sim_slot", object.details.simSlot);
            }
            // Reverses loadMmsItems: 0 is stored as 128 and any other value as 129.
            if (object.details.readReport >= 0 && columnIndexes.textStats.readReportIndex != -1) {
                if (object.details.readReport == 0) {
                    op.withValue("rr", 128);
                } else {
                    op.withValue("rr", 129);
                }
            }
            // 0 and 1 become 128 and 129; any other non-negative value writes a null d_rpt.
            if (object.details.deliveryReport >= 0 && columnIndexes.textStats.deliveryReportIndex != -1) {
                if (object.details.deliveryReport == 0) {
                    op.withValue("d_rpt", 128);
                } else if (object.details.deliveryReport == 1) {
                    op.withValue("d_rpt", 129);
                } else {
                    op.withValue("d_rpt", null);
                }
            }
            if (object.details.responseStatus >= 0 && columnIndexes.textStats.responseStatusIndex != -1) {
                op.withValue("resp_st", object.details.responseStatus);
            }
            if (object.details.retrieveStatus >= 0 && columnIndexes.textStats.retrieveStatusIndex != -1) {
                op.withValue("retr_st", object.details.retrieveStatus);
            }
            // "NOTSET", the backup's marker for no class, writes null; other classes are
            // lower-cased with Locale.US.
            if (!TextUtils.isEmpty(object.details.messageClass) && columnIndexes.textStats.messageClassIndex != -1) {
                if (!TextUtils.isEmpty(object.details.messageClass)) {
                    if ("NOTSET".equals(object.details.messageClass)) {
                        op.withValue("m_cls", null);
                    } else {
                        String messageClass = object.details.messageClass;
                        op.withValue("m_cls", messageClass.toLowerCase(Locale.US));
                    }
                } else {
                    op.withValue("m_cls", null);
                }
            }
            // Priority labels map to 128, 129 and 130 and anything else to null; for one sales
            // code pri is not written at all.
            if (!TextUtils.isEmpty(object.details.priority) && (!"VZW".equals(smlModelDefine.getSalesCode())) && columnIndexes.textStats.priorityIndex != -1) {
                if ("LOW".equals(object.details.priority)) {
                    op.withValue("pri", 128);
                } else if ("MEDIUM".equals(object.details.priority)) {
                    op.withValue("pri", 129);
                } else if ("HIGH".equals(object.details.priority)) {
                    op.withValue("pri", 130);
                } else {
                    op.withValue("pri", null);
                }
            }

            op.withYieldAllowed(true);
            mmsOperations.add(op.build());
            insertedMms.add(object);
        }

        // When every item was scheduled and left out there is nothing to apply, which is reported
        // as success.
        if (insertedMms.isEmpty()) {
            return SmlDbResult.SML_DB_SUCCESS.ordinal();
        }

        try {
            NpsLogger.log(1, "smlCreateMmsItem applybatch start");
            ContentProviderResult[] result = contentResolver.applyBatch("mms", mmsOperations);
            ArrayList operationsPosition = new ArrayList();
            for (int i = 0; i < nCount; i++) {
                if (createdPositionMmsData[i] < 0) {
                    continue;
                }
                operationsPosition.add(result[createdPositionMmsData[i]].uri.getLastPathSegment());
            }
            if (operationsPosition.size() > 0) {
                // Parts go in before addresses, both keyed by the new ids; success is reported
                // once both return, since neither passes errors back to this method.
                insertMmsParts(contentResolver, operationsPosition, insertedMms);
                insertMmsAddresses(contentResolver, operationsPosition, insertedMms);
                nRet = SmlDbResult.SML_DB_SUCCESS.ordinal();
            }
        } catch (Exception e) {
            // An applyBatch or follow-up failure leaves nRet at SML_DB_FAIL's ordinal and is only
            // logged.
            NpsLogger.log(2, "e : " + e.toString());
        }
        // Cleared on every path that reaches here, so the next batch starts empty.
        mmsOperations.clear();

        return nRet;
    }

    /**
     * Inserts the parts of newly created MMS rows in rounds. Round k builds a part insert for
     * every message whose attachCount exceeds k, from index k of its attachment lists, applies the
     * round as one batch, then streams saved attachment files into the new parts. It returns when
     * a round finds no remaining part. createdIdTable holds the new ids as strings, index-aligned
     * with mmsData.
     */
    private static void insertMmsParts(final ContentResolver contentResolver,
                    final ArrayList createdIdTable, final ArrayList mmsData) {
        if( null == mmsPartOperations){
            mmsPartOperations = new ArrayList();
        }
        // Per message, the saved file name of its current-round part when that part has file data;
        // cleared once the file is written.
        String[] tempMMsPartFilePath = new String[createdIdTable.size()];
        // Position within a round to operation index; mmsPartOperations is empty at each round's
        // start, so position p maps to p.
        int[] tCreatedIdTable = new int[createdIdTable.size()];
        ArrayList mmsPartTable = new ArrayList();
        Uri uri = Uri.parse("content://mms/" + (String) createdIdTable.get(0) + "/part");
        // Part column indexes are read once, from the first new message's part URI, and cached
        // until createMmsMessages resets them.
        if( null == columnIndexes.mediaStats){
            columnIndexes.mediaStats = new MediaStats();
            Cursor c = null;
            try{
                NpsLogger.log(1, "smlPutMmsPart Query");
                c = contentResolver.query(uri, null, null, null, null);
                if (c != null) {
                    columnIndexes.mediaStats.midIndex = c
                            .getColumnIndex("mid");
                    columnIndexes.mediaStats.contentTypeIndex = c
                            .getColumnIndex("ct");
                    columnIndexes.mediaStats.contentIdIndex = c
                            .getColumnIndex("cid");
                    columnIndexes.mediaStats.contentLocationIndex = c
                            .getColumnIndex("cl");
                    columnIndexes.mediaStats.textIndex = c
                            .getColumnIndex("text");
                    columnIndexes.mediaStats.charsetIndex = c
                            .getColumnIndex("chset");
                    columnIndexes.mediaStats.nameIndex = c
                            .getColumnIndex("name");
                    columnIndexes.mediaStats.fnIndex = c
                            .getColumnIndex("fn");
                }
            }catch (Exception se){
                se.printStackTrace();
            }finally{
                if (c != null) {
                    c.close();
                }
            }

        }

        int nMultipartTextCount = 0;
        int nTotalContentSize = 0;
        /* one round per part index; each round inserts that part of every message */
        while (true) {
            int createdPositionMmsPart = 0;
            int nValidContent = 0;
            for (int j = 0; j < createdIdTable.size(); j++) {
                MmsData partData = ((ResultBundle) mmsData.get(j)).details;
                // Example: attachCounts 3 and 1 give round 0 with both messages, rounds 1 and 2
                // with the first only, and round 3 with none, which returns.
                if (partData.attachCount > nTotalContentSize) {
                    uri = Uri.parse("content://mms/" + (String) createdIdTable.get(j) + "/part");
                    if (partData.bodies != null) {
                        nMultipartTextCount = partData.bodies.size();
                    }

                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);

                    // mid links the part to its new message row.
                    if ( columnIndexes.mediaStats.midIndex != -1){
                        builder.withValue("mid",Integer.valueOf((String) createdIdTable.get(j)));
                    }

                    if (partData.attachFileTypes != null && !partData.attachFileTypes.isEmpty()
                            && columnIndexes.mediaStats.contentTypeIndex != -1
                            && !TextUtils.isEmpty((CharSequence) partData.attachFileTypes.get(nTotalContentSize))) {
                        builder.withValue("ct", partData.attachFileTypes.get(nTotalContentSize));
                    }
                    if (partData.attachContentIds != null && !partData.attachContentIds.isEmpty()
                            && columnIndexes.mediaStats.contentIdIndex != -1
                            && !TextUtils.isEmpty((CharSequence) partData.attachContentIds.get(nTotalContentSize))) {
                        builder.withValue("cid", partData.attachContentIds.get(nTotalContentSize));
                    }
                    if (partData.attachContentLocations != null && !partData.attachContentLocations.isEmpty()
                            && columnIndexes.mediaStats.contentLocationIndex != -1
                            && !TextUtils.isEmpty((CharSequence) partData.attachContentLocations.get(nTotalContentSize))) {
                        builder.withValue("cl", partData.attachContentLocations.get(nTotalContentSize));
                    }

                    // text/plain parts take the message's next unused body: textIndex on MmsData
                    // advances per use, so the first text part gets body 0 and the second body 1;
                    // chset 106 goes with it.
                    if (!TextUtils.isEmpty((CharSequence) partData.attachFileTypes.get(nTotalContentSize))) {
                        if (((String) partData.attachFileTypes.get(nTotalContentSize)).contains("text/plain")) {
                            if (partData.bodies != null && !partData.bodies.isEmpty()) {
                                if (columnIndexes.mediaStats.textIndex != -1) {
                                    try {
                                        if (nMultipartTextCount > partData.textIndex) {
                                            builder.withValue("text",
                                                    partData.bodies.get(partData.textIndex));
                                            partData.textIndex++;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (columnIndexes.mediaStats.charsetIndex != -1) {
                                    builder.withValue("chset", 106);
                                }
                            }
                        } else if (((String) partData.attachFileTypes.get(nTotalContentSize)).contains("application/smil")) {
                            // The SMIL part gets the message's SMIL text.
                            if (!TextUtils.isEmpty(partData.smil) && columnIndexes.mediaStats.textIndex != -1) {
                                builder.withValue("text", partData.smil);
                            }
                        } else if (partData.attachFilePaths != null && !partData.attachFilePaths.isEmpty()
                                && !TextUtils.isEmpty((CharSequence) partData.attachFilePaths.get(nTotalContentSize))) {
                            // Other parts with a saved file remember its name and their operation
                            // index, so the data can be written once the part row exists.
                            tempMMsPartFilePath[j] = (String) partData.attachFilePaths.get(nTotalContentSize);
                            mmsPartTable.add(Integer.valueOf(mmsPartOperations.size()));
                        }
                    }

                    // If the name list is missing or empty, text/plain parts get the literal name
                    // "null".
                    if (partData.attachFileNames != null && !partData.attachFileNames.isEmpty()) {
                        if (!TextUtils.isEmpty((CharSequence) partData.attachFileNames.get(nTotalContentSize))
                                && columnIndexes.mediaStats.nameIndex != -1) {
                            builder.withValue("name", partData.attachFileNames.get(nTotalContentSize));
                        }
                    } else if (partData.attachFileTypes != null && !partData.attachFileTypes.isEmpty()
                            && !TextUtils.isEmpty((CharSequence) partData.attachFileTypes.get(nTotalContentSize))
                            && "text/plain".equals(partData.attachFileTypes.get(nTotalContentSize))) {
                        builder.withValue("name", "null");
                    }
                    if (partData.attachFns != null && !partData.attachFns.isEmpty()
                            && !TextUtils.isEmpty((CharSequence) partData.attachFns.get(nTotalContentSize))) {
                        builder.withValue("fn", partData.attachFns.get(nTotalContentSize));
                    }

                    builder.withYieldAllowed(true);
                    // The operation index is recorded before add, so it is the index this part's
                    // result will have.
                    tCreatedIdTable[createdPositionMmsPart] = mmsPartOperations.size();
                    mmsPartOperations.add(builder.build());
                    createdPositionMmsPart++;
                    nValidContent = 1;
                }
            }
            // No message has a part at this index, so all rounds are done.
            if (0 == nValidContent) {
                return;
            }
            nTotalContentSize++;
            try {
                NpsLogger.log(1, "smlPutMmsPart applybatch start");
                // uri is the last part URI built, so its authority names the provider for the
                // whole round.
                ContentProviderResult[] result = contentResolver.applyBatch(uri.getAuthority(), mmsPartOperations);
                int p = 0;
                // Files are matched to results in message order: the p-th message with a file uses
                // the p-th recorded operation index.
                for (int n = 0; n < createdIdTable.size(); n++) {
                    if (!TextUtils.isEmpty(tempMMsPartFilePath[n])) {
                        Uri partUri = result[tCreatedIdTable[((Integer) mmsPartTable.get(p)).intValue()]].uri;
                        tCreatedIdTable[((Integer) mmsPartTable.get(p)).intValue()] = 0;
                        p++;
                        String attachFolder = smlModelDefine.getExternalStoragePath()
                                + "/_SamsungBnR_/ABR/Message/";
                        String attachPath = attachFolder + tempMMsPartFilePath[n];
                        // A stored path whose canonical form leaves the message folder, for
                        // instance through "..", is not opened, and the part keeps no data.
                        if (isInsideFolder(attachFolder, attachPath)) {
                            writeAttachmentFile(contentResolver, partUri, attachPath);
                        } else {
                            NpsLogger.log(2, "ATTACH_FILE_DATA invalid path");
                        }
                        tempMMsPartFilePath[n] = "";
                        // Tells observers of the part URI that its data changed.
                        contentResolver.notifyChange(partUri, null);
                    }
                }
            } catch (Exception e) {
                // A failed round is logged and the next round still runs.
                e.printStackTrace();
                NpsLogger.log(2, "e : " + e.toString());
            }
            mmsPartTable.clear();
            mmsPartOperations.clear();
        }
    }

    /**
     * Adds the address rows for each new MMS id: a type 137 row with the sender, or with
     * insert-address-token when only receivers exist, then one type 151 row per receiver. Each row
     * is applied in its own applyBatch and a failure is only logged; a message with neither sender
     * nor receivers gets no rows.
     */
    private static void insertMmsAddresses(final ContentResolver contentResolver,
                    ArrayList createdIdTable, ArrayList mmsData) {
        if( null == mmsAddrOperations){
            mmsAddrOperations = new ArrayList();
        }

        int[] tCreatedIdTable = new int[createdIdTable.size()];

        Uri uri = Uri.parse("content://mms/" + (String)createdIdTable.get(0) + "/addr");
        // Addr column indexes are read once, from the first new message's addr URI, and cached
        // until createMmsMessages resets them.
        if (null == columnIndexes.rangeCounts) {
            columnIndexes.rangeCounts = new RangeCounts();
            NpsLogger.log(1, "smlPutMmsAddr Query");
            Cursor c = contentResolver.query(uri, null, null, null, null);
            if (c != null) {
                columnIndexes.rangeCounts.msgIdIndex = c
                        .getColumnIndex("msg_id");
                columnIndexes.rangeCounts.addressIndex = c
                        .getColumnIndex("address");
                columnIndexes.rangeCounts.typeIndex = c
                        .getColumnIndex("type");
                columnIndexes.rangeCounts.charsetIndex = c
                        .getColumnIndex("charset");
                c.close();
            }
        }

        for (int j = 0; j < createdIdTable.size(); j++) {
            tCreatedIdTable[j] = mmsAddrOperations.size();
            Uri addrUri = Uri.parse("content://mms/" + (String)createdIdTable.get(j) + "/addr");

            ContentProviderOperation.Builder builders = ContentProviderOperation.newInsert(addrUri);
            MmsData addrData = ((ResultBundle) mmsData.get(j)).details;

            // Both sides present: a sender row of type 137, then one type 151 row per receiver.
            // The builder is reused, each row overwriting the same four values before it is built
            // and applied alone.
            if (addrData.receivers != null && !addrData.receivers.isEmpty()
                    && !TextUtils.isEmpty(addrData.sender)) {
                // sender(Y) receiver(Y)
                if (columnIndexes.rangeCounts.msgIdIndex != -1) {
                    builders.withValue("msg_id", Integer.valueOf((String)createdIdTable.get(j)));
                }
                if (columnIndexes.rangeCounts.addressIndex != -1) {
                    builders.withValue("address", addrData.sender);
                }
                if (columnIndexes.rangeCounts.typeIndex != -1) {
                    builders.withValue("type", 137);
                }
                if (columnIndexes.rangeCounts.charsetIndex != -1) {
                    builders.withValue("charset", 106);
                }
                builders.withYieldAllowed(true);
                mmsAddrOperations.add(builders.build());
                try {
                    NpsLogger.log(1, "smlPutMmsAddr applybatch start");
                    ContentProviderResult[] result = contentResolver.applyBatch(addrUri.getAuthority(), mmsAddrOperations);
                    for (int n = 0; n < createdIdTable.size(); n++) {
                        contentResolver.notifyChange(result[tCreatedIdTable[n]].uri, null);
                    }
                } catch (Exception se) {
                    NpsLogger.log(2, "e : " + se.toString());
                }
                mmsAddrOperations.clear();

                for (int nReceivers = 0; nReceivers < addrData.receivers.size(); nReceivers++) {
                    if (columnIndexes.rangeCounts.msgIdIndex != -1) {
                        builders.withValue("msg_id", Integer.valueOf((String)createdIdTable.get(j)));
                    }
                    if (columnIndexes.rangeCounts.addressIndex != -1) {
                        builders.withValue("address", addrData.receivers.get(nReceivers));
                    }
                    if (columnIndexes.rangeCounts.typeIndex != -1) {
                        builders.withValue("type", 151);
                    }
                    if (columnIndexes.rangeCounts.charsetIndex != -1) {
                        builders.withValue("charset", 106);
                    }
                    builders.withYieldAllowed(true);
                    mmsAddrOperations.add(builders.build());
                    try {
                        NpsLogger.log(1, "smlPutMmsAddr applybatch start");
                        ContentProviderResult[] result = contentResolver.applyBatch(addrUri.getAuthority(), mmsAddrOperations);
                        for (int n = 0; n < createdIdTable.size(); n++) {
                            contentResolver.notifyChange(result[tCreatedIdTable[n]].uri, null);
                        }
                    } catch (Exception se) {
                        NpsLogger.log(2, "e : " + se.toString());
                    }
                    mmsAddrOperations.clear();
                }
            } else if (!TextUtils.isEmpty(addrData.sender)) {
                // sender(Y) receiver(N)
                if (columnIndexes.rangeCounts.msgIdIndex != -1) {
                    builders.withValue("msg_id", Integer.valueOf((String)createdIdTable.get(j)));
                }
                if (columnIndexes.rangeCounts.addressIndex != -1) {
                    builders.withValue("address", addrData.sender);
                }
                if (columnIndexes.rangeCounts.typeIndex != -1) {
                    builders.withValue("type", 137);
                }
                if (columnIndexes.rangeCounts.charsetIndex != -1) {
                    // The sender-only case writes charset 36 where the other cases write 106.
                    builders.withValue("charset", 36);
                }
                builders.withYieldAllowed(true);
                mmsAddrOperations.add(builders.build());
                try {
                    NpsLogger.log(1, "smlPutMmsAddr applybatch start");
                    ContentProviderResult[] result = contentResolver.applyBatch(addrUri.getAuthority(), mmsAddrOperations);
                    for (int n = 0; n < createdIdTable.size(); n++) {
                        contentResolver.notifyChange(result[tCreatedIdTable[n]].uri, null);
                    }
                } catch (Exception se) {
                    NpsLogger.log(2, "e : " + se.toString());
                }
                mmsAddrOperations.clear();
            } else if (addrData.receivers != null && !addrData.receivers.isEmpty()) {
                // sender(N) receiver(Y): the sender is stored as insert-address-token
                if (columnIndexes.rangeCounts.msgIdIndex != -1) {
                    builders.withValue("msg_id", Integer.valueOf((String)createdIdTable.get(j)));
                }
                if (columnIndexes.rangeCounts.addressIndex != -1) {
                    // With no sender, the sender row holds the literal insert-address-token, the
                    // same placeholder loadMmsItems drops when reading.
                    builders.withValue("address", "insert-address-token");
                }
                if (columnIndexes.rangeCounts.typeIndex != -1) {
                    builders.withValue("type", 137);
                }
                if (columnIndexes.rangeCounts.charsetIndex != -1) {
                    builders.withValue("charset", 106);
                }
                builders.withYieldAllowed(true);
                mmsAddrOperations.add(builders.build());
                try {
                    NpsLogger.log(1, "smlPutMmsAddr applybatch start");
                    ContentProviderResult[] result = contentResolver.applyBatch(addrUri.getAuthority(), mmsAddrOperations);
                    for (int n = 0; n < createdIdTable.size(); n++) {
                        contentResolver.notifyChange(result[tCreatedIdTable[n]].uri, null);
                    }
                } catch (Exception se) {
                    NpsLogger.log(2, "e : " + se.toString());
                }
                mmsAddrOperations.clear();

                for (int nReceivers = 0; nReceivers < addrData.receivers.size(); nReceivers++) {
                    if (columnIndexes.rangeCounts.msgIdIndex != -1) {
                        builders.withValue("msg_id", Integer.valueOf((String)createdIdTable.get(j)));
                    }
                    if (columnIndexes.rangeCounts.addressIndex != -1) {
                        builders.withValue("address", addrData.receivers.get(nReceivers));
                    }
                    if (columnIndexes.rangeCounts.typeIndex != -1) {
                        builders.withValue("type", 151);
                    }
                    if (columnIndexes.rangeCounts.charsetIndex != -1) {
                        builders.withValue("charset", 106);
                    }
                    builders.withYieldAllowed(true);
                    mmsAddrOperations.add(builders.build());
                    try {
                        NpsLogger.log(1, "smlPutMmsAddr applybatch start");
                        ContentProviderResult[] result = contentResolver.applyBatch(addrUri.getAuthority(), mmsAddrOperations);
                        for (int n = 0; n < createdIdTable.size(); n++) {
                            contentResolver.notifyChange(result[tCreatedIdTable[n]].uri, null);
                        }
                    } catch (Exception se) {
                        NpsLogger.log(2, "e : " + se.toString());
                    }
                    mmsAddrOperations.clear();
                }
            }
        }
    }

    /**
     * Returns true when path, after canonical resolution, lies below folder; an IOException from
     * resolving either path gives false.
     */
    private static boolean isInsideFolder(final String folder, final String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending a separator keeps /a/Message from accepting /a/MessageX/f; canonical paths
            // resolve ".." and links first.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Streams the file at path into the part's data through openOutputStream. Open and read errors
     * are logged, not thrown, so the caller carries on with the next part.
     */
    private static void writeAttachmentFile(final ContentResolver contentResolver,
            Uri mmsPartDataUri, final String path) {

        int maxSize = 1024 * 1000;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            bufferedOutputStream = new BufferedOutputStream(contentResolver.openOutputStream(mmsPartDataUri));
            File tempFile = new File(path);
            bufferedInputStream = new BufferedInputStream(new FileInputStream(tempFile));
            // The buffer is sized from available() and capped at 1,024,000 bytes, the same
            // chunking as saveMmsAttachFile.
            int fileDataBufferSize = bufferedInputStream.available();
            if (fileDataBufferSize > maxSize) {
                fileDataBufferSize = maxSize;
            }
            byte[] buff = new byte[fileDataBufferSize];

            try {
                int readBytes;
                do {
                    readBytes = bufferedInputStream.read(buff, 0, fileDataBufferSize);
                    if (readBytes == -1) {
                        break;
                    }
                    bufferedOutputStream.write(buff, 0, readBytes);
                } while (readBytes != 0);

                bufferedOutputStream.flush();
                bufferedInputStream.close();
                bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                bufferedInputStream.close();
                bufferedOutputStream.close();
            }
        } catch (IOException e) {
            e.getMessage();
            NpsLogger.log(1, "ATTACH_FILE_DATA "
                    + e.getMessage());
        } finally {

            if( bufferedInputStream != null ){
                try {bufferedInputStream.close();} catch(IOException e) {e.printStackTrace();}
            }
            if(bufferedOutputStream != null){
                try {bufferedOutputStream.close();} catch (IOException e) {e.printStackTrace();}
            }
        }
    }

    /**
     * Widens [minSmsTime, maxSmsTime] to include dataTime, treating 0 as unset. Example: from 0
     * and 0, 500 gives 500 and 500, then 300 gives 300 and 500.
     */
    public static void trackSmsTime(long dataTime) {
        if (dataTime < minSmsTime || 0 == minSmsTime) {
            minSmsTime = dataTime;
        }
        if (maxSmsTime < dataTime || 0 == maxSmsTime) {
            maxSmsTime = dataTime;
        }
    }

    /**
     * Same rule for the MMS bounds, whose values are in seconds.
     */
    public static void trackMmsTime(long dataTime) {
        if (dataTime < minMmsTime || 0 == minMmsTime ) {
            minMmsTime = dataTime;
        }
        if (maxMmsTime < dataTime || 0 == maxMmsTime ) {
            maxMmsTime = dataTime;
        }
    }

    /**
     * Returns a map from msg_id to err_type for every MMS entry in the pending-messages table,
     * whatever its error type. It uses smlNpsService.appContext without a null check;
     * collectMmsIds calls it only after checking the context.
     */
    public static HashMap getFailedMmsFlags() {
        NpsLogger.log(1, "MMSFailedMessageFlag");
        HashMap failed_mms_id = new HashMap();

        // The protocol=mms query parameter restricts the pending rows to MMS.
        Uri.Builder pendingUri = Telephony.MmsSms.PendingMessages.CONTENT_URI.buildUpon();
        pendingUri.appendQueryParameter("protocol", "mms");
        final Cursor failedCursor = SqliteWrapper.query(
                smlNpsService.appContext,
                smlNpsService.appContext.getContentResolver(),
                pendingUri.build(), null, null, null, null);

        if (null != failedCursor) {
            try{
                if(failedCursor.getCount() > 0)
                {
                    NpsLogger.log(1, "failedCursor count "+Integer.toString(failedCursor.getCount()));
                    if(failedCursor.moveToFirst())
                    {
                        do{
                            int temp_msg_id = failedCursor.getInt(failedCursor.getColumnIndex("msg_id"));
                            NpsLogger.log(1, "temp_msg_id : "+temp_msg_id);
                            int temp_err_type = failedCursor.getInt(failedCursor.getColumnIndex("err_type"));
                            NpsLogger.log(1, "err_type : "+temp_err_type);
                            NpsLogger.log(1, "this is Failed MMS Message");
                            // A later row for the same msg_id replaces the earlier error type;
                            // collectMmsIds uses only the keys.
                            failed_mms_id.put(temp_msg_id, temp_err_type);
                        }
                        while(failedCursor.moveToNext());
                    }
                }
            }
            finally{
                failedCursor.close();
            }
        }
        return failed_mms_id;
    }

    /* Parent id + child id */
    private static void setSmsGroupId(int sms_id, ContentResolver contentResolver) {
        Uri uriSms = Uri.parse("content://sms/");
        // A parent's group id is its own id: row 57 gets group_id "57".
        String smlGroupString = String.valueOf(sms_id);
        ContentValues c = new ContentValues();
        c.put("group_id", smlGroupString);
        contentResolver.update(uriSms, c, "_id =" + "\"" +smlGroupString+ "\"", null);
    }

    /* Child id + Child id */
    private static void setChildSmsGroupId(int defaultOrderGroup, int sms_id,
            ContentResolver contentResolver) {
        Uri uriSms = Uri.parse("content://sms/");
        // Row sms_id joins the group named by defaultOrderGroup: child 58 under parent 57 gets
        // group_id "57".
        String smlGroupString = String.valueOf(defaultOrderGroup);
        ContentValues c = new ContentValues();
        c.put("group_id", smlGroupString);
        contentResolver.update(uriSms, c, "_id =" + "\"" +sms_id+ "\"", null);
    }

    /**
     * Resolves a thread's recipients to addresses: reads the thread row, splits recipient_ids on
     * spaces, looks each id up in the canonical-address table and appends the address plus ";",
     * giving for example "a;b;". Returns "" when nothing resolves. As a side effect it copies the
     * thread's classification into smsThreadClassification when afterType is 1, otherwise into
     * mmsThreadClassification.
     */
    private static String getThreadAddresses(final int threadId, final int afterType) {

        Uri uriThreadId = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple","true").build();
        String messagesUri = "_id = '" + threadId + "'";
        Cursor threadAddressCursor = smlNpsService.appContext
                .getContentResolver().query(uriThreadId, null, messagesUri,
                        null, null);

        StringBuffer szThreadAddresses = new StringBuffer();

        if (threadAddressCursor != null) {
            if (threadAddressCursor.moveToFirst()) {
                do {
                    String strThreadAddresses = threadAddressCursor
                            .getString(threadAddressCursor
                                    .getColumnIndex("recipient_ids"));

                    // classification is optional; without that column the target slot keeps the 0
                    // the caller set.
                    if (threadAddressCursor
                            .getColumnIndex("classification") != -1) {
                        if (afterType == 1) {
                            smsThreadClassification = threadAddressCursor
                                    .getInt(threadAddressCursor
                                            .getColumnIndex("classification"));
                        } else {
                            mmsThreadClassification = threadAddressCursor
                                    .getInt(threadAddressCursor
                                            .getColumnIndex("classification"));
                        }
                    }

                    if (!TextUtils.isEmpty(strThreadAddresses)) {
                        // recipient_ids is space-separated: "3 7" leads to two canonical-address
                        // lookups and a result such as "a;b;".
                        String[] groupAddress = strThreadAddresses.split(" ");

                        for (int i = 0; i < groupAddress.length; i++) {

                            Cursor EachPhonenumberLookup = smlNpsService.appContext
                                    .getContentResolver()
                                    .query(Uri
                                            .parse("content://mms-sms/canonical-address/" + groupAddress[i]),
                                            null, null, null, null);

                            if (null != EachPhonenumberLookup) {
                                if (EachPhonenumberLookup.moveToFirst()) {
                                    szThreadAddresses
                                            .append(EachPhonenumberLookup
                                                    .getString(EachPhonenumberLookup
                                                            .getColumnIndex("address")));
                                    szThreadAddresses.append(";");
                                }
                                EachPhonenumberLookup.close();
                            }
                        }
                    }
                } while (threadAddressCursor.moveToNext());
            }
            threadAddressCursor.close();
        }

        return szThreadAddresses.toString();
    }

    /**
     * Splits on ";" and returns the pieces reversed: "a;b;" gives ["b","a"] because split drops
     * the trailing empty piece. Arrays.asList is backed by the array, so Collections.reverse
     * reorders it before toArray copies it out.
     */
    private static String[] reverseThreadAddresses(final String ThreadAddresses) {
        NpsLogger.log(2, "ThreadAddressReverse");
        List list = Arrays.asList(ThreadAddresses.split(";"));

        Collections.reverse(list);

        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Counts visible SMS and MMS rows into disjoint age bands bounded by the TimingRecord cutoffs,
     * each row landing in the first band whose cutoff it reaches, then stores cumulative totals
     * and the cutoff times in the static fields. A query failure is printed and leaves the counts
     * gathered so far.
     */
    public static void countMessagesByPeriod() {
        // date is column 1 of this projection, which getLong(1) relies on.
        final String PROJECTION[] = {"_id", "date"};

        final TimingRecord countAll = new TimingRecord(RangePeriod.ALL_DATA.resolve());
        final TimingRecord count2Years = new TimingRecord(RangePeriod.LAST_2YEARS.resolve());
        final TimingRecord count12Months = new TimingRecord(RangePeriod.LAST_12MONTHS.resolve());
        final TimingRecord count6Months = new TimingRecord(RangePeriod.LAST_6MONTHS.resolve());
        final TimingRecord count3Months = new TimingRecord(RangePeriod.LAST_3MONTHS.resolve());
        final TimingRecord count30Days = new TimingRecord(RangePeriod.LAST_30DAYS.resolve());
        Cursor cursor = null;
        try {
            String whereClause = String
                    .format("thread_id != %d AND type >= %d AND type <= %d AND hidden = 0",
                            Long.valueOf(Long.MAX_VALUE), Integer.valueOf(0), Integer.valueOf(2));
            if (smlNpsService.appContext != null) {
                cursor = smlNpsService.appContext.getContentResolver().query(
                        Uri.parse("content://sms"), PROJECTION, whereClause, null, null);
            } else {
                cursor = null;
            }

            if ((cursor != null) && cursor.moveToFirst()) {

                do {
                    long date = cursor.getLong(1);
                    // Bands are checked newest first, so a row newer than the first cutoff counts
                    // only in count30Days at this stage.
                    if (date >= count30Days.getCalcTime()) {
                        count30Days.count++;
                    } else if (date >= count3Months.getCalcTime()) {
                        count3Months.count++;
                    } else if (date >= count6Months.getCalcTime()) {
                        count6Months.count++;
                    } else if (date >= count12Months.getCalcTime()) {
                        count12Months.count++;
                    } else if (date >= count2Years.getCalcTime()) {
                        count2Years.count++;
                    } else {
                        countAll.count++;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // MMS rows use msg_box in place of type and also exclude m_type 135.
            String whereClause = String
                    .format("thread_id != %d AND msg_box >= %d AND msg_box <= %d AND m_type != %d AND hidden = 0",
                            Long.valueOf(Long.MAX_VALUE), Integer.valueOf(0), Integer.valueOf(2),
                            Integer.valueOf(135));
            if (smlNpsService.appContext != null) {
                cursor = smlNpsService.appContext.getContentResolver().query(
                        Uri.parse("content://mms"), PROJECTION, whereClause, null, null);
            }

            if ( null != cursor && cursor.moveToFirst()) {

                do {
                    // Example: a cutoff of 5,000,000 ms is compared as 5000 seconds.
                    long date = cursor.getLong(1);

                    // MMS dates are in seconds
                    if (date >= count30Days.getCalcTime() / 1000L) {
                        count30Days.count++;
                    } else if (date >= count3Months.getCalcTime() / 1000L) {
                        count3Months.count++;
                    } else if (date >= count6Months.getCalcTime() / 1000L) {
                        count6Months.count++;
                    } else if (date >= count12Months.getCalcTime() / 1000L) {
                        count12Months.count++;
                    } else if (date >= count2Years.getCalcTime() / 1000L) {
                        count2Years.count++;
                    } else {
                        countAll.count++;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // each period count includes the shorter periods
        MessageBackup.count30Days = count30Days.count;
        // Example: bands of 5, 3 and 2 give 5, 8 and 10 for count30Days, count3Months and
        // count6Months.
        MessageBackup.count3Months = count3Months.count + MessageBackup.count30Days;
        MessageBackup.count6Months = count6Months.count + MessageBackup.count3Months;
        MessageBackup.count12Months = count12Months.count + MessageBackup.count6Months;
        MessageBackup.count2Years = count2Years.count + MessageBackup.count12Months;
        MessageBackup.countAllData = countAll.count + MessageBackup.count2Years;

        // The cutoffs are stored in milliseconds for both tables.
        start30DaysTime = count30Days.getCalcTime();
        start3MonthsTime = count3Months.getCalcTime();
        start6MonthsTime = count6Months.getCalcTime();
        start12MonthsTime = count12Months.getCalcTime();
        start2YearsTime = count2Years.getCalcTime();
        allDataStartTime = countAll.getCalcTime();
    }

    /**
     * Refreshes the period counts, then writes the XML from CountsXml to count.xml inside
     * savePath; the counting runs first, so CountsXml is built after the static fields are
     * refreshed.
     */
    public static void writeCountFile(final String savePath) {
        NpsLogger.log(1, "smlMakeCountFile");
        countMessagesByPeriod();
        CountsXml countsXml = new CountsXml();
        String messageDataXml = countsXml.toXml();
        String countFilePath = savePath.concat("/count.xml");
        smlModelDefine.writeStringToFile(countFilePath, messageDataXml);
    }

    /**
     * Looks for SMSBulk.bin directly under backupFilePath, so the path must end with a separator.
     * When the file has content, MmsFormatDetector picks a converter and convertSmsBulk's result
     * is returned; a null converter gives false.
     */
    public static boolean importSmsBulk(String backupFilePath) {

        NpsLogger.log(1, "smlPaserJsonSMS");
        boolean bRet = false;
        String szFilePath = backupFilePath + "SMSBulk.bin";

        File filepath = new File(szFilePath);

        long length = filepath.length();
        // File.length is 0 for a missing file, so a missing or empty bulk file returns false
        // without format detection.
        if (length > 0) {
        	BulkMessageConverter retPair = MmsFormatDetector.detectFormat(backupFilePath, "SMSBulk.bin");
        	if( null != retPair ){
        		bRet = retPair.convertSmsBulk();
        	}
        }

        return bRet;
    }

    /**
     * MMS counterpart of importSmsBulk: reads MMSBulk.bin under the same path rules and returns
     * convertMmsBulk's result.
     */
    public static boolean importMmsBulk(String backupFilePath) {

        NpsLogger.log(1, "smlPaserJsonMMS");
        boolean bRet = false;
        String szFilePath = backupFilePath + "MMSBulk.bin";

        File filepath = new File(szFilePath);

        long length = filepath.length();
        if (length > 0) {
        	BulkMessageConverter retPair = MmsFormatDetector.detectFormat(backupFilePath, "MMSBulk.bin");
        	if( null != retPair ){
        		bRet = retPair.convertMmsBulk();
        	}
        }

        return bRet;
    }

    /**
     * Counts SMS rows with the same folder codes and scheduled-send filter as collectSmsIds, so it
     * matches the number of ids that method appends; returns 0 without a context, resolver or
     * cursor.
     */
    public static int getSmsCount(final int folderType) {
        int count = 0;

        if (null == smlNpsService.appContext) {
            return 0;
        }

        Uri uri = Uri.parse("content://sms/");

        ContentResolver contentResolver = smlNpsService.appContext
                .getContentResolver();
        if (null == contentResolver) {
            return 0;
        }

        String sqlSms = "";
        switch (folderType) {
        case 126:
            sqlSms = "(type='2')";
            break;
        case 127:
            sqlSms = "(type='1')";
            break;
        case 129:
            sqlSms = "(type='6')";
            break;
        case 137:
            sqlSms = "(type='2' OR type='1')";
            break;
        default:
            break;
        }

        if (!smlModelDefine.isScheduledSendEnabled()) {
            sqlSms = sqlSms + " AND reserved='0'";
        }

        Cursor c = contentResolver.query(uri, null, sqlSms, null, null);
        if( null != c ){
            count =c.getCount();
            c.close();
        }else{
            count = 0;
        }

        NpsLogger.log(1, "smlGetSMSCount : " + count);

        return count;
    }

    /**
     * Counts MMS rows with the same msg_box codes and scheduled-send filter as collectMmsIds, but
     * without its m_type and pending-failure exclusions, so it can exceed the number of ids
     * collected.
     */
    public static int getMmsCount(final int folderType) {
        int count = 0;

        if (null == smlNpsService.appContext) {
            return 0;
        }

        Uri uri = Uri.parse("content://mms/");

        ContentResolver contentResolver = smlNpsService.appContext
                .getContentResolver();
        if (null == contentResolver) {
            return 0;
        }

        String sqlMms = "";
        switch (folderType) {
        case 466:
            sqlMms = "(msg_box='2')";
            break;
        case 467:
            sqlMms = "(msg_box='1')";
            break;
        case 469:
            sqlMms = "(msg_box='4')";
            break;
        case 477:
            sqlMms = "(msg_box='2' OR msg_box='1')";
            break;
        default:
            break;
        }

        if (!smlModelDefine.isScheduledSendEnabled()) {
            sqlMms = sqlMms + " AND reserved='0'";
        }

        Cursor c = contentResolver.query(uri, null, sqlMms, null, null);
        if (null != c) {
            count = c.getCount();
            c.close();
        } else {
            count = 0;
        }
        NpsLogger.log(1, "smlGetMMSCount : " + count);

        return count;
    }

}
