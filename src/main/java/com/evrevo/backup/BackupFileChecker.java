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
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Notification.Builder;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract;
import android.text.TextUtils;
import com.evrevo.ContactStore;
import com.evrevo.NpsLogger;
import com.evrevo.R;
import com.evrevo.TimerManager;
import com.evrevo.defines.SyncDefines;
import com.evrevo.item.ItemDefines;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsReceiver;
import com.evrevo.smlNpsService;
import com.evrevo.util.LabeledValue;
import com.evrevo.util.Marker;
import com.evrevo.util.VCard;
import com.evrevo.util.VCardCodec;
import com.evrevo.xml.AccountParser;
import com.evrevo.xml.BackupAppTable;
import com.evrevo.xml.DateRangeParser;
import com.evrevo.xml.TypeListParser;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.spec.SecretKeySpec;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every field is static, so all callers in the process read and change one shared copy; nothing
 * here synchronises access, so threads that write the flags, counters or tables must coordinate
 * among themselves.
 */
public class BackupFileChecker implements Marker, BackupAppTable, SyncDefines, ItemDefines {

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
  public static final BroadcastReceiver notificationReceiver = new MessageResponseReceiver();
  static int contactStatus = 479;
  static int calendarStatus = 480;
  static int messageStatus = 481;
  static int taskStatus = 482;
  static int memoStatus = 483;
  public static final BroadcastReceiver statusReceiver = new KiesPermissionReceiver();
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

/*
 * Imports contacts from a backup file and checks vCards against the device contacts provider. The
 * file holds an ID list ending in </IDList>, followed by vCards. importVcard reads the file in
 * chunks and parses the IDs and cards. A card whose ID is -1 goes to a batch insert; any other
 * card goes to a batch update keyed by its ID. Progress is shown through smlNpsService
 * notifications. findGroupId and hasMatchingContact query the Groups and Data tables by title and
 * account, or by name plus the first phone, email and IM values. importVcard reads the shared
 * contactCount as its progress total; loadBulkContactCount sets it.
 */
// Holds the vCard contact import and the lookups that match imported cards
// against existing contacts and groups.
	static String m_path = null;
	static int MAX_BULK = 0;
	static int m_fileVersion = 0;
	public static final byte[] M_VCALENDAR_ID = {-127, 8, 3, 4};

	/**
	 * Returns 1 or 0 from result, which holds the outcome of the most recent batch call, because
	 * each success sets it back to true. A missing file or unparsable cards return 0 at once.
	 * Exceptions are logged, and the completion notification is still shown.
	 */
	static public int importVcard(String path) {
		NpsLogger.log(1, "BigContact_Import");
		NotificationManager mNotificationManager = null;
		Notification.Builder mBuilder = null;
		// The manager and builder are only created when the service has an app context, otherwise
		// they stay null. The progress update inside the card loop is called with them either way.
		if (smlNpsService.appContext != null) {
			mNotificationManager = (NotificationManager) smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new Notification.Builder(smlNpsService.appContext);
			smlNpsService.startProgressNotification(mNotificationManager, mBuilder, -65535,
					smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
		}
		// Without an app context the resolver stays null and is passed as null to the batch calls.
		ContentResolver resolver = null;
		if (smlNpsService.appContext != null) {
			resolver = smlNpsService.appContext.getContentResolver();
		}
		FileReader fr = null;
		File f = new File(path);
		boolean result = true;
		// A missing file fails before any reader is opened, so there is nothing to close.
		if (!f.exists()) {
			NpsLogger.log(1, "file is not exists!!");
			if (smlNpsService.appContext != null) {
				smlNpsService.showFailureNotification(mNotificationManager, mBuilder, -65535,
						smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
			}
			return 0;
		}
		int insert_cnt = 0;
		int update_cnt = 0;
		int current_Count = 0;
		StringBuffer buffer = new StringBuffer();
		// The buffer is capped at 2048000 chars, or the file length if smaller. A 5000-byte file
		// gets a 5000-char buffer. An empty file gets a zero-length buffer, so the first read
		// returns 0, the loop ends, and the method returns 1.
		int vFileSampleSize = 2048000;
		if (f.length() < vFileSampleSize) {
			vFileSampleSize = (int) f.length();
			NpsLogger.log(1, "file size : " + vFileSampleSize);
		}
		char[] in = new char[vFileSampleSize];
		String searchStr = "END:VCARD";
		// These carry over from one read chunk to the next.
		String groupContactIdList = "";
		String contactIdString = "";
		int insert_name_length = 0;
		int update_name_length = 0;
		try {
			fr = new FileReader(f);
			while (true) {
				// readBytes counts chars, not bytes, and 0 or -1 ends the file loop.
				int readBytes = fr.read(in, 0, in.length);
				if (readBytes <= 0)
					break;
				buffer.append(in, 0, readBytes);
				String data = buffer.toString();

				// Only text up to the last END:VCARD is processed. If none has arrived yet, the
				// loop reads again and the buffer keeps growing until a full card is present.
				int boundaryIndex = data.lastIndexOf(searchStr);
				if (boundaryIndex == -1)
					continue;
				String multiVcardString = data.substring(0, boundaryIndex + searchStr.length());
				String remainBuffer = data.substring(boundaryIndex + searchStr.length());
				// split drops the delimiter, so the first piece is treated as the ID list and the
				// second as the vCard text.
				String[] vcardStringArray = multiVcardString.split("</IDList>");
				// The delimiter is put back so the list text is closed again before
				// extractListValue parses it.
				vcardStringArray[0] += "</IDList>";
				try {
					// A parse failure is only logged, and the IDs from the previous chunk stay in
					// use.
					groupContactIdList = extractListValue(vcardStringArray[0]);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				ArrayList<ContactBatch> mContactBatchList_insert =
						new ArrayList<ContactBatch>();
				ArrayList<ContactBatch> mContactBatchList_update =
						new ArrayList<ContactBatch>();
				String[] contactIdList = new String[contactCount];
				// The IDs are comma-separated, and entry i decides whether card i is inserted or
				// updated.
				contactIdList = groupContactIdList.split(",");

				ArrayList<VCard> contactDB = VCardCodec.parseAll(vcardStringArray[1].trim());

				// A null parse result ends the whole import with a failure notification and 0,
				// even if earlier chunks were already written.
				if (contactDB == null) {
					NpsLogger.log(1, "contactdb == null");
					if (smlNpsService.appContext != null) {
						smlNpsService.showFailureNotification(mNotificationManager, mBuilder, -65535,
								smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
					}
					return 0;
				} else {
					for (int i = 0; i < contactDB.size(); i++) {
						smlNpsService.updateProgressNotification(mNotificationManager, mBuilder, -65535, current_Count, contactCount);
						smlModelDefine.boostCpu("UP");
						// An ID of -1 means the card is inserted as new. Any other ID is appended
						// to contactIdString for the update batch; IDs 12 and 15 give "12,15,".
						if ("-1".equals(contactIdList[i]) ) {
							if (contactDB.get(i).photo.label != null) {
								insert_name_length += contactDB.get(i).photo.label.length();
							}
							mContactBatchList_insert.add(new ContactBatch(contactDB.get(i)));
							insert_cnt++;
						} else { 
							if (contactDB.get(i).photo.label != null) {
								update_name_length += contactDB.get(i).photo.label.length();
							}
							ContactBatch contactBatch = new ContactBatch(contactDB
									.get(i));
							contactIdString = contactIdString + contactIdList[i] + ",";
							mContactBatchList_update.add(contactBatch);
							update_cnt++;
						}
						// The insert batch is flushed at 20 cards, or at the last card of this
						// chunk. For example, 45 inserts in one chunk go out as 20, 20 and 5.
						if (mContactBatchList_insert.size() == 20
								|| (i == contactDB.size() - 1 && mContactBatchList_insert.size() > 0)) {
							smlModelDefine.boostCpu("UP");
							String executeResults = ContactBatch.insertBatch(resolver,
									mContactBatchList_insert, 0,
									insert_name_length, 0, 0);
							// A null or "-10" result sets result to false and stops the cards of
							// this chunk. The outer loop still goes on to read the next chunk.
							if (executeResults == null || executeResults == "-10") {
								result = false;
								break;
							}
							result = true;
							mContactBatchList_insert.clear();
							// The name length is summed per batch, so it is cleared along with the
							// list.
							insert_name_length = 0;
						}
						// Updates flush on the same rule. contactIdString is cleared together with
						// the list so its IDs always line up with the cards in the next batch.
						if (mContactBatchList_update.size() == 20
								|| (i == contactDB.size() - 1 && mContactBatchList_update.size() > 0)) {
							smlModelDefine.boostCpu("UP");
							String result_update = ContactBatch.updateBatch(resolver,
									mContactBatchList_update, contactIdString);
							if (result_update == null || result_update == "-10") {
								result = false;
								break;
							}
							result = true;
							contactIdString = "";
							update_name_length = 0;
							mContactBatchList_update.clear();
						}
						// Counts cards across all chunks, for progress and for the final log.
						current_Count++;
					}
					// The text after the last END:VCARD is carried into the buffer for the next
					// read.
					buffer.setLength(0);
					if (!TextUtils.isEmpty(remainBuffer)) {
						buffer.append(remainBuffer);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The completion notification is shown even after a failed batch or a caught exception.
		if (smlNpsService.appContext != null) {
			smlNpsService.showCompletionNotification(mNotificationManager, mBuilder, -65535,
					smlNpsService.appContext.getString(R.string.bulk_Contact));
		}
		NpsLogger.log(1, "Contact_Import Result " + " " + "Update: " + update_cnt + " Insert: " + insert_cnt + " Total: " + current_Count);
		return result ? 1 : 0;
	}

	/**
	 * Returns the _ID of the first group whose title equals the card's group.name in the chosen
	 * account. Returns 0 when no row matches or the query returns null.
	 */
	static public int findGroupId(final VCard groupToAdd,
								  final ContentResolver resolver) {
		Cursor c = null;
		int groupId = 0;
		String groupName = groupToAdd.group.name;
		String accountName = groupToAdd.account.name;
		String accountType = groupToAdd.account.type;

		// Only when both name and type differ from vnd.sec.contact.phone are both replaced. If
		// just one of them equals it, the other keeps its own value.
		if (!"vnd.sec.contact.phone".equals(accountName) &&
				!"vnd.sec.contact.phone".equals(accountType)) {
			accountName = "vnd.sec.contact.phone";
			accountType = "vnd.sec.contact.phone";
		}
		c = resolver.query(
				Groups.CONTENT_URI,
				null,
				Groups.TITLE + " = ? "
						+ " AND " + Groups.ACCOUNT_NAME + " = ? "
						+ " AND " + Groups.ACCOUNT_TYPE + " = ? ",
				new String[]{groupName, accountName, accountType},
				null
		);

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					int index = c.getColumnIndex(Groups._ID);
					groupId = c.getInt(index);
				}
			}
			c.close();
		}
		return groupId;
	}

	/**
	 * Reports whether card i matches an existing raw contact whose ID is at most contactId. It
	 * first searches the name rows, then checks the contact data of each candidate. id[0] ends up
	 * holding the raw contact ID of the last row examined. It returns false at once when contactId
	 * is empty, name is null, or all three name parts are empty.
	 */
	public static boolean hasMatchingContact(ArrayList<VCard> contactDB,
											 ContentResolver resolver, final String contactId, int i, int[] id) {
		Cursor c = null;
		boolean isExist = false;
		String[] phoneBookDataProjection = {
				RawContacts.ACCOUNT_NAME,
				RawContacts.ACCOUNT_TYPE,
				RawContacts.DIRTY,
				Data.RAW_CONTACT_ID,
				Data.MIMETYPE,
				Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5,
				Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10,
				Data.DATA13, Data.DATA15, Data._ID
		};
		String selection = "";
		// Single quotes are doubled so the values fit in SQL string literals.
		if (TextUtils.isEmpty(contactId)
				|| (((contactDB.get(i)).name == null)
				|| (TextUtils.isEmpty((contactDB.get(i)).name.givenName)
				&& TextUtils.isEmpty((contactDB.get(i)).name.middleName)
				&& TextUtils.isEmpty((contactDB.get(i)).name.familyName))
		)) {
			isExist = false;
		} else {
			// A given name of O'Neil produces GIVEN_NAME='O''Neil'. Without a given name, the
			// clause only filters by the StructuredName mimetype.
			if (!TextUtils.isEmpty((contactDB.get(i)).name.givenName)) {

				String validFirstName = "";
				for (int strIdx = 0; strIdx < (contactDB.get(i)).name.givenName.length(); strIdx++) {
					if ((contactDB.get(i)).name.givenName.charAt(strIdx) == '\'') {
						validFirstName += "''";
					} else {
						validFirstName += (contactDB.get(i)).name.givenName.
								substring(strIdx, strIdx + 1);
					}
				}

				selection = "mimetype=\"" + StructuredName.CONTENT_ITEM_TYPE
						+ "\" AND " + StructuredName.GIVEN_NAME + "='"
						+ validFirstName + "'";
			} else {
				selection = "mimetype=\"" + StructuredName.CONTENT_ITEM_TYPE
						+ "\"";
			}
			if (!TextUtils.isEmpty((contactDB.get(i)).name.middleName)) {

				String validMiddleName = "";
				for (int strIdx = 0; strIdx < (contactDB.get(i)).name.middleName.length(); strIdx++) {
					if ((contactDB.get(i)).name.middleName.charAt(strIdx) == '\'') {
						validMiddleName += "''";
					} else {
						validMiddleName += (contactDB.get(i)).name.middleName.
								substring(strIdx, strIdx + 1);
					}
				}

				selection += " AND " + StructuredName.MIDDLE_NAME + "='"
						+ validMiddleName + "'";
			}
			if (!TextUtils.isEmpty((contactDB.get(i)).name.familyName)) {

				String validFamilyName = "";
				for (int strIdx = 0; strIdx < (contactDB.get(i)).name.familyName.length(); strIdx++) {
					if ((contactDB.get(i)).name.familyName.charAt(strIdx) == '\'') {
						validFamilyName += "''";
					} else {
						validFamilyName += (contactDB.get(i)).name.familyName.
								substring(strIdx, strIdx + 1);
					}
				}

				selection += " AND " + StructuredName.FAMILY_NAME + "='"
						+ validFamilyName + "'";
			}
			// The only bound argument is contactId, which keeps candidates to raw contact IDs up
			// to it.
			selection += " AND " + Data.RAW_CONTACT_ID + "<=?";
			c = resolver.query(
					Data.CONTENT_URI,
					phoneBookDataProjection,
					selection,
					new String[]{contactId},
					null);

			if (c != null) {
				// The column index is taken once, and each candidate row reads its raw contact ID
				// from it.
				int index = c.getColumnIndex(Data.RAW_CONTACT_ID);
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							boolean IsNameMatched = false;
							String newContactId = c.getString(index);
							String selPhoneNumber = "";
							String selEmailAddress = "";
							String selInstantMessenger = "";

							int count = 0;

							try {
								// A non-numeric ID closes the cursor and returns whatever isExist
								// holds so far.
								id[0] = Integer.parseInt(newContactId);
							} catch (Exception e) {
								e.printStackTrace();
								if (c != null) {
									c.close();
								}
								return isExist;
							}

							// Each candidate gets its own selection: its raw contact ID, then an
							// OR group of the data clauses built below.
							selection = Data.RAW_CONTACT_ID + "=\""
									+ newContactId + "\" AND (";

							// The card's first notes value is compared with DATA1 of Phone rows.
							// count records how many clauses were built.
							if ((contactDB.get(i)).telephones.size() > 0
									&& !TextUtils.isEmpty(((LabeledValue) (contactDB.get(i))
									.telephones.get(0)).value)) {

								String validOldPhoneNumber = "";
								for (int strIdx = 0; strIdx < ((LabeledValue) (contactDB.get(i)).telephones
										.get(0)).value.length(); strIdx++) {
									if (((LabeledValue) (contactDB.get(i)).telephones.get(0)).value
											.charAt(strIdx) == '\'') {
										validOldPhoneNumber += "''";
									} else {
										validOldPhoneNumber += ((LabeledValue) (contactDB
												.get(i)).telephones.get(0)).value
												.substring(strIdx, strIdx + 1);
									}
								}

								selPhoneNumber = "("
										+ Data.MIMETYPE
										+ "=\"" + Phone.CONTENT_ITEM_TYPE
										+ "\" AND "
										+ Data.DATA1 + "='"
										+ validOldPhoneNumber + "')";
								count++;

							}

							// The card's first birthdays value is compared with DATA1 of Email
							// rows.
							if ((contactDB.get(i)).emailAddresses.size() > 0
									&& !TextUtils.isEmpty(((LabeledValue) (contactDB.get(i))
									.emailAddresses.get(0)).value)) {

								String validOldEmailAddress = "";
								for (int strIdx = 0; strIdx < ((LabeledValue) (contactDB.get(i)).emailAddresses
										.get(0)).value.length(); strIdx++) {
									if (((LabeledValue) (contactDB.get(i)).emailAddresses.get(0)).value
											.charAt(strIdx) == '\'') {
										validOldEmailAddress += "''";
									} else {
										validOldEmailAddress += ((LabeledValue) (contactDB
												.get(i)).emailAddresses.get(0)).value
												.substring(strIdx, strIdx + 1);
									}
								}

								selEmailAddress = "("
										+ Data.MIMETYPE
										+ "=\"" + Email.CONTENT_ITEM_TYPE
										+ "\" AND "
										+ Data.DATA1 + "='"
										+ validOldEmailAddress + "')";
								count++;

							}

							// The card's first speedDials value is compared with DATA1 of Im rows.
							if ((contactDB.get(i)).imAccounts.size() > 0
									&& !TextUtils.isEmpty(((LabeledValue) (contactDB.get(i))
									.imAccounts.get(0)).value)) {

								String validOldInstantMessenger = "";
								for (int strIdx = 0; strIdx < ((LabeledValue) (contactDB.get(i)).imAccounts
										.get(0)).value.length(); strIdx++) {
									if (((LabeledValue) (contactDB.get(i)).imAccounts.get(0)).value
											.charAt(strIdx) == '\'') {
										validOldInstantMessenger += "''";
									} else {
										validOldInstantMessenger += ((LabeledValue) (contactDB
												.get(i)).imAccounts.get(0)).value
												.substring(strIdx, strIdx + 1);

									}
								}

								selInstantMessenger = "("
										+ Data.MIMETYPE
										+ "=\"" + Im.CONTENT_ITEM_TYPE
										+ "\" AND "
										+ Data.DATA1 + "='"
										+ validOldInstantMessenger + "')";
								count++;
							}

							// The clauses are joined with OR only between the present ones. A
							// phone and an IM clause give "(phone) OR (im)".
							if (!TextUtils.isEmpty(selPhoneNumber)) {
								selection += selPhoneNumber;
								if (!TextUtils.isEmpty(selPhoneNumber)
										&& (!TextUtils.isEmpty(selEmailAddress)
										|| !TextUtils.isEmpty(selInstantMessenger))) {
									selection += " OR ";
								}
							}
							if (!TextUtils.isEmpty(selEmailAddress)) {
								selection += selEmailAddress;
								if (!TextUtils.isEmpty(selInstantMessenger)) {
									selection += " OR " + selInstantMessenger;
								}

							} else if (!TextUtils.isEmpty(selInstantMessenger)) {
								selection += selInstantMessenger;
							}

							// With no clauses the selection ends in "AND ()", but the check below
							// then skips the query.
							selection += ")";

							if (!TextUtils.isEmpty(selPhoneNumber)
									|| !TextUtils.isEmpty(selEmailAddress)
									|| !TextUtils.isEmpty(selInstantMessenger)) {

								Cursor tempCursor = resolver.query(
										Data.CONTENT_URI,
										phoneBookDataProjection,
										selection, null, null);
								if (tempCursor != null) {
									// The query returns one row per matching data row. A card with
									// phone and email has count 2, so it needs at least 2 rows to
									// match.
									if (tempCursor.getCount() >= count) {
										IsNameMatched = true;
									}
									tempCursor.close();
								}
							}
							// A card with empty notes, birthdays and speedDials lists matches a
							// candidate that has no Phone, Email or Im rows at all. So a name-only
							// card matches a name-only contact.
							if (IsNameMatched == false
									&& isExist == false
									&& (contactDB.get(i)).telephones.size() == 0
									&& (contactDB.get(i)).emailAddresses.size() == 0
									&& (contactDB.get(i)).imAccounts.size() == 0) {
								selection = Data.RAW_CONTACT_ID + "=\""
										+ newContactId + "\" AND ("
										+ Data.MIMETYPE
										+ "=\""
										+ Phone.CONTENT_ITEM_TYPE
										+ "\" OR "
										+ Data.MIMETYPE + "=\""
										+ Email.CONTENT_ITEM_TYPE
										+ "\" OR "
										+ Data.MIMETYPE + "=\""
										+ Im.CONTENT_ITEM_TYPE + "\")";
								Cursor tempCursor = resolver.query(
										Data.CONTENT_URI,
										phoneBookDataProjection, selection,
										null, null);

								if (tempCursor != null) {
									if (tempCursor.getCount() == 0) {
										IsNameMatched = true;
									}
									tempCursor.close();
								}
							}
							// Once a match is found isExist stays true, but the loop still visits
							// the remaining rows and keeps updating id[0].
							if (IsNameMatched) {
								isExist = true;
							}
						} while (c.moveToNext());
					}
				}
				c.close();
			}
		}
		return isExist;
	}

/**
 * Static helpers that read a vCard backup file chunk by chunk and restore it, either as groups or
 * as contacts. The class counters contactCount and sendTotCount are read here; the count loaders
 * loadBulkCounts and loadBulkContactCount assign them.
 */
	static String pathBackupfile;

	/**
	 * Returns 1 on success and 0 otherwise. For each parsed card, it reuses a group found by
	 * findGroupId or creates one with ContactBatch.insertGroup, then records the groupId to
	 * group id pair through insertContactToHashMap. A null parse result returns 0 at once, and a
	 * missing file also gives 0.
	 */
	public static int importGroups(String backupfilePath,
			ArrayList<AccountInfo> myKeyArray) {
		File file;
		FileReader fin = null;
		StringBuffer buffer = new StringBuffer();
		char[] cbuf = null;

		// The read buffer is capped at 2,048,000 chars and shrunk to the file length when the file
		// is smaller, so a 5,000-char file gets a 5,000-char buffer.
		int cbufSize = 1024 * 1000 * 2;

		ContentResolver cr = null;

		boolean result = true;

		// Without an application context, cr stays null and is passed on as null.
		if (smlNpsService.appContext != null) {
			cr = smlNpsService.appContext.getContentResolver();
		}

		file = new File(backupfilePath);
		if (!file.exists()) {
			NpsLogger.log(1, "file is not exists!!");
			result = false;
		} else {
			int nTemp = 0;

			int nTotalDivideGroup = 0;
			int nTotalDivideCreateGroup = 0;
			int nTotalDivideSameGroup = 0;

			if (file.length() < cbufSize) {
				nTemp = (int) file.length();
				cbufSize = nTemp;
				NpsLogger.log(1, "file size : " + nTemp);
			}
			cbuf = new char[cbufSize];

			try {
				fin = new FileReader(file);
				String body = "";
				int numRead = 0;
				ArrayList<VCard> contactList = null;

				// Reads the file in chunks and parses only complete cards, carrying any partial
				// card over to the next pass.
				while (true) {
					numRead = fin.read(cbuf, 0, cbuf.length); // char형 배열 cbuf에 file을
																// 읽어들인다.
					if (numRead == -1)
						break; // EOF에 도달하면 -1을 리턴함.

					buffer.append(cbuf, 0, numRead);
					body = buffer.toString();
					// With no END:VCARD yet, the text stays in buffer and the next read appends to
					// it.
					if ((nTemp = body.lastIndexOf("END:VCARD")) == -1)
						continue;
					// Example: for body "A END:VCARDBEGIN:VC", contents is "A END:VCARD" and body
					// keeps "BEGIN:VC" for the next chunk.
					String contents = body.substring(0, nTemp
							+ "END:VCARD".length());
					body = body
							.substring(nTemp + "END:VCARD".length());

					contactList = VCardCodec.parseAll(contents);

					if (contactList == null) {
						NpsLogger.log(1, "contactdb is null");
						return 0;
					}

					NpsLogger.log(1, "BigGroup_Create count : "
							+ contactList.size() + " total : " + groupCount);

					int nCount = 0;

					while (nCount < contactList.size()) {

						int nGID;
						boolean bCheckData = false;

						// entries whose key is in the given key list are skipped
						if (!TextUtils.isEmpty(contactList.get(nCount).account.name)
								&& !TextUtils.isEmpty(contactList.get(nCount).account.type)) {
							for (int i = 0; i < myKeyArray.size(); i++) {
								bCheckData = contactList.get(nCount).account.name
										.equals(myKeyArray.get(i).getAccountName())
										&& contactList.get(nCount).account.type
												.equals(myKeyArray.get(i).getAccountType());
								if (bCheckData)
									break;
							}

							if (bCheckData) {
								nCount++;
								continue;
							}
						}

						nGID = findGroupId(contactList.get(nCount), cr);

						// A positive id from findGroupId means the group already exists and is
						// reused rather than created.
						if (nGID > 0) { // Group이 이미 존재하는 경우
							NpsLogger.log(1, "GROUP sameGroupID : "
									+ nGID);

							// groupId is parsed as an integer. A non-numeric value throws
							// NumberFormatException, which the outer catch takes, and reading
							// stops.
							putContactId(Integer.valueOf(contactList
									.get(nCount).groupId).intValue(), nGID);

							nTotalDivideSameGroup++;
						} else {
							ContactBatch ct = new ContactBatch(
									contactList.get(nCount));

							nGID = ContactBatch.insertGroup(cr, ct, 0);
							// insertGroup results of 0 and -10 are both treated as a failed
							// creation.
							if ((nGID != 0) && (nGID != -10)) {
								NpsLogger.log(1, "GROUP nLuid : "
										+ nGID);

								putContactId(Integer.valueOf(ct.groupId).intValue(), nGID);

								nTotalDivideCreateGroup++;
								result = true;
							} else {
								NpsLogger.log(1, "addGroup Create fail!!!!!");

								result = false;
							}
						}

						nCount++;

						nTotalDivideGroup++;
					}

					// The buffer is emptied and refilled with only the unparsed tail, so no card
					// is handled twice.
					contactList.clear();
					buffer.setLength(0);

					if (!TextUtils.isEmpty(body))
						buffer.append(body);

				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			catch (Exception ge) {
				ge.printStackTrace();
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					} // 스트림을 닫아줌
				}
			}

			NpsLogger.log(1, "BigGroup_Create Result Same: " + nTotalDivideSameGroup + " Create: "
					+ nTotalDivideCreateGroup + " Total: " + nTotalDivideGroup);
		}

		if (result)
			return 1;
		else
			return 0;
	}

	/**
	 * Restores contacts from the backup file. New contacts go in via ContactBatch.insertBatch in
	 * batches of up to 20, and contacts that match an existing one by name are updated in place.
	 * nIndex is a one-element counter that the caller sees advance as entries are handled, and it
	 * drives the progress notification.
	 */
	public static int importContacts(String backupfilePath,
			NotificationManager nm, Notification.Builder builder, int[] nIndex) {

		File file;
		FileReader fin = null;
		StringBuffer buffer = new StringBuffer();
		char[] cbuf = null;

		int cbufSize = 1024 * 1000 * 2;
		int nTotalDivideCreateContact = 0;
		int nTotalDivideSameContact = 0;
		int nTotalDivideNameContact = 0;

		ContentResolver cr = null;

		boolean result = true;

		NpsLogger.log(1, "BigContact_Create");

		if (smlNpsService.appContext != null) {
			cr = smlNpsService.appContext.getContentResolver();
		}

		file = new File(backupfilePath);
		if (!file.exists()) {
			NpsLogger.log(1, "file is not exists!!");

			// The missing-file case shows the bulk-update notification before returning 0.
			if (smlNpsService.appContext != null) {
				smlNpsService.startProgressNotification(
						nm,
						builder,
						-65535,
						smlNpsService.appContext
								.getString(R.string.bulk_updating_Contact));
			}

			result = false;
		} else {
			int nTemp = 0;

			if (file.length() < cbufSize) {
				nTemp = (int) file.length();
				cbufSize = nTemp;
				NpsLogger.log(1, "file size : " + nTemp);
			}
			cbuf = new char[cbufSize];
			try {

				fin = new FileReader(file);
				String body = "";
				int numRead = 0;
				ArrayList<VCard> contactList = null;

				boolean contactRet = false;

				// accumulated over all chunks; only the user data length is reset after a stored batch
				int nUserDataLength = 0;
				int nNewDBLength = 0;
				int nAdddressLength = 0;

				String userDate = "";
				// Sorting by _id descending makes the first row the highest raw contact id. That
				// value is kept in userDate and handed to hasMatchingContact for every card.
				Cursor c = cr.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null,
						"_id desc");

				if (c != null) {
					int nPos = c.getColumnIndex("_id");

					if (c.getCount() > 0 && c.moveToFirst()) {
						userDate = c.getString(nPos);
					}

					c.close();
				}

				while (true) {
					// char형 배열 cbuf에 file을 읽어들인다.
					numRead = fin.read(cbuf, 0, cbuf.length);
					// EOF에 도달하면 -1을 리턴함.
					if (numRead == -1)
						break;

					buffer.append(cbuf, 0, numRead);
					body = buffer.toString();
					if ((nTemp = body.lastIndexOf("END:VCARD")) == -1)
						continue;
					String contents = body.substring(0, nTemp
							+ "END:VCARD".length());
					body = body
							.substring(nTemp + "END:VCARD".length());

					contactList = VCardCodec.parseAll(contents);

					if (contactList == null) {
						NpsLogger.log(1, "contactdb is null");

						if (smlNpsService.appContext != null) {
							smlNpsService.startProgressNotification(
									nm,
									builder,
									-65535,
									smlNpsService.appContext
											.getString(R.string.bulk_updating_Contact));
						}

						return 0;
					}

					// Bulk Insert
					ArrayList<ContactBatch> ctnArray = new ArrayList<ContactBatch>();
					NpsLogger.log(1, "BigContact_Create count : "
							+ contactList.size() + " total : " + contactCount);

					for (int nCount = 0; nCount < contactList.size(); nCount++) {

						// The progress total is contactCount alone while sendTotCount is 0, and
						// contactCount plus sendTotCount otherwise.
						if (sendTotCount == 0) {
							smlNpsService
									.updateProgressNotification(nm,
											builder,
											-65535,
											nIndex[0], contactCount);
						} else {
							smlNpsService
									.updateProgressNotification(nm,
											builder,
											-65535,
											nIndex[0], contactCount
													+ sendTotCount);
						}

						smlModelDefine.boostCpu("UP");

						// A one-element array used as an out parameter. hasMatchingContact may put
						// the id of a matching contact into it.
						int[] nLuidKey = {0};

						contactRet = hasMatchingContact(contactList, cr,
								userDate, nCount, nLuidKey);

						// An unmatched card is queued for the next bulk insert. The lengths of its
						// photo, nameCardImage and nameCardReverseImage labels are added to the running
						// totals passed to insertBatch.
						if (!contactRet) {
							if (contactList.get(nCount).photo.label != null) {
								nUserDataLength += contactList.get(nCount).photo.label
										.length();
							}

							if (contactList.get(nCount).nameCardImage.label != null) {
								nNewDBLength += contactList.get(nCount).nameCardImage.label
										.length();

							}

							if (contactList.get(nCount).nameCardReverseImage.label != null) {
								nAdddressLength += contactList.get(nCount).nameCardReverseImage.label
										.length();

							}

							ContactBatch ct = new ContactBatch(
									contactList.get(nCount));
							ctnArray.add(ct);
							nTotalDivideCreateContact++;

						} else {
							if (contactRet) {
								// With a matching id and all three data values present, the
								// existing contact's name card data is deleted and rewritten from
								// this card. The continue then skips both the batch check and the
								// nIndex increment.
								if (nLuidKey[0] != 0) { // 이름이 같은 연락처가 있는 경우
									if (contactList.get(nCount).photo.label != null
											&& contactList.get(nCount).nameCardImage.label != null
											&& contactList.get(nCount).nameCardReverseImage.label != null) {
										NpsLogger.log(1, "BigContact_Create NameContact Same");

										ContactBatch ct = new ContactBatch(
												contactList.get(nCount));
										ContactDataHelper
												.deleteNameCardData(
														cr,
														String.valueOf(nLuidKey[0]));
										ContactDataHelper.updateNameCard(
												ct,
												cr,
												nLuidKey[0]);

										nTotalDivideNameContact++;

										continue;
									} else {
										nTotalDivideSameContact++;
									}

								} else {
									nTotalDivideSameContact++;
								}
							}
						}

						// A batch is flushed when 20 cards are queued, or when this is the chunk's
						// last card and something is queued. Example: 45 unmatched cards flush at
						// nCount 19, 39 and 44, the last batch holding 5.
						if (ctnArray.size() != 20
								&& !(nCount == contactList.size() - 1 && ctnArray
										.size() > 0)) {
							nIndex[0]++;
							continue;
						}

						// array의 사이즈가 20개일때 bulk
						// list의 마지막일 경우 처리
						smlModelDefine.boostCpu("UP");

						String sRet = ContactBatch.insertBatch(cr, ctnArray, 0, nUserDataLength,
								nNewDBLength, nAdddressLength);
						// An empty result or "-10" from insertBatch counts as failure. On success
						// the queue and the userData length total are reset.
						if (!TextUtils.isEmpty(sRet) && !"-10".equals(sRet)) {
							result = true;
							nUserDataLength = 0;
							ctnArray.clear();
						} else {
							// a failed batch ends the work on this chunk
							result = false;
							break;
						}
						nIndex[0]++;

					}

					// A fresh buffer holds only the tail after the last END:VCARD, for the next
					// read.
					buffer = new StringBuffer();
					if (!TextUtils.isEmpty(body))
						buffer.append(body);
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			catch (Exception ge) {
				ge.printStackTrace();
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					} // 스트림을 닫아줌
				}
			}

			NpsLogger.log(1, "BigContact_Create Result Same: " + nTotalDivideSameContact
					+ "NameContactSame: " + nTotalDivideNameContact
					+ " Create: " + nTotalDivideCreateContact + " Total: "
					+ nIndex[0]);
		}

		// Maps the boolean outcome to the int 1 or 0 that both methods return.
		if (result)
			return 1;
		else
			return 0;
	}

/*
 * Restores contact backups from external storage and loads the item counts that drive those
 * restores. The count loaders parse XML info files into shared static counters (contacts, groups,
 * profile, SMS, MMS, RCS and a request time window). prepareContactBulk reads those counters to
 * decide whether to start a restore on a new thread. runBulkContactRestore then imports groups
 * first, then each per-account contact file, then the profile file, deleting each backup file
 * after use. A one-element int array is passed through every import so notification progress keeps
 * counting across files, which means the counters must be loaded before any restore step runs.
 */
/**
 * All state is static and shared by every caller, so a count loaded by one call is what the next
 * restore step reads.
 */

    static String fileName = null;
    /**
     * Expected number of contacts. loadBulkCounts sets it to the info-file count plus every
     * per-account count, loadBulkContactCount sets it to the vCard count, and
     * runBulkContactRestore lowers it for accounts already on the device; it also offsets profile
     * progress and is returned in the toast.
     */
    static int contactCount = 0;
    static int groupCount = 0;
    /**
     * Profile item count, the third entry of the contact info file; zero means the profile step is
     * skipped and the contact phase closes the notification itself.
     */
    static int sendTotCount = 0;
    static String fileName2 = null;
    static int totalCount = 0;
    /**
     * SMS, MMS and RCS counts from the message info file; they keep their previous values when
     * that file yields an empty count list.
     */
    static int sendRcsCount = 0;
    /**
     * Message time window; both are reset to 0 when the file is missing, either value is negative,
     * or parsing throws.
     */
    public static long requestStartTime = 0L;
    /**
     * Bare file names, joined to the storage folder and compared against the full path in
     * restoreBulkContact.
     */
    static String bulkContactFileName = "ContactBulk.bin";
    static String bulkContactImportFileName = "ContactImport.bk";
    static String bulkContactImportBinFileName = "ContactImport.bin";
    public static final byte[] MDM_START = {(byte) 0x81, 0x08, 0x02, 0x12};
    public static final byte[] MDM_END = {(byte) 0x81, 0x08, 0x03, 0x04};
    public static final byte[] AGENT_UPDATE = {(byte) 0x81, (byte) 0x00, 0x12, 0x0C};

    /**
     * Reads the profile backup in chunks, parses only complete vCards, and writes them in batches
     * of 20 through ContactBatch; it returns 1 unless the file is missing, parsing returns null,
     * the fetched profile code is "8", or the last batch result fails the check.
     */
    public static int createBigContactProfile(String filename, NotificationManager mNotification, Builder noti, int[] flag) {
        String groupId = "";
        FileReader fr = null;
        StringBuffer sb = new StringBuffer();
        int intRead = 1;
        // Caps each read at 2,048,000 chars; a smaller file gets a buffer of exactly its byte
        // length, e.g. a 5,000-byte file is read with a 5,000-char buffer.
        int maxReadSize = 2048000;
        int sendProfileTotalCount = 0;
        int primaryLen = 0;
        int secondaryLen = 0;
        int tertiaryLen = 0;
        NpsLogger.log(1, "BigContactProfile_Create");

        // The updating notification is shown here only when no contacts were restored before,
        // because the contact phase has already shown it otherwise.
        if (contactCount == 0) {
            smlNpsService.startProgressNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
        }
        ContentResolver cr = null;
        if (smlNpsService.appContext != null) {
            cr = smlNpsService.appContext.getContentResolver();
        }
        ArrayList<VCard> myProfile = new ArrayList<VCard>();
        // fetchMyProfile fills myProfile with the profile already on the device and returns a
        // code; "8" ends the step at once, and "0" selects the branch that reapplies that profile
        // after an asynchronous send.
        String callInABR = ContactDataHelper.fetchMyProfile(cr, myProfile);
        if ("8".equals(callInABR)) {
            if (smlNpsService.appContext != null) {
                smlNpsService.showCompletionNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_Contact));
            }
            return 0;
        }
        File f = new File(filename);
        // A missing file leaves intRead at 0 and skips all reading, so the method returns 0 after
        // the fail notification.
        if (!f.exists()) {
            NpsLogger.log(1, "file is not exists!!");
            if (smlNpsService.appContext != null) {
                smlNpsService.showFailureNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
            }
            intRead = 0;
        } else {
            if (f.length() < maxReadSize) {
                maxReadSize = (int) f.length();
                NpsLogger.log(1, "file size : " + maxReadSize);
            }
            char[] buffer = new char[maxReadSize];
            int readCnt = 0;
            try {
                fr = new FileReader(f);

                while (true) {
                    // The read loop repeats until EOF; a chunk without any END:VCARD stays in sb
                    // and is joined with the next chunk.
                    readCnt = fr.read(buffer, 0, maxReadSize);
                    if (readCnt == -1) {
                        break;
                    }

                    int start = -1;
                    sb.append(buffer, 0, readCnt);
                    String currentString = sb.toString();
                    // lastIndexOf cuts after the last complete card. For example,
                    // "...END:VCARD\nBEGIN:VCARD\nFN:A" parses everything up to END:VCARD and
                    // carries "\nBEGIN:VCARD\nFN:A" forward in temp.
                    start = currentString.lastIndexOf("END:VCARD");
                    if (start != -1) {
                        // parse only complete vCards; the rest is kept for the next read
                        String contact_db = currentString.substring(0, start + "END:VCARD".length());
                        String temp = currentString.substring(start + "END:VCARD".length());
                        // A null parse result aborts the whole step with a fail notification; the
                        // finally block still closes the reader.
                        ArrayList<VCard> contactdb = VCardCodec.parseAll(contact_db);
                        if (contactdb == null) {
                            NpsLogger.log(1, "contactdb is null");
                            if (smlNpsService.appContext != null) {
                                smlNpsService.showFailureNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
                            }
                            return 0;
                        }
                        ArrayList<ContactBatch> list = new ArrayList<ContactBatch>();

                        NpsLogger.log(1, "BigContactProfile_Create count : " + contactdb.size() + " total : " + sendTotCount);
                        // The progress value is flag[0] against sendTotCount alone, or against
                        // sendTotCount plus contactCount when contacts came first, so a single bar
                        // spans both phases.
                        for (int i = 0; i < contactdb.size(); ++i) {
                            if (contactCount == 0) {
                                smlNpsService.updateProgressNotification(mNotification, noti, -65535, flag[0], sendTotCount);
                            } else {
                                smlNpsService.updateProgressNotification(mNotification, noti, -65535, flag[0], sendTotCount + contactCount);
                            }

                            smlModelDefine.boostCpu("UP");

                            // Value lengths are summed per card and passed to the batch send; only
                            // primaryLen is reset after a successful batch.
                            if (contactdb.get(i).photo.label != null) {
                                primaryLen += contactdb.get(i).photo.label.length();
                            }
                            if (contactdb.get(i).nameCardImage.label != null) {
                                secondaryLen += contactdb.get(i).nameCardImage.label.length();
                            }
                            if (contactdb.get(i).nameCardReverseImage.label != null) {
                                tertiaryLen += contactdb.get(i).nameCardReverseImage.label.length();
                            }
                            list.add(new ContactBatch(contactdb.get(i)));
                            sendProfileTotalCount++;
                            // contacts are written in batches of 20
                            if (list.size() == 20 || i == contactdb.size() - 1 && list.size() > 0) {

                                smlModelDefine.boostCpu("UP");

                                // With code "0", an empty ContactDataHelper.profileContacts uses the
                                // synchronous send; otherwise the batch goes through sendAsync and
                                // the saved profile is written back, and groupId is not reassigned
                                // on that path.
                                if ("0".equals(callInABR)) {
                                    if (ContactDataHelper.profileContacts.isEmpty()) {
                                        NpsLogger.log(1, "contactList is Empty");
                                        groupId = ContactBatch.send(cr, list, 0, primaryLen, secondaryLen);
                                    } else {
                                        ContactBatch.sendAsync(cr, list, 0, primaryLen, secondaryLen);
                                        ContactDataHelper.updateMyProfile(myProfile, cr);
                                    }
                                } else {
                                    groupId = ContactBatch.send(cr, list, 0, primaryLen, secondaryLen);
                                }

                                // A batch result that passes the check clears the batch for the
                                // next 20. Otherwise intRead becomes 0 and break leaves only the
                                // per-card loop, so the read loop still goes on to the next chunk.
                                if (!TextUtils.isEmpty(groupId) && groupId != "-10") {
                                    intRead = 1;
                                    list.clear();
                                    primaryLen = 0;
                                } else {
                                    intRead = 0;
                                    break;
                                }
                            }
                            // Counts every processed card in the caller's shared array, so
                            // progress continues across files and phases.
                            flag[0]++;
                        }
                        // The buffer restarts with only the incomplete tail, which keeps sb from
                        // growing past one chunk plus a partial card.
                        sb = new StringBuffer();
                        if (!TextUtils.isEmpty(temp))
                            sb.append(temp);
                    } else
                        continue;
                }
            } catch (FileNotFoundException e) {
                // Exceptions are only printed; intRead keeps its last value and the completion
                // notification below is still shown.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fr != null) {
                    try {
                        fr.close(); // 스트림 종료
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Completion is shown even when a batch failed, because intRead is the only failure
            // signal returned.
            if (smlNpsService.appContext != null) {
                smlNpsService.showCompletionNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_Contact));
            }
            NpsLogger.log(1, "BigContactProfile_Create Result  Create: " + sendProfileTotalCount + " Total: " + sendTotCount);
        }
        return intRead;
    }

    /**
     * Runs a full contact restore in order: groups, contact files, then profile. restoreReady
     * stays false for the whole run so prepareContactBulk starts no second restore. It always
     * returns 1.
     */
    public static int runBulkContactRestore(String groupBin, String profileBin, ArrayList<String> contactFiles, ArrayList<AccountInfo> accounts) {
        BackupState.restoreReady = false;
        // Paired with clearContactIdMap after the profile step, so the map lives for exactly one
        // restore.
        initContactIdMap();
        int[] flag = new int[1];
        flag[0] = 0;
        NotificationManager mNotification = (NotificationManager) smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Builder noti = new Builder(smlNpsService.appContext);

        ArrayList<AccountInfo> activeAccount = new ArrayList<>();
        // Device accounts are collected first; backups belonging to them are skipped below.
        collectActiveAccounts(activeAccount);

        // Groups are imported only when the info file reported any, and always before contacts.
        if (groupCount > 0) {
            createBulkGroup(groupBin, activeAccount);
        }

        smlNpsService.startProgressNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
        if (contactCount > 0) {
            // skip backups of accounts that are already active on this device
            for (int acs = 0; acs < activeAccount.size(); acs++) {
                for (int grps = 0; grps < contactFiles.size(); grps++) {
                    if (contactFiles.get(grps).contains(activeAccount.get(acs).getAccountName()) &&
                            contactFiles.get(grps).contains(activeAccount.get(acs).getAccountType())) {
                        contactFiles.remove(grps);
                    }
                }
                for (int acc = 0; acc < accounts.size(); acc++) {
                    if (accounts.get(acc).getPackageName().contains(activeAccount.get(acs).getAccountName()) &&
                            accounts.get(acc).getPackageName().contains(activeAccount.get(acs).getAccountType())) {
                        // getCount is parsed with Integer.valueOf, so a non-numeric count throws
                        // NumberFormatException out of this method.
                        contactCount = contactCount - Integer.valueOf(accounts.get(acc).getIconData());
                    }
                }
            }
            // Remaining files are imported one after another, and all of them share the same flag
            // array and notification.
            for (int i = 0; i < contactFiles.size(); i++) {
                createBigContactAsync(contactFiles.get(i), mNotification, noti, flag);
            }
            // With no profile to restore, the contact phase closes the notification here;
            // otherwise the profile step closes it.
            if (sendTotCount == 0) {
                smlNpsService.showCompletionNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_Contact));
            }
        }

        if (sendTotCount > 0) {
            createBigContactProfileAsync(profileBin, mNotification, noti, flag);
        }

        clearContactIdMap();
        // Called once, after every import in this run has finished.
        resetAsyncDb(smlNpsService.appContext, 11);
        BackupState.restoreReady = true;

        return 1;
    }

    /**
     * Imports groups only when the path equals the fixed group backup path, but deletes the given
     * file in every case; it returns 0 when nothing was imported.
     */
    public static int createBulkGroup(String filename, ArrayList<AccountInfo> myAccount) {
        NpsLogger.log(1, "BigBulkGroup_Create");
        int result = 0;

        if (filename.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact/GroupBulk.bin")) {
            result = importGroups(filename, myAccount);
        }
        deleteBackupFiles(filename);
        NpsLogger.log(1, "BigBulkGroup_Create Finish");

        return result;
    }

    /**
     * Imports one contact file and then deletes it; it returns 1 whatever the import did.
     */
    public static int createBigContactAsync(String filename, NotificationManager mNotification, Builder noti, int[] flag) {
        int result = 1;
        NpsLogger.log(1, "AsyncBigContact_Create");

        importContacts(filename, mNotification, noti, flag);

        deleteBackupFiles(filename);

        NpsLogger.log(1, "BigBulkContact_Create Finish");

        return result;
    }

    /**
     * Restores the profile only for the exact profile backup path, ignores that method's 0 or 1
     * result, deletes the file and returns 1.
     */
    public static int createBigContactProfileAsync(String filename, NotificationManager mNotification, Builder noti, int[] flag) {
        int result = 1;
        NpsLogger.log(1, "AsyncBigContactProfile_Create");

        if (filename.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact/MyProfile.bin")) {
            createBigContactProfile(filename, mNotification, noti, flag);
        }

        deleteBackupFiles(filename);

        NpsLogger.log(1, "BigBulkContactProfile_Create Finish");

        return result;
    }

    /**
     * Handles a single bulk file chosen by exact name: the contact bulk name goes to
     * importContacts, the import bin name goes to importVcard, and any other name is only deleted.
     * It always returns 1.
     */
    public static int restoreBulkContact(String filename) {
        int result = 1;
        NpsLogger.log(1, "BigBulkContact_Create");

        int[] flag = new int[1];
        flag[0] = 0;
        bulkInProgress = true;

        NotificationManager mNotification = (NotificationManager) smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Builder noti = new Builder(smlNpsService.appContext);

        smlNpsService.startProgressNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_updating_Contact));

        if (filename.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + bulkContactFileName)) {
            importContacts(filename, mNotification, noti, flag);
        }
        // No profile step follows this path, so a zero profile count closes the notification here.
        if (sendTotCount == 0) {
            smlNpsService.showCompletionNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_Contact));
        }

        if (filename.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + bulkContactImportBinFileName)) {
            importVcard(filename);
        }

        resetAsyncDb(smlNpsService.appContext, 11);

        try {
            // Waits a fixed 8 seconds before deleting the file and clearing bulkInProgress; an
            // interrupt is printed and the method continues.
            Thread.sleep(8000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        deleteBackupFiles(filename);
        bulkInProgress = false;
        // Runs only after bulkInProgress is set back to false.
        stopServiceIfIdle();

        NpsLogger.log(1, "BigBulkContact_Create Finish");
        return result;
    }

    /**
     * Counts lines matching the vCard begin marker as the contact total and zeroes the profile
     * count, so progress in this path uses contacts only.
     */
    public static int loadBulkContactCount(String filename) {
        NpsLogger.log(1, "AsyncBulkBigContactLoad");

        int itemCount = countMatchingLines(filename, "BEGIN:VCARD");

        contactCount = itemCount;
        sendTotCount = 0;

        NpsLogger.log(1, "AsyncBulkBigContactLoad contact count: " + itemCount);
        return itemCount;
    }

    /**
     * Loads SMS, MMS and RCS counts from the message info file in that list order. A category with
     * a zero count has its backup file deleted. It returns SMS plus MMS, or 0 when the info file
     * is missing.
     */
    public static int loadMessageCounts(String fileName, String fileName2) {
        int result = 0;
        String path = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/MessageInfo.xml";
        smsProgress = 0;
        mmsProgress = 0;
        if (!smlModelDefine.isFileExist(path)) {
            smsCount = 0;
            mmsCount = 0;
            sendRcsCount = 0;
        } else {
            byte[] info = smlModelDefine.readFileBytes(path);
            String infoContent = new String(info);
            AccountParser mParser = new AccountParser(infoContent);
            ArrayList<String> countList = mParser.parseCounts();
            if (!countList.isEmpty()) {
                smsCount = Integer.valueOf(countList.get(0));
                mmsCount = Integer.valueOf(countList.get(1));
                // RCS is read only when exactly three counts exist; with two it keeps its earlier
                // value.
                if (countList.size() == 3) sendRcsCount = Integer.valueOf(countList.get(2));
            }
            NpsLogger.log(1, "SMS_COUNT : " + smsCount + ", MMS_COUNT : " + mmsCount + ", RCS_COUNT : " + sendRcsCount);

            if (smsCount == 0) {
                NpsLogger.log(1, "SMS_COUNT Zero");
                deleteBackupFiles(fileName);
            }
            if (mmsCount == 0) {
                NpsLogger.log(1, "MMS_COUNT Zero");
                deleteBackupFiles(fileName2);
            }
            if (sendRcsCount == 0) {
                NpsLogger.log(1, "RCS_COUNT Zero");
            }
            result = smsCount + mmsCount;
        }
        return result;
    }

    public static void loadRequestTime() {
        String path = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/requesttime.xml";

        try {
            if (!smlModelDefine.isFileExist(path)) {
                NpsLogger.log(1, "AsyncRequsetTimeFileName not exist");

                requestStartTime = 0L;
                endTime = 0L;
            } else {
                byte[] info = smlModelDefine.readFileBytes(path);
                String infoContent = new String(info);

                DateRangeParser mParser = new DateRangeParser(infoContent);
                mParser.parseXml();
                requestStartTime = mParser.getStartDate();
                endTime = mParser.getEndDate();

                if (requestStartTime < 0L || endTime < 0L) {
                    NpsLogger.log(1, "MessageRequestTime Parsing Error");
                    requestStartTime = 0L;
                    endTime = 0L;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            requestStartTime = 0L;
            endTime = 0L;
        }
    }

    /**
     * Appends exactly two values to counts: the contact total and the profile count, or 0 and 0
     * when neither info file exists or an exception is thrown.
     */
    public static void loadBulkCounts(String infoFileName, String groupFileName, String newInfoFileName, ArrayList<Integer> counts, ArrayList<AccountInfo> accounts) {
        NpsLogger.log(1, "AsyncBulkGetContactCount");

        try {
            if (!smlModelDefine.isFileExist(infoFileName) &&
                    !smlModelDefine.isFileExist(newInfoFileName)) {
                NpsLogger.log(1, "ContactFile Not Found");

                counts.add(0);
                counts.add(0);
                return;
            } else {
                byte[] info = smlModelDefine.readFileBytes(infoFileName);
                String infoContent = new String(info);

                AccountParser mParser = new AccountParser(infoContent);
                ArrayList<String> countList = mParser.parseCounts();
                if (!countList.isEmpty()) {
                    // The info file's counts are read in the order contacts, groups, profile.
                    contactCount = Integer.valueOf(countList.get(0));
                    groupCount = Integer.valueOf(countList.get(1));
                    sendTotCount = Integer.valueOf(countList.get(2));
                }

                if (smlModelDefine.isFileExist(newInfoFileName)) {
                    NpsLogger.log(1, "AsyncPIMSCountNewFileName");
                    byte[] info2 = smlModelDefine.readFileBytes(newInfoFileName);
                    String infoContent2 = new String(info2);

                    AccountParser mParser2 = new AccountParser(infoContent2);
                    mParser2.parseAccounts(accounts);

                    for (int i = 0; i < accounts.size(); ++i) {
                        // Per-account counts are added to the base count. For example, an info
                        // file with 100, 2 and 1 plus accounts of 30 and 20 gives contactCount 150
                        // and counts [150, 1].
                        contactCount = Integer.valueOf(accounts.get(i).getIconData()) + contactCount;
                    }
                }
                counts.add(contactCount);
                counts.add(sendTotCount);

                // With no groups the group file is removed here; runBulkContactRestore also skips
                // the group import when groupCount is 0.
                if (groupCount == 0) {
                    deleteBackupFiles(groupFileName);
                }
            }
        } catch (Exception e) {
            counts.add(0);
            counts.add(0);
            e.printStackTrace();
        }

        NpsLogger.log(1, "Contact_COUNT : " + contactCount + ", Group_COUNT : " + groupCount + ", ContactProfile_COUNT : " + sendTotCount);
    }

    /**
     * Returns a toast string of a status line and a count line. It gives "2\n0\n" when decryption
     * fails or there is nothing to restore, and "0\n" plus contactCount otherwise. In that second
     * case the count is reported even if no thread starts because a restore is already running.
     */
    public static String prepareContactBulk() {
        String toast = "";
        NpsLogger.log(1, "AsyncBulkContactCreate");

        String mainContactFileName = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact/Contact.bin";
        String groupFileName = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact/GroupBulk.bin";
        String contactProfileFileName = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact/MyProfile.bin";
        String contactCountFileName = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact/ContactInfo.xml";
        String contactCountNewFileName = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact/NewContactInfo.xml";

        ArrayList<String> filePaths = new ArrayList<>();
        ArrayList<AccountInfo> accounts = new ArrayList<>();

        // Encrypted backups are decrypted in the contact folder first; any failure returns at once
        // without loading counts.
        if (BackupState.isEncryptedBackup()) {
            String path = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact";
            if (!smlModelDefine.decryptAllEbinFiles(path)) {
                toast = "2\n0\n";
                return toast;
            }
        }
        // The main contact file is added first, so it is imported before the per-account files.
        filePaths.add(mainContactFileName);

        collectNewContactFiles(filePaths);

        ArrayList<Integer> counts = new ArrayList<>();
        loadBulkCounts(contactCountFileName, groupFileName, contactCountNewFileName, counts, accounts);

        int totalContactCount = counts.get(0);
        int totalProfileCount = counts.get(1);

        // When both counts are zero the whole contact folder is cleared, so stale backup files are
        // not restored later.
        if (totalContactCount <= 0 && totalProfileCount <= 0) {
            NpsLogger.log(1, "contact_count Zero");
            String deletePath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact";
            smlModelDefine.deleteDirectoryRecursive(deletePath);
            toast = "2\n0\n";
        } else {
            if (BackupState.restoreReady) {
                new Thread(new AsyncContactRestore(groupFileName, contactProfileFileName, filePaths, accounts)).start();
            }

            toast = "0\n"
                    + contactCount + "\n";
        }
        return toast;
    }

    /**
     * Appends one type/name key per account on the device; it adds nothing when the application
     * context or the manager is null.
     */
    public static void collectActiveAccounts(ArrayList<AccountInfo> activeAccount) {
        if (smlNpsService.appContext != null) {
            AccountManager manager = AccountManager.get(smlNpsService.appContext);
            if (manager != null) {
                for (Account account : manager.getAccounts()) {
                    AccountInfo key = new AccountInfo();
                    key.setAccountType(account.type);
                    key.setAccountName(account.name);
                    activeAccount.add(key);
                    NpsLogger.log(1, "getIsActivateAccount Type :" + account.type);
                    NpsLogger.log(1, "getIsActivateAccount Name :" + account.name);
                }
            }
        }
    }

    /**
     * Reads account types from the new info file and adds "<type>.bin" under the contact folder
     * for each one. One account type is excluded by a substring check, and only paths that resolve
     * inside the folder are kept.
     */
    public static void collectNewContactFiles(ArrayList<String> filePaths) {
        String newInfoFileName = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact/NewContactInfo.xml";
        String contactFolder = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Contact/";
        if (!smlModelDefine.isFileExist(newInfoFileName)) {
            NpsLogger.log(1, "NewContactFile not exist!!");
        } else {
            byte[] info = smlModelDefine.readFileBytes(newInfoFileName);
            String infoContent = new String(info);
            ArrayList<String> types = new TypeListParser(infoContent).parseTypes();
            if (!types.isEmpty()) {
                for (int i = 0; i < types.size(); i++) {
                    if (!types.get(i).contains("com.tencent.mm.account")) {
                        String contactFile = contactFolder + types.get(i) + ".bin";
                        // A type such as "../../other" resolves outside the folder under the
                        // canonical-path check, so it is logged and not added.
                        if (isInsideFolder(contactFolder, contactFile)) {
                            filePaths.add(contactFile);
                        } else {
                            NpsLogger.log(1, "NewContactFile path outside contact folder");
                        }
                    }
                }
            }
        }
    }

    /**
     * The separator is appended so a sibling folder sharing the prefix, such as "Contact2" next to
     * "Contact", does not match; an IOException while resolving returns false.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

/*
 * Restores backed-up contacts and calendar data from files on the device. Contact restore is only
 * checked and counted here, then handed to a background AsyncContactBatchRestore thread, and the
 * caller gets a two-line status string. Calendar files are read in chunks and cut at the last
 * END:VCALENDAR marker, so only whole entries are handled and any tail is carried into the next
 * read. Group creation matches each calendar to an existing one by name and account, or inserts
 * it, and records the result through putCalendarId under the entry's category. Event import pairs
 * each entry with an ID list to insert or update. Progress goes through smlNpsService
 * notifications and the static counters shared by these methods.
 */
    static String pendingText = null;
    static int pendingCode = 0;
    static int pendingCount = 0;
    static String resultText = null;
    static int resultCount = 0;
    static String extraText = null;
    public static final byte[] HEADER_BYTES = {-127, 8, 3, 4};
    public static final byte[] ALT_HEADER_BYTES = {-127, 8, 2, 16};

 /**
  * Returns "status\ncount\n": "2\n0\n" when there is nothing to restore, or "0\n<count>\n" once
  * the restore has been handed off.
  */
 public static String startAsyncBulkCreate(String fileName){
        
  NpsLogger.log(1, "AsyncBulkContactCreate");
        File file = new File(fileName);
        // File.length() is 0 for a missing path, so a missing file takes this branch and has its
        // backup files deleted before the isFile check is ever reached.
        int size = (int) file.length();
        String arg = null;
        if( size <= 0 ) {
            NpsLogger.log(1, "AsyncBulkContactCreate File size Zero");
            deleteBackupFiles(fileName);
            return "2" + "\n" + "0" + "\n";
        } else {
            if( !file.isFile() ) {
                // file nothing
                NpsLogger.log(1, "AsyncBulkContactCreate File Nothing");
                return "2" + "\n" + "0" + "\n";
            }else{
        // A readable file holding zero contacts is treated like an empty one: its backup files are
        // removed and status 2 is returned.
        int contact_count = loadBulkContactCount(fileName);
        if(contact_count == 0){
            NpsLogger.log(1, "AsyncBulkContactCreate contact_count Zero");
            deleteBackupFiles(fileName);
            return "2" + "\n" + "0" + "\n";
        }else{
             // create new thread
         if(!bulkInProgress){
                    Thread th = new Thread(new AsyncContactBatchRestore(fileName));
                    th.start();
                }
                // The count is reported with status 0 even when bulkInProgress blocked a new
                // thread; for example, 120 contacts gives "0\n120\n".
                arg = "0" + "\n" + String.valueOf(contact_count) + "\n";
                return arg;
            
        }
    }
   }
 }

/**
 * Returns 0 only when the file is missing; in every other case it returns 1, including when
 * reading or merging threw an exception that was only printed.
 */
public static int importCalendarFile(String fileName)
	{
		// The cap is 2,048,000 chars per read; a smaller non-empty file gets a buffer of its own
		// length instead, e.g. a 500,000-byte file uses a 500,000-char buffer.
		int maxByte = 2000 * 1024;
		StringBuffer strbuf = new StringBuffer();
        String resultFileData="";
        String resultIDListData ="";
        String[] eventList = null;

        FileReader fr = null;

		int updateInsertNewItemCount =0;
		int updateInsertAlreadyItemCount =0;
		
		NpsLogger.log(1, "BigCalendar_Import");
		Notification.Builder builder=null;
		NotificationManager manager=null;
		// The same notification id, -65534, is used for start, update, fail and complete. Without
		// a service instance, manager and builder stay null.
		if(smlNpsService.appContext != null){
			manager = (NotificationManager)smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			builder = new Notification.Builder(smlNpsService.appContext);
			smlNpsService.startProgressNotification(manager,builder,
	        		-65534,smlNpsService.appContext.getString(R.string.bulk_updating_Calendar));
		}
		File fi = new File(fileName);
 
        if (fi.exists() == false) {
                NpsLogger.log(1, "file is not exists!!");
                if(smlNpsService.appContext != null){
                    smlNpsService.showFailureNotification(manager,builder,
            				-65534,smlNpsService.appContext.getString(R.string.bulk_updating_Calendar));
                }
                return 0;
        } else {
                int nRetLen = 0;
                if (fi.length() > 0 && fi.length() < maxByte) { // 최대 byte 비교 
                        maxByte = (int) fi.length();
                        NpsLogger.log(1, "file size : " + maxByte);
                }
                char[] buffer = new char[maxByte];

                try{
                    fr = new FileReader(fi);
                    
                    int indexNotiForTotalCnt = 0;
                    
					while ((nRetLen = fr.read(buffer, 0, maxByte)) != -1) {
						strbuf.append(buffer, 0, nRetLen);
						String lastData = strbuf.toString();
						// Only text up to the last complete END:VCALENDAR is merged; a partly read
						// entry waits in strbuf for the next read.
						int findTail = lastData.lastIndexOf("END:VCALENDAR");
						if (findTail != -1) {
							resultFileData = lastData.substring(0, findTail + "END:VCALENDAR".length());
							lastData = lastData.substring(findTail + "END:VCALENDAR".length());

							// The ID list ends with </IDList>; the events follow it.
							String[] splitResult = resultFileData.split("</IDList>");
							// split removes the </IDList> delimiter, so it is added back to give
							// extractListValue a closed element.
							splitResult[0] = splitResult[0] + "</IDList>";

							try {
								resultIDListData = extractListValue(splitResult[0]);
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}

							String[] idNodeList = new String[bulkCountF];
							// IDs pair with events by position: the n-th comma-separated ID
							// decides what happens to the n-th event in the block.
							idNodeList = resultIDListData.split(",");
							resultFileData = splitResult[1];

							// END:VCALENDAR 를 만났을때 BEGIN ID를 갱신하거나 새로 삽입한다.
							//===================머지 하는 부분 =======================================
							resultFileData = resultFileData.trim();
							// String.split drops the delimiter and any trailing empty piece. For
							// example, "E1END:VCALENDARE2END:VCALENDAR" becomes ["E1","E2"], and
							// the marker is re-appended below so each event is whole again.
							eventList = resultFileData.split("END:VCALENDAR");

							for (int idx = 0; idx < eventList.length; ++idx) {
								smlNpsService.updateProgressNotification(manager,builder,	-65534, indexNotiForTotalCnt, bulkCountF);      
								eventList[idx] = eventList[idx] + "END:VCALENDAR";
								// An ID of "-1" inserts the event as new; any other value updates
								// the event with that ID.
								if ("-1".equals(idNodeList[idx])) {
									// CID 가 -1이면 insert 
									ContactStore.insertEvent(eventList[idx]);    
									updateInsertNewItemCount++;
								} else {
									// CID 가 -1이 아니면 update
									ContactStore.updateEvent(idNodeList[idx], eventList[idx]);    
									updateInsertAlreadyItemCount++;
								}
								indexNotiForTotalCnt++;
							}
							// ========================= end of 머지 =======================================
							// 다음 파일을 위해 StringBuffer 정리
							strbuf.setLength(0);
							// The tail after the last marker seeds the buffer, so the next read
							// continues the partial entry. Each new block must again start with
							// its own ID list, because it is split on </IDList>.
							if (!TextUtils.isEmpty(lastData)) {
								strbuf.append(lastData);
							}
						}
					}
    	        } catch (FileNotFoundException fnfe) {
    		        fnfe.printStackTrace();
		        } catch (Exception e) {
			        e.printStackTrace();
		        } finally{
			        if ( null != fr) {
				        try {
					        fr.close();
				        } catch (IOException e) {
					        e.printStackTrace();
				        }
			        }
		        }
				if (smlNpsService.appContext != null)       smlNpsService.showCompletionNotification(manager,builder,-65534,smlNpsService.appContext.getString(R.string.bulk_Calendar));
                if (eventList != null)
                    NpsLogger.log(1, "Calendar_Import Result  Update: "+updateInsertAlreadyItemCount +" Insert: "+updateInsertNewItemCount+" Total: "+eventList.length);
                else
                    NpsLogger.log(1, "Calendar_Import Result  Update: "+updateInsertAlreadyItemCount +" Insert: "+updateInsertNewItemCount);
                return 1;
        }
	}

/**
 * Returns the _ID of the first calendar whose name, account_name and account_type all match the
 * event's, or 0 when there is no match or the query gives no cursor. A null projection fetches
 * every column.
 */
public static int findCalendarId(CalendarEvent calendarEvent,ContentResolver resolver)
	{
		int calendarId = 0;
		String arrAllColumns[] = null;
		String selectionClause = "name = ? "
			+ " AND account_name = ? "
			+ " AND account_type = ? ";
		String roughGroupName = calendarEvent.calendarName;
		String roughAccountName = calendarEvent.accountName;
		String roughAccountType = calendarEvent.accountType;
		
		Cursor cursor = resolver.query(
				CalendarContract.Calendars.CONTENT_URI,
			arrAllColumns,
			selectionClause,
			new String[]{roughGroupName, roughAccountName, roughAccountType},
			null
		);
		
		if ( cursor != null ) {
			if ( cursor.getCount() > 0 && cursor.moveToFirst() ) {
                calendarId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
			cursor.close();
		}
		return calendarId;
	}

    /**
     * Returns false right away when bufferlastluid is empty or the item has no title, description,
     * start, end or calendar id. Otherwise it searches non-deleted events with matching times and
     * calendar whose _ID is at most bufferlastluid.
     */
    public static boolean eventExists(final CalendarEvent item,final ContentResolver resolver, String bufferlastluid) 
    {
        String calSelection1 = CalendarContract.Events.DELETED + "=\""
                + 0 + "\"";
        ArrayList<String> selectionArgs = new ArrayList<String>();
        /* Query by start time, end time and calendar id; title and description are compared per row. */
        if (!TextUtils.isEmpty(bufferlastluid)) {

            if (!TextUtils.isEmpty(item.title) || !TextUtils.isEmpty(item.description) || item.startTime != 0   
                    || item.endTime != 0 || !TextUtils.isEmpty(item.calendarId) ) {
                    if (item.startTime != 0) { calSelection1 += " AND " + CalendarContract.Events.DTSTART + "=\"" + item.startTime + "\""; } 
                    // DTEND is matched only for events without a duration, since a recurring event
                    // stores a duration rather than a fixed end.
                    if (TextUtils.isEmpty(item.duration) && item.endTime != 0) { calSelection1 += " AND " + CalendarContract.Events.DTEND + "=\"" + item.endTime + "\"";  }
                    if (!TextUtils.isEmpty(item.calendarId)) { calSelection1 += " AND " + CalendarContract.Events.CALENDAR_ID + "=?"; selectionArgs.add(item.calendarId); }
                    // case of original_sync_id NULL, using _id
                    calSelection1 += " AND "+ CalendarContract.Events._ID +"<=?"; 
                    selectionArgs.add(bufferlastluid);
                }else{
                    return false;
                }
        }else{
            return false;
        }
        // Start and end times go into the selection text as quoted literals. The calendar id and
        // the luid bound are passed as ? arguments, in the order they were appended.
        final Cursor eventsCursor = resolver.query(CalendarContract.Events.CONTENT_URI, null, calSelection1,
                selectionArgs.toArray(new String[0]), null);
        if (eventsCursor != null) {
            boolean result = false;
            if (eventsCursor.getCount() > 0 && eventsCursor.moveToFirst()) {
                // Every row is scanned even after a match. result only ever turns from false to
                // true, so one matching row is enough.
                do {
                    if (!TextUtils.isEmpty(item.title)) {
                        final String title = 
                            eventsCursor.getString(eventsCursor.getColumnIndex(CalendarContract.Events.TITLE));
                        // With a title, a row matches on equal title, and also on equal
                        // description when the item has one.
                        if (item.title.equals(title)) {
                            if (!TextUtils.isEmpty(item.description)) {
                                String description = eventsCursor.getString(eventsCursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                                if (item.description.equals(description)) {
                                    result = true;
                                }
                            } else {
                                result = true;
                            }
                        }
                    } else {
                        // Without a title, any candidate row that carries an ORIGINAL_SYNC_ID
                        // counts as an existing event.
                        String originalSyncId = eventsCursor.getString(eventsCursor.getColumnIndex(CalendarContract.Events.ORIGINAL_SYNC_ID));
                        if (!TextUtils.isEmpty(originalSyncId)) {
                            result = true;
                        }
                    }
                } while (eventsCursor.moveToNext());
            }
            eventsCursor.close();
            return result;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 if the file is missing, if an entry fails to parse, or if the last insert attempt
     * failed; otherwise it returns 1. Groups matched to existing calendars never change the
     * result.
     */
    public static int createCalendarGroup(String filePath){    
    	int result = 1;
    	int maxByte = 2000 * 1024;
    	StringBuffer strbuf = new StringBuffer();
    	String[] eventList  = null;
    	CalendarEvent calendardb = null;
    	int groupCid = 0;
    	int sameGroupID = 0;
    	int sameGroupCount = 0;
    	int newGroupID = 0;
		NpsLogger.log(1, "AsyncCalendarGroup_Create");
		ContentResolver resolver = null;
		if(smlNpsService.appContext != null){
			resolver = smlNpsService.appContext.getContentResolver();
		}
		File fi = new File(filePath);
	    if (fi.exists() == false) {
	            NpsLogger.log(1, "file is not exists!!");
	            return 0; // file not exists.    
	    } else {
			    int nRetLen = 0;
				// big file.
			    if( fi.length() > 0 && fi.length() < maxByte )
			    {
					maxByte = (int) fi.length();
					
			        NpsLogger.log(1, "file size : " + maxByte);
			    }
			    char[] buffer = new char[maxByte];
			    FileReader fr = null;
			    try { // big file
			    	fr = new FileReader(fi); 
					while ((nRetLen = fr.read(buffer, 0, maxByte)) != -1) {
			        strbuf.append(buffer, 0, nRetLen);
			        String lastData = strbuf.toString();
			        int findTail = lastData.lastIndexOf("END:VCALENDAR");
			        if(findTail != -1)
			        {
			        	// The same chunking as importCalendarFile, but with no ID list: every
			        	// complete entry in the block describes one calendar group.
			        	eventList = lastData.substring(0, findTail + "END:VCALENDAR".length()).split("END:VCALENDAR");
			        	lastData = lastData.substring(findTail + "END:VCALENDAR".length());
			        	// END:VCALENDAR 를 만났을때  BEGIN ID를 갱신하거나 새로 삽입한다.
						//===================머지 하는 부분 ======================================= 
			            for (int idx = 0; idx < eventList.length; ++idx) {
			            	eventList[idx] = eventList[idx] + "END:VCALENDAR";
			        	    calendardb = CalendarEvent.parse(eventList[idx]);
							// One unparsable entry aborts the whole run with 0. The finally block
							// still closes the reader.
							if(calendardb == null) {
											NpsLogger.log(1, "calendardb == null");
											return 0;
								} 
							sameGroupID = findCalendarId(calendardb,resolver);
								if(sameGroupID > 0){
											// GROUP ID already exists!!
											NpsLogger.log(1, "Calendar GROUP sameGroupID : "+ sameGroupID);
											// category is parsed as an int. A non-numeric value
											// throws NumberFormatException, which the outer catch
											// swallows, ending the read loop.
											putCalendarId(Integer.valueOf(calendardb.category),sameGroupID);
											sameGroupCount = sameGroupCount + 1;
										} else {
											groupCid = CalendarEvent.insertCalendarGroup(resolver, calendardb,0);         
											if( groupCid > 0 ){
                            NpsLogger.log(1, "AsyncCalendarGroup_Create add luid: " + groupCid);
												putCalendarId(Integer.valueOf(calendardb.category), groupCid);
												result = 1;
												newGroupID = newGroupID + 1;
											}else{
												// a failed group stops this block; reading goes on with the next one
												NpsLogger.log(1, "AsyncCalendarGroup_Create add fail id : "+ calendardb.category);
												// result can return to 1 if a group in a later block
												// inserts successfully, so the final value reflects
												// only the last insert attempt.
												result = 0;
												break;
											}
										}		
			            }
			            // 다음 파일을 위해 StringBuffer 정리
			            strbuf.setLength(0);
			            if(!TextUtils.isEmpty(lastData))
			            {
			               strbuf.append(lastData);
			            }
			        }
				 }
			    } catch (FileNotFoundException e) {
		            e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
			    } finally { 
		            if (null != fr) { 
		               try { 
		                fr.close(); 
		               } catch (IOException e) { 
		                e.printStackTrace(); 
		               } 
		              } 
		        }  

				if(eventList != null)
					NpsLogger.log(1, "Calendar_Create Result Same: "+sameGroupCount +
							   " Create: "+newGroupID+" Total: "+eventList.length);
				else
					NpsLogger.log(1, "Calendar_Create Result Same: "+sameGroupCount +
					   " Create: "+newGroupID);

	      }
		return result;
    }
    
/*
 * Restores calendar backup data into the system calendar provider and shows progress notifications
 * while it runs. The entry points createAsyncCalendar and createBulkCalendarAsync check files and
 * counts, return a two-line status string, and start background restore threads. runBulkThreads
 * imports groups first, then runs the calendar and task imports on separate threads and joins
 * them. importCalendar reads the file in chunks and imports each complete VCALENDAR block, linking
 * recurrence instances to their parent event through a globalId-to-id table. Static counters
 * filled by the counting methods must be set before the restore runs, and the flags bigBulkActive
 * and BackupState.calendarRestoreIdle stop a second restore from starting while one is active.
 */
    static byte[] bulkFileBytes;
    static byte[] cipherKeyB;
    /**
     * Expected number of calendar entries. It is set by countCalendarsInFile or
     * readScheduleCounts, used by importCalendar as the progress total, and used by runBulkThreads
     * to decide whether to start the calendar thread.
     */
    static int bulkCountF = 0;
	static int calendarGroupCount = 0;
    static int memoCount = 0;
    static int mmsCount = 0;
    static int bulkCountP = 0;
    /**
     * Stays true while importBigCalendar runs, so that createBulkCalendarAsync does not start
     * another batch restore thread during that time.
     */
    public static boolean bigBulkActive = false;
    static String calendarBulkFile = "CalendarBulk.bin";
    static String calendarImportBinFile = "CalendarImport.bin";
    public static final byte[] commandSequence113 =
    {
        (byte)0x81, (byte)2, (byte)1, (byte)8
    };
    public static final byte[] commandSequence114 =
    {
        (byte)0x81, (byte)8, (byte)2, (byte)33
    };
    /**
     * smsProgress and mmsProgress hold the latest progress values reported to
     * updateMessageProgress, and their sum is compared with smsCount + mmsCount.
     */
    static int smsProgress = 0;
    static int mmsProgress = 0;
    /**
     * The notification state is shared by updateMessageProgress and updateBulkProgress. Both use
     * notification id -65532, and the builder is created once per cycle until completion resets
     * isNotificationShown.
     */
    static boolean isNotificationShown = false;
    static Notification.Builder notificationBuilder = null;

    /**
     * Imports each VCALENDAR block from the text file at path into CalendarContract.Events,
     * skipping blocks that eventExists reports for the newest event id. Returns 0 if the file is
     * missing or a block fails to parse. Returns 0 when an insert fails with invalidFlag not set,
     * unless a later chunk inserts successfully and sets it back to 1. Otherwise returns 1.
     */
    public static int importCalendar(String path)
    {
        String tag = "BigCalendar_Create";
        String latestLuid = "";
        int result = 1;
        int saveCount = 0;
        int insertCount = 0;
        int totalCount = 0;
        int sameCount = 0;
        // Each read takes up to 2048000 chars. A 5000-byte file shrinks the buffer to 5000, while
        // an empty file keeps the full size.
        final int CHUNK_SIZE = 2048000;
        Notification.Builder notifBuilder = null;
        NotificationManager notifMgr = null;
        StringBuffer buffer = new StringBuffer();

        NpsLogger.log(1, tag);

        // Notifications are shown only when an application context exists; otherwise notifMgr and
        // notifBuilder stay null and no notification calls are made.
        if (com.evrevo.smlNpsService.appContext != null)
        {
            notifMgr = (NotificationManager) com.evrevo.smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notifBuilder = new Notification.Builder(com.evrevo.smlNpsService.appContext);

            com.evrevo.smlNpsService.startProgressNotification(
                notifMgr,
                notifBuilder,
                -65534,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_updating_Calendar));
        }

        ContentResolver resolver = null;

        if (com.evrevo.smlNpsService.appContext != null)
        {
            resolver = com.evrevo.smlNpsService.appContext.getContentResolver();
        }

        File fileObj = new File(path);

        // A missing file stops the progress notification and returns 0 before anything is read.
        if (!fileObj.exists())
        {
            NpsLogger.log(1, "file is not exists!!");

            if (com.evrevo.smlNpsService.appContext != null)
            {
                com.evrevo.smlNpsService.showFailureNotification(
                    notifMgr,
                    notifBuilder,
                    -65534,
                    com.evrevo.smlNpsService.appContext.getString(R.string.bulk_updating_Calendar));
            }

            result = 0;
            return result;
        }

        int chunkSize = CHUNK_SIZE;

        if (fileObj.length() > 0L)
        {
            if (fileObj.length() < CHUNK_SIZE)
            {
                chunkSize = (int) fileObj.length();
                NpsLogger.log(1, "file size : " + chunkSize);
            }

            clearCalendarUidTable();
        }

        char[] buf = new char[chunkSize];

        String[] parts = null;
        FileReader fileReader = null;

        try
        {
            fileReader = new FileReader(fileObj);

            // Each read is appended to buffer, so a block cut off at a chunk boundary is completed
            // by the next read.
            while (true)
            {
                int readBytes = fileReader.read(buf, 0, chunkSize);

                if (readBytes == -1)
                {
                    break;
                }

                buffer.append(buf, 0, readBytes);
                String content = buffer.toString();
                // The text is split at the end of the last complete block. For
                // "aEND:VCALENDARbEND:VCALENDARc", beforeDelim ends after the second marker and
                // the tail "c" is kept for the next read.
                int delimPos = content.lastIndexOf("END:VCALENDAR");

                // Only complete VCALENDAR blocks are imported; the rest waits for the next read
                if (delimPos != -1)
                {
                    String beforeDelim = content.substring(0, delimPos + "END:VCALENDAR".length());
                    String afterDelim = content.substring(delimPos + "END:VCALENDAR".length());
					// split drops the markers and trailing empty strings, so the example above
					// gives exactly ["a","b"], one entry per complete block.
					parts = beforeDelim.split("END:VCALENDAR");

                    // The newest event _id is read once per chunk (sorted by _id desc) and passed
                    // to eventExists. latestLuid keeps its previous value, initially "", when the
                    // cursor is null or the table is empty.
                    Cursor evtCursor = resolver.query(
                        CalendarContract.Events.CONTENT_URI,
                        null,
                        null,
                        null,
                        "_id desc");

                    if (evtCursor != null)
                    {
                        int luidCol = evtCursor.getColumnIndex("_id");

                        if (evtCursor.getCount() > 0 && evtCursor.moveToFirst())
                        {
                            latestLuid = evtCursor.getString(luidCol);
                        }

                        evtCursor.close();
                    }

                    for (int idx = 0; idx < parts.length; idx++)
                    {
                        // Progress is saveCount out of bulkCountF, so bulkCountF must be set
                        // before this method runs.
                        com.evrevo.smlNpsService.updateProgressNotification(
                            notifMgr,
                            notifBuilder,
                            -65534,
                            saveCount,
                            bulkCountF);

                        // The marker removed by split is added back so CalendarEvent.parse gets a
                        // complete block.
                        parts[idx] += "END:VCALENDAR";
                        CalendarEvent evtObj = CalendarEvent.parse(parts[idx]);

                        // A parse failure returns at once; the finally block still closes the
                        // reader, but the completion notification is not shown.
                        if (evtObj == null)
                        {
                            NpsLogger.log(1, "calendardb == null");
                            result = 0;
                            return result;
                        }

						int flag = 0;

                        if (!eventExists(evtObj, resolver, latestLuid))
                        {
                            // A block with a globalId and a non-zero instanceTime is treated as an
                            // instance of a parent event. It takes the parent's stored id and is
                            // skipped, without counting toward saveCount, when no parent has been
                            // recorded yet.
                            if (!TextUtils.isEmpty(evtObj.globalId) && evtObj.instanceTime != 0L)
                            {
                                int parentUid = getCalendarUid(evtObj.globalId);

                                if (parentUid <= 0)
                                {
                                    NpsLogger.log(
                                        1,
                                        "CalUidTable.get Return NULL : " + evtObj.globalId);
                                    continue;
                                }

                                evtObj.eventId = parentUid;
                                flag = 2;
                                NpsLogger.log(
                                    1,
                                    "CalUidTable.get parLuid : " + parentUid);
                            }

                            int newId = CalendarEvent.insertEvent(
                                resolver,
                                evtObj,
                                0);

                            if (newId > 0)
                            {
                                // Only non-instance inserts reach this branch. A parent (globalId
                                // set, instanceTime 0) records globalId to newId so that later
                                // instance blocks can find it, which means parents must appear
                                // earlier in the file than their instances.
                                if (flag != 2)
                                {
                                    if (!TextUtils.isEmpty(evtObj.globalId) && evtObj.instanceTime == 0L)
                                    {
                                        putCalendarUid(evtObj.globalId, newId);
                                        NpsLogger.log(
                                            1,
                                            "insertCalendar() : backup a parent event _id of the EXDATE");
                                    }
                                    else
                                    {
                                        NpsLogger.log(
                                            1,
                                            "insertCalendar() : init a parent event _id of the EXDATE");
                                        evtObj.eventId = 0;
                                    }
                                }

                                NpsLogger.log(1, "Calendar_Create add luid: " + newId);
                                result = 1;
                                insertCount++;
                            }
                            else if (evtObj.invalidFlag == 1)
                            {
                                evtObj.invalidFlag = 0;
                                continue;
                            }
                            else
                            {
                                result = 0;
                                // break leaves only the loop over this chunk's blocks. The tail is
                                // still kept below, and the outer read loop continues with the
                                // next chunk.
                                break;
                            }
                        }
                        else
                        {
                            sameCount++;
                        }

                        saveCount++;
                    }

                    // Only the text after the last complete block stays in buffer, so memory is
                    // bounded by one chunk plus one partial block.
                    buffer.setLength(0);

                    if (!TextUtils.isEmpty(afterDelim))
                    {
                        buffer.append(afterDelim);
                    }

                    // totalCount includes skipped and duplicate blocks, so it can be larger than
                    // sameCount + insertCount.
                    totalCount += parts.length;
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            // p() runs however the try block ends, including the early return on a parse failure.
            clearCalendarUidTable();
        }

        if (com.evrevo.smlNpsService.appContext != null)
        {
            smlNpsService.showCompletionNotification(
                notifMgr,
                notifBuilder,
                -65534,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_Calendar));
        }

        // parts stays null when no complete VCALENDAR block was ever found, so there is no total
        // to log.
        if (parts != null)
        {
            NpsLogger.log(
                1,
                "Calendar_Create Result Same: " + sameCount + " Create: " + insertCount + " Total: " + totalCount);
        }
        else
        {
            NpsLogger.log(
                1,
                "Calendar_Create Result Same: " + sameCount + " Create: " + insertCount);
        }

        return result;
    }

    /**
     * Runs createCalendarGroup only when path equals the fixed GroupBulk.bin path under the
     * storage root; any other path returns 1 without doing anything.
     */
    public static int importCalendarGroups(String path)
    {
        String tag = "AsyncBulkCalendarGroup_Create";
        int result = 1;

        NpsLogger.log(1, tag);

        if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule/GroupBulk.bin"))
        {
            result = createCalendarGroup(path);
        }

        tag = "AsyncBulkCalendarGroup_Create Finish";
        NpsLogger.log(1, tag);
        return result;
    }

    /**
     * Imports only when path is the fixed ScheduleBulk.bin path. It then waits 8 seconds and
     * deletes path whatever the outcome, so a mismatched path is deleted too.
     */
    public static int asyncImportSchedule(String path)
    {
        String tag = "AsyncBulkCalendar_Create";
        int result = 1;

        NpsLogger.log(1, tag);

        if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule/ScheduleBulk.bin"))
        {
            result = importCalendar(path);
        }

        try
        {
            Thread.sleep(8000L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        deleteBackupFiles(path);
        tag = "BigBulkCalendar_Create Finish";
        NpsLogger.log(1, tag);
        return result;
    }

    /**
     * Chooses importCalendar or importCalendarFile by the exact file name under MDG and returns 1
     * for any other path. bigBulkActive stays true until the cleanup at the end, which blocks
     * createBulkCalendarAsync from starting its own thread.
     */
    public static int importBigCalendar(String path)
    {
        String tag = "BigBulkCalendar_Create";
        int result = 1;

        NpsLogger.log(1, tag);
        bigBulkActive = true;

        if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + calendarBulkFile))
        {
            result = importCalendar(path);
        }

        if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + calendarImportBinFile))
        {
            result = importCalendarFile(path);
        }

        // resetAsyncDb is called with context and 12 after either import and before the 8-second
        // wait and file deletion.
        resetAsyncDb(com.evrevo.smlNpsService.appContext, 12);

        try
        {
            Thread.sleep(8000L);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        deleteBackupFiles(path);
        bigBulkActive = false;
        // stopServiceIfIdle is called only after bigBulkActive has been cleared.
        stopServiceIfIdle();
        tag = "BigBulkCalendar_Create Finish";
        NpsLogger.log(1, tag);
        return result;
    }

    /**
     * Counts lines matching BEGIN:VCALENDAR and stores the count in bulkCountF, which
     * importCalendar uses as its progress total.
     */
    public static int countCalendarsInFile(String path)
    {
        String tag = "AsyncBulkBigCalendarLoad ";
        NpsLogger.log(1, tag);
        int entryCount = countMatchingLines(path, "BEGIN:VCALENDAR");
        bulkCountF = entryCount;
        tag = "AsyncBulkCalendarLoad calendar count: " + entryCount;
        NpsLogger.log(1, tag);
        return entryCount;
    }

    /**
     * Reads the calendar, task and group counts from positions 0, 1 and 2 of ScheduleInfo.xml and
     * returns calendar + task. For counts "5","3","0" it returns 8 and deletes the group bulk
     * file. It returns 0 if the file is missing or any entry fails to parse or is absent. An empty
     * list leaves the previous static counts in place.
     */
    public static int readScheduleCounts(String calBulkPath, String taskBulkPath, String grpBulkPath)
    {
        try
        {
            String countInfoPath = smlModelDefine.getExternalStoragePath()
                                   + "/_SamsungBnR_/ABR/Schedule/ScheduleInfo.xml";
            boolean infoExists = smlModelDefine.isFileExist(countInfoPath);

            if (!infoExists)
            {
                String tag = "ScheduleCountInfo.xml Not Found";
                NpsLogger.log(1, tag);
                return 0;
            }

            byte[] rawBytes = smlModelDefine.readFileBytes(countInfoPath);
            String xmlContent = new String(rawBytes);
            AccountParser parser = new AccountParser(xmlContent);
            ArrayList counts = parser.parseCounts();

            if (!counts.isEmpty())
            {
                bulkCountF = Integer.valueOf((String) counts.get(0)).intValue();
                taskCount = Integer.valueOf((String) counts.get(1)).intValue();
                calendarGroupCount = Integer.valueOf((String) counts.get(2)).intValue();
            }

            String tag = "Calendar_COUNT : " + bulkCountF
                         + ", Task_COUNT : " + taskCount
                         + ", CalendarGroup_COUNT : " + calendarGroupCount;
            NpsLogger.log(1, tag);

            if (calendarGroupCount <= 0)
            {
                deleteBackupFiles(grpBulkPath);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }

        return bulkCountF + taskCount;
    }

    /**
     * Imports groups on the calling thread before either worker starts, then runs the calendar and
     * task restores in parallel and joins them. An interrupt during the first join skips the
     * second join. Cleanup, the idle flag reset and deletion of all three files always follow, and
     * the method always returns 0.
     */
    public static int runBulkThreads(String grpBulkPath, String calBulkPath, String taskBulkPath)
    {
        Thread calThread = null;
        Thread taskThread = null;
        // Marking the restore busy here makes createAsyncCalendar return its count without
        // starting another AsyncCalendarRestore until the idle flag is set back below.
        BackupState.calendarRestoreIdle = false;
        initCalendarIdMap();

        if (calendarGroupCount > 0)
        {
            importCalendarGroups(grpBulkPath);
        }

        if (bulkCountF > 0)
        {
            calThread = new Thread(new AsyncBulkCalendarRestore(calBulkPath));
            calThread.start();
        }

        if (taskCount > 0)
        {
            taskThread = new Thread(new AsyncTaskBatchRestore(taskBulkPath));
            taskThread.start();
        }

        try
        {
            if (calThread != null)
            {
                calThread.join();
            }

            String tag = "SCHEDULE THREAD Join !!!";
            NpsLogger.log(1, tag);

            if (taskThread != null)
            {
                taskThread.join();
            }

            tag = "TASK THREAD Join !!!";
            NpsLogger.log(1, tag);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        clearCalendarIdMap();
        resetAsyncDb(com.evrevo.smlNpsService.appContext, 12);
        BackupState.calendarRestoreIdle = true;
        deleteBackupFiles(calBulkPath);
        deleteBackupFiles(taskBulkPath);
        deleteBackupFiles(grpBulkPath);
        return 0;
    }

    /**
     * Replies "2\n0\n" when nothing can be restored and "0\n<count>\n" otherwise. For example, 5
     * calendars and 3 tasks give "0\n8\n".
     */
    public static String createAsyncCalendar()
    {
        String result = "";
        String groupBulkPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule/GroupBulk.bin";
        String calBulkPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule/ScheduleBulk.bin";
        String taskBulkPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule/TaskBulk.bin";
        String tag = "AsyncCalendarCreate";
        NpsLogger.log(1, tag);

        if (BackupState.isAbrMode())
        {
            boolean isDir = smlModelDefine.isFileExist(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule");

            if (!isDir)
            {
                result = "2\n0\n";
                return result;
            }
        }

        int calendarCount = readScheduleCounts(calBulkPath, taskBulkPath, groupBulkPath);

        if (calendarCount <= 0)
        {
            tag = "AsyncCalendarCreate calendar_count Zero";
            NpsLogger.log(1, tag);
            // With a zero or failed count, the whole Schedule directory is deleted before
            // replying.
            smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule");
            result = "2\n0\n";
            return result;
        }

        // The count reply is returned even when a restore is already running and no new thread is
        // started.
        if (BackupState.calendarRestoreIdle)
        {
            Thread mainThread = new Thread(new AsyncCalendarRestore(
                                               groupBulkPath,
                                               calBulkPath,
                                               taskBulkPath));
            mainThread.start();
        }

        result = "0\n" + String.valueOf(calendarCount) + "\n";
        return result;
    }

    public static String createBulkCalendarAsync(String calBulkPath)
    {
        String result = "";
        String tag = "AsyncBulkCalendarCreate";
        NpsLogger.log(1, tag);
        File bulkFile = new File(calBulkPath);
        // length() is 0 for a missing file, so a missing path takes the zero-size branch and is
        // passed to deleteBackupFiles.
        int fileLen = (int) bulkFile.length();

        if (fileLen <= 0)
        {
            tag = "AsyncBulkCalendarCreate File size Zero";
            NpsLogger.log(1, tag);
            deleteBackupFiles(calBulkPath);
            result = "2\n0\n";
            return result;
        }

        boolean isFile = bulkFile.isFile();

        if (!isFile)
        {
            tag = "AsyncBulkCalendarCreate File Nothing";
            NpsLogger.log(1, tag);
            result = "2\n0\n";
            return result;
        }

        int fileCount = countCalendarsInFile(calBulkPath);

        // The count saved here in bulkCountF becomes the progress total for the restore thread
        // started below.
        if (fileCount == 0)
        {
            tag = "AsyncBulkCalendarCreate calendar_count Zero";
            NpsLogger.log(1, tag);
            deleteBackupFiles(calBulkPath);
            result = "2\n0\n";
            return result;
        }

        if (!bigBulkActive)
        {
            Thread bulkThread = new Thread(new AsyncCalendarBatchRestore(calBulkPath));
            bulkThread.start();
        }

        result = "0\n" + String.valueOf(fileCount) + "\n";
        return result;
    }

    /**
     * type 0 reports smsProgress and type 1 reports mmsProgress; other values only refresh the
     * notification. When the sum equals smsCount + mmsCount the notification completes. For
     * example, with 10 SMS and 5 MMS, 10 + 5 completes it. With both totals 0, a first call with
     * progress 0 completes it at once.
     */
    public static void updateMessageProgress(int type, int progress)
    {
        if (type == 0)
        {
            smsProgress = progress;
        }

        if (type == 1)
        {
            mmsProgress = progress;
        }

        if (!isNotificationShown)
        {
            isNotificationShown = true;
            notificationManager = (NotificationManager) com.evrevo.smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(com.evrevo.smlNpsService.appContext);

            smlNpsService.startProgressNotification(
                notificationManager,
                notificationBuilder,
                -65532,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_updating_Message));
        }

        // Completion resets isNotificationShown, so the next call creates a fresh builder and
        // shows the notification again.
        if (smsProgress + mmsProgress == smsCount + mmsCount)
        {
            isNotificationShown = false;
            smlNpsService.showCompletionNotification(
                notificationManager,
                notificationBuilder,
                -65532,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_Message));
        }
        else
        {
            smlNpsService.updateProgressNotification(
                notificationManager,
                notificationBuilder,
                -65532,
                smsProgress + mmsProgress,
                smsCount + mmsCount);
        }
    }

    /**
     * progress is a percentage of 100; 100 completes the notification. Any other value, including
     * one above 100, is shown as progress out of 100. This method shares the same static
     * notification and id as updateMessageProgress, so calls to either one affect the same
     * notification.
     */
    public static void updateBulkProgress(int progress)
    {
        if (!isNotificationShown)
        {
            isNotificationShown = true;
            notificationManager = (NotificationManager) com.evrevo.smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new Notification.Builder(com.evrevo.smlNpsService.appContext);

            smlNpsService.startProgressNotification(
                notificationManager,
                notificationBuilder,
                -65532,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_updating_Message));
        }

        if (progress == 100)
        {
            isNotificationShown = false;
            smlNpsService.showCompletionNotification(
                notificationManager,
                notificationBuilder,
                -65532,
                com.evrevo.smlNpsService.appContext.getString(R.string.bulk_Message));
        }
        else
        {
            smlNpsService.updateProgressNotification(
                notificationManager,
                notificationBuilder,
                -65532,
                progress,
                100);
        }
    }

    public static final byte[] commandSequence03 = {-127, 8, 2, 2};
    public static final byte[] commandSequence14 = {-127, 1, 2, 33};
    public static final byte[] commandSequence15 = {-127, 8, 2, 34};
    public static final byte[] commandSequence16 = {-127, 1, 2, 5};
    public static final byte[] commandSequence17 = {-127, 1, 2, 6};
    public static final byte[] commandSequence18 = {-127, 8, 2, 9};
    public static final byte[] commandSequence19 = {-127, 8, 2, 16};
    public static final byte[] commandSequence20 = {-127, 8, 2, 10};
    public static final byte[] commandSequence21 = {-127, 2, Byte.MAX_VALUE, 4};
    public static final byte[] commandSequence28 = {-127, 8, 2, 18};
    public static final byte[] commandSequence30 = {-127, 2, 2, 1};
    public static final byte[] commandSequence31 = {-127, 2, 3, 6};
    public static final byte[] extraCommandSequence = {-127, 8, 3, 4};
    public static final byte[] commandSequence115 = {-127, 2, 1, 7};
    public static final byte[] commandSequence116 = {-127, 4, 1, 9};

    static int notificationIdStep1 = 420;
    static int notificationIdStep2 = 423;
    static int notificationIdStep3 = 426;
    static int notificationIdStep4 = 429;
    static int notificationIdStep5 = 432;

    public static int importSmsBlocks(byte[] data) {
        int blockCount = 0;
        int blockSize = 0;
        String[] records = new String[smsCount];
        int[] blockSizes = new int[smsCount];
        NpsLogger.log(1, "SMS_Import");
        updateMessageProgress(0, 0);

        // Measure every block; blocks end with commandSequence21
        for (int i = 0; i < data.length; ++i) {
            if (i + 3 < data.length && data[i] == commandSequence21[0] && data[i + 1] == commandSequence21[1] && data[i + 2] == commandSequence21[2] && data[i + 3] == commandSequence21[3]) {
                blockSizes[blockCount] = blockSize + 10;
                blockSize = 0;
                ++blockCount;
                i += 4;
            } else {
                ++blockSize;
            }
        }

        int blockLength = 0;
        byte[] block = new byte[blockSizes[0]];
        int recordCount = 0;

        for (int i = 0; i < data.length; ++i) {
            if (i + 3 < data.length && data[i] == commandSequence21[0] && data[i + 1] == commandSequence21[1] && data[i + 2] == commandSequence21[2] && data[i + 3] == commandSequence21[3]) {
                records[recordCount] = decodeSmsBlock(block, blockLength);
                blockLength = 0;
                ++recordCount;
                i += 4;
                if (recordCount < smsCount) {
                    block = new byte[blockSizes[recordCount]];
                }
            } else {
                block[blockLength] = data[i];
                ++blockLength;
            }
        }

        int inserted = 0;
        int result = 1;
        int notificationId = 0;

        for (int index = 0; index < recordCount; ++index) {
            updateMessageProgress(0, index);
            String[] fields = records[index].split("\r\r\n");
            switch (Integer.valueOf(fields[0])) {
                case 1:
                    notificationId = notificationIdStep2;
                    break;
                case 2:
                    notificationId = notificationIdStep4;
                    break;
                case 4:
                    notificationId = notificationIdStep3;
                    break;
                case 8:
                    notificationId = notificationIdStep1;
                    break;
                case 16:
                    notificationId = notificationIdStep5;
                    break;
                default:
                    break;
            }

            if (ContactStore.insertSms(notificationId, "", fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[7], fields[6], fields[9], fields[10]).charAt(0) == 48) {
                ++inserted;
            } else {
                result = 0;
                break;
            }
        }

        updateMessageProgress(0, smsCount);
        NpsLogger.log(1, "SMS_Import Result  Insert: " + inserted + " Total: " + recordCount);
        return result;
    }

    public static int createSmsMessages(byte[] data) {
        int blockCount = 0;
        int blockSize = 0;
        String[] records = new String[smsCount];
        int[] blockSizes = new int[smsCount];
        Uri uri = Uri.parse("content://sms/");
        int sameCount = 0;
        int createdCount = 0;
        NpsLogger.log(1, "SMS_Create");
        updateMessageProgress(0, 0);

        // Measure every block; blocks end with commandSequence21
        for (int i = 0; i < data.length; ++i) {
            if (i + 3 < data.length && data[i] == commandSequence21[0] && data[i + 1] == commandSequence21[1] && data[i + 2] == commandSequence21[2] && data[i + 3] == commandSequence21[3]) {
                blockSizes[blockCount] = blockSize + 10;
                blockSize = 0;
                ++blockCount;
                i += 4;
            } else {
                ++blockSize;
            }
        }

        int blockLength = 0;
        byte[] block = new byte[blockSizes[0]];
        int recordCount = 0;

        for (int i = 0; i < data.length; ++i) {
            if (i + 3 < data.length && data[i] == commandSequence21[0] && data[i + 1] == commandSequence21[1] && data[i + 2] == commandSequence21[2] && data[i + 3] == commandSequence21[3]) {
                records[recordCount] = decodeSmsBlock(block, blockLength);
                blockLength = 0;
                ++recordCount;
                i += 4;
                if (recordCount < smsCount) {
                    block = new byte[blockSizes[recordCount]];
                }
            } else {
                block[blockLength] = data[i];
                ++blockLength;
            }
        }

        ContentResolver resolver = null;
        if (smlNpsService.appContext != null) {
            resolver = smlNpsService.appContext.getContentResolver();
        }

        if (resolver == null) {
            return 0;
        } else {
            // Newest existing message id; only older messages are checked for duplicates
            Cursor idCursor = resolver.query(uri, null, null, null, "_id desc");
            String lastId = null;
            if (idCursor != null) {
                int idColumn = idCursor.getColumnIndex("_id");
                if (idCursor.getCount() > 0 && idCursor.moveToFirst()) {
                    lastId = idCursor.getString(idColumn);
                }

                idCursor.close();
            }

            int result = 1;
            int notificationId = 0;
            String selection = null;

            for (int index = 0; index < recordCount; ++index) {
                updateMessageProgress(0, index);
                boolean isDuplicate = false;
                String[] fields = records[index].split("\r\r\n");
                int type = Integer.valueOf(fields[0]);

                switch (type) {
                    case 1:
                        notificationId = notificationIdStep2;
                        selection = "type = '1'";
                        break;
                    case 2:
                        notificationId = notificationIdStep4;
                        selection = "type = '6'";
                        break;
                    case 4:
                        notificationId = notificationIdStep3;
                        selection = "type = '3'";
                        break;
                    case 8:
                        notificationId = notificationIdStep1;
                        selection = "type = '2'";
                        break;
                    case 16:
                        notificationId = notificationIdStep5;
                        selection = selection + "(type = '2') OR (type = '1') OR (type = '3') OR (type = '6')";
                        break;
                    default:
                        break;
                }

                if (!TextUtils.isEmpty(lastId)) {
                    if (type == 1 && fields[3] != null) {
                        selection = selection + " AND address=\"" + fields[3].replace("\"", "\"\"") + "\"";
                    } else if (fields[4] != null) {
                        selection = selection + " AND address=\"" + fields[4].replace("\"", "\"\"") + "\"";
                    }

                    selection = selection + " AND _id<=\"" + lastId + "\"";
                    Cursor cursor = null;

                    try {
                        cursor = resolver.query(uri, null, selection, null, null);
                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                            isDuplicate = false;
                            do {
                                if (!TextUtils.isEmpty(fields[1])) {
                                    String body;

                                    try {
                                        body = new String(fields[1].getBytes("ISO-8859-1"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        body = "";
                                    }

                                    if (!TextUtils.isEmpty(fields[5])) {
                                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("body")))) {
                                            long storedDate = cursor.getLong(cursor.getColumnIndex("date")) / 1000L;
                                            long recordDate = Long.valueOf(fields[5]);
                                            if (cursor.getString(cursor.getColumnIndex("body")).equals(body) && storedDate == recordDate) {
                                                isDuplicate = true;
                                            }
                                        }
                                    } else if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("body"))) && cursor.getString(cursor.getColumnIndex("body")).equals(body)) {
                                        isDuplicate = true;
                                    }
                                } else if (!TextUtils.isEmpty(fields[5])) {
                                    long storedDate = cursor.getLong(cursor.getColumnIndex("date")) / 1000L;
                                    long recordDate = Long.valueOf(fields[5]);
                                    if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("body"))) && storedDate == recordDate) {
                                        isDuplicate = true;
                                    }
                                } else if (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("body")))) {
                                    isDuplicate = true;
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
                }

                if (!isDuplicate) {
                    String insertResult = ContactStore.insertSms(notificationId, "", fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[7], fields[6], fields[9], fields[10]);
                    if (insertResult.charAt(0) == 48) {
                        ++createdCount;
                    } else {
                        result = 0;
                        break;
                    }
                } else {
                    ++sameCount;
                }
            }

            updateMessageProgress(0, smsCount);
            NpsLogger.log(1, "SMS_Create Result Same: " + sameCount + " Create: " + createdCount + " Total: " + recordCount);
            return result;
        }
    }

    public static int createBulkSms(String path) {
        NpsLogger.log(1, "BulkSMS_Create");
        appOpsHeld = true;
        int result = 1;
        if (bulkFileBytes == null) {
            NpsLogger.log(1, "File_SMS == null");
            appOpsHeld = false;
            return 0;
        } else {
            AppOpsManager manager = getMessagePermission();
            if (getMessageMode(manager) != 0) {
                setMessageMode(manager, true);
            }

            if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + smsBulkFile)) {
                result = createSmsMessages(bulkFileBytes);
            }

            if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + smsBinFile)) {
                result = importSmsBlocks(bulkFileBytes);
            }

            resetAsyncDb(smlNpsService.appContext, 13);

            try {
                Thread.sleep(8000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            deleteBackupFiles(path);
            appOpsHeld = false;
            updateMessageThreads();
            stopServiceIfIdle();
            if (!appOpsHeld && !bulkPending) {
                setMessageMode(manager, false);
            }

            NpsLogger.log(1, "BulkSMS_Create Finish");
            return result;
        }
    }

    public static int loadBulkSmsFile(String path) {
        int count = 0;
        NpsLogger.log(1, "AsyncBulkSMSLoad");
        bulkFileBytes = readBytes(path);
        if (bulkFileBytes != null) {
            count = 0;
            // Each message block ends with commandSequence21
            for (int i = 0; i < bulkFileBytes.length; i++) {
                if (i + 3 < bulkFileBytes.length && bulkFileBytes[i] == commandSequence21[0] && bulkFileBytes[i + 1] == commandSequence21[1] && bulkFileBytes[i + 2] == commandSequence21[2] && bulkFileBytes[i + 3] == commandSequence21[3]) {
                    count++;
                }
            }

            smsProgress = 0;
            smsCount = count;
            NpsLogger.log(1, "AsyncBulkSMSLoad SMS count: " + count);
            if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + smsBinFile)) {
                smlModelDefine.deleteFile(path);
            }
        }

        return count;
    }

    // Turns one tagged SMS block into its fields, separated by "\r\r\n"
    public static String decodeSmsBlock(byte[] block, int length) {
        String result = "";
        byte[] byteValue = new byte[1];
        byte[] intValue = new byte[4];
        byte[] sizeValue = new byte[4];
        byte[] charsetValue = new byte[2];
        byte[] data = new byte[Math.max(length, 4)];
        System.arraycopy(block, 0, data, 0, length);
        if (length >= 8 && data[0] == commandSequence03[0] && data[1] == commandSequence03[1] && data[2] == commandSequence03[2] && data[3] == commandSequence03[3]) {
            System.arraycopy(data, 4, intValue, 0, 4);
            int value = bytesToInt(intValue);
            result = result + value;
            System.arraycopy(data, 8, data, 0, length - 8);
        }

        result = result + "\r\r\n";
        if (data[0] == commandSequence14[0] && data[1] == commandSequence14[1] && data[2] == commandSequence14[2] && data[3] == commandSequence14[3] && hasTextField(data, length, 3)) {
            System.arraycopy(data, 4, sizeValue, 0, 4);
            System.arraycopy(data, 8, charsetValue, 0, 2);
            int size = bytesToInt(sizeValue);
            byte[] text = new byte[size - 3];
            System.arraycopy(data, 10, text, 0, size - 3);
            String body;

            try {
                body = new String(text, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                body = "";
            }

            result = result + body;
            System.arraycopy(data, size + 8, data, 0, length - (size + 8));
        }

        result = result + "\r\r\n";
        if (length >= 8 && data[0] == commandSequence15[0] && data[1] == commandSequence15[1] && data[2] == commandSequence15[2] && data[3] == commandSequence15[3]) {
            System.arraycopy(data, 4, intValue, 0, 4);
            result = result + bytesToInt(intValue);
            System.arraycopy(data, 8, data, 0, length - 8);
        }

        result = result + "\r\r\n";
        if (data[0] == commandSequence16[0] && data[1] == commandSequence16[1] && data[2] == commandSequence16[2] && data[3] == commandSequence16[3] && hasTextField(data, length, 2)) {
            System.arraycopy(data, 4, sizeValue, 0, 4);
            System.arraycopy(data, 8, charsetValue, 0, 2);
            int size = bytesToInt(sizeValue);
            byte[] text = new byte[size - 2];
            System.arraycopy(data, 10, text, 0, size - 2);
            String address;

            try {
                address = new String(text, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                address = "";
            }

            result = result + address.trim();
            System.arraycopy(data, size + 8, data, 0, length - (size + 8));
        }

        result = result + "\r\r\n";
        String recipients = "";
        String recipient = "";
        int recipientCount = 0;

        while (data[0] == commandSequence17[0] && data[1] == commandSequence17[1] && data[2] == commandSequence17[2] && data[3] == commandSequence17[3] && hasTextField(data, length, 2)) {
            System.arraycopy(data, 4, sizeValue, 0, 4);
            System.arraycopy(data, 8, charsetValue, 0, 2);
            int size = bytesToInt(sizeValue);
            byte[] text = new byte[size - 2];
            System.arraycopy(data, 10, text, 0, size - 2);

            try {
                recipient = new String(text, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (recipientCount > 0) {
                recipients = recipients + ";";
            }

            recipients = recipients + recipient.trim();
            System.arraycopy(data, size + 8, data, 0, length - (size + 8));
            ++recipientCount;
        }

        if (recipients.length() > 0) {
            result = result + recipients;
        }

        result = result + "\r\r\n";
        if (length >= 8 && data[0] == commandSequence18[0] && data[1] == commandSequence18[1] && data[2] == commandSequence18[2] && data[3] == commandSequence18[3]) {
            System.arraycopy(data, 4, intValue, 0, 4);
            result = result + bytesToInt(intValue);
            System.arraycopy(data, 8, data, 0, length - 8);
        }

        result = result + "\r\r\n";
        if (length >= 8 && data[0] == commandSequence20[0] && data[1] == commandSequence20[1] && data[2] == commandSequence20[2] && data[3] == commandSequence20[3]) {
            System.arraycopy(data, 4, intValue, 0, 4);
            result = result + bytesToInt(intValue);
            System.arraycopy(data, 8, data, 0, length - 8);
        }

        result = result + "\r\r\n";
        if (length >= 8 && data[0] == commandSequence19[0] && data[1] == commandSequence19[1] && data[2] == commandSequence19[2] && data[3] == commandSequence19[3]) {
            System.arraycopy(data, 4, intValue, 0, 4);
            result = result + bytesToInt(intValue);
            System.arraycopy(data, 8, data, 0, length - 8);
        }

        result = result + "\r\r\n";
        if (length >= 8 && data[0] == commandSequence28[0] && data[1] == commandSequence28[1] && data[2] == commandSequence28[2] && data[3] == commandSequence28[3]) {
            System.arraycopy(data, 4, intValue, 0, 4);
            result = result + bytesToInt(intValue);
            System.arraycopy(data, 8, data, 0, length - 8);
        }

        result = result + " \r\r\n";
        if (length >= 5 && data[0] == commandSequence30[0] && data[1] == commandSequence30[1] && data[2] == commandSequence30[2] && data[3] == commandSequence30[3]) {
            System.arraycopy(data, 4, byteValue, 0, 1);
            result = result + bytesToInt(byteValue);
            System.arraycopy(data, 5, data, 0, length - 5);
        }

        result = result + " \r\r\n";
        int lastValue;
        if (length >= 5 && data[0] == commandSequence31[0] && data[1] == commandSequence31[1] && data[2] == commandSequence31[2] && data[3] == commandSequence31[3]) {
            System.arraycopy(data, 4, byteValue, 0, 1);
            lastValue = bytesToInt(byteValue);
            System.arraycopy(data, 5, data, 0, length - 5);
        } else {
            lastValue = 0;
        }

        result = result + lastValue;
        return result + "\r\r\n";
    }

    // A text field holds a size at offset 4 that must fit inside the block
    private static boolean hasTextField(byte[] data, int length, int minSize) {
        if (length < 10) {
            return false;
        }
        byte[] sizeValue = new byte[4];
        System.arraycopy(data, 4, sizeValue, 0, 4);
        int size = bytesToInt(sizeValue);
        return size >= minSize && size <= length - 8;
    }

    public static int restoreMessages(String smsPath, String mmsPath) {
        Thread mmsThread = null;
        NpsLogger.log(1, "AsyncNewBulkMessageCreate");
        smlModelDefine.sendSsrmTransferBroadcast(true);
        BackupState.restoreDone = false;
        BackupState.messageRestoreDone = false;
        AppOpsManager manager = getMessagePermission();
        if (getMessageMode(manager) != 0) {
            setMessageMode(manager, true);
        }

        if (!smlModelDefine.hasJsonMessage(smlNpsService.appContext)) {
            Thread smsThread = null;
            if (smsCount > 0) {
                smsThread = new Thread(new AsyncSmsBatchRestore(smsPath));
                smsThread.start();
            }

            if (mmsCount > 0) {
                mmsThread = new Thread(new AsyncSmsQueueRestore(mmsPath));
                mmsThread.start();
            }

            try {
                if (smsThread != null) {
                    smsThread.join();
                }

                NpsLogger.log(1, "smsThread Join !!!");
                if (mmsThread != null) {
                    mmsThread.join();
                }

                NpsLogger.log(1, "mmsThread Join !!!");
                notifyMessageThreadsChanged();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                NpsLogger.log(1, "Support Restore Json parser");
                String messageDir = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/";
                String smsJson = messageDir + "sms_restore.json";
                String mmsJson = messageDir + "mms_restore.json";
                String smsBackup = messageDir + "sms_restore.bk";
                String mmsBackup = messageDir + "mms_restore.bk";
                smlModelDefine.deleteFile(smsJson);
                smlModelDefine.deleteFile(mmsJson);
                smlModelDefine.deleteFile(smsBackup);
                smlModelDefine.deleteFile(mmsBackup);
                updateBulkProgress(0);
                if (MessageBackup.importSmsBulk(messageDir)) {
                    NpsLogger.log(1, "Success paser Json SMS");
                    if (smlModelDefine.isFileExist(smsJson)) {
                        NpsLogger.log(1, "sms_restore.json exist");
                        smlModelDefine.encryptJsonFile(smsJson, smsBackup);
                    }
                } else {
                    NpsLogger.log(1, "Fail paser Json SMS");
                }

                if (MessageBackup.importMmsBulk(messageDir)) {
                    NpsLogger.log(1, "Success paser Json MMS");
                    if (smlModelDefine.isFileExist(mmsJson)) {
                        NpsLogger.log(1, "mms_restore.json exist");
                        smlModelDefine.encryptJsonFile(mmsJson, mmsBackup);
                    }
                } else {
                    NpsLogger.log(1, "Fail paser Json MMS");
                }

                // Ten minutes per thousand messages, plus ten minutes
                long timeout = (smsCount + mmsCount) / 1000 * 600000L + 600000L;
                backupTask.startTimer("JsonMessage", timeout, false);
                BackupState.sendRestoreIntent("com.samsung.android.intent.action.REQUEST_RESTORE_MESSAGE_FILE", messageDir, smlModelDefine.getLibCryptionkeyTmp(), "Kies", 0, appTable[32][1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setMessageMode(manager, false);
        resetAsyncDb(smlNpsService.appContext, 13);
        BackupState.messageRestoreDone = true;
        smlModelDefine.sendSsrmTransferBroadcast(false);
        if (BackupState.freeMessageResponded && BackupState.messageRestoreDone) {
            BackupState.restoreDone = true;
            if (!smlModelDefine.hasJsonMessage(smlNpsService.appContext)) {
                deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message");
            }
        }

        return 0;
    }

/*
 * Restores backed-up SMS and MMS messages from bulk files on external storage and reports each
 * request as a "status\ncount\n" string, where 0 means work was accepted and 2 means there was
 * nothing to restore or a step failed. startAsyncMessageCreate reads marker files in the message
 * folder, decrypts when needed, loads counts and picks between the legacy restore thread and the
 * new-format flags. The static fields are shared state across these calls: counts, progress flags
 * and the isExportDone flag that waitForMessageResponse polls. The create methods insert parsed
 * messages, reset the database, pause and then delete the folder.
 */

    public static final byte[] commandSequence104 = { -127, 1, 18, 13 };
    /**
     * Summed into the count reported by startAsyncMessageCreate and passed as the second argument
     * of the matching insert call.
     */
    static int smsCount;
    /**
     * Bulk file names used to build the paths in startAsyncConvertMessage; startAsyncMessageCreate
     * declares locals with the same names that hide these fields.
     */
    public static String smsBulkFile = "SMSBulk.bin";
    public static String mmsBulkFile = "MMSBulk.bin";

    /**
     * Final and non-null, so the null check in waitForMessageResponse always passes; it is
     * registered for the restore response action.
     */
    public static final BroadcastReceiver cancelReceiver = new MessageResponseReceiver();
    /**
     * Polled by waitForMessageResponse and reset to false after each wait so the next call blocks
     * again.
     */
    public static boolean isExportDone = false;
    public static boolean isSkipping = false;
    public static boolean isWarned = false;
    /**
     * Holds the loaded message total, which decides whether the legacy restore runs.
     */
    public static int currentItemIndex = 0;

    /**
     * Registers the response receiver and waits until it reports completion
     * or the wait count runs out.
     */
    public static boolean waitForMessageResponse(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.intent.action.RESPONSE_RESTORE_MESSAGE");
        // Registration happens before polling starts so that a response sent while the loop runs
        // can be received.
        smlNpsService.appContext.registerReceiver(cancelReceiver, filter);

        NpsLogger.log(1, "mAsyncMessageCreateReceiver Start");

        int nCount = 0;
        // Polls every 500 ms and swallows interrupts. The counter hits 300000 after 300000 × 0.5 s
        // = 150000 s, about 41.7 hours, and then forces the flag true.
        while (isExportDone == false) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (nCount == 300000) {
                isExportDone = true;
            }
            nCount++;
        }

        NpsLogger.log(1, "mAsyncMessageCreateReceiver Finish");
        try {
            if (cancelReceiver != null) {
                NpsLogger.log(1, "unregisterReceiver Finish");
                // unregisterReceiver throws if the receiver is not registered, so the exception is
                // caught and only printed.
                smlNpsService.appContext.unregisterReceiver(cancelReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isExportDone = false;
        // Returns true both when a response arrived and when the counter ran out.
        return true;
    }

    /**
     * Starts restoring messages from the ABR backup folder.
     * @return "status\ncount\n"
     */
    public static String startAsyncMessageCreate()
    {
        NpsLogger.log(1,"AsyncMessageCreate");
        isSkipping = false;
        currentItemIndex = 0;
        // Only the existence of these marker files is checked, not their contents.
        boolean hasFreeMessage = smlModelDefine.isFileExist(smlModelDefine.getExternalStoragePath() +
                "/_SamsungBnR_/ABR/Message/FreeMessageExist.chk");
        isSkipping = smlModelDefine.isFileExist(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/version20.flag");
        isWarned = smlModelDefine.isFileExist(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/RCSMeeessageExist.chk");
        String smsBulkFile = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/SMSBulk.bin";
        String mmsBulkFile = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/MMSBulk.bin";
        StringBuilder result = new StringBuilder();

        // Decryption is tried only when the version flag is absent and the backup is encrypted; a
        // failed decryption reports "2\n0\n".
        if(!isSkipping && BackupState.isEncryptedBackup() && !smlModelDefine.decryptAllEbinFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message")) {
            result.append("2\n0\n");
        } else {
            loadRequestTime();
            currentItemIndex = loadMessageCounts(smsBulkFile, mmsBulkFile);
            // For example, a zero count with none of the three marker files present deletes the
            // whole message folder and reports 2.
            if (currentItemIndex <= 0 && !hasFreeMessage &&
                    !isSkipping && !isWarned) {
                deleteBackupFiles(smlModelDefine.getExternalStoragePath()
                        + "/_SamsungBnR_/ABR/Message");
                result.append("2\n0\n");
            } else {
                if (smlNpsService.processing) {
                    byte[] version = null;

                    // Clears isSkipping when the device lacks new-message support, so the version
                    // comparison below runs only when both conditions hold.
                    if (isSkipping && !smlModelDefine.hasNewMessage(smlNpsService.appContext) ) {
                        isSkipping = false;
                    }
                    if (smlModelDefine.hasNewMessage(smlNpsService.appContext) && isSkipping) {
                        if(isSkipping){
                            NpsLogger.log(1,"Support Restore New Message");
                            // The flag file is parsed as a decimal integer, so non-numeric content
                            // throws NumberFormatException. For example, flag "20" with device
                            // version "21" turns off legacyBulkRestore; flag "22" clears
                            // isSkipping instead.
                            version = smlModelDefine.readFileBytes(smlModelDefine.getExternalStoragePath() +
                                    "/_SamsungBnR_/ABR/Message/version20.flag");
                            // the new format is used only if the backup's version is not above the device's
                            if((Integer.valueOf(new String(version)).intValue() <= Integer.valueOf(smlModelDefine.getMmsDatabaseVersion()).intValue())){
                                BackupState.legacyBulkRestore = false;
                            }else {
                                isSkipping = false;
                            }
                        }
                        // For the new format, progress is reset to 0, the bulk flags are set and
                        // the table entry at [32][1] is marked as restoring.
                        if(isSkipping){
                            updateBulkProgress(0);
                            bulkInProgress = true;
                            bulkPending = true;
                            BackupState.newMessageRestore = true;
                            BackupState.addRestorePackage(appTable[32][1]);
                            BackupState.restoreTargets.add(appTable[32][1]);
                            BackupState.restorePermission = true;
                        }

                    }
                }
                // The legacy thread starts only if legacyBulkRestore is still true, so the
                // new-format branch above suppresses it.
                if (BackupState.legacyBulkRestore && currentItemIndex >= 0) {
                    new Thread(new AsyncMessageRestore(
                            hasFreeMessage, smsBulkFile, mmsBulkFile))
                            .start();
                }
                result.append("0\n");
                // The int addition runs before the string concatenation, so counts 3 and 4 give
                // "7\n", not "34\n".
                result.append( smsCount + mmsCount + "\n");
            }
        }
        return result.toString();
    }

    /**
     * Starts converting the bulk SMS/MMS files from the MDG folder.
     * @return "status\ncount\n"
     */
    public static String startAsyncConvertMessage()
    {//Bulk
        NpsLogger.log(1,"AsyncConvertMessage");
        currentItemIndex = 0;
        requestStartTime = 0L;
        endTime = 0L;
        String smsBulkPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + smsBulkFile;
        String mmsBulkPath = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + mmsBulkFile;
        int sms_count = 0;
        int mms_count = 0;
        StringBuilder result = new StringBuilder();
        // Without JSON message support the method returns 2 at once, before any file is read.
        if (!smlModelDefine.hasJsonMessage(smlNpsService.appContext))
        {//not support JSON Message
            NpsLogger.log(1,"not support JSON Message");
            result.append("2\n0\n");
            return result.toString();
        }

        // When convertReady is false both counts stay 0, so the result is "0\n0\n", not status 2.
        if(BackupState.jsonRestoreFinished) {
            updateBulkProgress(0);
            File fp = new File(smsBulkPath);
            // File.length returns 0 for a missing file, so a missing file counts as empty. A
            // non-empty path that is not a regular file only logs.
            if (fp.length() <= 0L)
            {
                sms_count = 0;
            }else if(fp.isFile()) {
                sms_count = loadBulkSmsFile(smsBulkPath);
            }else{
                NpsLogger.log(1,"BulkSMS File Nothing");

            }

            fp = new File(mmsBulkPath);
            if (fp.length() <= 0L)
            {
                mms_count = 0;
            }else if(fp.isFile()) {
                mms_count = loadBulkMms(mmsBulkPath);
            } else{
                NpsLogger.log(1,"BulkMMS File Nothing");
            }

            currentItemIndex = sms_count+mms_count;
            // With a zero total, both bulk files are deleted before reporting 2.
            if (sms_count+mms_count == 0)
            {
                NpsLogger.log(1,"AsyncConvertMessage sms_count + mms_count Zero");
                deleteBackupFiles( smsBulkPath );
                deleteBackupFiles(mmsBulkPath);
                result.append("2\n0\n");
                return result.toString();
            }

            // The app-ops mode is changed only when it is not 0. It is set back with false right
            // after the thread starts, not after the restore finishes.
            AppOpsManager appOps = getMessagePermission();
            if (getMessageMode(appOps) != 0)
            {
                setMessageMode(appOps, true);
            }
            if ((sms_count+mms_count) > 0)
            {
                new Thread(new AsyncJsonRestore()).start();
            }
            setMessageMode(appOps, false);
            resetAsyncDb(smlNpsService.appContext, 13);

        }else{
            NpsLogger.log(1,"Already AsyncConvertMessage ing...");
        }

        result.append("0\n");
        result.append(sms_count+mms_count + "\n");
        return result.toString();
    }

    public static int createBulkSmsMessages(String filePath)
    {//Bulk SMS Create
        NpsLogger.log(1,"newBulkSMSCreate");

        // The bytes are decoded with the platform default charset before being parsed as XML.
        byte[] fileByte = smlModelDefine.readFileBytes(filePath);
        String xmlStr = new String(fileByte);

        ArrayList smsMsgArray = MessageBackup.parseSmsXml(xmlStr);

        // An empty or null parse result skips the insert, but the reset, wait and folder delete
        // still run.
        if (smsMsgArray != null && !smsMsgArray.isEmpty() ) {
            MessageBackup.createSmsMessages(smsMsgArray, smsCount);
        }

        resetAsyncDb(smlNpsService.appContext, 13);
        try {
            // The database reset is followed by a fixed 8-second pause before the message folder
            // is deleted; the method always returns 1.
            Thread.sleep(8000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message");
        NpsLogger.log(1,"newBulkSMSCreate Finish");
        return 1;
    }

    /**
     * Mirrors createBulkSmsMessages for MMS: parse, insert if non-empty, reset, pause 8 seconds,
     * delete the folder, return 1.
     */
    public static int createBulkMmsMessages(String filePath)
    {
        NpsLogger.log(1,"newBulkMMSCreate");

        byte[] fileByte = smlModelDefine.readFileBytes(filePath);
        String xmlStr = new String(fileByte);

        ArrayList mmsMsgArray = MessageBackup.parseMmsXml(xmlStr);

        if (mmsMsgArray != null && !mmsMsgArray.isEmpty() ) {
            MessageBackup.createMmsMessages(mmsMsgArray, mmsCount);
        }

        resetAsyncDb(smlNpsService.appContext, 13);
        try {
            Thread.sleep(8000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message");
        NpsLogger.log(1,"newBulkMMSCreate Finish");
        return 1;
    }

    /**
     * Starts creating SMS messages from the given bulk file.
     * @return "status\ncount\n"
     */
    public static String startAsyncBulkSmsCreate(String filePath)
    {//Bulk SMS Create
        StringBuilder result = new StringBuilder();
        NpsLogger.log(1,"AsyncBulkSMSCreate");

        File fp = new File(filePath);
        // A zero-length or missing file is deleted and reported as "2\n0\n".
        if (fp.length() <= 0L)
        {
            NpsLogger.log(1,"AsyncBulkSMSCreate File size Zero");
            BackupFileChecker.deleteBackupFiles(filePath);
            result.append("2\n0\n");
        }else if(fp.isFile()) {

            // This local hides the static smsCount field, so the static value is left unchanged.
            int smsCount = BackupFileChecker.loadBulkSmsFile(filePath);

            if (smsCount == 0)
            {
                NpsLogger.log(1,"AsyncBulkSMSCreate sms_count Zero");
                BackupFileChecker.deleteBackupFiles(filePath);
                result.append("2\n0\n");
            }else {

                //SMS message read and then create
                if (!bulkInProgress)
                    new Thread(new AsyncBulkSmsRestore(filePath)).start();
                // Status 0 and the count are reported even when bulkInProgress blocked the new
                // thread from starting.
                result.append("0\n");
                result.append(smsCount);
                result.append("\n");
            }
        }else{
            // Reached when the path has a nonzero length but is not a regular file, such as a
            // directory.
            NpsLogger.log(1,"AsyncBulkSMSCreate File Nothing");
            result.append("2\n0\n");
        }

        return result.toString();
    }

/*
 * Parses one binary record into a fixed sequence of text slots separated by "\r\r\r\n". parseFrame
 * copies the input and then tests the front of that copy against a long list of four-byte tags,
 * always in the same order. Each matched field is decoded and then removed by shifting the rest of
 * the copy down to offset zero, so the next test again reads the front. Every slot is written
 * whether or not its tag was found, which keeps each value at a stable position for whoever splits
 * the string. checkLength checks every length read from the data before it sizes or bounds an
 * array copy.
 */
/**
 * Holds the tag constants that parseFrame matches, plus a few package-level static fields. Every
 * member is static, so no instance is ever needed.
 */
    /**
     * Each constant is a four-byte marker compared byte by byte with the front of the remaining
     * frame, and a match decides how many bytes follow. TEXT tags carry a 4-byte length, a 2-byte
     * id and length minus 2 text bytes. INT tags and PREFIX_INT_TAG carry a 4-byte value. BYTE
     * tags and magicBytes carry one byte. RAW tags carry a 4-byte length and then that many text
     * bytes. LIST_TAG carries a counted list of entries.
     */
    public static final byte[] TEXT_TAG_1 = {
            (byte)0x81, (byte)0x01, (byte)0x12, (byte)0x02
    };
    public static final byte[] TEXT_TAG_2 = {
            (byte)0x81, (byte)0x01, (byte)0x12, (byte)0x03
    };
    public static final byte[] BYTE_TAG_1 = {
            (byte)0x81, (byte)0x02, (byte)0x03, (byte)0x01
    };
    public static final byte[] TEXT_TAG_3 = {
            (byte)0x81, (byte)0x01, (byte)0x12, (byte)0x07
    }; 
    public static final byte[] TEXT_TAG_4 = {
            (byte)0x81, (byte)0x01, (byte)0x12, (byte)0x10
    };
    public static final byte[] TEXT_TAG_5 = {
            (byte)0x81, (byte)0x01, (byte)0x11, (byte)0x01
    };
    public static final byte[] RAW_TEXT_TAG = {
            (byte)0x81, (byte)0x00, (byte)0x02, (byte)0x20
    };
    public static final byte[] TEXT_TAG_6 = {
            (byte)0x81, (byte)0x01, (byte)0x11, (byte)0x02
    };
    public static final byte[] RAW_TAG_2 = {
            (byte)0x81, (byte)0x00, (byte)0x12, (byte)0x0a
    };
    public static final byte[] BYTE_TAG_2 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x0e
    };
    public static final byte[] INT_TAG_1 = {
            (byte)0x81, (byte)0x08, (byte)0x03, (byte)0x02
    };
    public static final byte[] TEXT_TAG_7 = {
            (byte)0x81, (byte)0x01, (byte)0x02, (byte)0x05
    };
    public static final byte[] PREFIX_INT_TAG = {
            (byte)0x81, (byte)0x08, (byte)0x02, (byte)0x02
    };
    public static final byte[] INT_TAG_2 = {
            (byte)0x81, (byte)0x08, (byte)0x03, (byte)0x03
    };
    public static final byte[] TEXT_TAG_8 = {
            (byte)0x81, (byte)0x01, (byte)0x02, (byte)0x01
    };
    public static final byte[] BYTE_TAG_3 = {
            (byte)0x81, (byte)0x02, (byte)0x03, (byte)0x02
    };
    public static final byte[] INT_TAG_3 = {
            (byte)0x81, (byte)0x08, (byte)0x02, (byte)0x14
    };
    public static final byte[] LIST_TAG = {
            (byte)0x81, (byte)0x00, (byte)0x02, (byte)0x16
    };
    public static final byte[] BYTE_TAG_4 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x0f
    };
    public static final byte[] BYTE_TAG_5 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x01
    };
    public static final byte[] BYTE_TAG_6 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x10
    };
    public static final byte[] BYTE_TAG_7 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x0d
    };
    public static final byte[] BYTE_TAG_8 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x0c
    };
    public static final byte[] INT_TAG_4 = {
            (byte)0x81, (byte)0x08, (byte)0x02, (byte)0x10
    };
    public static final byte[] magicBytes = {
            (byte)0x81, (byte)0x08, (byte)0x03, (byte)0x04
    }; 
    public static final byte[] BYTE_TAG_10 = {
            (byte)0x81, (byte)0x02, (byte)0x03, (byte)0x05
    }; 
    public static final byte[] BYTE_TAG_11 = {
            (byte)0x81, (byte)0x02, (byte)0x03, (byte)0x06
    };
    public static final byte[] INT_TAG_5 = {
            (byte)0x81, (byte)0x08, (byte)0x03, (byte)0x00
    };
    public static final byte[] BYTE_TAG_12 = {
            (byte)0x81, (byte)0x02, (byte)0x02, (byte)0x18
    };
    public static final byte[] TEXT_TAG_9 = {
            (byte)0x81, (byte)0x01, (byte)0x02, (byte)0x04
    };
    public static final byte[] INT_TAG_6 = {
            (byte)0x81, (byte)0x08, (byte)0x03, (byte)0x06
    };
    public static final byte[] INT_TAG_7 = {
            (byte)0x81, (byte)0x08, (byte)0x02, (byte)0x09
    };
    public static final byte[] TEXT_TAG_10 = {
            (byte)0x81, (byte)0x01, (byte)0x02, (byte)0x06
    };
    public static final byte[] TEXT_TAG_11 = {
            (byte)0x81, (byte)0x01, (byte)0x02, (byte)0x03
    };
    
    static String pendingPath = null;
    static int resultCode = 0;
    static String pendingPath2 = null;
    
    // Reads the tagged fields of one record in a fixed order and joins them with "\r\r\r\n";
    // a tag that is absent leaves its field empty.
    public static String parseFrame(byte[] frame, int frameCount) {
        // Scratch buffers shared by every field below. byteTempSize receives both 4-byte lengths
        // and 4-byte values, byteTempFlag receives the single byte of BYTE fields, and byteTempId
        // receives the 2-byte id that TEXT fields carry before their text.
        byte[] byteTempFlag = new byte[1];
        byte[] byteTempStatus = new byte[2];
        byte[] byteTempSize = new byte[4];
        byte[] byteTempSize2 = new byte[4];
        byte[] byteTempId = new byte[2];
        // Throws IndexOutOfBoundsException when frameCount is negative or larger than the array,
        // before frameCount is used as a copy length. A frameCount below 4 passes here but then
        // fails at the first tag test with an array index exception.
        checkLength(frameCount, 0, frame.length);
        // Works on a copy of exactly frameCount bytes. The repeated in-place shifting therefore
        // never alters the caller's array, and every shift length computed from frameCount fits
        // this buffer.
        byte[] byteResultFrame = new byte[frameCount];
        System.arraycopy(frame, 0, byteResultFrame, 0, frameCount);

        // The output always starts with a constant "0" slot and ends with another one, so the
        // parsed fields sit between two fixed markers when the string is split on "\r\r\r\n".
        String resultString2 = String.valueOf(0);
        resultString2 += "\r\r\r\n";

        // Fixed-size field made of the tag and a 4-byte value, 8 bytes in all. When the tag is
        // absent nothing is consumed and only the separator below is written, which leaves an
        // empty slot.
        if (byteResultFrame[0] == PREFIX_INT_TAG[0] 
                    && byteResultFrame[1] == PREFIX_INT_TAG[1] 
                    && byteResultFrame[2] == PREFIX_INT_TAG[2] 
                    && byteResultFrame[3] == PREFIX_INT_TAG[3]) {
                System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
                int sizeByte = bytesToInt(byteTempSize);
                int tempSize = frameCount - 8;
                resultString2 += String.valueOf(sizeByte);
                // Moving the bytes after the field to index 0 makes the next tag test read the
                // following field. System.arraycopy handles overlapping ranges as if through a
                // temporary array, so moving data within one buffer is correct. A frameCount below
                // 8 makes the length negative, and arraycopy then throws
                // IndexOutOfBoundsException.
                System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
            }
        resultString2 += "\r\r\r\n";

        // TEXT layout: the tag sits at 0-3, the length at 4-7, a 2-byte id at 8-9, and the text
        // starts at 10. The length covers the id plus the text, so the whole field spans length +
        // 8 bytes.
        if (byteResultFrame[0] == TEXT_TAG_9[0] 
                && byteResultFrame[1] == TEXT_TAG_9[1] 
                && byteResultFrame[2] == TEXT_TAG_9[2] 
                && byteResultFrame[3] == TEXT_TAG_9[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            // The length must be at least 2 to cover the id and at most frameCount - 8 so the
            // field fits the buffer; otherwise checkLength throws. Example: a length of 7 gives 5
            // text bytes at offsets 10 to 14, and the next field starts at 15.
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] tempStr = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, tempStr, 0, sizeByte - 2);
            // This is the number of bytes left after the field is removed. The upper bound checked
            // above keeps it from going negative.
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                // ISO-8859-1 maps each byte to exactly one char, so the string has one char per
                // text byte. Every Java platform must support this charset, so the catch is not
                // expected to run; if it did, the slot would stay empty.
                result = new String(tempStr,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // Surrounding whitespace is trimmed from non-empty text, and an empty decode is
            // appended unchanged.
            resultString2 += (!TextUtils.isEmpty(result) ? result.trim() : result);
            // Drops the whole field, tag and header included, which is sizeByte + 8 bytes, by
            // moving everything after it forward.
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // Same TEXT layout, bounds and shifting as the field above.
        if (byteResultFrame[0] == TEXT_TAG_7[0] 
                && byteResultFrame[1] == TEXT_TAG_7[1] 
                && byteResultFrame[2] == TEXT_TAG_7[2] 
                && byteResultFrame[3] == TEXT_TAG_7[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] tempStr = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, tempStr, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(tempStr,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // Same TEXT handling, except the remaining length is computed after decoding. The order
        // does not matter, because decoding reads only the separate textTagBytes copy.
        if (byteResultFrame[0] == TEXT_TAG_10[0] && byteResultFrame[1] == TEXT_TAG_10[1]
                && byteResultFrame[2] == TEXT_TAG_10[2]
                && byteResultFrame[3] == TEXT_TAG_10[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int textTagBytesLength = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);

            byte[] textTagBytes = new byte[textTagBytesLength - 2];
            System.arraycopy(byteResultFrame, 10, textTagBytes, 0, textTagBytesLength - 2);
            String result = "";
            try {
                result = new String(textTagBytes,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            int newFrameCount = frameCount - (textTagBytesLength + 4 + 4);

            System.arraycopy(byteResultFrame, (textTagBytesLength + 4 + 4), byteResultFrame, 0, newFrameCount);
        }
        resultString2 += "\r\r\r\n";

        // INT field like the first one: it consumes 8 bytes and writes the 4-byte value, converted
        // by bytesToInt, as a decimal string.
        if (byteResultFrame[0] == INT_TAG_7[0] 
                && byteResultFrame[1] == INT_TAG_7[1] 
                && byteResultFrame[2] == INT_TAG_7[2] 
                && byteResultFrame[3] == INT_TAG_7[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeTag = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;
            resultString2 += String.valueOf(sizeTag);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // BYTE layout: the tag plus one value byte, 5 bytes in all. bytesToInt converts the
        // one-element array and the result is written in decimal.
        if (byteResultFrame[0] == BYTE_TAG_8[0] 
                && byteResultFrame[1] == BYTE_TAG_8[1] 
                && byteResultFrame[2] == BYTE_TAG_8[2] 
                && byteResultFrame[3] == BYTE_TAG_8[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            // A frameCount below 5 makes this shift length negative, and System.arraycopy throws.
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // INT field, 8 bytes consumed.
        if (byteResultFrame[0] == INT_TAG_5[0] 
                && byteResultFrame[1] == INT_TAG_5[1] 
                && byteResultFrame[2] == INT_TAG_5[2] 
                && byteResultFrame[3] == INT_TAG_5[3]) { 
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;

            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // BYTE field, 5 bytes consumed.
        if (byteResultFrame[0] == BYTE_TAG_1[0] 
                && byteResultFrame[1] == BYTE_TAG_1[1] 
                && byteResultFrame[2] == BYTE_TAG_1[2] 
                && byteResultFrame[3] == BYTE_TAG_1[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeFlag = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeFlag);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // RAW layout: the tag, a 4-byte length, then exactly that many text bytes with no id. A
        // length of 0 is allowed; it gives an empty slot but still consumes the 8 header bytes.
        if (byteResultFrame[0] == RAW_TEXT_TAG[0] 
                && byteResultFrame[1] == RAW_TEXT_TAG[1] 
                && byteResultFrame[2] == RAW_TEXT_TAG[2] 
                && byteResultFrame[3] == RAW_TEXT_TAG[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            // The bound frameCount - 8 keeps offsets 8 through 8 + length inside the buffer.
            // Example: a length of 3 puts the text at offsets 8 to 10, and the next field starts
            // at 11.
            int sizeByte = checkLength(bytesToInt(byteTempSize), 0, frameCount - 8);
            byte[] byteTempSubject = new byte[sizeByte];
            System.arraycopy(byteResultFrame, 8, byteTempSubject, 0, sizeByte);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempSubject,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";
        
        // List: total length, entry count, then per entry a length, two 2-byte ids and the text
        String listTagString = "";
        // The list fills two slots. The first holds the per-entry text lengths joined by ";", and
        // the second holds all entry texts concatenated with no separator, so only the lengths let
        // a reader split the second slot. Example: entries "ab" and "xyz" give "2;3" and then
        // "abxyz".
        if (byteResultFrame[0] == LIST_TAG[0] 
                && byteResultFrame[1] == LIST_TAG[1] 
                && byteResultFrame[2] == LIST_TAG[2] 
                && byteResultFrame[3] == LIST_TAG[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            bytesToInt(byteTempSize);

            String resultString3 = "";
            // The list header is 12 bytes: the tag, a 4-byte total length and a 4-byte entry
            // count. tempSize is what remains after that header.
            int tempSize = frameCount - 12;
            System.arraycopy(byteResultFrame, 8, byteTempSize, 0, 4);
            // This local variable shadows the static field contactCount, so the static value is
            // not changed here.
            int contactCount = bytesToInt(byteTempSize);
            // Each entry needs at least 8 bytes (a 4-byte length and two 2-byte ids), so a count
            // above the remaining bytes divided by 8 cannot fit and is rejected before any entry
            // is read. Example: 40 remaining bytes allow at most 5 entries.
            if (contactCount > tempSize / 8) {
                throw new IndexOutOfBoundsException("count " + contactCount + " out of range");
            }
            // Drops the 12-byte header so the first entry starts at index 0.
            System.arraycopy(byteResultFrame, 12, byteResultFrame, 0, tempSize);

            for (int contactIndex = 0; contactIndex < contactCount; contactIndex++) {
                System.arraycopy(byteResultFrame, 0, byteTempSize, 0, 4);
                // Entry layout: a 4-byte length, two 2-byte ids at 4-7, and text from 8. The
                // length counts the ids and the text, so it must be at least 4, and it is bounded
                // by frameCount - 4.
                int entryLength = checkLength(bytesToInt(byteTempSize), 4, frameCount - 4);
                // Example: an entryLength of 9 gives 5 text bytes at offsets 8 to 12, and the next
                // entry begins at 13.
                int smsLength = entryLength - 2 - 2;
                listTagString += String.valueOf(smsLength);
                // The semicolon goes only between entries, so n entries produce n - 1 semicolons.
                if ((contactIndex + 1) < contactCount) {
                    listTagString += ";";
                }
                System.arraycopy(byteResultFrame, 4, byteTempId, 0, 2);
                System.arraycopy(byteResultFrame, 6, byteTempId, 0, 2);

                byte[] byteTempSms = new byte[smsLength];
                // Because entryLength is at most frameCount - 4, offset 8 plus smsLength is at
                // most frameCount, so this copy stays inside the buffer.
                System.arraycopy(byteResultFrame, 8, byteTempSms, 0, smsLength);
                // The decoded text replaces this initial value. Only if decoding threw would the
                // length digits be appended to the text slot instead.
                String result = String.valueOf(smsLength);
                try {
                    result = new String(byteTempSms, "ISO-8859-1");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                resultString3 += result;
                // Removing entryLength + 4 bytes (the length word plus its contents) moves the
                // next entry, or the field after the list, to index 0.
                tempSize = frameCount - (entryLength + 4);
                System.arraycopy(byteResultFrame, (entryLength + 4), byteResultFrame, 0, tempSize);
            }
            listTagString = listTagString.trim();
            resultString2 += listTagString;
            resultString2 += "\r\r\r\n";
            resultString2 += resultString3;
        }

        // When the list tag is absent, this adds the separator the list branch would have written
        // between its two slots, so both list slots still appear in the output.
        if (TextUtils.isEmpty(listTagString)) {
            resultString2 += "\r\r\r\n";
        }
        resultString2 += "\r\r\r\n";

        // The TEXT fields that follow all use the same length, id and text layout and the same
        // bounds as the earlier ones.
        if (byteResultFrame[0] == TEXT_TAG_5[0] 
                && byteResultFrame[1] == TEXT_TAG_5[1] 
                && byteResultFrame[2] == TEXT_TAG_5[2] 
                && byteResultFrame[3] == TEXT_TAG_5[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempAllDay = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempAllDay, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempAllDay, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == TEXT_TAG_6[0] 
                && byteResultFrame[1] == TEXT_TAG_6[1] 
                && byteResultFrame[2] == TEXT_TAG_6[2] 
                && byteResultFrame[3] == TEXT_TAG_6[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempReminderTime = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempReminderTime, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempReminderTime, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == TEXT_TAG_1[0] 
                && byteResultFrame[1] == TEXT_TAG_1[1] 
                && byteResultFrame[2] == TEXT_TAG_1[2] 
                && byteResultFrame[3] == TEXT_TAG_1[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempFreeBusyStart = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempFreeBusyStart, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempFreeBusyStart, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == TEXT_TAG_2[0] 
                && byteResultFrame[1] == TEXT_TAG_2[1] 
                && byteResultFrame[2] == TEXT_TAG_2[2] 
                && byteResultFrame[3] == TEXT_TAG_2[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempFreeBusyEnd = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempFreeBusyEnd, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempFreeBusyEnd, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == TEXT_TAG_3[0] 
                && byteResultFrame[1] == TEXT_TAG_3[1] 
                && byteResultFrame[2] == TEXT_TAG_3[2] 
                && byteResultFrame[3] == TEXT_TAG_3[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempPlace = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempPlace, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempPlace, "ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // RAW field like the earlier one: there is no id, and the length may be 0.
        if (byteResultFrame[0] == RAW_TAG_2[0] 
                && byteResultFrame[1] == RAW_TAG_2[1] 
                && byteResultFrame[2] == RAW_TAG_2[2] 
                && byteResultFrame[3] == RAW_TAG_2[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 0, frameCount - 8);
            byte[] byteTempMessageClass = new byte[sizeByte];
            System.arraycopy(byteResultFrame, 8, byteTempMessageClass, 0, sizeByte);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempMessageClass,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // A run of optional INT fields (8 bytes each) and BYTE fields (5 bytes each) follows, and
        // each one writes a single slot.
        if (byteResultFrame[0] == INT_TAG_1[0] 
                && byteResultFrame[1] == INT_TAG_1[1] 
                && byteResultFrame[2] == INT_TAG_1[2] 
                && byteResultFrame[3] == INT_TAG_1[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == INT_TAG_2[0] 
                && byteResultFrame[1] == INT_TAG_2[1] 
                && byteResultFrame[2] == INT_TAG_2[2] 
                && byteResultFrame[3] == INT_TAG_2[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_3[0] 
                && byteResultFrame[1] == BYTE_TAG_3[1] 
                && byteResultFrame[2] == BYTE_TAG_3[2] 
                && byteResultFrame[3] == BYTE_TAG_3[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizePri = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizePri);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // magicBytes is followed by a single byte, read like the BYTE fields rather than as a
        // 4-byte value.
        if (byteResultFrame[0] == magicBytes[0] 
                && byteResultFrame[1] == magicBytes[1] 
                && byteResultFrame[2] == magicBytes[2] 
                && byteResultFrame[3] == magicBytes[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeFlag = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;

            resultString2 += String.valueOf(sizeFlag);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_10[0] 
                && byteResultFrame[1] == BYTE_TAG_10[1] 
                && byteResultFrame[2] == BYTE_TAG_10[2] 
                && byteResultFrame[3] == BYTE_TAG_10[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeFlag = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeFlag);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        } 
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_11[0] 
                && byteResultFrame[1] == BYTE_TAG_11[1] 
                && byteResultFrame[2] == BYTE_TAG_11[2] 
                && byteResultFrame[3] == BYTE_TAG_11[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeFlag = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeFlag);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";
        
        if (byteResultFrame[0] == INT_TAG_6[0] 
                && byteResultFrame[1] == INT_TAG_6[1] 
                && byteResultFrame[2] == INT_TAG_6[2] 
                && byteResultFrame[3] == INT_TAG_6[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;

            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";
  
        if (byteResultFrame[0] == BYTE_TAG_5[0] 
                && byteResultFrame[1] == BYTE_TAG_5[1] 
                && byteResultFrame[2] == BYTE_TAG_5[2] 
                && byteResultFrame[3] == BYTE_TAG_5[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;

            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_7[0] 
                && byteResultFrame[1] == BYTE_TAG_7[1] 
                && byteResultFrame[2] == BYTE_TAG_7[2] 
                && byteResultFrame[3] == BYTE_TAG_7[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizePri = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizePri);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_2[0] 
                && byteResultFrame[1] == BYTE_TAG_2[1] 
                && byteResultFrame[2] == BYTE_TAG_2[2] 
                && byteResultFrame[3] == BYTE_TAG_2[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_4[0] 
                && byteResultFrame[1] == BYTE_TAG_4[1] 
                && byteResultFrame[2] == BYTE_TAG_4[2] 
                && byteResultFrame[3] == BYTE_TAG_4[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_6[0] 
                && byteResultFrame[1] == BYTE_TAG_6[1] 
                && byteResultFrame[2] == BYTE_TAG_6[2] 
                && byteResultFrame[3] == BYTE_TAG_6[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // 4-byte value written in decimal, consuming 8 bytes like the other INT fields.
        if (byteResultFrame[0] == INT_TAG_3[0] 
                && byteResultFrame[1] == INT_TAG_3[1] 
                && byteResultFrame[2] == INT_TAG_3[2] 
                && byteResultFrame[3] == INT_TAG_3[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int dueTime = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;
            resultString2 += String.valueOf(dueTime);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == BYTE_TAG_12[0] 
                && byteResultFrame[1] == BYTE_TAG_12[1] 
                && byteResultFrame[2] == BYTE_TAG_12[2] 
                && byteResultFrame[3] == BYTE_TAG_12[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempFlag, 0, 1);
            int sizeByte = bytesToInt(byteTempFlag);
            int tempSize = frameCount - 5;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 5, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == INT_TAG_4[0] 
                && byteResultFrame[1] == INT_TAG_4[1] 
                && byteResultFrame[2] == INT_TAG_4[2] 
                && byteResultFrame[3] == INT_TAG_4[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            int sizeByte = bytesToInt(byteTempSize);
            int tempSize = frameCount - 8;
            resultString2 += String.valueOf(sizeByte);
            System.arraycopy(byteResultFrame, 8, byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // TEXT field. The span sizeByte + 8 used here equals the sizeByte + 4 + 4 used elsewhere.
        if (byteResultFrame[0] == TEXT_TAG_8[0] 
                && byteResultFrame[1] == TEXT_TAG_8[1] 
                && byteResultFrame[2] == TEXT_TAG_8[2] 
                && byteResultFrame[3] == TEXT_TAG_8[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);

            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteAttachName = new byte[sizeByte - 2];

            System.arraycopy(byteResultFrame, 10, byteAttachName, 0, sizeByte - 2);
            String result = "";
            try {
                result = new String(byteAttachName,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            int tempSize = frameCount - (sizeByte + 8);

            System.arraycopy(byteResultFrame, (sizeByte + 8), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        if (byteResultFrame[0] == TEXT_TAG_11[0] 
                && byteResultFrame[1] == TEXT_TAG_11[1] 
                && byteResultFrame[2] == TEXT_TAG_11[2] 
                && byteResultFrame[3] == TEXT_TAG_11[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempBody = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempBody, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);
            String result = "";
            try {
                result = new String(byteTempBody,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }
        resultString2 += "\r\r\r\n";

        // Last field tested. Any bytes still left in the buffer after it are ignored.
        if (byteResultFrame[0] == TEXT_TAG_4[0] 
                && byteResultFrame[1] == TEXT_TAG_4[1] 
                && byteResultFrame[2] == TEXT_TAG_4[2] 
                && byteResultFrame[3] == TEXT_TAG_4[3]) {
            System.arraycopy(byteResultFrame, 4, byteTempSize, 0, 4);
            System.arraycopy(byteResultFrame, 8, byteTempId, 0, 2);
            int sizeByte = checkLength(bytesToInt(byteTempSize), 2, frameCount - 8);
            byte[] byteTempAttachment = new byte[sizeByte - 2];
            System.arraycopy(byteResultFrame, 10, byteTempAttachment, 0, sizeByte - 2);
            int tempSize = frameCount - (sizeByte + 4 + 4);

            String result = "";
            try {
                result = new String(byteTempAttachment,"ISO-8859-1");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            resultString2 += result.trim();
            System.arraycopy(byteResultFrame, (sizeByte + 4 + 4), byteResultFrame, 0, tempSize);
        }

        // The closing separator is followed by the constant "0" slot that mirrors the opening one,
        // and a final separator ends the string.
        resultString2 += "\r\r\r\n";
        resultString2 += String.valueOf(0);

        resultString2 += "\r\r\r\n";
        return resultString2;
    }

    /**
     * Returns length unchanged when min <= length <= max (both bounds inclusive), so calls can
     * wrap a length inline. Otherwise it throws IndexOutOfBoundsException naming the value.
     * Example: checkLength(12, 2, 10) throws, while checkLength(10, 2, 10) returns 10.
     */
    private static int checkLength(int length, int min, int max) {
        if (length < min || length > max) {
            throw new IndexOutOfBoundsException("length " + length + " out of range");
        }
        return length;
    }

	static byte[] mmsFileData;
	static String mmsImportFile = "MMSImport.bin";
	// Separator between the MMS records of a bulk file
	public static final byte[] commandSequence63 = { (byte) 0x81, (byte) 0x02, (byte) 0x7f, (byte) 0x04 };
	public static final byte[] secondaryCommandSequence = { (byte) 0x81, (byte) 0x08, (byte) 0x03, (byte) 0x04 };
	public static final byte[] commandSequence106 = { (byte) 0x81, (byte) 0x08, (byte) 0x02, (byte) 0x11 };
	static int actionIdStep1 = 479;
	static int actionIdStep2 = 480;
	static int actionIdStep3 = 481;
	static int actionIdStep4 = 482;
	static int actionIdStep5 = 483;

	public static int importMms(byte[] mms) {
		int cmd_id = 0;
		int Insert = 0;
		String[] result = new String[mmsCount];
		int[] totalLen = new int[mmsCount];

		NpsLogger.log(1, "MMS_Import");
		updateMessageProgress(1, 0);

		int check_size = 0;
		int mms_index = 0;

		for (int i = 0; i < mms.length; i++) {
			if (mms[i] == commandSequence63[0] && mms[i + 1] == commandSequence63[1] && mms[i + 2] == commandSequence63[2]
					&& mms[i + 3] == commandSequence63[3]) {
				check_size += 10;
				totalLen[mms_index] = check_size;
				mms_index++;
				i += 4;
				check_size = 0;
			} else {
				check_size++;
			}
		}

		byte[] mms_temp = new byte[totalLen[0]];
		int temp_index = 0;
		mms_index = 0;
		for (int i = 0; i < mms.length; i++) {
			if (mms[i] == commandSequence63[0] && mms[i + 1] == commandSequence63[1] && mms[i + 2] == commandSequence63[2]
					&& mms[i + 3] == commandSequence63[3]) {
				result[mms_index] = parseFrame(mms_temp, temp_index);

				mms_index++;
				i += 4;
				if (mms_index < mmsCount) {
					mms_temp = new byte[totalLen[mms_index]];
					temp_index = 0;
				} else {
					temp_index = 0;
				}
			} else {
				mms_temp[temp_index] = mms[i];
				temp_index++;
			}
		}

		int Total = mms_index;

		for (int i = 0; i < Total; i++) {
			updateMessageProgress(1, i);
			String[] temp = result[i].split("\r\r\r\n");
			switch (Integer.valueOf(temp[1])) {
			case 0x01:
				cmd_id = actionIdStep2;
				break;
			case 0x02:
				cmd_id = actionIdStep4;
				break;
			case 0x04:
				cmd_id = actionIdStep3;
				break;
			case 0x08:
				cmd_id = actionIdStep1;
				break;
			case 0x10:
				cmd_id = actionIdStep5;
				break;
			default:
				break;
			}
			String command = ContactStore.insertMms(cmd_id, temp);
			if (command.charAt(0) == '0') {
				Insert++;
			} else {
				break;
			}
		}

		int Success = 0;

		if (Insert == Total) {
			Success = 1;
		}

		updateMessageProgress(1, mmsCount);

		NpsLogger.log(1, "MMS_Import Result  Insert: " + Insert + " Total: " + Total);

		return Success;

	}

	public static int createMms(byte[] mms) {
		int cmd_id = 0;
		int Insert = 0;
		int SameCount = 0;
		int Same = 0;
		int mms_len = 0;
		int mms_index = 0;
		int Success = 1;
		Cursor cursor = null;
		String local_id = "";
		String selection = "";
		String[] result = new String[mmsCount];
		int[] totalLen = new int[mmsCount];
		Uri localuri = Uri.parse("content://mms/");

		NpsLogger.log(1, "MMS_Create");
		updateMessageProgress(1, 0);

		for (int i = 0; i < mms.length; i++) {
			if (mms[i] == commandSequence63[0] && mms[i + 1] == commandSequence63[1] && mms[i + 2] == commandSequence63[2]
					&& mms[i + 3] == commandSequence63[3]) {
				mms_len += 10;
				totalLen[mms_index] = mms_len;
				mms_index++;
				i += 4;
				mms_len = 0;
			} else {
				mms_len++;
			}
		}

		mms_index = 0;
		byte[] mms_temp = new byte[totalLen[0]];
		int temp_index = 0;
		for (int i = 0; i < mms.length; i++) {
			if (mms[i] == commandSequence63[0] && mms[i + 1] == commandSequence63[1] && mms[i + 2] == commandSequence63[2]
					&& mms[i + 3] == commandSequence63[3]) {
				result[mms_index] = parseFrame(mms_temp, temp_index);

				mms_index++;
				i += 4;
				temp_index = 0;
				if (mms_index < mmsCount) {
					mms_temp = new byte[totalLen[mms_index]];
				}
			} else {
				mms_temp[temp_index] = mms[i];
				temp_index++;
			}
		}
		ContentResolver contentResolver = null;
		if (smlNpsService.appContext != null) {
			contentResolver = smlNpsService.appContext.getContentResolver();
		}
		if (contentResolver == null) {
			return 0;
		}
		cursor = contentResolver.query(localuri, null, null, null,
				"_id desc");
		if (cursor != null) {
			int localid = cursor.getColumnIndex("_id");
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				local_id = cursor.getString(localid);
			} else {
				local_id = "";
			}
			cursor.close();
		}

		int Total = mms_index;

		for (int i = 0; i < Total; i++) {
			updateMessageProgress(1, i);
			Same = 0;
			String[] temp = null;
			temp = result[i].split("\r\r\r\n");
			int type = Integer.valueOf(temp[1]);

			switch (type) {
			case 0x01:
				cmd_id = actionIdStep2;
				selection = "msg_box = '1'";
				break;
			case 0x02:
				cmd_id = actionIdStep4;
				selection = "msg_box = '4'";
				break;
			case 0x04:
				cmd_id = actionIdStep3;
				selection = "msg_box = '3'";
				break;
			case 0x08:
				cmd_id = actionIdStep1;
				selection = "msg_box = '2'";
				break;
			case 0x10:
				cmd_id = actionIdStep5;
				selection = "";
				break;
			default:
				break;
			}

			if (!TextUtils.isEmpty(local_id)) {
				List<String> selectionArgs = new ArrayList<String>();
				if (!TextUtils.isEmpty(temp[5])) {
					selection = selection + " AND date=?";
					selectionArgs.add(temp[5]);
				}
				selection = selection + " AND _id<=?";
				selectionArgs.add(local_id);

				cursor = contentResolver.query(localuri, null, selection,
						selectionArgs.toArray(new String[selectionArgs.size()]), null);
				if (cursor != null) {
					int localid = cursor.getColumnIndex("_id");
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						do {
							Uri addrUri = Uri.parse("content://mms/" + cursor.getString(localid) + "/addr");

							// The address filter reuses the message selection variable
							selection = "";
							String[] addrArgs = null;
							Cursor cursor1 = null;
							if (type == 0x01 && !TextUtils.isEmpty(temp[3])) {
								String _ID[] = temp[3].split(",");
								if (_ID != null) {
									int count = _ID.length;
									selection += "(address=?";
									for (int j = 0; j < count; j++) {
										if (count > j + 1) {
											selection += " OR address=?";
										}
									}
									selection += ") AND type=\"137\"";
									addrArgs = _ID;
								}
							} else if (!TextUtils.isEmpty(temp[4])) {
								String _ID[] = temp[4].split(",");
								if (_ID != null) {
									int count = _ID.length;
									selection += "(address=?";
									for (int j = 0; j < count; j++) {
										if (count > j + 1) {
											selection += " OR address=?";
										}
									}
									selection += ") AND type=\"151\"";
									addrArgs = _ID;
								}
							}
							cursor1 = contentResolver.query(addrUri, null,
									selection, addrArgs, null);
							if (cursor1 != null) {
								if (cursor1.getCount() > 0) {
									Same = 1;
								}
								cursor1.close();
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}

			if (Same == 0) {
				String command = ContactStore.insertMms(cmd_id, temp);
				if (command.charAt(0) == '0') {
					Insert++;
				} else {
					Success = 0;
					break;
				}
			} else {
				SameCount++;
			}
			Success = 1;
		}

		updateMessageProgress(1, mmsCount);

		NpsLogger.log(1, "MMS_Create Result Same: " + SameCount + " Create: " + Insert + " Total: " + Total);

		return Success;

	}

	public static int createBulkMms(String mmsPath) {

		int ret = 1;

		NpsLogger.log(1, "BulkMMS_Create");

		bulkPending = true;

		if (mmsFileData == null) {
			NpsLogger.log(1, "File_MMS == null");
			bulkPending = false;
			ret = 0;
		} else {
			AppOpsManager appOpsMgr = getMessagePermission();
			int appOpsMode = getMessageMode(appOpsMgr);

			if (appOpsMode != AppOpsManager.MODE_ALLOWED) {
				setMessageMode(appOpsMgr, true);
			}

			if (mmsPath.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + mmsBulkFile)) {
				ret = createMms(mmsFileData);
			}

			if (mmsPath.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + mmsImportFile)) {
				ret = importMms(mmsFileData);
			}

			resetAsyncDb(smlNpsService.appContext, 13);

			try {
				Thread.sleep(8000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			deleteBackupFiles(mmsPath);

			bulkPending = false;

			updateMessageThreads();

			stopServiceIfIdle();

			if (!appOpsHeld && !bulkPending) {
				setMessageMode(appOpsMgr, false);
			}

			NpsLogger.log(1, "BulkMMS_Create Finish");
		}
		return ret;

	}

	public static int loadBulkMms(String mmsPath) {

		NpsLogger.log(1, "AsyncBulkMMSLoad ");
		int mms_count = 0;
		mmsFileData = readBytes(mmsPath);

		if (mmsFileData != null) {
			for (int i = 0; i < mmsFileData.length; i++) {
				if (mmsFileData[i] == commandSequence63[0] && mmsFileData[i + 1] == commandSequence63[1]
						&& mmsFileData[i + 2] == commandSequence63[2] && mmsFileData[i + 3] == commandSequence63[3]) {
					mms_count++;
				}
			}

			mmsProgress = 0;
			mmsCount = mms_count;

			NpsLogger.log(1, "AsyncBulkMMSLoad MMS count: " + mms_count);
			if (mmsPath.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + mmsImportFile)) {
				smlModelDefine.deleteFile(mmsPath);
			}
		}
		return mms_count;
	}

	public static String startBulkMmsCreate(String mmsPath) {
		int mms_count = 0;
		String status = "";
		NpsLogger.log(1, "AsyncBulkMMSCreate");

		File file = new File(mmsPath);
		if (file.length() > 0) {
			if (file.isFile()) {
				mms_count = loadBulkMms(mmsPath);
				if (mms_count == 0) {
					NpsLogger.log(1, "AsyncBulkMMSCreate mms_count Zero");
					deleteBackupFiles(mmsPath);
					status = "2\n0\n";
				} else {
					if (!bulkPending) {
						new Thread(new AsyncBulkMmsRestore(mmsPath)).start();
					}
					status = "0\n" + String.valueOf(mms_count) + "\n";
				}
			} else {
				NpsLogger.log(1, "AsyncBulkMMSCreate File Nothing");
				status = "2\n0\n";
			}
		} else {
			NpsLogger.log(1, "AsyncBulkMMSCreate File size Zero");
			deleteBackupFiles(mmsPath);
			status = "2\n0\n";
		}
		return status;
	}

	public static int importMemos(String data) {

		NotificationManager tempNotificationManager = null;
		Notification.Builder tempNotification = null;
		ContentResolver contentResolver = null;
		int ret = 0;
		int Insert = 0;
		int Update = 0;
		int Success = 1;
		int app_type = 0;
		String IDList = "";
		String local_update = "";
		String[] mids = new String[memoCount];
		NpsLogger.log(1, "Memo_Import");

		if (smlNpsService.appContext != null) {
			tempNotificationManager = (NotificationManager) smlNpsService.appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			tempNotification = new Notification.Builder(smlNpsService.appContext);
			smlNpsService.startProgressNotification(tempNotificationManager, tempNotification, -65520,
					smlNpsService.appContext.getString(com.evrevo.R.string.bulk_updating_Memo));
		}

		if (smlNpsService.appContext != null) {
			contentResolver = smlNpsService.appContext.getContentResolver();
		}

		String[] gp = data.split("</IDList>");
		gp[0] += "</IDList>";
		try {
			local_update = extractListValue(gp[0]);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		IDList = local_update;
		mids = IDList.split(",");

		int i = 0;
		String[] memoStrings = gp[1].trim().split("END:VCALENDAR");
		for (i = 0; i < memoStrings.length; i++) {
			// Wait up to five seconds while importing is paused
			if (!enabled) {
				for (int cnt = 0; cnt < 500; cnt++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (enabled) {
						break;
					}
				}
			}
			smlNpsService.updateProgressNotification(tempNotificationManager, tempNotification,
					-65520, i, memoStrings.length);

			smlModelDefine.boostCpu("UP");
			memoStrings[i] = memoStrings[i] + "END:VCALENDAR";
			Memo memoItem = Memo.fromSyncString(memoStrings[i]);
			if (memoItem == null) {
				NpsLogger.log(1, "memoItem == null");
				return 0;
			}
			if (smlNpsService.appContext != null) {
				app_type = smlModelDefine.getMemoAppType(smlNpsService.appContext);
			}
			if ("-1".equals(mids[i])) {
				if (app_type == 1) {
					ret = Memo.insertMemo(contentResolver, memoItem, 0);
				} else if (app_type == 3) {
					ret = Memo.insertPenMemo(contentResolver, memoItem, 0);

					ActivityManager activityManager = (ActivityManager) smlNpsService.appContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
					if (procInfos != null) {
						for (int y = 0; y < procInfos.size(); y++) {
							if ("com.sec.android.widgetapp.diotek.smemo".equals(procInfos.get(y).processName)
									&& procInfos.get(y).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								NpsLogger.log(1, "IMPORTANCE_FOREGROUND , sleep");
							}
						}
					}

				} else if (app_type == 2) {
					ret = Memo.sendMemoIntent(contentResolver, memoItem, 0);
				} else if (app_type == 4) {
					ret = Memo.sendPenMemoIntent(contentResolver, memoItem, 0);
				} else if (app_type == 6) {
					ret = Memo.sendNewMemoIntent(contentResolver, memoItem, 0);
				}

				if (ret == 0) {
					Success = 0;
					break;
				}
				Insert++;
			} else {
				if (app_type == 1) {
					ret = Memo.updateMemo(contentResolver, memoItem, Integer.parseInt(mids[i]));
				}
				if (ret == 0) {
					Success = 0;
					break;
				}
				Update++;
			}
			Success = 1;
		}
		if (smlNpsService.appContext != null && tempNotification != null && tempNotificationManager != null) {
			smlNpsService.showCompletionNotification(tempNotificationManager, tempNotification, -65520,
					smlNpsService.appContext.getString(com.evrevo.R.string.bulk_Memo));
		}

		NpsLogger.log(1, "Memo_Import Result  Update: " + Update + " Insert: " + Insert + " Total: " + memoStrings.length);
		return Success;
	}

	public static int createMemos(String data) {

		NotificationManager tempNotificationManager = null;
		Notification.Builder tempNotification = null;
		int Same = 0;
		int SameCount = 0;
		int Insert = 0;
		int ret = 0;
		Cursor cursor = null;
		String local_id = "";
		int Success = 1;
		NpsLogger.log(1, "Memo_Create");

		if (smlNpsService.appContext != null) {
			tempNotificationManager = (NotificationManager) smlNpsService.appContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			tempNotification = new Notification.Builder(smlNpsService.appContext);
			smlNpsService.startProgressNotification(tempNotificationManager, tempNotification, -65520,
					smlNpsService.appContext.getString(com.evrevo.R.string.bulk_updating_Memo));
		}

		ContentResolver contentResolver = null;
		if (smlNpsService.appContext != null) {
			contentResolver = smlNpsService.appContext.getContentResolver();
		}

		String[] memoStrings = data.trim().split("END:VCALENDAR");
		int total_count = memoStrings.length;

		int app_type = 0;
		if (smlNpsService.appContext != null) {
			app_type = smlModelDefine.getMemoAppType(smlNpsService.appContext);
		}
		if (app_type == 1) {
			Uri localUri = null;

			if ("Tablet".equals(smlModelDefine.getDeviceType())) {
				localUri = Uri.parse("content://com.sec.android.app/memo/all");
			} else {
				localUri = Uri.parse("content://com.samsung.sec.android/memo/all");
			}
			cursor = contentResolver.query(localUri, null, null, null, "_id desc");
			if (cursor != null) {
				int localid = cursor.getColumnIndex("_id");
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					local_id = cursor.getString(localid);
				} else {
					local_id = "";
				}
				cursor.close();
			} else {
				local_id = "";
			}
		} else if (app_type == 3) {
			Uri localUri = Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/" + "PenMemo");
			cursor = contentResolver.query(localUri, null, null, null, "_id desc");
			if (cursor != null) {
				int localid = cursor.getColumnIndex("_id");
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						local_id = cursor.getString(localid);
					}
				}
				cursor.close();
			}

		} else if (app_type == 2) {
			local_id = "";
		} else if (app_type == 4) {
			local_id = "";
		} else if (app_type == 6) {
			local_id = "";
		}
		for (int i = 0; i < total_count; i++) {
			// Wait up to five seconds while importing is paused
			if (!enabled) {
				for (int cnt = 0; cnt < 500; cnt++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (enabled) {
						break;
					}
				}
			}
			smlNpsService.updateProgressNotification(tempNotificationManager, tempNotification,
					-65520, i, total_count);
			smlModelDefine.boostCpu("UP");
			Same = 0;
			memoStrings[i] = memoStrings[i] + "END:VCALENDAR";
			Memo memoItem = Memo.fromSyncString(memoStrings[i]);

			if (memoItem == null) {
				NpsLogger.log(1, "memoItem is null");
				return 0;
			}
			if (!TextUtils.isEmpty(local_id) && !TextUtils.isEmpty(memoItem.text)) {
				if (app_type == 1) {
					Uri localUri = null;

					if ("Tablet".equals(smlModelDefine.getDeviceType())) {
						localUri = Uri.parse("content://com.sec.android.app/memo/all");
					} else {
						localUri = Uri.parse("content://com.samsung.sec.android/memo/all");
					}
					cursor = contentResolver.query(localUri, null, "_id<=\"" + local_id + "\"", null, null);
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							if (cursor.moveToFirst()) {
								do {
									if (!TextUtils.isEmpty(memoItem.text) && memoItem.text.equals(cursor.getString(cursor.getColumnIndex("content")))) {
										Same = 1;
									}
								} while (cursor.moveToNext());

							}
						}
						cursor.close();
					}
				} else if (app_type == 3) {
					Uri localUri = Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/" + "PenMemo");
					String[] strContent = null;
					if ("Tablet".equals(smlModelDefine.getDeviceType())) {
						strContent = MemoRecord.paginateLargeText(memoItem.text);
					} else {
						strContent = MemoRecord.paginateText(memoItem.text);
					}
					cursor = contentResolver.query(localUri, null, "_id<=\"" + local_id + "\"", null, null);
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							if (cursor.moveToFirst()) {
								do {
									if (strContent.length > 1) {
										if (strContent[0].toString().equals(cursor.getString(cursor.getColumnIndex("Text")))) {
											Same = 1;
										}
									} else {
										if (!TextUtils.isEmpty(memoItem.text)
												&& memoItem.text.equals(cursor.getString(cursor.getColumnIndex("Text")))) {
											Same = 1;
										}
									}
								} while (cursor.moveToNext());
							}
						}
						cursor.close();
					}

				}
			}
			if (Same == 0) {
				if (app_type == 1) {
					ret = Memo.insertMemo(contentResolver, memoItem, 0);
				} else if (app_type == 3) {
					ret = Memo.insertPenMemo(contentResolver, memoItem, 0);

					ActivityManager activityManager = (ActivityManager) smlNpsService.appContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
					if (procInfos != null) {
						for (int y = 0; y < procInfos.size(); y++) {
							if ("com.sec.android.widgetapp.diotek.smemo".equals(procInfos.get(y).processName)
									&& procInfos.get(y).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								NpsLogger.log(1, "IMPORTANCE_FOREGROUND , sleep");
							}
						}
					}

				} else if (app_type == 2) {
					ret = Memo.sendMemoIntent(contentResolver, memoItem, 0);
				} else if (app_type == 4) {
					ret = Memo.sendPenMemoIntent(contentResolver, memoItem, 0);
				} else if (app_type == 6) {
					ret = Memo.sendNewMemoIntent(contentResolver, memoItem, 0);
				}
				if (ret == 0) {
					Success = 0;
					break;
				}
				Insert++;
			} else {
				SameCount++;
			}
			Success = 1;
		}
		if (smlNpsService.appContext != null) {
			smlNpsService.showCompletionNotification(tempNotificationManager, tempNotification, -65520,
					smlNpsService.appContext.getString(com.evrevo.R.string.bulk_Memo));
		}

		NpsLogger.log(1, "Memo_Create Result Same: " + SameCount + " Create: " + Insert + " Total: " + memoStrings.length);
		return Success;
	}

/*
 * Restores memos and tasks from bulk vCalendar text files on external storage, and also provides
 * small file-reading and byte helpers. A request first goes to asyncBulkMemoCreate or
 * asyncBulkTaskCreate. That method checks the file, loads its whole text into a static field and
 * counts its BEGIN:VCALENDAR blocks. It then starts a restore thread unless a job of that kind is
 * already flagged as running. The bulk create methods later consume the cached text: they create
 * or import the records, reset an async database, wait, delete the files and stop the service when
 * idle. Memo jobs are guarded by isAborted and task jobs by cancelled, and all state is static and
 * shared across threads.
 */
/**
 * Holds only static members, so every caller and restore thread shares the same cached file text,
 * counters and running flags.
 */
    /**
     * Set to true for the whole run of bulkMemoCreate, including its 8-second pause. While it is
     * true, asyncBulkMemoCreate does not start another memo restore thread.
     */
    public static boolean isAborted;
    static String taskBulkFile;
    static String memoBulkFile;
    static String taskImportFile;
    static String memoImportFile;
    /**
     * Task counterpart of isAborted: bulkTaskCreate holds it true while it runs, and
     * asyncBulkTaskCreate does not start a thread while it is set.
     */
    public static boolean cancelled;
    /**
     * Set by loadTaskFile to the number of task blocks found. importTasks uses it only as an
     * initial array size, which the split result then replaces.
     */
    static int taskCount;
    /**
     * Holds the full text of the last task file loaded by loadTaskFile, not a path. bulkTaskCreate
     * returns 0 while it is still null.
     */
    static String lastPath;
    /**
     * Holds the full text of the last memo file loaded by loadMemoFile, not a path. It is never
     * cleared here, so a later bulkMemoCreate call reuses it until another load replaces it.
     */
    static String cachedPath;
    static int batchLimit;
    static String appLabel;
    static String messageLabel;
    public static final byte[] commandSequence108;

    /**
     * Precondition: loadMemoFile must already have cached the text, otherwise this returns 0 at
     * once. The path picks the action: the MemoBulk name calls createMemos and the MemoImport name
     * calls importMemos. A path matching neither leaves the result at 1, yet still resets, waits
     * and deletes.
     */
    public static int bulkMemoCreate(String memo_file_Path) {
        int memo_count = 1;

        NpsLogger.log(1, "BulkMemo_Create");
        // Raised before any work so that a concurrent asyncBulkMemoCreate call sees a job in
        // progress and does not start a second thread.
        isAborted = true;

        if (cachedPath == null) {
            NpsLogger.log(1, "File_Memo is null");
            isAborted = false;

            memo_count = 0;
        } else {
            if (memo_file_Path.equals(smlModelDefine.getExternalStoragePath()+"/_SamsungBnR_/MDG/"+memoBulkFile))
                memo_count = createMemos(cachedPath);

            if (memo_file_Path.equals(smlModelDefine.getExternalStoragePath()+"/_SamsungBnR_/MDG/"+memoImportFile))
                memo_count = importMemos(cachedPath);

            // Runs after either creation path and before the pause and file deletion.
            resetAsyncDb(smlNpsService.appContext, 15);

            try {
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The file is deleted only after the pause, and the running flag is cleared only after
            // the deletion.
            deleteBackupFiles(memo_file_Path);
            isAborted = false;
            // Called after the flag is cleared, so the idle check sees the memo job as finished.
            stopServiceIfIdle();

            NpsLogger.log(1, "BulkMemo_Create Finish");
        }

        return memo_count;
    }

    /**
     * Reads the whole file, stores it in cachedPath for bulkMemoCreate and returns the number of
     * vCalendar blocks. Each search resumes at the previous match's end, so matches never overlap.
     * Example: "BEGIN:VCALENDAR..END BEGIN:VCALENDAR..END" matches at 0 and again after the first
     * end, then fails, giving 2. An unreadable or missing file returns 0 and leaves cachedPath
     * unchanged.
     */
    public static int loadMemoFile(String path) {
        int memo_count = 0;
        int memo_count2 = 0;

        NpsLogger.log(1, "AsyncBulkMemoLoad ");
        char[] memoBody =  readChars(path);
        if (memoBody != null) {
            cachedPath = new String(memoBody);
            Pattern p = Pattern.compile("BEGIN:VCALENDAR");
            Matcher m = p.matcher(cachedPath);
            while (m.find(memo_count)) {
                memo_count2++;
                memo_count = m.end();
            }

            // Stored for other code. The returned value is what the async entry point reports.
            memoCount = memo_count2;
            NpsLogger.log(1, "AsyncBulkMemoLoad memo count: " + memo_count2);

            // An import file is removed right after loading because its text is already held in
            // cachedPath. A bulk file stays until deleteBackupFiles runs at the end of the job.
            if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + memoImportFile))
                smlModelDefine.deleteFile(path);
        }

        return memo_count2;
    }

    /**
     * Returns a two-line reply "status\ncount\n": "0\nN\n" when N blocks were found, and "2\n0\n"
     * for an empty, missing, non-regular or blockless file. File.length returns 0 for a missing
     * path, so a missing path takes the size-zero branch and its cleanup is still attempted.
     */
    public static String asyncBulkMemoCreate(String path) {
        String result = "0" + "\n" + "0" + "\n";
        NpsLogger.log(1, "AsyncBulkMemoCreate");
        File memo_file = new File(path);

        if (memo_file.length() > 0) {
            if (memo_file.isFile()) {
                int memo_count = loadMemoFile(path);
                if (memo_count == 0) {
                    NpsLogger.log(1, "AsyncBulkMemoCreate memo_count Zero");
                    deleteBackupFiles(path);
                    result = "2" + "\n" + "0" + "\n";
                } else {
                    if(!isAborted) {
                        // The reply still reports success and the block count even when no thread
                        // is started because a memo job is already running.
                        Thread memo_thread = new Thread(new AsyncBulkMemoRestore(path));
                        memo_thread.start();
                    }
                    result = "0" + "\n" + String.valueOf(memo_count) + "\n";
                }
            } else {
                NpsLogger.log(1, "AsyncBulkMemoCreate File Nothing");
                result = "2" + "\n" + "0" + "\n";
            }
        } else {
            NpsLogger.log(1, "AsyncBulkMemoCreate File size Zero");
            deleteBackupFiles(path);
            result = "2" + "\n" + "0" + "\n";
        }

        return result;
    }

    /**
     * Expects an ID list element ending in </IDList>, followed by concatenated vCalendar blocks.
     * The comma-separated IDs are paired with the blocks by position: "-1" inserts that block as a
     * new task, and any other value updates the task with that ID. It always returns 1, whatever
     * the counts.
     */
    public static int importTasks(String memoBody) {
        int update_count = 0;
        int create_count = 0;

        NpsLogger.log(1, "Task_Import");

        // START - Showing progress to user
        Notification.Builder mBuilder = null;
        NotificationManager notificationManager = (NotificationManager) smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(smlNpsService.appContext);
        // One notification ID is shared by the start, update and completion calls, so progress
        // replaces a single notification rather than posting new ones.
        smlNpsService.startProgressNotification(notificationManager, mBuilder, -65528,
                smlNpsService.appContext.getString(R.string.bulk_updating_Task));
        // END - Showing progress to user

        // Extract id list
        String[] memo_Item_Array = memoBody.split("</IDList>");
        // Splitting on the end tag removes it, so it is put back to give extractListValue a
        // complete element to parse. If parsing throws, the ID text stays "".
        memo_Item_Array[0] = memo_Item_Array[0] + "</IDList>";
        String id_str_list = "";

        try {
            id_str_list = extractListValue(memo_Item_Array[0]);
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        String[] id_array = new String[taskCount];
        id_array = id_str_list.split(",");
        // Trimming first keeps whitespace after the last block from becoming an extra piece, and
        // split drops the trailing empty string. Example: "A END:VCALENDAR B END:VCALENDAR" yields
        // ["A ", " B "], so two tasks.
        memo_Item_Array = memo_Item_Array[1].trim().split("END:VCALENDAR");

        for (int i = 0; i < memo_Item_Array.length; i++) {
            smlNpsService.updateProgressNotification(notificationManager, mBuilder, -65528,
                    i, memo_Item_Array.length);

            // split removed the delimiter, so it is appended again to give each piece a complete
            // vCalendar block.
            memo_Item_Array[i] = memo_Item_Array[i] + "END:VCALENDAR";
            if ("-1".equals(id_array[i])) {
                ContactStore.insertTask(memo_Item_Array[i]);
                create_count++;
            } else {
                ContactStore.updateTask(id_array[i], memo_Item_Array[i]);
                update_count++;
            }
        }

        // Task Importing sucessfull
        smlNpsService.showCompletionNotification(notificationManager, mBuilder, -65528, smlNpsService.appContext.getString(R.string.bulk_Task));

        NpsLogger.log(1, "Task_Import Result " + " Update: " + update_count + " Insert: " + create_count + " Total: " + memo_Item_Array.length);

        return 1;
    }

    /*
     * Summary : Import VCAL string(s) from 'memoDetails' parameter.
     * 		  	 If same VCAL string is already existing, insertion will be skipped.
     */
    public static int createTasks(String memoDetails) {
        // Every block is inserted unless an existing, non-deleted task already matches it. First
        // the highest existing _id is read, which bounds the duplicate search to rows present
        // before this import began. Each block is then parsed and checked, and inserted when no
        // match is found.
        NpsLogger.log(1, "Task_Create");

        int create_count = 0;
        int same_count = 0;
        String task_Item = "";
        Notification.Builder mBuilder = null;
        NotificationManager notificationManager = null;
        boolean accountName_exist = false;
        boolean task_same = false;

        if (smlNpsService.appContext != null) {
            notificationManager = (NotificationManager) smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new Notification.Builder(smlNpsService.appContext);
            smlNpsService.startProgressNotification(notificationManager, mBuilder, -65528,
                    smlNpsService.appContext.getString(R.string.bulk_updating_Task));
        }

        ContentResolver resolver = null;

        if (smlNpsService.appContext != null) {
            resolver = smlNpsService.appContext.getContentResolver();
        }
        // Each piece loses its END:VCALENDAR marker here, and the marker is re-added inside the
        // loop before parsing.
        String[] taskItemArray = memoDetails.trim().split("END:VCALENDAR");

        Cursor taskCursor = null;
        // The provider name decides whether tasks are read from the calendar sync-tasks table or
        // from the tasks provider. The same choice is repeated for the per-item query.
        Uri task_Uri = Uri.parse("splanner".equals(smlModelDefine.getTaskProviderType()) ?
                "content://com.android.calendar/syncTasks" : "content://tasks/tasks");

        if (resolver != null) {
            // Sorting by _id descending makes the first row the newest task, whose ID becomes the
            // upper bound used in the duplicate query.
            taskCursor = resolver.query(task_Uri, null, null, null, "_id desc");

            if (taskCursor != null) {
                int idx = taskCursor.getColumnIndex("_id");
                int accName = taskCursor.getColumnIndex("accountName");

                if (taskCursor.getCount() > 0) {
                    if (taskCursor.moveToFirst()) {
                        task_Item = taskCursor.getString(idx);
                        // Records only whether the table has an accountName column. It later adds
                        // a filter on the "My task" account.
                        accountName_exist = (accName != -1) ? true : false;
                    }
                } else {
                    // An empty table leaves the bound empty, which turns off the duplicate check
                    // below, so every block is inserted.
                    task_Item = "";
                    accountName_exist = false;
                }

                taskCursor.close();
                taskCursor = null;
            }
        }

        boolean memo_Create_Success = true;

        if (resolver != null) {
            for (int i = 0; i < taskItemArray.length; i++) {
                smlNpsService.updateProgressNotification(notificationManager, mBuilder, -65528, i, taskItemArray.length);
                task_same = false;

                taskItemArray[i] = taskItemArray[i] + "END:VCALENDAR";

                TaskProvider taskItem = TaskProvider.fromVCal(taskItemArray[i]);
                // One block that fails to parse ends the whole call with 0. Tasks inserted for
                // earlier blocks remain, and the completion notification is not shown.
                if (taskItem == null) {
                    NpsLogger.log(1, "taskItem == null");
                    return 0;
                }

                // The check runs only when a bound exists and the item carries at least one of
                // subject, body, start date, due date or group. Otherwise the item is treated as
                // new.
                if (!TextUtils.isEmpty(task_Item)
                        && (taskItem.subject != null || taskItem.body != null
                        || taskItem.startDate != 0 || taskItem.dueDate != 0 || taskItem.groupId != null)) {
                    // basic Column
                    String where = "deleted=?";
                    // Arguments are gathered in the same order as the placeholders appended to
                    // where, so each condition lines up with its value.
                    ArrayList<String> whereArgs = new ArrayList<String>();
                    whereArgs.add(String.valueOf(0));

                    // A zero date means the date is absent, so that column is not used to narrow
                    // the search.
                    if(taskItem.startDate != 0){
                        where += " AND start_date=?";
                        whereArgs.add(String.valueOf(taskItem.startDate));
                    }

                    if(taskItem.dueDate != 0){
                        where += " AND due_date=?";
                        whereArgs.add(String.valueOf(taskItem.dueDate));
                    }

                    if (taskItem.groupId != null) {
                        where += " AND groupId=?";
                        whereArgs.add(String.valueOf(taskItem.groupId));
                    }

                    where += " AND _id<=?";
                    whereArgs.add(task_Item);

                    if (accountName_exist) {
                        NpsLogger.log(1, "accountName exist !!");
                        where += " AND accountName=?";
                        whereArgs.add("My task");
                    }

                    Uri urlTask = Uri.parse("splanner".equals(smlModelDefine.getTaskProviderType()) ?
                            "content://com.android.calendar/syncTasks" : "content://tasks/tasks");
                    taskCursor = resolver.query(urlTask, null, where, whereArgs.toArray(new String[0]), null);

                    if (taskCursor != null) {

                        if (taskCursor.getCount() > 0) {

                            if (taskCursor.moveToFirst()) {
                                // a task is the same if any row matches its subject and, when given, its body
                                do {
                                    // A row counts as the same task when its subject equals the
                                    // item's subject and, if the item has a body, its body is
                                    // equal too. An item with an empty subject never matches and
                                    // is always inserted. Dates and group were already matched by
                                    // the query.
                                    if (!TextUtils.isEmpty(taskItem.subject) && taskItem.subject.equals(taskCursor.getString(taskCursor.getColumnIndex("subject")))) {
                                        if (!TextUtils.isEmpty(taskItem.body)) {
                                            if (taskItem.body.equals(taskCursor.getString(taskCursor.getColumnIndex("body"))))
                                                task_same = true;
                                        } else
                                            task_same = true;
                                    }

                                } while (taskCursor.moveToNext());

                            } else {
                                task_same = false;
                            }
                        } else {
                            task_same = false;
                        }

                        taskCursor.close();
                        taskCursor = null;

                    }

                } else {
                    task_same = false;
                }

                if (!task_same) {
                    // The first character of the returned string signals the result. '0' counts as
                    // created, and anything else stops the loop and makes the method return 0.
                    String filterArray = TaskProvider.insertTask(resolver, taskItem, 0);
                    if (filterArray.charAt(0) == '0') {
                        create_count++;

                    } else
                    {
                        memo_Create_Success = false;
                        break;
                    }
                } else {
                    same_count++;
                }
            }
        }

        // Task Importing sucessfull
        if (smlNpsService.appContext != null) {
            smlNpsService.showCompletionNotification(notificationManager, mBuilder, -65528, smlNpsService.appContext.getString(R.string.bulk_Task));
        }

        NpsLogger.log(1, "Task_Create Result Same: " + same_count + " Create: " + create_count + " Total: " + taskItemArray.length);

        // Also returns 1 when there is no context or resolver, because in that case the loop never
        // runs.
        if (memo_Create_Success) {
            return 1;
        }

        return 0;
    }

    /**
     * Reads the file directly instead of using the text cached by loadTaskFile. Tasks are created
     * only for the task bulk file in the ABR Schedule folder. Any other existing path returns 1
     * without creating anything, yet is still paused on and deleted. The cancelled flag and the
     * async database reset are not used here.
     */
    public static int createBulkTaskAsync(String path) {
        int task_count = 0;
        NpsLogger.log(1, "AsyncBulkTask_Create");
        char[] taskBody =  readChars(path);
        if (taskBody != null) {
            String taskData = new String(taskBody);

            if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Schedule/" + taskBulkFile))
                task_count = createTasks(taskData);
            else
                task_count = 1;

            try {
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            deleteBackupFiles(path);

            NpsLogger.log(1, "BulkTask_Create Finish");
        } else {
            NpsLogger.log(1, "Task Data null");
            task_count = 0;
        }
        return task_count;
    }

    /**
     * Task counterpart of bulkMemoCreate: it consumes the text that loadTaskFile put in lastPath
     * and returns 0 when nothing was loaded. The TaskBulk name calls createTasks and the
     * TaskImport name calls importTasks. A path matching neither keeps the result at 1.
     */
    public static int bulkTaskCreate(String taskbulk_file_Path) {
        int task_count = 1;

        NpsLogger.log(1, "BulkTask_Create");
        // Held true until the pause and deletion finish, so asyncBulkTaskCreate will not start a
        // second task thread in the meantime.
        cancelled = true;

        if (lastPath == null) {
            NpsLogger.log(1, "File_Task == null");
            cancelled = false;

            task_count = 0;

        } else {
            if (taskbulk_file_Path.equals(smlModelDefine.getExternalStoragePath()+"/_SamsungBnR_/MDG/"+taskBulkFile))
                task_count = createTasks(lastPath);

            if (taskbulk_file_Path.equals(smlModelDefine.getExternalStoragePath()+"/_SamsungBnR_/MDG/"+taskImportFile)) {
                task_count = importTasks(lastPath);
            }

            // Same sequence as the memo job, but with the task code 14.
            resetAsyncDb(smlNpsService.appContext, 14);
            try {
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            deleteBackupFiles(taskbulk_file_Path);
            cancelled = false;
            stopServiceIfIdle();
            NpsLogger.log(1, "BulkTask_Create Finish");
        }
        return task_count;
    }

    /**
     * Same counting as loadMemoFile. Each search starts from the end of the previous match, and
     * the file text is kept in lastPath for bulkTaskCreate.
     */
    public static int loadTaskFile(String path) {
        int task_count = 0;
        int task_count2 = 0;

        NpsLogger.log(1, "AsyncBulkTaskLoad ");

        char[] taskBody =  readChars(path);
        if (taskBody != null) {
            lastPath = new String(taskBody);

            Pattern p = Pattern.compile("BEGIN:VCALENDAR");
            Matcher m = p.matcher(lastPath);
            while (m.find(task_count)) {
                task_count2++;
                task_count = m.end();
            }

            taskCount = task_count2;
            NpsLogger.log(1, "AsyncBulkTaskLoad task count: " + task_count2);

            // delete importFile
            if (path.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + taskImportFile))
                smlModelDefine.deleteFile(path);
        }
        return task_count2;
    }

    /**
     * Same checks and two-line reply as asyncBulkMemoCreate, gated by the cancelled flag instead
     * of isAborted.
     */
    public static String asyncBulkTaskCreate(String path) {
        String result = "0" + "\n" + "0" + "\n";
        NpsLogger.log(1, "AsyncBulkTaskCreate");
        File task_file = new File(path);

        if (task_file.length() > 0) {
            if (task_file.isFile()) {
                int task_count = loadTaskFile(path);
                if (task_count == 0) {
                    NpsLogger.log(1, "AsyncBulkTaskCreate task_count Zero");
                    deleteBackupFiles(path);
                    result = "2" + "\n" + "0" + "\n";
                } else {
                    // start a thread
                    if (!cancelled) {
                        Thread task_thread = new Thread(new AsyncBulkTaskRestore(path));
                        task_thread.start();
                    }
                    result = "0" + "\n" + String.valueOf(task_count) + "\n";
                }
            } else {
                NpsLogger.log(1, "AsyncBulkTaskCreate File Nothing");
                result = "2" + "\n" + "0" + "\n";
            }
        } else {
            NpsLogger.log(1, "AsyncBulkTaskCreate File size Zero");
            deleteBackupFiles(path);
            result = "2" + "\n" + "0" + "\n";
        }

        return result;
    }

    /**
     * Builds a big-endian unsigned value from 1 to 4 bytes. Masking after each shift removes the
     * sign extension of negative bytes. Example: {1, 2} gives 0x0102 = 258, and {-1} gives 255.
     * With 4 bytes and a negative first byte the result is negative: {-1, 0, 0, 0} gives
     * -16777216. Any other length, including empty, returns 0.
     */
    public static int bytesToInt(byte[] bRefArr) {
        int iReturn = 0;

        switch (bRefArr.length) {
            case 1:
                iReturn |= (bRefArr[0] & 0xFF);
                break;
            case 2:
                iReturn |= (bRefArr[0] << 8) & 0xFF00;
                iReturn |= (bRefArr[1] & 0xFF);
                break;
            case 3:
                iReturn |= (bRefArr[0] << 16) & 0xFF0000;
                iReturn |= (bRefArr[1] << 8) & 0xFF00;
                iReturn |= (bRefArr[2] & 0xFF);
                break;
            case 4:
                iReturn |= (bRefArr[0] << 24) & 0xFF000000;
                iReturn |= (bRefArr[1] << 16) & 0xFF0000;
                iReturn |= (bRefArr[2] << 8) & 0xFF00;
                iReturn |= (bRefArr[3] & 0xFF);
                break;
        }

        return iReturn;
    }

    /**
     * [Util] function to count the lines of a file that contain a string,
     * reading up to the first empty line.
     * @param fileName input file name
     * @param findStr string to be searched
     * @return number of matching lines
     */
    public static int countMatchingLines(String fileName, String findStr) {

        // Returns 0 for a missing file. TextUtils.isEmpty is true both for null at end of file and
        // for an empty line, so reading stops at whichever comes first. An empty findStr still
        // reads the lines but counts none.
        int lineNumber = 0;
        FileInputStream fs = null;
        InputStreamReader in_reader = null;
        BufferedReader reader = null;
        File f = new File(fileName);
        if (f.exists()) {
            try {
                fs = new FileInputStream(f);
                in_reader = new InputStreamReader(fs);
                reader = new BufferedReader(in_reader);

                String line = "";

                while (!TextUtils.isEmpty(line = reader.readLine())) {
                    if (!TextUtils.isEmpty(findStr)) {
                        if (line.contains(findStr))
                            lineNumber++;
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Each stream is closed in its own try block, so a failure closing one does not
                // skip closing the others.
                if (fs != null) {
                    try {
                        fs.close();
                        fs = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (in_reader != null) {
                    try {
                        in_reader.close();
                        in_reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return lineNumber;
    }

    /**
     * [Util Read] function to read content from input file.
     * @param path INPUT FILE NAME
     * @return char array of file content, or null on failure
     */
    public static char[] readChars(String path) {
        // Returns null for a missing file or when an IOException occurs while reading. The buffer
        // length comes from the stream's available() byte estimate. An empty file therefore gives
        // a zero-length array, not null, because reading into an empty buffer returns 0 and ends
        // the loop.
        char cBuffer[] = null;
        java.io.File oFile = new java.io.File(path);
        if (oFile.exists()) {
            FileInputStream oReader = null;
            InputStreamReader input = null;

            try {
                oReader = new FileInputStream(oFile);
                input = new InputStreamReader(oReader);

                cBuffer = new char[oReader.available()];

                while (true) {
                    // A result of 0 or -1 ends the loop.
                    if (input.read(cBuffer) <= 0)
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                cBuffer = null;
            } finally {
                // Both the byte stream and its reader are closed, each in its own try block,
                // whatever the outcome of the read.
                if (oReader != null) {
                    try {
                        oReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return cBuffer;
    }

    /**
     * [Util Read] function to read the contents of input file
     * @param path  INPUT FILE name
     * @return bytes array of file content, or null on failure
     */
    public static byte[] readBytes(String path) {
        // Byte version of readChars: null for a missing file or on IOException, and a zero-length
        // array for an empty file.
        byte cBuffer[] = null;
        java.io.File oFile = new java.io.File(path);
        if (oFile.exists()) {
            FileInputStream oReader = null;

            try {
                oReader = new FileInputStream(oFile);

                cBuffer = new byte[oReader.available()];

                while (true) {
                    if (oReader.read(cBuffer) <= 0)
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                cBuffer = null;
            } finally {
                if (oReader != null) {
                    try {
                        oReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return cBuffer;
    }

    static {
        // Runs once when the class loads. The file names set here are joined with the external
        // storage path to decide which job a given path belongs to, so renaming one changes how
        // paths are routed.
        BackupFileChecker.pendingPath = null;
        BackupFileChecker.contactCount = 0;
        BackupFileChecker.batchLimit = 0;
        BackupFileChecker.resultCode = 0;
        BackupFileChecker.pendingPath2 = null;
        BackupFileChecker.calendarGroupCount = 0;
        BackupFileChecker.lastPath = null;
        BackupFileChecker.taskCount = 0;
        BackupFileChecker.cachedPath = null;
        BackupFileChecker.memoCount = 0;
        BackupFileChecker.cancelled = false;
        BackupFileChecker.isAborted = false;
        BackupFileChecker.enabled = true;
        BackupFileChecker.contactsLabel = "Contacts";
        BackupFileChecker.appLabel = "SPlanner";
        BackupFileChecker.messageLabel = "Message";
        BackupFileChecker.convertMessageLabel = "ConvertMessage";
        BackupFileChecker.contactBulkFile = "ContactBulk.bin";
        BackupFileChecker.calendarBulkFile = "CalendarBulk.bin";
        BackupFileChecker.taskBulkFile = "TaskBulk.bin";
        BackupFileChecker.memoBulkFile = "MemoBulk.bin";
        BackupFileChecker.smsBulkFile = "SMSBulk.bin";
        BackupFileChecker.mmsBulkFile = "MMSBulk.bin";
        BackupFileChecker.contactImportFileName = "ContactImport.bk";
        BackupFileChecker.taskImportFile = "TaskImport.bin";
        BackupFileChecker.memoImportFile = "MemoImport.bin";
        // The final byte-array fields must be assigned exactly once, which is done here in the
        // static initializer.
        commandSequence108 = new byte[]{-127, 8, 2, 10};
    }

/*
 * Takes a single item name and acts on it: it starts an async bulk create, imports an encrypted
 * archive, queues an app-data restore, or clears a media flag, and it returns a short response
 * text. Import archives (.bk) go through a fixed pipeline. The archive is extracted into a temp
 * folder, copyDecryptedFile writes the plaintext to the matching .bin name, and the same bulk
 * routine used for the plain bulk file then reads that .bin. deleteBackupFiles later removes a
 * processed file along with the companions derived from its name. stopServiceIfIdle stops the
 * service only when every shared static job flag is clear. All state is static and shared with
 * other classes, so each call overwrites results such as lastResponse left by the previous call.
 */
/**
 * Deletes backup files, copies and decrypts import files, and dispatches
 * async bulk create and restore requests.
 */
    static byte[] cachedData;
    static byte[] pendingData;
    static String statusText = null;
    static int doneCount = 0;
    static int failCount = 0;
    static String itemPath = null;
    /**
     * Six job flags that stopServiceIfIdle checks together: if any one of them is true, that
     * method does nothing. They are public so that other classes can set and clear them as jobs
     * start and end.
     */
    public static boolean bulkInProgress = false;
    public static boolean appOpsHeld = false;
    public static boolean bulkPending = false;
    /**
     * handleCommand compares these four labels exactly against the trimmed item name. A match
     * deletes that item's ABR flag file and starts an async create that reads no file from MDG.
     */
    static String contactsLabel = "Contacts";
    /**
     * Bulk file names under the MDG folder. handleCommand builds the full path as storage path +
     * "/_SamsungBnR_/MDG/" + name and passes it to the matching async bulk routine.
     */
    static String contactBulkFile = "ContactBulk.bin";
    /**
     * Encrypted import archive names. Each one is extracted into the temp folder named below and
     * decrypted into the .bin name that follows, for example ContactImport.bk to Contact to
     * ContactImport.bin.
     */
    static String contactImportFileName = "ContactImport.bk";
    static String calendarImportFile = "CalendarImport.bk";
    static String smsImportBackup = "SMSImport.bk";
    static String mmsImportBackup = "MMSImport.bk";
    static String taskImportBackup = "TaskImport.bk";
    static String memoImportBackup = "MemoImport.bk";
    /**
     * Decrypted import outputs. deleteBackupFiles maps each of these back to its .bk archive, so
     * deleting a .bin also deletes the archive it came from.
     */
    static String contactImportBinFile = "ContactImport.bin";
    static String smsBinFile = "SMSImport.bin";
    static String mmsImportBinFile = "MMSImport.bin";
    /**
     * Temp folder names under MDG that receive the extracted archive. copyDecryptedFile deletes
     * the folder once it has read from it.
     */
    static String contactTempName = "Contact";
    static String calendarTempName = "Calendar";
    static String smsTempName = "SMS";
    static String mmsTempName = "MMS";
    static String taskTempName = "Task";
    static String memoTempName = "Memo";
    public static final byte[] commandSequence74 = { -127, 2, 2, 37 };
    /**
     * While the service is processing, handleCommand resets this list so it holds only the item
     * currently being handled.
     */
    public static ArrayList pendingItems = new ArrayList<>();
    /**
     * Holds the response text of the latest handleCommand call. Each call first resets it to
     * "2\n0\n", and that default is what unmatched names and early returns send back.
     */
    public static String lastResponse = "";
    /**
     * Shared timer that restore branches start with a per-item name. Most use a fixed 300000 ms
     * (five minutes); two branches derive the timeout from the stored data size.
     */
    public static TimerManager backupTask = new TimerManager();

    /**
     * Deletes the given file together with the import, manifest and message
     * files that belong to it. Returns the result of deleting the given file.
     */
    public static boolean deleteBackupFiles(final String dirPath) {
        NpsLogger.log(1, "smlAsyncFileDelete");

        // The method returns the result of this first delete only. The results of the companion
        // deletes below are never checked.
        final boolean m_result = smlModelDefine.deleteFile(dirPath);
        // The Message directory under ABR is removed only when this exact path is given and
        // BackupState.bulkInProgressRestore is set at the same time.
        if (dirPath.equals(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Message") && BackupState.bulkInProgressRestore) {
            smlModelDefine.deleteDirectoryRecursive(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Message/");
        }
        // Every companion check is an exact string comparison against storage path +
        // "/_SamsungBnR_/MDG/" + name. For example, ".../MDG/ContactImport.bin" also deletes
        // ".../MDG/ContactImport.bk", but the same path with a doubled or trailing slash matches
        // nothing.
        if (dirPath.equals(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactImportBinFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactImportFileName);
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarImportBinFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarImportFile);
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsBinFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsImportBackup);
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBinFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBackup);
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoImportFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoImportBackup);
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskImportFile)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskImportBackup);
        }
        // This delete runs unconditionally, so any deleteBackupFiles call removes the manifest
        // even when the given path matches none of the cases here.
        smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.manifestFile);
        // The ABR/MMS directory is cleared both for the MMS bulk file and, in the next check, for
        // the decrypted MMS import file.
        if (dirPath.equals(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsBulkFile)) {
            smlModelDefine.deleteDirectoryRecursive(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/MMS/");
        }
        if (dirPath.equals(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBinFile)) {
            smlModelDefine.deleteDirectoryRecursive(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/MMS/");
        }
        return m_result;
    }

    /**
     * Stops the service once no async job is running and nothing remains to be done.
     */
    public static void stopServiceIfIdle() {
        // If any job flag is still true, the call returns at once and does not even run
        // releaseWakeLock.
        if (!BackupFileChecker.bulkInProgress && !BackupFileChecker.bigBulkActive && !BackupFileChecker.appOpsHeld && !BackupFileChecker.bulkPending && !BackupFileChecker.cancelled && !BackupFileChecker.isAborted) {
            // releaseWakeLock runs whenever all flags are clear, even in cases where the stop
            // condition below then keeps the service alive.
            smlModelDefine.releaseWakeLock(smlNpsService.appContext);
            // The service is stopped only when smlNpsReceiver.serviceRunning is false and either
            // isAsyncing() or hasRemainBulkFiles() returns false.
            if (!smlNpsReceiver.serviceRunning && (!isAsyncing() || !hasRemainBulkFiles())) {
                NpsLogger.log(2, "IsRemain Async Finish stop service");
                smlNpsService.appContext.stopService(new Intent(smlNpsService.appContext, smlNpsService.class));
            }
        }
    }
    
    /**
     * Copies & decrypts an encrypted source file into plaintext under MDG,
     * then deletes the source directory.
     */
    public static void copyDecryptedFile(final String inputDir, final String fileName) {
        FileInputStream fis = null;
        InputStream encryptedStream = null;
        FileOutputStream fos = null;
        SecretKeySpec secretKey = null;
        try {
            // A failure to build the key is only logged. Execution goes on with secretKey left
            // null, and that null is what getDecryptStream receives.
            secretKey = smlModelDefine.deriveAesKey(smlModelDefine.getCryptionKey());
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
        final File inputFile = new File(inputDir, fileName);
        // The output always goes to the MDG folder under the same file name as the input.
        // FileOutputStream truncates any existing file of that name there.
        final File outputFile = new File(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/", fileName);
        try {
            fis = new FileInputStream(inputFile);
            encryptedStream = smlModelDefine.createDecryptingStream(fis, secretKey);
            fos = new FileOutputStream(outputFile);
            // Copies in 1024-byte chunks. Only bytesRead bytes are written each time, so a short
            // last read, such as 300 bytes, writes exactly 300.
            final byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = encryptedStream.read(buffer, 0, 1024)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
        }
        catch (Exception e3) {
            // Any failure while opening, reading or writing ends the copy here. Bytes already
            // written stay in the output file.
            e3.printStackTrace();
        }
        finally {
            // Each stream is closed in its own try, so a failed close on one stream does not skip
            // closing the others.
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (encryptedStream != null) {
                try {
                    encryptedStream.close();
                }
                catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
        }
        // This delete runs after the finally block whether or not the copy succeeded, so the
        // extracted temp folder is always removed.
        smlModelDefine.deleteDirectoryRecursive(inputDir);
    }
    
    /**
     * Dispatches an async bulk create or restore request by item name and
     * returns the response text.
     */
    public static String handleCommand(final String msg) {
        // record.type carries a category code and record.state is set to 1. The database
        // update at the end runs only when a branch has set type above zero.
        final RestoreRecord record = new RestoreRecord();
        BackupFileChecker.lastResponse = "2\n" + 0 + "\n";
        NpsLogger.log(1, "AsyncBulkCreate: smlNpsService.bReceivedBnRReady is " + smlNpsService.processing + ", ret is " + BackupFileChecker.lastResponse);

        // Trimming drops surrounding whitespace such as a trailing newline. Without it, none of
        // the exact equals checks below would match.
        final String tmp = msg.trim();
        NpsLogger.log(1, "AsyncBulkCreate: " + tmp);
        // While the service is processing, each call clears restorePermission, makes pendingItems
        // hold only this item, and starts a fresh responseBuffer. That way no state left by an
        // earlier item carries into this one.
        if (smlNpsService.processing) {
            BackupState.restorePermission = false;
            BackupFileChecker.pendingItems.clear();
            BackupFileChecker.pendingItems.add(tmp);
            BackupState.responseBuffer = new StringBuffer();
        }
        // The four label branches delete their ABR flag file and take their response from the
        // async starter. They leave the record at zero, so no database update follows.
        if (tmp.equals(BackupFileChecker.contactsLabel)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Contact.flag");
            BackupFileChecker.lastResponse = prepareContactBulk();
        }
        else if (tmp.equals(BackupFileChecker.appLabel)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Schedule.flag");
            BackupFileChecker.lastResponse = createAsyncCalendar();
        }
        else if (tmp.equals(BackupFileChecker.messageLabel)) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Message.flag");
            BackupFileChecker.lastResponse = startAsyncMessageCreate();
        }
        else if (BackupFileChecker.convertMessageLabel.equals(tmp)) {
            BackupFileChecker.lastResponse = startAsyncConvertMessage();
        }
        else if (tmp.equals(BackupFileChecker.contactBulkFile)) {
            record.type = 1;
            record.state = 1;
            BackupFileChecker.lastResponse = startAsyncBulkCreate(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.calendarBulkFile)) {
            record.type = 2;
            record.state = 1;
            BackupFileChecker.lastResponse = createBulkCalendarAsync(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.smsBulkFile)) {
            record.type = 3;
            record.state = 1;
            BackupFileChecker.lastResponse = startAsyncBulkSmsCreate(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.mmsBulkFile)) {
            record.type = 3;
            record.state = 1;
            BackupFileChecker.lastResponse = startBulkMmsCreate(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.taskBulkFile)) {
            record.type = 4;
            record.state = 1;
            BackupFileChecker.lastResponse = asyncBulkTaskCreate(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.memoBulkFile)) {
            record.type = 5;
            record.state = 1;
            BackupFileChecker.lastResponse = asyncBulkMemoCreate(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoBulkFile);
        }
        else if (tmp.equals(BackupFileChecker.contactImportFileName)) {
            record.type = 11;
            record.state = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactImportBinFile);
            smlModelDefine.unzipFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactImportFileName, String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactTempName, BackupFileChecker.contactImportBinFile);
            BackupFileChecker.lastResponse = startAsyncBulkCreate(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.contactImportBinFile);
        }
        else if (tmp.equals(BackupFileChecker.calendarImportFile)) {
            record.type = 12;
            record.state = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarImportBinFile);
            smlModelDefine.unzipFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarImportFile, String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarTempName, BackupFileChecker.calendarImportBinFile);
            BackupFileChecker.lastResponse = createBulkCalendarAsync(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.calendarImportBinFile);
        }
        else if (tmp.equals(BackupFileChecker.smsImportBackup)) {
            record.type = 13;
            record.state = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsBinFile);
            smlModelDefine.unzipFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsImportBackup, String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsTempName, BackupFileChecker.smsBinFile);
            BackupFileChecker.lastResponse = startAsyncBulkSmsCreate(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.smsBinFile);
        }
        else if (tmp.equals(BackupFileChecker.mmsImportBackup)) {
            record.type = 13;
            record.state = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBinFile);
            smlModelDefine.unzipFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBackup, String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsTempName, BackupFileChecker.mmsImportBinFile);
            BackupFileChecker.lastResponse = startBulkMmsCreate(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.mmsImportBinFile);
        }
        else if (tmp.equals(BackupFileChecker.memoImportBackup)) {
            record.type = 15;
            record.state = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoImportFile);
            smlModelDefine.unzipFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoImportBackup, String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoTempName, BackupFileChecker.memoImportFile);
            BackupFileChecker.lastResponse = asyncBulkMemoCreate(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.memoImportFile);
        }
        else if (tmp.equals(BackupFileChecker.taskImportBackup)) {
            record.type = 14;
            record.state = 1;
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskImportFile);
            smlModelDefine.unzipFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskImportBackup, String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskTempName);
            copyDecryptedFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskTempName, BackupFileChecker.taskImportFile);
            BackupFileChecker.lastResponse = asyncBulkTaskCreate(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/MDG/" + BackupFileChecker.taskImportFile);
        }
        else if (tmp.equals("Calllog.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Calllog.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[0][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[0][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("calllog", 300000L, false);
        }
        else if (tmp.equals("Wallpaper.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Wallpaper.flag");
            BackupState.addRestorePackage(BackupAppTable.appTable[2][1]);
            BackupState.restoreTargets.add(BackupAppTable.appTable[2][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("wallpaper", 300000L, false);
        }
        else if (tmp.equals("Alarm.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Alarm.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[1][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[1][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("alarm", 300000L, false);
        }
        else if (tmp.equals("Bookmark.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Bookmark.flag");
            // This branch does not register a package itself. Its response comes from BackupState,
            // and it leaves restorePermission as it was, so no permission request follows for it.
            BackupFileChecker.lastResponse = BackupState.startBookmarkRestore();
        }
        else if (tmp.equals("Shealth.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Shealth.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[4][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[4][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("shealth", 300000L, false);
        }
        else if (tmp.equals("SHealth2")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/SHealth2.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[29][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[29][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("shealth2", 300000L, false);
        }
        else if (tmp.equals("Storyalbum")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Storyalbum.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[5][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[5][1]);
            BackupState.restorePermission = true;
        }
        else if (tmp.equals("Locationservicevzw.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Locationservicevzw.flag");
            // The response comes from BackupState here, and the five-minute timer is started on
            // top of that.
            BackupFileChecker.lastResponse = BackupState.startLocationServiceRestore();
            BackupFileChecker.backupTask.startTimer("locationservicevzw", 300000L, false);
        }
        else if (tmp.equals("Wifiwpaconf.bk")) {
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Wifiwpaconf.flag");
            BackupFileChecker.lastResponse = BackupState.startWifiRestore();
            BackupFileChecker.backupTask.startTimer("wifi", 300000L, false);
        }
        else if (tmp.equals("Lockscreen.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Lockscreen.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[9][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[9][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("lockscreen", 300000L, false);
        }
        else if (tmp.equals("Ringtone")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Ringtone.flag");
            BackupState.restoreTargets.add(BackupAppTable.appTable[8][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[8][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("ringtone", 300000L, false);
        }
        else if (tmp.equals("Homescreen.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Homescreen.flag");
            // Two packages are registered here, appTable[11][1] and appTable[0][1]. Both become
            // restore targets under one timer.
            BackupState.addRestorePackage(BackupAppTable.appTable[11][1]);
            BackupState.addRestorePackage(BackupAppTable.appTable[0][1]);
            BackupState.restoreTargets.add(BackupAppTable.appTable[11][1]);
            BackupState.restoreTargets.add(BackupAppTable.appTable[0][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("homescreen", 300000L, false);
        }
        else if (tmp.equals("Radio.bk")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Radio.flag");
            BackupState.addRestorePackage(BackupAppTable.appTable[12][1]);
            BackupState.restoreTargets.add(BackupAppTable.appTable[12][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("radio", 300000L, false);
        }
        else if (tmp.equals("Radio")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/Radio.flag");
            BackupState.addRestorePackage(BackupAppTable.appTable[12][1]);
            BackupState.restoreTargets.add(BackupAppTable.appTable[12][1]);
            BackupState.restorePermission = true;
            BackupFileChecker.backupTask.startTimer("radio", 300000L, false);
        }
        else if (tmp.equals("LifeTimes")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/LifeTimes.flag");
            // The response comes from BackupState, and a five-minute timer is started as well.
            BackupFileChecker.lastResponse = BackupState.startLifeTimesRestore();
            BackupFileChecker.backupTask.startTimer("lifetimes", 300000L, false);
        }
        else if (tmp.equals("NMemo")) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/NMemo.flag");
            // The package route is taken only when package info for appTable[28][1] is available.
            // Otherwise the restore is handed to BackupState and no timer is started.
            if (smlNpsService.getPackageInfoSafe(smlNpsService.appContext, BackupAppTable.appTable[28][1]) != null) {
                BackupState.restoreTargets.add(BackupAppTable.appTable[28][1]);
                BackupState.addRestorePackage(BackupAppTable.appTable[28][1]);
                BackupState.restorePermission = true;
                // 15 minutes per started gigabyte of data
                final long recordSize = BackupRestoreManager.getBackupSize(BackupAppTable.appTable[28][1]);
                // Worked example: a recordSize of 0 gives (1 + 0) * 15 * 60000 = 900000 ms. A size
                // of 2684354560 bytes divides to 2, giving 3 * 15 * 60000 = 2700000 ms. Integer
                // division drops the remainder.
                final long timeout = (1L + recordSize / 1073741824L) * 15L * 60000L;
                BackupFileChecker.backupTask.startTimer("nmemo", timeout, false);
            }
            else {
                BackupFileChecker.lastResponse = BackupState.startNMemoRestore();
            }
        }
        else if ("SamsungNotes".equals(tmp)) {
            if (!smlNpsService.processing) {
                return BackupFileChecker.lastResponse;
            }
            smlModelDefine.deleteFile(String.valueOf(smlModelDefine.getExternalStoragePath()) + "/_SamsungBnR_/ABR/SamsungNotes.flag");
            // Same size-based timeout as the branch above, using appTable[33][1]. When no package
            // info is returned, the restore is handed to BackupState instead.
            if (smlNpsService.getPackageInfoSafe(smlNpsService.appContext, BackupAppTable.appTable[33][1]) != null) {
                BackupState.addRestorePackage(BackupAppTable.appTable[33][1]);
                BackupState.restoreTargets.add(BackupAppTable.appTable[33][1]);
                BackupState.restorePermission = true;
                final long recordSize = BackupRestoreManager.getBackupSize(BackupAppTable.appTable[33][1]);
                final long timeout = (1L + recordSize / 1073741824L) * 15L * 60000L;
                BackupFileChecker.backupTask.startTimer("samsungnotes", timeout, false);
            }
            else {
                BackupFileChecker.lastResponse = BackupState.startSamsungNotesRestore();
            }
        }
        else if ("Music".equals(tmp)) {
            // Media items only clear their enable flag in BackupState and reply "0\n0\n". They
            // touch no restore state and no record.
            BackupState.musicListFinished = false;
            BackupFileChecker.lastResponse = "0\n0\n";
        }
        else if ("Photo".equals(tmp)) {
            BackupState.imageListFinished = false;
            BackupFileChecker.lastResponse = "0\n0\n";
        }
        else if ("Video".equals(tmp)) {
            BackupState.videoListFinished = false;
            BackupFileChecker.lastResponse = "0\n0\n";
        }
        else if ("VoiceMemo".equals(tmp)) {
            BackupState.voiceMemoListFinished = false;
            BackupFileChecker.lastResponse = "0\n0\n";
        }
        else if ("Docs".equals(tmp)) {
            BackupState.documentListFinished = false;
            BackupFileChecker.lastResponse = "0\n0\n";
        }
        
        NpsLogger.log(1, "bRestoreGetPermission : " + BackupState.restorePermission);
        
        // Any branch that set restorePermission leads to a permission request here. The call then
        // waits on waitForPermissionCheck, whose result is used only for logging.
        if (BackupState.restorePermission) {
            BackupState.requestRestorePermission();
            if (waitForPermissionCheck()) {
                NpsLogger.log(1, "Finish");
            }
        }
        
        // Opens the database, writes the record, and closes it again within the same call.
        // Label, restore and media branches skip this because they leave type at zero.
        if (record.type > 0) {
            final SQLiteDatabase catalog_DB = BackupDatabase.openDatabase(smlNpsService.appContext);
            BackupDatabase.insertRecord(record, catalog_DB);
            BackupDatabase.closeDatabase(catalog_DB);
        }
        
        // Callers receive the branch's response, or the "2\n0\n" default when no branch replaced
        // it.
        return BackupFileChecker.lastResponse;
    }

/*
 * Finds leftover backup and restore data in fixed folders on external storage and acts on it.
 * waitForPermissionCheck blocks, sleeping in 500 ms steps, until the shared isImportDone flag
 * turns true. It then unregisters its receiver and clears the flag for the next wait.
 * restoreRemainBulk walks a fixed list of folders, bulk files and filelist.xml manifests in a set
 * order, passing one command string per hit to handleCommand and marking media info files in
 * BackupState. hasRemainBulkFiles probes a near-identical list but only reports whether anything
 * is present, and asyncBulkFlagCheck removes each item whose data and matching .flag marker both
 * exist.
 */
// Waits for permission responses and scans the backup folders for leftover
// bulk files, flags and restore data, then hands each found item to the command handler.
	static int stateCode = 0;
	static String targetPath = null;
	static int progressCount = 0;
	/**
	 * Sent instead of the SMS or MMS bulk file name when smlModelDefine.hasJsonMessage reports
	 * true for the app context.
	 */
	static String convertMessageLabel = "ConvertMessage";
	public static final byte[] packetHeader = {-127, 8, 3, 4};
	/**
	 * Only read in the wait loop here and reset to false afterwards, so each true value set by
	 * another piece of code releases exactly one wait.
	 */
	public static boolean isImportDone = false;
	/**
	 * A single shared receiver instance: every call to waitForPermissionCheck registers and later
	 * unregisters this same object.
	 */
	public static final BroadcastReceiver pauseReceiver = new KiesPermissionReceiver();

	/**
	 * Blocks the calling thread with no timeout until isImportDone becomes true, and always
	 * returns true, so the result only signals that the wait ended.
	 */
	public static boolean waitForPermissionCheck() {
		// The filter carries only this one action, so this registration delivers no other
		// broadcasts to pauseReceiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sec.android.intent.action.KIES_PACKAGE_RES_GET");

		// The receiver is registered before polling starts, and the loop below has no exit except
		// isImportDone turning true.
		smlNpsService.appContext.registerReceiver(pauseReceiver, filter);
		NpsLogger.log(1, "AsyncGetPermissionCheck Start");

		// Poll until the receiver reports that the permission response arrived
		while (!isImportDone) {
			try {
				// An interrupt is only printed and the loop keeps going, so interrupting the
				// thread does not end the wait.
				Thread.sleep(500l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		NpsLogger.log(1, "AsyncGetPermissionCheck Finish");

		// On Android, unregistering a receiver that is not registered throws
		// IllegalArgumentException; the catch keeps it from escaping, so the flag reset below
		// still runs.
		try {
			if (pauseReceiver != null) {
				NpsLogger.log(1, "unregisterReceiver Finish");
				smlNpsService.appContext.unregisterReceiver(pauseReceiver);
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

		// Reset so that the next call waits for a fresh response instead of returning at once.
		isImportDone = false;
		return true;
	}

	/**
	 * Dispatches one handleCommand call per leftover item in the fixed order below, each call
	 * returning before the next path is checked; nothing is deleted here, which is left to
	 * asyncBulkFlagCheck.
	 */
	public static void restoreRemainBulk() {
		NpsLogger.log(1, "IsRemain_AsyncBulkCreate");

		// Folder items are tested with isDirectory, so a plain file of the same name does not
		// match.
		File contactInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Contact");
		if (contactInfoFile.isDirectory()) {
			handleCommand(contactsLabel);
		}

		// The Message folder sends messageLabel; the SMS and MMS bulk files are checked separately
		// below, so the folder and the files can all be dispatched in one pass.
		File messageInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Message");
		if (messageInfoFile.isDirectory()) {
			handleCommand(messageLabel);
		}

		// The Schedule folder is reported with appLabel rather than its own name.
		File splannerInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Schedule");
		if (splannerInfoFile.isDirectory()) {
			handleCommand(appLabel);
		}

		File contactBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + contactBulkFile);
		// Bulk files sit under MDG rather than ABR, are tested with isFile, and the file name
		// itself becomes the command.
		if (contactBulkInfoFile.isFile()) {
			handleCommand(contactBulkFile);
		}

		File calendarBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + calendarBulkFile);
		if (calendarBulkInfoFile.isFile()) {
			handleCommand(calendarBulkFile);
		}

		File smsBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + smsBulkFile);
		if (smsBulkInfoFile.isFile()) {
			// When hasJsonMessage is true, both SMS and MMS map to convertMessageLabel, so with
			// both bulk files present that label is passed twice, once per file.
			if (!smlModelDefine.hasJsonMessage(smlNpsService.appContext)) {
				handleCommand(smsBulkFile);
			} else {
				handleCommand(convertMessageLabel);
			}
		}

		File mmsBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + mmsBulkFile);
		if (mmsBulkInfoFile.isFile()) {
			if (!smlModelDefine.hasJsonMessage(smlNpsService.appContext)) {
				handleCommand(mmsBulkFile);
			} else {
				handleCommand(convertMessageLabel);
			}
		}

		File splannerBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + taskBulkFile);
		if (splannerBulkInfoFile.isFile()) {
			handleCommand(taskBulkFile);
		}

		File memoBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + memoBulkFile);
		if (memoBulkInfoFile.isFile()) {
			handleCommand(memoBulkFile);
		}

		File callogInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Calllog.bk");
		if (callogInfoFile.isFile()) {
			// Items stored as .bk files send their file name, extension included, as the command.
			handleCommand("Calllog.bk");
		}

		File wallpaperInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wallpaper.bk");
		if (wallpaperInfoFile.isFile()) {
			handleCommand("Wallpaper.bk");
		}

		File alarmInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Alarm.bk");
		if (alarmInfoFile.isFile()) {
			handleCommand("Alarm.bk");
		}

		File bookmarkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Bookmark.bk");
		if (bookmarkInfoFile.isFile()) {
			handleCommand("Bookmark.bk");
		}

		File shealthInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Shealth.bk");
		if (shealthInfoFile.isFile()) {
			handleCommand("Shealth.bk");
		}

		// For these items the filelist.xml path is given to checkFileList and, on true, the bare
		// folder name is sent. hasRemainBulkFiles only tests that the folder exists, so a folder
		// whose manifest fails checkFileList still counts as remaining there but is not dispatched
		// here.
		File shealth2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SHealth2/filelist.xml");
		if (checkFileList(shealth2InfoFile)) {
			handleCommand("SHealth2");
		}

		File storyAlbumInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Storyalbum/filelist.xml");
		if (checkFileList(storyAlbumInfoFile)) {
			handleCommand("Storyalbum");
		}

		File locationserviceInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Locationservicevzw.bk");
		if (locationserviceInfoFile.isFile()) {
			handleCommand("Locationservicevzw.bk");
		}

		File wifiInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wifiwpaconf.bk");
		if (wifiInfoFile.isFile()) {
			handleCommand("Wifiwpaconf.bk");
		}

		File lockscreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Lockscreen.bk");
		if (lockscreenInfoFile.isFile()) {
			handleCommand("Lockscreen.bk");
		}

		File ringtoneInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Ringtone/filelist.xml");
		if (checkFileList(ringtoneInfoFile)) {
			handleCommand("Ringtone");
		}

		File homescreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Homescreen.bk");
		if (homescreenInfoFile.isFile()) {
			handleCommand("Homescreen.bk");
		}

		File radioInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio.bk");
		if (radioInfoFile.isFile()) {
			handleCommand("Radio.bk");
		}

		File lifetimeInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/LifeTimes/filelist.xml");
		if (checkFileList(lifetimeInfoFile)) {
			handleCommand("LifeTimes");
		}

		File radio2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio/filelist.xml");
		if (checkFileList(radio2InfoFile)) {
			handleCommand("Radio");
		}

		File nmemoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/NMemo/filelist.xml");
		if (checkFileList(nmemoInfoFile)) {
			handleCommand("NMemo");
		}

		File samsungNotesInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SamsungNotes/filelist.xml");
		if (checkFileList(samsungNotesInfoFile)) {
			handleCommand("SamsungNotes");
		}

		// The five media info files do not go through handleCommand; each file found only sets its
		// BackupState flag to false, and the flags are read together at the end.
		File docInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/DocumentInfo.xml");
		if (docInfoFile.isFile()) {
			BackupState.documentListFinished = false;
		}

		File voiceMemoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/VoiceMemoInfo.xml");
		if (voiceMemoInfoFile.isFile()) {
			BackupState.voiceMemoListFinished = false;
		}

		File photoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/PhotoInfo.xml");
		if (photoInfoFile.isFile()) {
			BackupState.imageListFinished = false;
		}

		File musicInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/MusicInfo.xml");
		if (musicInfoFile.isFile()) {
			BackupState.musicListFinished = false;
		}

		File videoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/VideoInfo.xml");
		if (videoInfoFile.isFile()) {
			BackupState.videoListFinished = false;
		}

		// Only the current flag values are read, so a flag that was already false before this call
		// also triggers the request. With no info file present and all five flags true, nothing is
		// requested. The request is made once with "1", however many flags are false.
		if (!BackupState.documentListFinished || !BackupState.voiceMemoListFinished || !BackupState.imageListFinished
				|| !BackupState.musicListFinished || !BackupState.videoListFinished) {
			BackupState.requestMediaRestore("1");
		}
	}

	/**
	 * Makes the same kind of existence probes as restoreRemainBulk without dispatching anything,
	 * and returns true when at least one item is present. It does not stop at the first hit, and
	 * message bulk files count regardless of hasJsonMessage.
	 */
	public static boolean hasRemainBulkFiles() {
		NpsLogger.log(1, "IsRemain_AsyncBulkCheck");
		boolean remainBulk = false;

		File contactInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Contact");
		if (contactInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File messageInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Message");
		if (messageInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File splannerInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Schedule");
		if (splannerInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File contactBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + contactBulkFile);
		if (contactBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File calendarBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + calendarBulkFile);
		if (calendarBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File smsBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + smsBulkFile);
		if (smsBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File mmsBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + mmsBulkFile);
		if (mmsBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File splannerBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + taskBulkFile);
		if (splannerBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File memoBulkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/MDG/" + memoBulkFile);
		if (memoBulkInfoFile.isFile()) {
			remainBulk = true;
		}

		File callogInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Calllog.bk");
		if (callogInfoFile.isFile()) {
			remainBulk = true;
		}

		File wallpaperInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wallpaper.bk");
		if (wallpaperInfoFile.isFile()) {
			remainBulk = true;
		}

		File alarmInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Alarm.bk");
		if (alarmInfoFile.isFile()) {
			remainBulk = true;
		}

		File bookmarkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Bookmark.bk");
		if (bookmarkInfoFile.isFile()) {
			remainBulk = true;
		}

		File shealthInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Shealth.bk");
		if (shealthInfoFile.isFile()) {
			remainBulk = true;
		}

		// Here the folders themselves are tested, not their filelist.xml as in restoreRemainBulk.
		File shealth2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SHealth2");
		if (shealth2InfoFile.isDirectory()) {
			remainBulk = true;
		}

		File storyAlbumInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Storyalbum");
		if (storyAlbumInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File locationserviceInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Locationservicevzw.bk");
		if (locationserviceInfoFile.isFile()) {
			remainBulk = true;
		}

		File wifiInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wifiwpaconf.bk");
		if (wifiInfoFile.isFile()) {
			remainBulk = true;
		}

		File lockscreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Lockscreen.bk");
		if (lockscreenInfoFile.isFile()) {
			remainBulk = true;
		}

		File ringtoneInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Ringtone");
		if (ringtoneInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File homescreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Homescreen.bk");
		if (homescreenInfoFile.isFile()) {
			remainBulk = true;
		}

		File radioInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio.bk");
		if (radioInfoFile.isFile()) {
			remainBulk = true;
		}

		// The Radio folder and Radio.bk are independent probes; either one alone makes the result
		// true.
		File radio2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio");
		if (radio2InfoFile.isDirectory()) {
			remainBulk = true;
		}

		File lifetimeInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/LifeTimes");
		if (lifetimeInfoFile.isDirectory()) {
			remainBulk = true;
		}

		File nmemoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/NMemo");
		if (nmemoInfoFile.isDirectory()) {
			remainBulk = true;
		}

		// Media info files count as remaining here, while restoreRemainBulk handles them only
		// through BackupState flags.
		File photoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/PhotoInfo.xml");
		if (photoInfoFile.isFile()) {
			remainBulk = true;
		}

		File musicInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/MusicInfo.xml");
		if (musicInfoFile.isFile()) {
			remainBulk = true;
		}

		File videoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/VideoInfo.xml");
		if (videoInfoFile.isFile()) {
			remainBulk = true;
		}

		File voiceMemoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/VoiceMemoInfo.xml");
		if (voiceMemoInfoFile.isFile()) {
			remainBulk = true;
		}

		File docInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/DocumentInfo.xml");
		if (docInfoFile.isFile()) {
			remainBulk = true;
		}

		File samsungNotesInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SamsungNotes");
		if (samsungNotesInfoFile.isDirectory()) {
			remainBulk = true;
		}

		// False only when none of the probed paths exist, e.g. when the backup root is empty or
		// missing.
		return remainBulk;
	}

	/**
	 * Removes every item that has both its data and a matching .flag marker, and returns true if
	 * at least one such pair was found. Items lacking either part are left untouched, so an
	 * unflagged .bk is still reported by hasRemainBulkFiles and dispatched by restoreRemainBulk.
	 */
	public static boolean asyncBulkFlagCheck() {
		NpsLogger.log(1, "AsyncBulkFlagCheck");

		boolean delFlag = false;

		File calllogInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Calllog.bk");
		File calllogInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Calllog.flag");

		// The .bk and its flag must both be regular files; the folder of the same name is not
		// checked before deleteDirectoryRecursive is called on it.
		if (calllogInfoFile.isFile() && calllogInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Calllog.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Calllog");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Calllog.flag");
			// Set after deletion calls whose results are not checked, so true means a flagged pair
			// was found, not that every delete succeeded.
			delFlag = true;
		}

		File wallpaperInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wallpaper.bk");
		File wallpaperInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wallpaper.flag");

		if (wallpaperInfoFile.isFile() && wallpaperInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wallpaper.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wallpaper");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wallpaper.flag");
			delFlag = true;
		}

		File alarmInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Alarm.bk");
		File alarmInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Alarm.flag");

		if (alarmInfoFile.isFile() && alarmInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Alarm.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Alarm");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Alarm.flag");
			delFlag = true;
		}

		File bookmarkInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Bookmark.bk");
		File bookmarkInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Bookmark.flag");

		if (bookmarkInfoFile.isFile() && bookmarkInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Bookmark.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Bookmark");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Bookmark.flag");
			delFlag = true;
		}

		File shealthInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Shealth.bk");
		File shealthInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Shealth.flag");

		if (shealthInfoFile.isFile() && shealthInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Shealth.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Shealth");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Shealth.flag");
			delFlag = true;
		}

		File shealth2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SHealth2");
		File shealth2InfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SHealth2.flag");

		// Folder-only items have no .bk: the folder must be a directory and the flag a file, and
		// only those two are removed.
		if (shealth2InfoFile.isDirectory() && shealth2InfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/SHealth2");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/SHealth2.flag");
			delFlag = true;
		}

		File storyalbumInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Storyalbum");
		File storyalbumInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Storyalbum.flag");

		if (storyalbumInfoFile.isDirectory() && storyalbumInfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Storyalbum");
			smlModelDefine.deleteFile(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Storyalbum.flag");
			delFlag = true;
		}

		File locationserviceInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Locationservicevzw.bk");
		File locationserviceInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Locationservicevzw.flag");

		if (locationserviceInfoFile.isFile() && locationserviceInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Locationservicevzw.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Locationservicevzw");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Locationservicevzw.flag");
			delFlag = true;
		}

		File wifiInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wifiwpaconf.bk");
		File wifiInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Wifiwpaconf.flag");

		if (wifiInfoFile.isFile() && wifiInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wifiwpaconf.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wifiwpaconf");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Wifiwpaconf.flag");
			delFlag = true;
		}

		File lockscreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Lockscreen.bk");
		File lockscreenInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Lockscreen.flag");

		if (lockscreenInfoFile.isFile() && lockscreenInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Lockscreen.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Lockscreen");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Lockscreen.flag");
			delFlag = true;
		}

		File ringtoneInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Ringtone");
		File ringtoneInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Ringtone.flag");

		if (ringtoneInfoFile.isDirectory() && ringtoneInfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Ringtone");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Ringtone.flag");
			delFlag = true;
		}

		File homescreenInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Homescreen.bk");
		File homescreenInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Homescreen.flag");

		if (homescreenInfoFile.isFile() && homescreenInfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Homescreen");
			smlModelDefine.deleteFile(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Homescreen.flag");
			delFlag = true;
		}

		File radioInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio.bk");
		File radioInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio.flag");

		// Radio is checked twice against the same Radio.flag. With Radio.bk, the Radio folder and
		// Radio.flag all present, this block removes all three, so once deleteFile has removed the
		// flag the next block finds none and skips. With only the folder and the flag, this block
		// skips for lack of Radio.bk and the next one removes them.
		if (radioInfoFile.isFile() && radioInfoFlag.isFile()) {
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio.bk");
			smlModelDefine
					.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio.flag");
			delFlag = true;
		}

		File radio2InfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio");
		File radio2InfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/Radio.flag");

		if (radio2InfoFile.isDirectory() && radio2InfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/Radio");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Radio.flag");
			delFlag = true;
		}

		File lifetimeInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/LifeTimes");
		File lifetimeInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/LifeTimes.flag");

		if (lifetimeInfoFile.isDirectory() && lifetimeInfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/LifeTimes");
			smlModelDefine.deleteFile(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/LifeTimes.flag");
			delFlag = true;
		}

		File nmemoInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/NMemo");
		File nmemoInfoFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/NMemo.flag");

		if (nmemoInfoFile.isDirectory() && nmemoInfoFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/NMemo");
			smlModelDefine
					.deleteFile(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/NMemo.flag");
			delFlag = true;
		}

		File samsungNotesInfoFile = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SamsungNotes");
		File samsungNotesFlag = new File(smlModelDefine.getExternalStoragePath()
				+ "/_SamsungBnR_/ABR/SamsungNotes.flag");

		if (samsungNotesInfoFile.isDirectory() && samsungNotesFlag.isFile()) {
			smlModelDefine.deleteDirectoryRecursive(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/SamsungNotes");
			smlModelDefine.deleteFile(smlModelDefine.getExternalStoragePath()
					+ "/_SamsungBnR_/ABR/SamsungNotes.flag");
			delFlag = true;
		}

		// True if any flagged pair was found in this pass, false when no item had both its data
		// and its flag.
		return delFlag;
	}

/*
 * Reports the progress of backup and restore work as a text status and as a yes/no check. Both
 * read the static flags here and the idle flags of ItemSyncState, which start idle. The class
 * also checks that every name listed in a backup XML file lies beside it, removes async records of
 * one type from BackupDatabase, deletes leftover import files, refreshes message threads and reads
 * or sets an app-op mode for this app. Three static Hashtables map calendar uids, contact ids and
 * calendar ids. The two id maps must be created by their init methods before any put, and their
 * clear methods drop them again.
 */
// Async status, the message mode, the message thread refresh and the contact and calendar id tables.
    /**
     * Created when the class loads and never set to null, so its methods need no init call, unlike
     * the two id maps below.
     */
    public static Hashtable calendarUidMap = new Hashtable();
    /**
     * Despite its name, this map holds the contact id pairs used by initContactIdMap,
     * getContactId, putContactId and clearContactIdMap. It stays null until initContactIdMap runs.
     */
    public static Hashtable calendarCache = null;
    public static Hashtable calendarIdMap = null;
    /**
     * Sizes the two arrays in buildStatusString, which hold at most eight entries, one per mask
     * bit.
     */
    static int bufferSize = 30;
    /**
     * Set by the receiver when the memo app answers a memo restore request.
     */
    public static boolean memoResponseReceived = false;

    public BackupFileChecker()
    {
    }

    /**
     * Builds the reply "0\n<count>\n" followed by one "<bit>\n<state>\n" pair per requested bit,
     * with state 1 meaning busy or set. For example, an input starting with "0005" gives mask 5,
     * so bits 1 and 4 are reported: "0\n2\n1\n<bulkInProgress>\n4\n<appOpsHeld>\n".
     */
    public static String buildStatusString(String s)
    {
        NpsLogger.log(1, (new StringBuilder()).append("AsyncStatus ").append(s).toString());
        int ai[] = new int[bufferSize];
        int ai1[] = new int[bufferSize];
        // Only the first four characters are read, as a decimal number, so the input must have at
        // least four digits or substring and parseLong throw. A value of 0 skips every check and
        // returns "0\n0\n".
        long l1 = Long.parseLong(s.substring(0, 4));
        // Counts the entries filled so far and also serves as the next free slot in both arrays,
        // so the bits are reported in rising order.
        int i1 = 0;
        if (l1 != 0L)
        {
            i1 = 0;
            NpsLogger.log(1, (new StringBuilder()).append("AsyncStatus Category ").append(Long.toString(l1)).toString());
            if ((1L & l1) != 0L)
            {
                if (bulkInProgress)
                {
                    ai[0] = 1;
                } else
                {
                    ai[0] = 0;
                }
                ai1[0] = 1;
                i1 = 0 + 1;
            }
            if ((2L & l1) != 0L)
            {
                if (bigBulkActive)
                {
                    ai[i1] = 1;
                } else
                {
                    ai[i1] = 0;
                }
                ai1[i1] = 2;
                i1++;
            }
            if ((4L & l1) != 0L)
            {
                if (appOpsHeld)
                {
                    ai[i1] = 1;
                } else
                {
                    ai[i1] = 0;
                }
                ai1[i1] = 4;
                i1++;
            }
            if ((8L & l1) != 0L)
            {
                if (bulkPending)
                {
                    ai[i1] = 1;
                } else
                {
                    ai[i1] = 0;
                }
                ai1[i1] = 8;
                i1++;
            }
            if ((16L & l1) != 0L)
            {
                if (cancelled)
                {
                    ai[i1] = 1;
                } else
                {
                    ai[i1] = 0;
                }
                ai1[i1] = 16;
                i1++;
            }
            if ((32L & l1) != 0L)
            {
                // Import reports the abort flag only once importIdle and importDone are both true;
                // while either is false it reports 1 whatever isAborted holds.
                if (ItemSyncState.importIdle && ItemSyncState.importDone)
                {
                    if (isAborted)
                    {
                        ai[i1] = 1;
                    } else
                    {
                        ai[i1] = 0;
                    }
                } else
                {
                    ai[i1] = 1;
                }
                ai1[i1] = 32;
                i1++;
            }
            if ((64L & l1) != 0L)
            {
                if (!ItemSyncState.brokerIdle)
                {
                    ai[i1] = 1;
                } else
                {
                    ai[i1] = 0;
                }
                ai1[i1] = 64;
                i1++;
            }
            if ((l1 & 128L) != 0L)
            {
                // Bit 128 reports 0 only when every per-item idle flag listed here is true.
                // brokerIdle, importDone, asyncRunning and the flags of this class are not part of
                // this check.
                if (ItemSyncState.contactIdle && ItemSyncState.calendarIdle && ItemSyncState.taskIdle && ItemSyncState.memoIdle && ItemSyncState.smsIdle && ItemSyncState.mmsIdle && ItemSyncState.callLogIdle && ItemSyncState.bookmarkIdle && ItemSyncState.alarmIdle && ItemSyncState.settingsIdle && ItemSyncState.emailIdle && ItemSyncState.accountIdle && ItemSyncState.noteIdle && ItemSyncState.importIdle && ItemSyncState.threadIdle && ItemSyncState.storyIdle && ItemSyncState.sdocIdle && ItemSyncState.scheduleIdle && ItemSyncState.voiceIdle && ItemSyncState.photoIdle && ItemSyncState.videoIdle && ItemSyncState.musicIdle && ItemSyncState.documentIdle && ItemSyncState.appIdle)
                {
                    ai[i1] = 0;
                } else
                {
                    ai[i1] = 1;
                }
                ai1[i1] = 128;
                i1++;
            }
        }
        String s1 = ("").concat((new StringBuilder()).append("0\n").append(String.valueOf(i1)).append("\n").toString());
        for (int j1 = 0; j1 < i1; j1++)
        {
            // The bit value is written before its state, so the caller reads the entries in pairs.
            s1 = s1.concat((new StringBuilder()).append(String.valueOf(ai1[j1])).append("\n").toString()).concat((new StringBuilder()).append(String.valueOf(ai[j1])).append("\n").toString());
        }

        return s1;
    }

    /**
     * Returns true as soon as any local flag or asyncRunning is set, or any ItemSyncState idle
     * flag or importDone is false. Returns false only when everything is idle and complete.
     */
    public static boolean isAsyncing()
    {
        if (bulkInProgress || bigBulkActive || appOpsHeld || bulkPending || cancelled || isAborted || ItemSyncState.asyncRunning || !ItemSyncState.brokerIdle || !ItemSyncState.contactIdle || !ItemSyncState.calendarIdle || !ItemSyncState.taskIdle || !ItemSyncState.memoIdle || !ItemSyncState.smsIdle || !ItemSyncState.mmsIdle || !ItemSyncState.callLogIdle || !ItemSyncState.bookmarkIdle || !ItemSyncState.alarmIdle || !ItemSyncState.settingsIdle || !ItemSyncState.emailIdle || !ItemSyncState.noteIdle || !ItemSyncState.importIdle || !ItemSyncState.accountIdle || !ItemSyncState.storyIdle || !ItemSyncState.sdocIdle || !ItemSyncState.scheduleIdle || !ItemSyncState.voiceIdle || !ItemSyncState.photoIdle || !ItemSyncState.videoIdle || !ItemSyncState.musicIdle || !ItemSyncState.documentIdle || !ItemSyncState.appIdle || !ItemSyncState.importDone)
        {
            NpsLogger.log(1, "IsRemain_Asyncing ing....");
            return true;
        } else
        {
            NpsLogger.log(1, "IsRemain_Asyncing nothing");
            return false;
        }
    }

    /**
     * Returns true only when the file exists, its name list parses to something non-empty, and
     * every listed name is found among the plain files in the same folder. Parse errors are
     * printed and leave the list empty, which gives false.
     */
    public static boolean checkFileList(File file)
    {
        boolean flag = false;
        String s1 = "";
        NpsLogger.log(1, "smlCheckFileList");
        if (file.exists())
        {
            char ac[] = readChars(file.getPath());
            if (ac != null)
            {
                String s2 = new String(ac);
                try
                {
                    s1 = extractNameList(s2);
                }
                catch (XmlPullParserException xmlpullparserexception)
                {
                    xmlpullparserexception.printStackTrace();
                }
                catch (IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
                if (!TextUtils.isEmpty(s1))
                {
                    // The name list is one entry per CRLF-separated line; surrounding whitespace
                    // is trimmed before splitting.
                    String as[] = s1.trim().split("\r\n");
                    File afile[] = (new File(file.getParent())).listFiles();
                    String s3 = "";
                    for (int i1 = 0; i1 < afile.length; i1++)
                    {
                        if (afile[i1].isFile())
                        {
                            // Names are joined with no separator, so the later check matches any
                            // substring of the joined text. For example, with files "a.bk" and
                            // "b.bk" the text "a.bkb.bk" also contains "bkb".
                            s3 = (new StringBuilder()).append(s3).append(afile[i1].getName()).toString();
                        }
                    }

                    if (!TextUtils.isEmpty(s3))
                    {
                        NpsLogger.log(1, (new StringBuilder()).append("currnet file list = ").append(s3).toString());
                        for (int j1 = 0; j1 < as.length; j1++)
                        {
                            NpsLogger.log(1, (new StringBuilder()).append("xml file list = ").append(as[j1]).toString());
                            // The first listed name not found ends the check with false. An empty
                            // folder listing also gives false.
                            if (!s3.contains(as[j1]))
                            {
                                return flag;
                            }
                        }

                        NpsLogger.log(1, "smlCheckFileList OK!!");
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Deletes every BackupDatabase record whose type matches i1, one id at a time, then closes the
     * database.
     */
    public static void resetAsyncDb(Context context, int i1)
    {
        NpsLogger.log(1, "smlSetAsyncCreateDBDelete");
        SQLiteDatabase database = BackupDatabase.openDatabase(context);
        int ai[] = BackupDatabase.getIdsByType(database, i1);
        if (ai.length > 0)
        {
            for (int j1 = 0; j1 < ai.length; j1++)
            {
                BackupDatabase.removeRecord(ai[j1], database);
            }

        }
        BackupDatabase.closeDatabase(database);
    }

    /**
     * Does nothing unless the MDG folder under external storage exists. Each import file is
     * deleted only when it is present as a regular file.
     */
    public static void deleteImportFiles(Context context)
    {
        if ((new File((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").toString())).isDirectory())
        {
            if ((new File((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(contactImportFileName).toString())).isFile())
            {
                smlModelDefine.deleteFile((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(contactImportFileName).toString());
            }
            if ((new File((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(calendarImportFile).toString())).isFile())
            {
                smlModelDefine.deleteFile((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(calendarImportFile).toString());
            }
            if ((new File((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(smsImportBackup).toString())).isFile())
            {
                smlModelDefine.deleteFile((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(smsImportBackup).toString());
            }
            if ((new File((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(mmsImportBackup).toString())).isFile())
            {
                smlModelDefine.deleteFile((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(mmsImportBackup).toString());
            }
            if ((new File((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(taskImportBackup).toString())).isFile())
            {
                smlModelDefine.deleteFile((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(taskImportBackup).toString());
            }
            if ((new File((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(memoImportBackup).toString())).isFile())
            {
                smlModelDefine.deleteFile((new StringBuilder()).append(smlModelDefine.getExternalStoragePath()).append("/_SamsungBnR_/MDG/").append(memoImportBackup).toString());
            }
        }
    }

    /**
     * Skips the refresh while appOpsHeld or bulkPending is set. Otherwise it behaves the same as
     * notifyMessageThreadsChanged.
     */
    public static void updateMessageThreads()
    {
        if (appOpsHeld || bulkPending)
        {
            return;
        }
        NpsLogger.log(1, "smlUpdateMessageThreadsUri");
        try
        {
            ContentValues values = new ContentValues();
            Uri uri = Uri.parse("content://mms-sms/update_threads");
            // The update carries empty values and no selection. A provider that rejects it throws
            // UnsupportedOperationException, which is only printed so that the broadcasts below
            // still go out.
            smlNpsService.appContext.getContentResolver().update(uri, values, null, null);
        }
        catch (UnsupportedOperationException exception)
        {
            exception.printStackTrace();
        }
        Intent intent = new Intent("android.provider.Telephony.Threads.action.READ_CHANGED");
        intent.addFlags(32);
        smlNpsService.appContext.sendBroadcast(intent);
        // The same read-changed action is sent under a second action name, so receivers listening
        // on either one are told.
        Intent intent2 = new Intent("com.samsung.provider.Telephony.Threads.action.READ_CHANGED");
        intent2.addFlags(32);
        smlNpsService.appContext.sendBroadcast(intent2);
    }

    /**
     * Runs the same thread update and both broadcasts as updateMessageThreads, but with no check
     * of appOpsHeld or bulkPending.
     */
    public static void notifyMessageThreadsChanged()
    {
        NpsLogger.log(1, "smlNewUpdateMessageThreadsUri");
        try
        {
            ContentValues values = new ContentValues();
            Uri uri = Uri.parse("content://mms-sms/update_threads");
            smlNpsService.appContext.getContentResolver().update(uri, values, null, null);
        }
        catch (UnsupportedOperationException exception)
        {
            exception.printStackTrace();
        }
        Intent intent = new Intent("android.provider.Telephony.Threads.action.READ_CHANGED");
        intent.addFlags(32);
        smlNpsService.appContext.sendBroadcast(intent);
        Intent intent2 = new Intent("com.samsung.provider.Telephony.Threads.action.READ_CHANGED");
        intent2.addFlags(32);
        smlNpsService.appContext.sendBroadcast(intent2);
    }

    public static AppOpsManager getMessagePermission()
    {
        NpsLogger.log(1, "getMessagePermission");
        return (AppOpsManager)smlNpsService.appContext.getSystemService("appops");
    }

    /**
     * Returns the mode that checkOp gives for op 15 under this app's uid and package. A null
     * manager gives 0, the same value AppOpsManager uses for MODE_ALLOWED, so the two cases look
     * alike to the caller.
     */
    public static int getMessageMode(AppOpsManager appopsmanager)
    {
        NpsLogger.log(1, "getMessageMode");
        int i1 = 0;
        if (appopsmanager != null)
        {
            i1 = appopsmanager.checkOp(15, smlNpsService.appContext.getApplicationInfo().uid, smlNpsService.appContext.getApplicationInfo().packageName);
            NpsLogger.log(1, (new StringBuilder()).append("getMessageMode : ").append(i1).toString());
        }
        return i1;
    }

    /**
     * True sets op 15 for this app to mode 0 (MODE_ALLOWED) and false sets mode 1 (MODE_IGNORED).
     * A null manager leaves the mode unchanged.
     */
    public static void setMessageMode(AppOpsManager appopsmanager, boolean flag)
    {
        NpsLogger.log(1, (new StringBuilder()).append("setMessageMode : ").append(flag).toString());
        if (appopsmanager != null)
        {
            if (flag)
            {
                appopsmanager.setMode(15, smlNpsService.appContext.getApplicationInfo().uid, smlNpsService.appContext.getApplicationInfo().packageName, 0);
            } else
            {
                appopsmanager.setMode(15, smlNpsService.appContext.getApplicationInfo().uid, smlNpsService.appContext.getApplicationInfo().packageName, 1);
            }
        }
    }

    /**
     * Empties the uid map; an already empty map is only logged.
     */
    public static void clearCalendarUidTable()
    {
        if (!calendarUidMap.isEmpty())
        {
            calendarUidMap.clear();
            return;
        } else
        {
            NpsLogger.log(1, "calendarUidTableInit hash is Empty!!!");
            return;
        }
    }

    /**
     * Returns 0 when the map is empty or the key is absent, so a stored 0 cannot be told apart
     * from a missing uid. A null key on a non-empty map makes Hashtable throw, which is caught and
     * also gives 0.
     */
    public static Integer getCalendarUid(String s)
    {
        Integer integer = Integer.valueOf(0);
        try
        {
            if (!calendarUidMap.isEmpty())
            {
                integer = (Integer)calendarUidMap.get(s);
                if (integer == null)
                {
                    integer = Integer.valueOf(0);
                }
            } else
            {
                NpsLogger.log(1, "calendarUidTableInit hash is Empty!!!");
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            integer = Integer.valueOf(0);
        }
        return integer;
    }

    /**
     * Hashtable rejects null keys, so a null s throws NullPointerException here; it is not caught.
     */
    public static void putCalendarUid(String s, int i1)
    {
        calendarUidMap.put(s, Integer.valueOf(i1));
    }

    /**
     * Creates the contact id map on first use and empties it afterwards. It must run before
     * putContactId, which has no null check.
     */
    public static void initContactIdMap()
    {
        if (calendarCache == null)
        {
            calendarCache = new Hashtable();
            return;
        }
        if (!calendarCache.isEmpty())
        {
            calendarCache.clear();
            return;
        } else
        {
            NpsLogger.log(1, "contactIdMapTableInit hash is Empty!!!");
            return;
        }
    }

    public static Integer getContactId(int i1)
    {
        Integer integer = Integer.valueOf(0);
        try
        {
            // If the map has not been created yet, isEmpty throws NullPointerException. The catch
            // turns that into a result of 0 instead of failing.
            if (!calendarCache.isEmpty())
            {
                integer = (Integer)calendarCache.get(Integer.valueOf(i1));
                if (integer == null)
                {
                    integer = Integer.valueOf(0);
                }
            } else
            {
                NpsLogger.log(1, "contactGetIdMapTable hash is Empty!!!");
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            integer = Integer.valueOf(0);
        }
        return integer;
    }

    public static void putContactId(int i1, int j1)
    {
        calendarCache.put(Integer.valueOf(i1), Integer.valueOf(j1));
    }

    public static boolean hasContactIdMap()
    {
        // True only when the map exists and holds at least one pair.
        return calendarCache != null && !calendarCache.isEmpty();
    }

    /**
     * Sets the map back to null, so initContactIdMap must run again before the next putContactId.
     */
    public static void clearContactIdMap()
    {
        if (calendarCache != null)
        {
            if (!calendarCache.isEmpty())
            {
                calendarCache.clear();
            }
            calendarCache = null;
        }
    }

    /**
     * Same rule as initContactIdMap: create when null, otherwise clear. It must run before
     * putCalendarId.
     */
    public static void initCalendarIdMap()
    {
        if (calendarIdMap == null)
        {
            calendarIdMap = new Hashtable();
        } else
        if (!calendarIdMap.isEmpty())
        {
            calendarIdMap.clear();
        } else
        {
            NpsLogger.log(1, "calendarIdMapTableInit hash is Empty!!!");
        }
    }

    /**
     * An absent key, an empty map or a map that has not been created all give 0. In the last case
     * the NullPointerException is caught.
     */
    public static Integer getCalendarId(int i1)
    {
        Integer integer = Integer.valueOf(0);
        try
        {
            if (!calendarIdMap.isEmpty())
            {
                integer = (Integer)calendarIdMap.get(Integer.valueOf(i1));
                if (integer == null)
                {
                    integer = Integer.valueOf(0);
                }
            } else
            {
                NpsLogger.log(1, "calendarGetIdMapTable hash is Empty!!!");
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            integer = Integer.valueOf(0);
        }
        return integer;
    }

    public static void putCalendarId(int i1, int j1)
    {
        // Throws NullPointerException if initCalendarIdMap has not run since the last
        // clearCalendarIdMap.
        calendarIdMap.put(Integer.valueOf(i1), Integer.valueOf(j1));
    }

    public static void clearCalendarIdMap()
    {
        if (calendarIdMap != null)
        {
            if (!calendarIdMap.isEmpty())
            {
                calendarIdMap.clear();
            }
            calendarIdMap = null;
        }
    }

    public static boolean hasCalendarIdMap()
    {
        // True only when the map exists and holds at least one pair.
        return calendarIdMap != null && !calendarIdMap.isEmpty();
    }

    // Counts the rows of the memo (28) or sdoc (33) provider; other types give 0.
    public static int getItemCount(int i1)
    {
        int j1 = 0;
        ContentResolver resolver = smlNpsService.appContext.getContentResolver();
        Uri uri;
        if (i1 == 28)
        {
            uri = Uri.parse("content://com.samsung.android.memo/memo");
        } else
        {
            // Any type other than 28 or 33 returns 0 at once, without touching the resolver.
            if (i1 != 33)
            {
                return j1;
            }
            uri = Uri.parse("content://com.samsung.android.app.notes.count/sdoc");
        }
        if (resolver != null)
        {
            Cursor cursor = null;
            try
            {
                // Queries every row with no projection or selection; only the cursor's row count
                // is used.
                cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null)
                {
                    j1 = cursor.getCount();
                } else
                {
                    j1 = 0;
                }
            }
            catch (Exception exception)
            {
                NpsLogger.log(3, exception.toString());
                // Any query failure is logged at level 3 and reported as a count of 0, the same as
                // an empty provider.
                j1 = 0;
            }
            finally
            {
                // Closing in finally releases the cursor on both the success and the exception
                // paths.
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        } else
        {
            j1 = 0;
        }
        NpsLogger.log(1, (new StringBuilder()).append("Count :").append(j1).toString());
        return j1;
    }

}
