/*
 * Holds process-wide static state for backup and restore work: folder and file names, four-byte
 * command codes, progress and status flags, lookup tables and notification objects. It also offers
 * two helpers that pull text out of an XML string. Both helpers encode the string as UTF-8 and
 * walk it event by event with an XmlPullParser. They remember the most recent tag name and act
 * only on text events whose remembered tag matches. extractListValue keeps a single List value,
 * while extractNameList collects every name value. The static fields and the helpers do not touch
 * each other, so no call order is imposed here.
 */
package com.evrevo.backup;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.text.TextUtils;

import com.evrevo.NpsLogger;
import com.evrevo.TimerManager;
import com.evrevo.util.Marker;
import com.evrevo.xml.BackupAppTable;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every field is static, so all callers in the process read and change one shared copy; nothing
 * here synchronises access, so threads that write the flags, counters or tables must coordinate
 * among themselves.
 */
public class BackupFileChecker implements Marker, BackupAppTable {

  /**
   * Both buffers start null, and their used lengths are kept in the separate counters
   * dataBufferLength and extraDataBufferLength, which start at zero rather than being taken from
   * the array size.
   */
  static byte[] dataBuffer;
  static byte[] extraDataBuffer;
  /**
   * Each name/count/index group starts as null and zero; readPosition likewise starts at zero.
   */
  static String entryName = null;
  static int entryCount = 0;
  static int entryIndex = 0;
  static int entryTotal = 0;
  static String itemName = null;
  static int itemCount = 0;
  static int itemIndex = 0;
  static String recordName = null;
  static int recordCount = 0;
  static String savedName = null;
  static int savedCount = 0;
  static int dataBufferLength = 0;
  static int extraDataBufferLength = 0;
  static int readPosition = 0;
  /**
   * Both times are zero until some caller assigns them, so a zero value means the time was never
   * recorded.
   */
  public static long startTime = 0L;
  public static long endTime = 0L;
  /**
   * All state flags start false except enabled, which starts true.
   */
  public static boolean busy = false;
  public static boolean stopped = false;
  public static boolean paused = false;
  public static boolean aborted = false;
  public static boolean completed = false;
  public static boolean failed = false;
  public static boolean enabled = true;
  /**
   * Folder names are bare relative names with no separators, and they are not final, so any code
   * in the package can reassign them for later readers.
   */
  static String contactsFolder = "Contacts";
  static String splannerFolder = "SPlanner";
  static String messageFolder = "Message";
  static String convertMessageFolder = "ConvertMessage";
  /**
   * Export, backup and XML file names are plain strings like the folder names above; the Bulk.bin,
   * Import.bk and Import.bin groups use different suffixes for each data kind.
   */
  static String contactExportFile = "ContactBulk.bin";
  static String calendarExportFile = "CalendarBulk.bin";
  static String todoExportFile = "TaskBulk.bin";
  static String memoExportFile = "MemoBulk.bin";
  public static String smsExportFile = "SMSBulk.bin";
  public static String mmsExportFile = "MMSBulk.bin";
  static String contactBackupFile = "ContactImport.bk";
  static String calendarBackupFile = "CalendarImport.bk";
  static String smsBackupFile = "SMSImport.bk";
  static String mmsBackupFile = "MMSImport.bk";
  static String todoBackupFile = "TaskImport.bk";
  static String memoBackupFileName = "MemoImport.bk";
  static String memoXmlFile = "memo.bk";
  static String memoLegacyFile = "memo_no_enc.bk";
  static String contactXmlFile = "ContactImport.bin";
  static String calendarXmlFile = "CalendarImport.bin";
  static String restoredSmsXml = "SMSImport.bin";
  static String restoredMmsXml = "MMSImport.bin";
  static String restoredTodoXml = "TaskImport.bin";
  static String restoredMemoXml = "MemoImport.bin";
  /**
   * Short per-kind labels, one for each of the six data kinds listed in the file names above.
   */
  static String portContact = "Contact";
  static String portCalendar = "Calendar";
  static String portSms = "SMS";
  static String portMms = "MMS";
  static String portTask = "Task";
  static String portMemo = "Memo";
  static String manifestFile = "Manifest.xml";

  // Four-byte command codes; the name holds the last three bytes after the 0x81 lead byte
  public static final byte[] CMD_2_1_7 = {-127, 2, 1, 7};
  public static final byte[] CMD_2_2_24 = {-127, 2, 2, 24};
  public static final byte[] CMD_8_2_2 = {-127, 8, 2, 2};
  public static final byte[] CMD_2_2_25 = {-127, 2, 2, 25};
  public static final byte[] CMD_2_2_26 = {-127, 2, 2, 26};
  public static final byte[] CMD_2_2_27 = {-127, 2, 2, 27};
  public static final byte[] CMD_2_2_28 = {-127, 2, 2, 28};
  public static final byte[] CMD_2_2_29 = {-127, 2, 2, 29};
  public static final byte[] CMD_2_2_30 = {-127, 2, 2, 30};
  public static final byte[] CMD_8_2_30 = {-127, 8, 2, 30};
  public static final byte[] CMD_8_2_31 = {-127, 8, 2, 31};
  public static final byte[] CMD_8_2_32 = {-127, 8, 2, 32};
  public static final byte[] CMD_8_2_1 = {-127, 8, 2, 1};
  public static final byte[] CMD_1_2_33 = {-127, 1, 2, 33};
  public static final byte[] CMD_8_2_34 = {-127, 8, 2, 34};
  public static final byte[] CMD_1_2_5 = {-127, 1, 2, 5};
  public static final byte[] CMD_1_2_6 = {-127, 1, 2, 6};
  public static final byte[] CMD_8_2_9 = {-127, 8, 2, 9};
  public static final byte[] CMD_8_2_16 = {-127, 8, 2, 16};
  public static final byte[] CMD_8_2_10 = {-127, 8, 2, 10};
  public static final byte[] CMD_2_127_4 = {-127, 2, 127, 4};
  public static final byte[] CMD_8_18_9 = {-127, 8, 18, 9};
  public static final byte[] CMD_2_2_35 = {-127, 2, 2, 35};
  public static final byte[] CMD_2_2_36 = {-127, 2, 2, 36};
  public static final byte[] CMD_2_2_37 = {-127, 2, 2, 37};
  public static final byte[] CMD_2_2_38 = {-127, 2, 2, 38};
  public static final byte[] CMD_8_2_17 = {-127, 8, 2, 17};
  public static final byte[] CMD_8_2_18 = {-127, 8, 2, 18};
  public static final byte[] CMD_8_2_19 = {-127, 8, 2, 19};
  public static final byte[] CMD_2_2_1 = {-127, 2, 2, 1};
  public static final byte[] CMD_2_3_6 = {-127, 2, 3, 6};
  public static final byte[] CMD_2_1_20 = {-127, 2, 1, 20};
  public static final byte[] CMD_2_1_19 = {-127, 2, 1, 19};
  public static final byte[] CMD_1_18_1 = {-127, 1, 18, 1};
  public static final byte[] CMD_1_18_2 = {-127, 1, 18, 2};
  public static final byte[] CMD_1_18_3 = {-127, 1, 18, 3};
  public static final byte[] CMD_2_3_1 = {-127, 2, 3, 1};
  public static final byte[] CMD_1_18_4 = {-127, 1, 18, 4};
  public static final byte[] CMD_1_18_5 = {-127, 1, 18, 5};
  public static final byte[] CMD_1_17_3 = {-127, 1, 17, 3};
  public static final byte[] CMD_1_18_6 = {-127, 1, 18, 6};
  public static final byte[] CMD_1_18_7 = {-127, 1, 18, 7};
  public static final byte[] CMD_1_18_16 = {-127, 1, 18, 16};
  public static final byte[] CMD_1_17_1 = {-127, 1, 17, 1};
  public static final byte[] CMD_0_2_32 = {-127, 0, 2, 32};
  public static final byte[] CMD_1_17_2 = {-127, 1, 17, 2};
  public static final byte[] CMD_1_1_22 = {-127, 1, 1, 22};
  public static final byte[] CMD_2_1_18 = {-127, 2, 1, 18};
  public static final byte[] CMD_1_2_8 = {-127, 1, 2, 8};
  public static final byte[] CMD_1_1_2 = {-127, 1, 1, 2};
  public static final byte[] CMD_0_2_21 = {-127, 0, 2, 21};
  public static final byte[] CMD_1_2_7 = {-127, 1, 2, 7};
  public static final byte[] CMD_1_127_3 = {-127, 1, 127, 3};
  public static final byte[] CMD_8_3_1 = {-127, 8, 3, 1};
  public static final byte[] CMD_0_18_9 = {-127, 0, 18, 9};
  public static final byte[] CMD_0_18_10 = {-127, 0, 18, 10};
  /**
   * The _B and _C arrays hold the same four bytes as their unsuffixed twins but are separate array
   * objects, so a reference comparison (==) tells them apart while Arrays.equals does not; final
   * fixes only the reference, not the array contents.
   */
  public static final byte[] CMD_8_2_32_B = {-127, 8, 2, 32};
  public static final byte[] CMD_8_2_30_B = {-127, 8, 2, 30};
  public static final byte[] CMD_8_2_22 = {-127, 8, 2, 22};
  public static final byte[] CMD_8_2_21 = {-127, 8, 2, 21};
  public static final byte[] CMD_8_2_18_B = {-127, 8, 2, 18};
  public static final byte[] CMD_2_2_14 = {-127, 2, 2, 14};
  public static final byte[] CMD_2_127_4_B = {-127, 2, 127, 4};
  public static final byte[] CMD_4_1_5 = {-127, 4, 1, 5};
  public static final byte[] CMD_4_1_4 = {-127, 4, 1, 4};
  public static final byte[] CMD_2_2_19 = {-127, 2, 2, 19};
  public static final byte[] CMD_8_3_2 = {-127, 8, 3, 2};
  public static final byte[] CMD_1_1_21 = {-127, 1, 1, 21};
  public static final byte[] CMD_2_2_36_B = {-127, 2, 2, 36};
  public static final byte[] CMD_2_2_30_B = {-127, 2, 2, 30};
  public static final byte[] CMD_2_2_26_B = {-127, 2, 2, 26};
  public static final byte[] CMD_2_2_27_B = {-127, 2, 2, 27};
  public static final byte[] CMD_2_2_31 = {-127, 2, 2, 31};
  public static final byte[] CMD_2_2_37_B = {-127, 2, 2, 37};
  public static final byte[] CMD_2_2_35_B = {-127, 2, 2, 35};
  public static final byte[] CMD_1_2_5_B = {-127, 1, 2, 5};
  public static final byte[] CMD_8_2_2_B = {-127, 8, 2, 2};
  public static final byte[] CMD_8_3_3 = {-127, 8, 3, 3};
  public static final byte[] CMD_8_2_7 = {-127, 8, 2, 7};
  public static final byte[] CMD_1_2_1 = {-127, 1, 2, 1};
  public static final byte[] CMD_2_3_2 = {-127, 2, 3, 2};
  public static final byte[] CMD_8_2_20 = {-127, 8, 2, 20};
  public static final byte[] CMD_0_2_22 = {-127, 0, 2, 22};
  public static final byte[] CMD_2_1_6 = {-127, 2, 1, 6};
  public static final byte[] CMD_8_1_3 = {-127, 8, 1, 3};
  public static final byte[] CMD_4_2_18 = {-127, 4, 2, 18};
  public static final byte[] CMD_1_1_1 = {-127, 1, 1, 1};
  public static final byte[] CMD_2_2_15 = {-127, 2, 2, 15};
  public static final byte[] CMD_8_2_39 = {-127, 8, 2, 39};
  public static final byte[] CMD_2_1_17 = {-127, 2, 1, 17};
  public static final byte[] CMD_1_8_1 = {-127, 1, 8, 1};
  public static final byte[] CMD_0_2_38 = {-127, 0, 2, 38};
  public static final byte[] CMD_2_2_1_B = {-127, 2, 2, 1};
  public static final byte[] CMD_2_2_16 = {-127, 2, 2, 16};
  public static final byte[] CMD_2_2_13 = {-127, 2, 2, 13};
  public static final byte[] CMD_2_2_12 = {-127, 2, 2, 12};
  public static final byte[] CMD_2_3_3 = {-127, 2, 3, 3};
  public static final byte[] CMD_8_2_19_B = {-127, 8, 2, 19};
  public static final byte[] CMD_8_3_4 = {-127, 8, 3, 4};
  public static final byte[] CMD_8_2_16_B = {-127, 8, 2, 16};
  public static final byte[] CMD_8_3_4_B = {-127, 8, 3, 4};
  public static final byte[] CMD_0_18_12 = {-127, 0, 18, 12};
  public static final byte[] CMD_2_3_5 = {-127, 2, 3, 5};
  public static final byte[] CMD_1_18_13 = {-127, 1, 18, 13};
  public static final byte[] CMD_2_3_6_B = {-127, 2, 3, 6};
  public static final byte[] CMD_8_2_17_B = {-127, 8, 2, 17};
  public static final byte[] CMD_8_3_0 = {-127, 8, 3, 0};
  public static final byte[] CMD_8_2_10_B = {-127, 8, 2, 10};
  public static final byte[] CMD_8_2_11 = {-127, 8, 2, 11};
  public static final byte[] CMD_8_2_16_C = {-127, 8, 2, 16};
  public static final byte[] CMD_2_2_24_B = {-127, 2, 2, 24};
  public static final byte[] CMD_1_2_4 = {-127, 1, 2, 4};
  public static final byte[] CMD_2_1_8 = {-127, 2, 1, 8};
  public static final byte[] CMD_8_2_33 = {-127, 8, 2, 33};
  public static final byte[] CMD_2_1_7_B = {-127, 2, 1, 7};
  public static final byte[] CMD_4_1_9 = {-127, 4, 1, 9};
  public static final byte[] CMD_8_3_6 = {-127, 8, 3, 6};
  public static final byte[] CMD_8_2_9_B = {-127, 8, 2, 9};
  public static final byte[] CMD_1_18_9 = {-127, 1, 18, 9};
  public static final byte[] CMD_1_2_6_B = {-127, 1, 2, 6};
  public static final byte[] CMD_8_127_1 = {-127, 8, 127, 1};
  public static final byte[] CMD_8_127_5 = {-127, 8, 127, 5};
  public static final byte[] CMD_8_127_2 = {-127, 8, 127, 2};
  public static final byte[] CMD_1_2_3 = {-127, 1, 2, 3};
  public static final byte[] CMD_2_2_17 = {-127, 2, 2, 17};

  /**
   * Raw Hashtable and ArrayList types, so entries are unchecked Objects; itemTable and itemList
   * are created empty when the class loads.
   */
  public static Hashtable itemTable = new Hashtable<>();
  /**
   * Unlike itemTable, these two tables start null, so each must be assigned before it is
   * dereferenced.
   */
  public static Hashtable sourceTable = null;
  public static Hashtable targetTable = null;
  public static ArrayList itemList = new ArrayList<>();
  /**
   * Both readiness flags start false and are only set from outside this class.
   */
  public static boolean listReady = false;
  public static boolean tableReady = false;
  public static String currentPath = "";
  /**
   * One TimerManager is created when the class initialises and shared by every user of this field.
   */
  public static TimerManager restoreUIUpdaterTask = new TimerManager();
  public static boolean transferStarted = false;
  public static boolean transferFinished = false;
  /**
   * Transfer counters start at zero and transferName starts null until a transfer records them.
   */
  public static int transferCurrent = 0;
  public static int transferTotal = 0;
  public static String transferName = null;
  /**
   * Five distinct int codes per group, one per data kind; the values are used as given and carry
   * no meaning within this class.
   */
  static int contactCode = 420;
  static int calendarCode = 423;
  static int messageCode = 426;
  static int taskCode = 429;
  static int memoCode = 432;
  static int progressCurrent = 0;
  static int progressTotal = 0;
  static boolean notificationShown = false;
  static NotificationManager notificationManager = null;
  static Notification.Builder notification = null;
  /**
   * Each receiver is a single final instance built at class initialisation, so registering and
   * unregistering must use these same objects.
   */
  public static final BroadcastReceiver notificationReceiver = new NotificationActionReceiver();
  static int contactStatus = 479;
  static int calendarStatus = 480;
  static int messageStatus = 481;
  static int taskStatus = 482;
  static int memoStatus = 483;
  public static final BroadcastReceiver statusReceiver = new ProgressStatusReceiver();
  /**
   * Integer with no unit stated here; nothing in this class reads it.
   */
  static int defaultInterval = 30;

  /**
   * Returns the text of a List element, or an empty string when none is found. Text that is empty
   * or is the literal word "null" is ignored. If several List texts are seen, the last one
   * examined wins.
   */
  public static String extractListValue(String xml) throws IOException, XmlPullParserException {
    ByteArrayInputStream byteArrayInputStream;

    try {
      // UTF-8 bytes are handed to the parser, so non-ASCII content reaches it unchanged.
      byteArrayInputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException p2) {
      // On failure the problem is logged at level 3 and the stream is left null rather than
      // rethrown.
      NpsLogger.log(3, "Unexpected xml_Parser : " + p2.toString());
      byteArrayInputStream = null;
    }

    // A fresh parser is built on every call, so calls share no parser state.
    XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
    // Passing null as the encoding leaves the parser to work out the encoding from the bytes
    // themselves.
    newPullParser.setInput(byteArrayInputStream, null);
    int i = newPullParser.getEventType();
    String tag = "";
    String value = "";

    // Event codes follow XmlPullParser: 1 END_DOCUMENT, 2 START_TAG, 3 END_TAG, 4 TEXT. The loop
    // runs until the document ends.
    while (i != 1) {
      switch (i) {
        case 2:
          tag = newPullParser.getName();
          break;
        // The end tag's name replaces the remembered tag. The extra next() consumes the event
        // right after the end tag, so that event is never examined before the loop's own next()
        // moves on again.
        case 3:
          tag = newPullParser.getName();
          newPullParser.next();
          break;
        case 4:
          String text = newPullParser.getText();
          // Example: for "<r><List>a</List></r>", START r sets tag to "r", START List sets it to
          // "List", and TEXT "a" is stored. END List then consumes END r, and the next event ends
          // the loop, so the result is "a".
          if (!TextUtils.isEmpty(text) && !"null".equals(text) && "List".equals(tag)) {
            value = text;
          }
          break;
        default:
          break;
      }
      i = newPullParser.next();
    }
    // Stays "" when no qualifying List text was seen.
    return value;
  }

  /**
   * Collects the text of every name element, each followed by CRLF, and returns "" if there is
   * none. Empty text and the literal "null" are skipped.
   */
  public static String extractNameList(String xml) throws IOException, XmlPullParserException {
    ByteArrayInputStream byteArrayInputStream;
    try {
      byteArrayInputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException p2) {
      NpsLogger.log(3, "Unexpected xml_Parser :" + p2.toString());
      byteArrayInputStream = null;
    }
    XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
    newPullParser.setInput(byteArrayInputStream, null);
    int i = newPullParser.getEventType();
    String tag = "";
    String names = "";
    // Same event walk as extractListValue: 1 ends the loop, 2 and 3 update the remembered tag, and
    // 4 is filtered text.
    while (i != 1) {
      switch (i) {
        case 2:
          tag = newPullParser.getName();
          break;
        case 3:
          // Because the remembered tag keeps the end tag's name, a text event that reaches the
          // loop after a closing name tag still counts as name text.
          tag = newPullParser.getName();
          newPullParser.next();
          break;
        case 4:
          String text = newPullParser.getText();
          // Example: for "<n><name>A</name><name>B</name></n>", TEXT A gives "A\r\n". END name
          // then consumes START name, but the tag is still "name", so TEXT B adds "B\r\n". The
          // result is "A\r\nB\r\n".
          if (!TextUtils.isEmpty(text) && !"null".equals(text) && "name".equals(tag)) {
            names = names + text;
            names = names + "\r\n";
          }
          break;
        default:
          break;
      }
      i = newPullParser.next();
    }
    // Result ends with a trailing CRLF whenever at least one name was found.
    return names;
  }
}
