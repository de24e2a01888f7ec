/*
 * Builds one XML capability document, rooted at an SDP element, that describes what this device
 * can back up and restore. The sections are common folder paths, message boxes, calendar and to-do
 * field schemas, one phonebook schema per account type, and a list of applications. The
 * constructor fixes paths and limits, and sets the platform and device type only for user 0.
 * buildServiceXml writes the sections in a fixed order and calls loadApplication for each row of
 * appTable; loadApplication filters the row and fills per-application fields that buildServiceXml
 * reads right after a true result. The build also clears and refills BackupState.supportedApps.
 */
package com.evrevo.xml;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.sec.android.app.CscFeature;
import com.evrevo.NpsLogger;
import com.evrevo.backup.BackupRestoreManager;
import com.evrevo.backup.BackupState;
import com.evrevo.backup.Memo;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * appTable is not declared here, so it is the constant inherited from BackupAppTable. Each row is
 * read by column: name at 0, package id at 1, version at 2, then type, category, version name,
 * support version, folder path, and further values up to column 17. loadApplication copies these
 * columns into the per-application fields.
 */
public class BackupServiceInfo implements BackupAppTable {

    /**
     * Every buildServiceXml call queries installed packages and device capabilities through this
     * context, so the output follows what is installed at the moment of the call.
     */
    private Context context;

    /**
     * An element's array position becomes its numeric value in the ALARM_TIME_TYPE enum: None is 0
     * and Week is 5. Reordering the array therefore changes the numbers the peer receives.
     */
    private String[] alarmTimeTypes = { "None", "OnTime", "Minute", "Hour", "Day", "Week" };
    /**
     * These names are written in array order under RECURRENCE_TYPE_APPOINTMENT_ANDROID. Unlike the
     * alarm types they get no value attribute, so only their order and names reach the output.
     */
    private String[] recurrenceTypes = { "None", "Daily", "Workday", "Weekly", "Fortnightly", "MonthlyNth", "Monthly", "Yearly" };
    /**
     * Values are position plus one: High is 1, Normal is 2, Low is 3.
     */
    private String[] priorityTypes = { "High", "Normal", "Low" };
    /**
     * Also position plus one: Done is 1, UnDone is 2.
     */
    private String[] doneStates = { "Done", "UnDone" };
    /**
     * One phonebook section is written for each entry, in this order. The sales-code skip compares
     * against accountTypes[3] by position, so inserting an entry before it would change which
     * account gets dropped.
     */
    private String[] accountTypes = { "local", "com.google", "com.android.exchange", "com.osp.app.signin" };

    /**
     * Set only by initPlatform. For a restricted user it keeps its default of 0, which matches
     * none of the values 1 to 4 that loadApplication compares against.
     */
    private int deviceType;

    // Service Common Information
    private String backupFolderPath;
    /**
     * cameraFolderPath serves both the Image and the Movie sections, each for both its Internal
     * and External folder. Music uses musicFolderPath in the same two places, and mmsFolderPath
     * becomes the MMS TargetFilePath.
     */
    private String cameraFolderPath;
    private String musicFolderPath;
    private String mmsFolderPath;
    /**
     * Both values are written as the accessibility and value attributes of the PhotoSize element
     * in every phonebook section.
     */
    private String photoAccessibility;
    private String photoSize;
    /**
     * Sent verbatim as the DialChar value of each phonebook section.
     */
    private String dialChars;

    // App Basic Information
    private String appId;
    /**
     * These fields, together with the ones below up to dataSize, are overwritten by each
     * loadApplication call that reaches the row copy. buildServiceXml reads them only inside the
     * branch where loadApplication returned true.
     */
    private String appName;
    private String appVersion;
    private String appType;
    private String appCategory;
    private String appVersionName;
    private String appSupportVersion;

    /**
     * Stays null for a restricted user because initPlatform is skipped. TextUtils.isEmpty treats
     * null as empty, so no Application element then gets a Platform child.
     */
    private String platform;
    /**
     * Derived by loadApplication from appTable column 7, with fixed replacements for some indices.
     * It is cleared whenever that column is empty.
     */
    private String bnrFolderPath;
    private String exceptFolderPath;

    /**
     * Copied directly from appTable columns 8 to 17. The last few are not in field order:
     * compatibility comes from column 15, additionalBnrType from 16 and encryptionLevel from 17.
     */
    private String fileList;
    private String extension;
    private String defaultXml;
    private String backupType;
    private String detail;
    private String encryptionFile;
    private String encryptionLevel;
    private String compatibility;
    private String additionalBnrType;
    /**
     * Reset to an empty string for every loaded row. Only indices 28 and 33 fill it, from
     * BackupRestoreManager.getBackupSize.
     */
    private String dataSize;
    /**
     * Assigned only when index 29 yields a non-empty lock state. It is written only for the
     * application name checked before the Status element, and between assignments it keeps its
     * previous value.
     */
    private String status;

    // Phonebook
    private boolean syncSupported;
    /**
     * Local phonebooks report syncHistory and lastModifiedTimeSupported. Every other account
     * reports syncSupported in their place.
     */
    private boolean syncHistory;
    private boolean lastModifiedTimeSupported;
    private boolean favoriteSupported;
    private boolean fullSizePhotoSupported;
    private boolean multipleAccount;
    private boolean readonly;
    private boolean multiGroup;
    private boolean lunarCalendar;
    private boolean multiSpeedDial;

    // Phonebook Limitations
    private int maxPhonebookItems, maxGroupCount;
    /**
     * initLimits sets the defaults. The telephone, email, messenger, address and URL caps are
     * reassigned on every pass of the phonebook loop, so after a build they hold the values of the
     * last account written.
     */
    private int minYear, maxYear, maxFieldLength, maxTelNumbers, maxEmails, maxMessengers;
    private int maxAddresses, maxOrganizations, maxNotes, maxNicknames, maxUrls, maxBirthdays;
    private int maxAnniversaries, maxRelations, maxEvents;

    /**
     * True for any user id other than 0. It suppresses the platform fields and the Message
     * section, and it limits the application list to indices 13 and 17 to 20.
     */
    private boolean isRestricted;

    /**
     * The user id is read only here, so isRestricted is fixed for the life of the object.
     * initPlatform must come after the check because it is skipped for restricted users.
     */
    public BackupServiceInfo(Context context) {
        this.context = context;
        if (smlModelDefine.getMyUserId() != 0) {
            isRestricted = true;
        } else {
            isRestricted = false;
        }
        initPaths();
        initLimits();
        if (!isRestricted) {
            initPlatform();
        }
    }

    /**
     * These strings go into the XML unchanged. The doubled backslashes in the Java source become
     * single backslashes in the emitted values.
     */
    private void initPaths() {
        backupFolderPath = "internal:\\_SamsungBnR_\\MDG\\";
        cameraFolderPath = "/DCIM/Camera";
        musicFolderPath = "/Music";
        mmsFolderPath = "Internal:\\_SamsungBnR_\\ABR\\MMS\\";
    }

    /**
     * Sets the phonebook capability defaults shared by every account section. The per-account caps
     * here are overridden later inside buildServiceXml, while organizations, notes, nicknames and
     * birthdays stay at one entry each.
     */
    private void initLimits() {
        maxPhonebookItems = 65535;
        maxGroupCount = 65535;
        minYear = 1902;
        maxYear = 2036;
        maxFieldLength = 2000;
        maxTelNumbers = 999;
        maxEmails = 999;
        maxMessengers = 999;
        maxAddresses = 999;
        maxOrganizations = 1;
        maxNotes = 1;
        maxNicknames = 1;
        maxUrls = 999;
        maxBirthdays = 1;
        maxAnniversaries = 999;
        maxRelations = 999;
        maxEvents = 999;

        syncSupported = false;
        syncHistory = true;
        lastModifiedTimeSupported = true;
        favoriteSupported = true;
        fullSizePhotoSupported = true;
        multipleAccount = true;
        readonly = false;
        multiGroup = true;
        lunarCalendar = true;
        multiSpeedDial = true;

        dialChars = "*#,+,;()/N- .";

        photoAccessibility = "all";
        photoSize = "720*720";
    }

    /**
     * Reached only for user 0. deviceType holds the result of getMemoAppType; loadApplication
     * compares it with 1 to 4 to keep only the device-specific rows that match.
     */
    private void initPlatform() {
        platform = "Android";
        deviceType = smlModelDefine.getMemoAppType(context);
    }

    /**
     * Serializes the whole document into a StringWriter and returns it as text. Sections appear in
     * this order: ServiceCommon, Message when allowed, Calendar, one phonebook per account, then
     * Applications. If the serializer throws IllegalArgumentException, IllegalStateException or
     * IOException, the trace is printed and an empty string is returned. Other runtime exceptions
     * are not caught here.
     */
    public String buildServiceXml() {
        NpsLogger.log(2, "smlServiceInfo");

        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        String result = "";

        // Reset the list of supported applications
        BackupState.supportedApps.clear();

        // BackupState.supportedApps was cleared just above. It is refilled only in the
        // Applications loop at the end, so a failure in any earlier section leaves it empty.
        try {
            serializer.setOutput(writer);
            // The second argument writes standalone=yes into the XML declaration. The indent
            // feature is requested only after the document has been started.
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // Root element of the document. Every later section is a child of SDP, and SDP is
            // closed only after the Applications list.
            serializer.startTag("", "SDP");
            serializer.attribute("", "version", "2.0");
            // ServiceCommon holds the backup folder, the default media folders and three
            // completion and info flags. None of these depends on the user, region or installed
            // packages.
            serializer.startTag("", "ServiceCommon");
            serializer.startTag("", "ASyncObex");
            serializer.startTag("", "FileFolderPath");
            serializer.attribute("", "value", backupFolderPath);
            serializer.endTag("", "FileFolderPath");
            serializer.startTag("", "SupportVersion");
            serializer.attribute("", "value", "1.0");
            serializer.endTag("", "SupportVersion");
            serializer.endTag("", "ASyncObex");
            // Image and Movie both point at cameraFolderPath, while Music uses musicFolderPath.
            // Each gives the same path for internal and external storage.
            serializer.startTag("", "Contents");
            serializer.startTag("", "Image");
            serializer.startTag("", "DefaultFolder");
            serializer.startTag("", "Internal");
            serializer.attribute("", "value", cameraFolderPath);
            serializer.endTag("", "Internal");
            serializer.startTag("", "External");
            serializer.attribute("", "value", cameraFolderPath);
            serializer.endTag("", "External");
            serializer.endTag("", "DefaultFolder");
            serializer.endTag("", "Image");
            serializer.startTag("", "Music");
            serializer.startTag("", "DefaultFolder");
            serializer.startTag("", "Internal");
            serializer.attribute("", "value", musicFolderPath);
            serializer.endTag("", "Internal");
            serializer.startTag("", "External");
            serializer.attribute("", "value", musicFolderPath);
            serializer.endTag("", "External");
            serializer.endTag("", "DefaultFolder");
            serializer.endTag("", "Music");
            serializer.startTag("", "Movie");
            serializer.startTag("", "DefaultFolder");
            serializer.startTag("", "Internal");
            serializer.attribute("", "value", cameraFolderPath);
            serializer.endTag("", "Internal");
            serializer.startTag("", "External");
            serializer.attribute("", "value", cameraFolderPath);
            serializer.endTag("", "External");
            serializer.endTag("", "DefaultFolder");
            serializer.endTag("", "Movie");
            serializer.endTag("", "Contents");
            // The backup-complete, restore-complete and backup-info support flags are always
            // reported as true.
            serializer.startTag("", "SupportBackupComplete");
            serializer.attribute("", "value", "true");
            serializer.endTag("", "SupportBackupComplete");
            serializer.startTag("", "SupportRestoreComplete");
            serializer.attribute("", "value", "true");
            serializer.endTag("", "SupportRestoreComplete");
            serializer.startTag("", "SupportBackupInfo");
            serializer.attribute("", "value", "true");
            serializer.endTag("", "SupportBackupInfo");
            serializer.endTag("", "ServiceCommon");
            {
                // The Message section needs all four conditions: user 0, a sales code other than
                // the one compared, the message package found, and that package enabled. A null
                // package result skips the section before applicationInfo is read.
                PackageInfo packageInfo = smlNpsService.getPackageInfoSafe(context, smlModelDefine.getMessagePackageName());
                if (!isRestricted && !"KDI".equals(smlModelDefine.getSalesCode()) && packageInfo != null && packageInfo.applicationInfo.enabled) {
                    serializer.startTag("", "Message");
                    // Each box has its own support flag, with a MaxCount of -1 nested inside it.
                    // Drafts are always reported unsupported, and the outbox is reported
                    // unsupported only in Korea.
                    serializer.startTag("", "SupportBox");
                    serializer.startTag("", "SupportInbox");
                    serializer.attribute("", "value", "true");
                    serializer.startTag("", "MaxCount");
                    serializer.attribute("", "value", "-1");
                    serializer.endTag("", "MaxCount");
                    serializer.endTag("", "SupportInbox");
                    serializer.startTag("", "SupportOutbox");
                    if (smlModelDefine.isKorea()) {
                        serializer.attribute("", "value", "false");
                    } else {
                        serializer.attribute("", "value", "true");
                    }
                    serializer.startTag("", "MaxCount");
                    serializer.attribute("", "value", "-1");
                    serializer.endTag("", "MaxCount");
                    serializer.endTag("", "SupportOutbox");
                    serializer.startTag("", "SupportDraftbox");
                    serializer.attribute("", "value", "false");
                    serializer.startTag("", "MaxCount");
                    serializer.attribute("", "value", "-1");
                    serializer.endTag("", "MaxCount");
                    serializer.endTag("", "SupportDraftbox");
                    serializer.startTag("", "SupportSentbox");
                    serializer.attribute("", "value", "true");
                    serializer.startTag("", "MaxCount");
                    serializer.attribute("", "value", "-1");
                    serializer.endTag("", "MaxCount");
                    serializer.endTag("", "SupportSentbox");
                    serializer.endTag("", "SupportBox");
                    // SMS export and time support are written as constant true values.
                    serializer.startTag("", "SMSViewer");
                    serializer.startTag("", "SupportExport");
                    serializer.attribute("", "value", "true");
                    serializer.endTag("", "SupportExport");
                    serializer.endTag("", "SMSViewer");
                    serializer.startTag("", "supporttime");
                    serializer.attribute("", "value", "true");
                    serializer.endTag("", "supporttime");

                    // SupportRCS is an optional child, written only when RCS backup is enabled.
                    if (smlModelDefine.isRcsBackupEnabled()) {
                        serializer.startTag("", "SupportRCS");
                        serializer.attribute("", "value", "true");
                        serializer.endTag("", "SupportRCS");
                    }
                    // supportdb appears whenever hasNewMessage is true. DBVERSION additionally
                    // needs a non-empty version, so a null or empty version produces supportdb
                    // without DBVERSION.
                    if (smlModelDefine.hasNewMessage(context)) {
                        String version = smlModelDefine.getMmsDatabaseVersion();
                        serializer.startTag("", "supportdb");
                        serializer.attribute("", "value", "true");
                        serializer.endTag("", "supportdb");

                        if (!TextUtils.isEmpty(version)) {
                            serializer.startTag("", "DBVERSION");
                            serializer.attribute("", "value", version);
                            serializer.endTag("", "DBVERSION");
                        }
                    }
                    // SupportConvert depends only on hasJsonMessage, independently of the database
                    // check above.
                    if (smlModelDefine.hasJsonMessage(context)) {
                        serializer.startTag("", "SupportConvert");
                        serializer.attribute("", "value", "true");
                        serializer.endTag("", "SupportConvert");
                    }

                    // In the SMS schema the body is declared as UTF-8 with a maximum of 2000
                    // characters. Most calendar and phonebook text fields are declared utf-16
                    // instead.
                    serializer.startTag("", "SMS");
                    serializer.attribute("", "accessibility", "all");
                    serializer.startTag("", "SupportPhoneType");
                    serializer.attribute("", "accessibility", "all");
                    serializer.attribute("", "value", "true");
                    serializer.endTag("", "SupportPhoneType");
                    serializer.startTag("", "SupportSeen");
                    serializer.attribute("", "value", "true");
                    serializer.endTag("", "SupportSeen");
                    serializer.startTag("", "SupportThread");
                    serializer.attribute("", "value", "true");
                    serializer.endTag("", "SupportThread");
                    serializer.startTag("", "MaxCount");
                    serializer.attribute("", "value", "-1");
                    serializer.endTag("", "MaxCount");
                    serializer.startTag("", "Content");
                    serializer.attribute("", "type", "String");
                    serializer.attribute("", "charset", "UTF-8");
                    serializer.attribute("", "MaxLength", "2000");
                    serializer.endTag("", "Content");
                    // Both the SMS and MMS schemas declare Reserved and Protected attribute
                    // support.
                    serializer.startTag("", "SupportAttribute");
                        serializer.startTag("", "Reserved");
                        serializer.attribute("", "value", "true");
                        serializer.endTag("", "Reserved");
                        serializer.startTag("", "Protected");
                        serializer.attribute("", "value", "true");
                        serializer.endTag("", "Protected");
                    serializer.endTag("", "SupportAttribute");
                    serializer.endTag("", "SMS");
                    // The MMS schema declares version 3.0 and sets TargetFilePath to
                    // mmsFolderPath. MaxCount -1 is used here as in the other message entries.
                    serializer.startTag("", "MMS");
                    serializer.attribute("", "accessibility", "all");
                    serializer.startTag("", "MaxCount");
                    serializer.attribute("", "value", "-1");
                    serializer.endTag("", "MaxCount");
                    serializer.startTag("", "SupportFN");
                    serializer.attribute("", "value", "true");
                    serializer.endTag("", "SupportFN");
                    serializer.startTag("", "version");
                    serializer.attribute("", "accessibility", "all");
                    serializer.attribute("", "value", "3.0");
                    serializer.endTag("", "version");
                    serializer.startTag("", "TargetFilePath");
                    serializer.attribute("", "value", mmsFolderPath);
                    serializer.endTag("", "TargetFilePath");
                    serializer.startTag("", "SupportAttribute");
                        serializer.startTag("", "Reserved");
                        serializer.attribute("", "value", "true");
                        serializer.endTag("", "Reserved");
                        serializer.startTag("", "Protected");
                        serializer.attribute("", "value", "true");
                        serializer.endTag("", "Protected");
                    serializer.endTag("", "SupportAttribute");
                    serializer.endTag("", "MMS");
                    serializer.endTag("", "Message");
                }
            }
            {
                // The Calendar section is written for every user and sales code. Only
                // AttachImageNotExist depends on the device.
                serializer.startTag("", "Calendar");
                serializer.attribute("", "accessibility", "all");
                serializer.startTag("", "ImageLinkSupport");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "ImageLinkSupport");
                serializer.startTag("", "AttachImageNotExist");
                // The value is true where calendar attachments are not supported on this device.
                if (smlModelDefine.isCalendarAttachUnsupported(context)) {
                    serializer.attribute("", "value", "true");
                } else {
                    serializer.attribute("", "value", "false");
                }
                serializer.endTag("", "AttachImageNotExist");
                // The support flags from here to SupportUTCDUE are all constant true.
                serializer.startTag("", "SupportMultiLocalCalendar");
                serializer.attribute("", "accessibility", "all");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "SupportMultiLocalCalendar");
                serializer.startTag("", "NotEncodingDelimeter");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "NotEncodingDelimeter");
                serializer.startTag("", "SyncHistory");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "SyncHistory");
                serializer.startTag("", "SupportRecurrenceException");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "SupportRecurrenceException");
                serializer.startTag("", "AvailableWithoutAccount");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "AvailableWithoutAccount");
                serializer.startTag("", "SupportSetForever");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "SupportSetForever");
                serializer.startTag("", "SupportFirstDayofWeek");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "SupportFirstDayofWeek");
                serializer.startTag("", "SupportRRULEWithNoGMT");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "SupportRRULEWithNoGMT");
                serializer.startTag("", "SupportFixedRRULE");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "SupportFixedRRULE");
                serializer.startTag("", "SupportUTCDUE");
                serializer.attribute("", "value", "true");
                serializer.endTag("", "SupportUTCDUE");
                // Schedule describes appointments. It gives counts of -1, then two Enum
                // definitions that the Appointment fields reference by name, then the field
                // schema.
                serializer.startTag("", "Schedule");
                    serializer.startTag("", "MaxItemCount");
                    serializer.attribute("", "value", "-1");
                    serializer.endTag("", "MaxItemCount");
                    serializer.startTag("", "MaxScheduleCount");
                        serializer.startTag("", "Appointment");
                        serializer.attribute("", "value", "-1");
                        serializer.endTag("", "Appointment");
                    serializer.endTag("", "MaxScheduleCount");
                    serializer.startTag("", "Enums");
                        serializer.startTag("", "Enum");
                        serializer.attribute("", "name", "ALARM_TIME_TYPE");
                        // The element value is the loop index, so with the current array None is 0
                        // and Week is 5. The name and type attributes both carry the same string.
                        for (int i = 0; i < alarmTimeTypes.length; i++) {
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", alarmTimeTypes[i]);
                            serializer.attribute("", "value", String.valueOf(i));
                            serializer.attribute("", "type", alarmTimeTypes[i]);
                            serializer.endTag("", "Element");
                        }
                        serializer.endTag("", "Enum");
                        serializer.startTag("", "Enum");
                        serializer.attribute("", "name", "RECURRENCE_TYPE_APPOINTMENT_ANDROID");
                        // Every recurrence element shares one fixed type string and has no value
                        // attribute, so only the array order tells them apart.
                        for (int i = 0; i < recurrenceTypes.length; i++) {
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", recurrenceTypes[i]);
                            serializer.attribute("", "type", "RECURRENCE_SUPPORT_FIELD_DOMESTICNONE");
                            serializer.endTag("", "Element");
                        }
                        serializer.endTag("", "Enum");
                    serializer.endTag("", "Enums");
                    serializer.startTag("", "Appointment");
                        // Field types are either primitive names such as String and DateTime or
                        // the Enum names declared above. AlarmTime uses the same string as the
                        // ALARM_TIME_TYPE Enum, and Recurrence uses the same string as the
                        // recurrence Enum.
                        serializer.startTag("", "DataField");
                            serializer.startTag("", "Title");
                            serializer.attribute("", "type", "String");
                            serializer.attribute("", "charset", "utf-16");
                            serializer.attribute("", "MaxLength", "1000");
                            serializer.endTag("", "Title");
                            serializer.startTag("", "StartDate");
                            serializer.attribute("", "type", "DateTime");
                            serializer.endTag("", "StartDate");
                            serializer.startTag("", "EndDate");
                            serializer.attribute("", "type", "DateTime");
                            serializer.endTag("", "EndDate");
                            serializer.startTag("", "AllDay");
                            serializer.attribute("", "type", "Boolean");
                            serializer.endTag("", "AllDay");
                            serializer.startTag("", "Location");
                            serializer.attribute("", "type", "String");
                            serializer.attribute("", "charset", "utf-16");
                            serializer.attribute("", "MaxLength", "1000");
                            serializer.endTag("", "Location");
                            serializer.startTag("", "Alarm");
                                serializer.startTag("", "AlarmTime");
                                serializer.attribute("", "type", "ALARM_TIME_TYPE");
                                serializer.endTag("", "AlarmTime");
                                serializer.startTag("", "Value");
                                serializer.attribute("", "type", "int");
                                serializer.endTag("", "Value");
                            serializer.endTag("", "Alarm");
                            serializer.startTag("", "Recurrence");
                            serializer.attribute("", "type", "RECURRENCE_TYPE_APPOINTMENT_ANDROID");
                            serializer.endTag("", "Recurrence");
                            // Appointment Content allows 8192 characters, against 1000 for Title
                            // and Location.
                            serializer.startTag("", "Content");
                            serializer.attribute("", "type", "String");
                            serializer.attribute("", "charset", "utf-16");
                            serializer.attribute("", "MaxLength", "8192");
                            serializer.endTag("", "Content");
                        serializer.endTag("", "DataField");
                    serializer.endTag("", "Appointment");
                serializer.endTag("", "Schedule");
                serializer.startTag("", "Todo");
                    serializer.startTag("", "MaxItemCount");
                    serializer.attribute("", "value", "-1");
                    serializer.endTag("", "MaxItemCount");
                    serializer.startTag("", "Enums");
                        serializer.startTag("", "Enum");
                        serializer.attribute("", "name", "PRIORITY_TYPE");
                        // Values start at 1, as the field comment describes, and the Priority
                        // field below references this Enum by name.
                        for (int i = 0; i < priorityTypes.length; i++) {
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", priorityTypes[i]);
                            serializer.attribute("", "value", String.valueOf(i + 1));
                            serializer.endTag("", "Element");
                        }
                        serializer.endTag("", "Enum");
                        serializer.startTag("", "Enum");
                        serializer.attribute("", "name", "DONE_STATE");
                        // The Done field below references this Enum by its name, DONE_STATE.
                        for (int i = 0; i < doneStates.length; i++) {
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", doneStates[i]);
                            serializer.attribute("", "value", String.valueOf(i + 1));
                            serializer.endTag("", "Element");
                        }
                        serializer.endTag("", "Enum");
                    serializer.endTag("", "Enums");
                    serializer.startTag("", "DataField");
                        serializer.startTag("", "Title");
                        serializer.attribute("", "type", "String");
                        serializer.attribute("", "charset", "utf-16");
                        serializer.attribute("", "MaxLength", "1000");
                        serializer.endTag("", "Title");
                        serializer.startTag("", "Content");
                        serializer.attribute("", "type", "String");
                        serializer.attribute("", "charset", "utf-16");
                        serializer.attribute("", "MaxLength", "8192");
                        serializer.endTag("", "Content");
                        serializer.startTag("", "StartTime");
                        serializer.attribute("", "type", "Date");
                        serializer.endTag("", "StartTime");
                        serializer.startTag("", "EndTime");
                        serializer.attribute("", "type", "Date");
                        serializer.endTag("", "EndTime");
                        serializer.startTag("", "Priority");
                        serializer.attribute("", "type", "PRIORITY_TYPE");
                        serializer.endTag("", "Priority");
                        serializer.startTag("", "Alarm");
                            serializer.startTag("", "Date");
                            serializer.attribute("", "type", "Date");
                            serializer.endTag("", "Date");
                            serializer.startTag("", "Time");
                            serializer.attribute("", "type", "Time");
                            serializer.endTag("", "Time");
                        serializer.endTag("", "Alarm");
                        serializer.startTag("", "Done");
                        serializer.attribute("", "type", "DONE_STATE");
                        serializer.endTag("", "Done");
                    serializer.endTag("", "DataField");
                serializer.endTag("", "Todo");
                serializer.endTag("", "Calendar");
            }
            {
                // Writes one phonebook schema per account type. Each pass first resets the shared
                // cap fields, so every section reads caps set in its own pass.
                for (int i = 0; i < accountTypes.length; i++) {
                    String accountType = accountTypes[i];

                    // For these two sales codes the entry at accountTypes[3] is skipped, so its
                    // phonebook section is left out entirely.
                    if ("CHM".equals(smlModelDefine.getSalesCode()) || "CHC".equals(smlModelDefine.getSalesCode())) {
                        if (accountType.equals(accountTypes[3])) {
                            continue;
                        }
                    }

                    // Applied on every pass and never undone, so under this sales code
                    // maxAnniversaries stays 1 for the rest of the object's life. Sections for
                    // com.android.exchange omit anniversaries in any case.
                    if ("ATT".equals(smlModelDefine.getSalesCode())) {
                        maxAnniversaries = 1;
                    }

                    // The com.android.exchange account gets tighter caps: 10 numbers, 3 emails, 3
                    // messengers, 3 addresses and 1 URL. Every other account is reset to 999,
                    // which keeps an earlier exchange pass from leaking its caps into later
                    // sections.
                    if ("com.android.exchange".equals(accountType)) {
                        maxTelNumbers = 10;
                        maxEmails = 3;
                        maxMessengers = 3;
                        maxAddresses = 3;
                        maxUrls = 1;
                    } else {
                        maxTelNumbers = 999;
                        maxEmails = 999;
                        maxMessengers = 999;
                        maxAddresses = 999;
                        maxUrls = 999;
                    }

                    // "local" maps to the tag Phonebook. Every other account maps to Phonebook_
                    // followed by its type, for example Phonebook_com.google.
                    String tagName = "";
                    if ("local".equals(accountType)) {
                        tagName = "Phonebook";
                    } else {
                        tagName = "Phonebook_" + accountType;
                    }

                    serializer.startTag("", tagName);

                    // Local books report history and last-modified support. Account books report
                    // only SupportSync, which initLimits sets to false.
                    if ("local".equals(accountType)) {
                        serializer.startTag("", "SyncHistory");
                        serializer.attribute("", "value", String.valueOf(syncHistory));
                        serializer.endTag("", "SyncHistory");
                        serializer.startTag("", "LastModifiedTime");
                        serializer.attribute("", "value", String.valueOf(lastModifiedTimeSupported));
                        serializer.endTag("", "LastModifiedTime");
                    } else {
                        serializer.startTag("", "SupportSync");
                        serializer.attribute("", "value", String.valueOf(syncSupported));
                        serializer.endTag("", "SupportSync");
                    }

                    // GUITemplate is added only when getSomMode returns exactly "TRUE" in upper
                    // case.
                    if ("TRUE".equals(smlModelDefine.getSomMode())) {
                        serializer.startTag("", "GUITemplate");
                        serializer.attribute("", "value", "ANDROID");
                        serializer.startTag("", "Revision");
                        serializer.attribute("", "value", "JELLYBEAN");
                        serializer.endTag("", "Revision");
                        serializer.endTag("", "GUITemplate");
                    }

                    // These capability values come from initLimits and are the same for every
                    // account section.
                    serializer.startTag("", "MaxItemCount");
                    serializer.attribute("", "value", String.valueOf(maxPhonebookItems));
                    serializer.endTag("", "MaxItemCount");
                    serializer.startTag("", "SupportFavorite");
                    serializer.attribute("", "value", String.valueOf(favoriteSupported));
                    serializer.endTag("", "SupportFavorite");
                    serializer.startTag("", "SupportFullSizePhoto");
                    serializer.attribute("", "value", String.valueOf(fullSizePhotoSupported));
                    serializer.endTag("", "SupportFullSizePhoto");
                    serializer.startTag("", "PhotoSize");
                    serializer.attribute("", "accessibility", photoAccessibility);
                    serializer.attribute("", "value", photoSize);
                    serializer.endTag("", "PhotoSize");
                    serializer.startTag("", "MultipleAccount");
                    serializer.attribute("", "value", String.valueOf(multipleAccount));
                    serializer.endTag("", "MultipleAccount");
                    serializer.startTag("", "SupportAccountBnR");
                    serializer.attribute("", "value", "true");
                    serializer.endTag("", "SupportAccountBnR");
                    serializer.startTag("", "MinimumYear");
                    serializer.attribute("", "value", String.valueOf(minYear));
                    serializer.endTag("", "MinimumYear");
                    serializer.startTag("", "MaximumYear");
                    serializer.attribute("", "value", String.valueOf(maxYear));
                    serializer.endTag("", "MaximumYear");
                    serializer.startTag("", "DialChar");
                    serializer.attribute("", "value", dialChars);
                    serializer.endTag("", "DialChar");

                    // Both branches write the same element, so LunarCalendar appears for Korea,
                    // China, and Taiwan or Hong Kong, and for no other region.
                    if (smlModelDefine.isKorea()) {
                        serializer.startTag("", "LunarCalendar");
                        serializer.attribute("", "value", String.valueOf(lunarCalendar));
                        serializer.endTag("", "LunarCalendar");
                    } else if (smlModelDefine.isChina() || smlModelDefine.isTaiwanOrHongKong()) {
                        serializer.startTag("", "LunarCalendar");
                        serializer.attribute("", "value", String.valueOf(lunarCalendar));
                        serializer.endTag("", "LunarCalendar");
                    }

                    // The speed-dial limit is read from smlModelDefine at build time, not from a
                    // field.
                    if (smlModelDefine.isSupportedDevice()) {
                        serializer.startTag("", "MaxSpeedDialCount");
                        serializer.attribute("", "value", String.valueOf(smlModelDefine.getSpeedDialLimit()));
                        serializer.endTag("", "MaxSpeedDialCount");
                        serializer.startTag("", "SupportMultiSpeedDial");
                        serializer.attribute("", "value", String.valueOf(multiSpeedDial));
                        serializer.endTag("", "SupportMultiSpeedDial");
                    }

                    // Enums defines the type names that the DataField children refer to. Each
                    // account section gets its own copy, varied by account type and region.
                    serializer.startTag("", "Enums");
                        serializer.startTag("", "Enum");
                        // Every account gets the first six telephone types. com.android.exchange
                        // adds five more, and all other accounts add Etc, Custom and Callback
                        // instead.
                        serializer.attribute("", "name", "TelType");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "type", "Default");
                            serializer.attribute("", "name", "Mobile");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "type", "Default");
                            serializer.attribute("", "name", "Landline.Private");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "type", "Default");
                            serializer.attribute("", "name", "Landline.Business");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "type", "Default");
                            serializer.attribute("", "name", "Fax.Business");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "type", "Default");
                            serializer.attribute("", "name", "Fax.Private");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "type", "Default");
                            serializer.attribute("", "name", "Pager");
                            serializer.endTag("", "Element");

                            if ("com.android.exchange".equals(accountType)) {
                                serializer.startTag("", "Element");
                                serializer.attribute("", "type", "Default");
                                serializer.attribute("", "name", "CarPhone");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "type", "Default");
                                serializer.attribute("", "name", "CompanyMain");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "type", "Default");
                                serializer.attribute("", "name", "MMS");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "type", "Default");
                                serializer.attribute("", "name", "RadioTel");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "type", "Default");
                                serializer.attribute("", "name", "Secretary");
                                serializer.endTag("", "Element");
                            } else {
                                serializer.startTag("", "Element");
                                serializer.attribute("", "type", "Default");
                                serializer.attribute("", "name", "Etc");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "type", "Default");
                                serializer.attribute("", "name", "Custom");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "type", "Default");
                                serializer.attribute("", "name", "Callback");
                                serializer.endTag("", "Element");
                            }
                        serializer.endTag("", "Enum");
                        serializer.startTag("", "Enum");
                        // GENERAL_TYPE elements carry names only, with no value attribute.
                        serializer.attribute("", "name", "GENERAL_TYPE");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Private");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Business");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Other");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Custom");
                            serializer.endTag("", "Element");
                        serializer.endTag("", "Enum");
                        serializer.startTag("", "Enum");
                        // ADDRESS_TYPE values run from 1 to 3. Custom is added as 4 for every
                        // account except com.android.exchange.
                        serializer.attribute("", "name", "ADDRESS_TYPE");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Private");
                            serializer.attribute("", "value", "1");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Business");
                            serializer.attribute("", "value", "2");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Other");
                            serializer.attribute("", "value", "3");
                            serializer.endTag("", "Element");
                            if (!"com.android.exchange".equals(accountType)) {
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "Custom");
                                serializer.attribute("", "value", "4");
                                serializer.endTag("", "Element");
                            }
                        serializer.endTag("", "Enum");
                        serializer.startTag("", "Enum");
                        serializer.attribute("", "name", "MESSENGER_TYPE");

                            // In China one extra element is written at the start of this list and
                            // the element guarded further down is left out. Everywhere else the
                            // list has the common entries plus that guarded one.
                            if (smlModelDefine.isChina()) {
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "QQ");
                                serializer.endTag("", "Element");
                            }

                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "AIM");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "WindowsLive");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Yahoo");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Skype");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "QQ");
                            serializer.endTag("", "Element");

                            if (!smlModelDefine.isChina()) {
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "GoogleTalk");
                                serializer.endTag("", "Element");
                            }

                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "ICQ");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Jabber");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "WhatsApp");
                            serializer.endTag("", "Element");
                            serializer.startTag("", "Element");
                            serializer.attribute("", "name", "Custom");
                            serializer.endTag("", "Element");
                        serializer.endTag("", "Enum");
                        // Relation and event types are defined only for non-exchange accounts. The
                        // Relations and Events fields that use them are likewise written only for
                        // those accounts.
                        if (!"com.android.exchange".equals(accountType)) {
                            serializer.startTag("", "Enum");
                            serializer.attribute("", "name", "RELATION_TYPE");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-ASSISTANT");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-BROTHER");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-CHILD");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-DOMESTICPARTNER");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-FATHER");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-FRIEND");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-MANAGER");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-MOTHER");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-PARENT");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-PARTNER");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-REFERDBY");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-RELATIVE");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-SISTER");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "X-SPOUSE");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "Custom");
                                serializer.endTag("", "Element");
                            serializer.endTag("", "Enum");
                            serializer.startTag("", "Enum");
                            serializer.attribute("", "name", "EVENT_TYPE");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "Other");
                                serializer.endTag("", "Element");
                                serializer.startTag("", "Element");
                                serializer.attribute("", "name", "Custom");
                                serializer.endTag("", "Element");
                            serializer.endTag("", "Enum");
                        }
                    serializer.endTag("", "Enums");
                    // DataField lists each contact field with its type and limits. Text fields use
                    // maxFieldLength, which is 2000, and repeated fields carry a count taken from
                    // the caps set at the start of this pass.
                    serializer.startTag("", "DataField");
                        serializer.startTag("", "Names");
                            serializer.startTag("", "FirstName");
                            serializer.attribute("", "type", "String");
                            serializer.attribute("", "charset", "utf-16");
                            serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                            serializer.endTag("", "FirstName");
                            
                            // The nested checks drop MiddleName through ReadingLastName in China
                            // when the account is "local" or accountTypes[3]. They are written in
                            // China for the other two accounts and for every account elsewhere;
                            // FirstName is always written.
                            if (!smlModelDefine.isChina() || !"local".equals(accountType)) {
                                if (!smlModelDefine.isChina() || !"com.osp.app.signin".equals(accountType)) {
                                    serializer.startTag("", "MiddleName");
                                    serializer.attribute("", "type", "String");
                                    serializer.attribute("", "charset", "utf-16");
                                    serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                    serializer.endTag("", "MiddleName");
                                    serializer.startTag("", "LastName");
                                    serializer.attribute("", "type", "String");
                                    serializer.attribute("", "charset", "utf-16");
                                    serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                    serializer.endTag("", "LastName");
                                    serializer.startTag("", "TitleName");
                                    serializer.attribute("", "type", "String");
                                    serializer.attribute("", "charset", "utf-16");
                                    serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                    serializer.endTag("", "TitleName");
                                    serializer.startTag("", "SuffixName");
                                    serializer.attribute("", "type", "String");
                                    serializer.attribute("", "charset", "utf-16");
                                    serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                    serializer.endTag("", "SuffixName");
                                    serializer.startTag("", "ReadingFirstName");
                                    serializer.attribute("", "type", "String");
                                    serializer.attribute("", "charset", "utf-16");
                                    serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                    serializer.endTag("", "ReadingFirstName");
                                    // ReadingMiddleName is additionally left out for
                                    // com.android.exchange.
                                    if (!"com.android.exchange".equals(accountType)) {
                                        serializer.startTag("", "ReadingMiddleName");
                                        serializer.attribute("", "type", "String");
                                        serializer.attribute("", "charset", "utf-16");
                                        serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                        serializer.endTag("", "ReadingMiddleName");
                                    }
                                    serializer.startTag("", "ReadingLastName");
                                    serializer.attribute("", "type", "String");
                                    serializer.attribute("", "charset", "utf-16");
                                    serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                    serializer.endTag("", "ReadingLastName");
                                }
                            }
                        serializer.endTag("", "Names");
                        // count is this pass's maxTelNumbers: 10 for com.android.exchange and 999
                        // otherwise.
                        serializer.startTag("", "TelNumbers");
                            serializer.startTag("", "TelNumber");
                            serializer.attribute("", "count", String.valueOf(maxTelNumbers));
                                serializer.startTag("", "TelType");
                                serializer.attribute("", "type", "TEL_TYPE");
                                serializer.attribute("", "value", "Default");
                                serializer.endTag("", "TelType");
                                serializer.startTag("", "TelNum");
                                serializer.attribute("", "type", "String");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "TelNum");
                            serializer.endTag("", "TelNumber");
                        serializer.endTag("", "TelNumbers");
                        // The default EmailType value of 1 is paired with GENERAL_TYPE. Emails are
                        // capped at 3 for com.android.exchange and 999 otherwise.
                        serializer.startTag("", "Emails");
                            serializer.startTag("", "Email");
                            serializer.attribute("", "count", String.valueOf(maxEmails));
                                serializer.startTag("", "EmailType");
                                serializer.attribute("", "type", "GENERAL_TYPE");
                                serializer.attribute("", "value", "1");
                                serializer.endTag("", "EmailType");
                                serializer.startTag("", "EmailAddr");
                                serializer.attribute("", "type", "String");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "EmailAddr");
                            serializer.endTag("", "Email");
                        serializer.endTag("", "Emails");
                        // Messenger entries follow the same pattern, with a count of 3 for
                        // com.android.exchange and 999 otherwise.
                        serializer.startTag("", "MessengerIDs");
                            serializer.startTag("", "MessengerID");
                            serializer.attribute("", "count", String.valueOf(maxMessengers));
                                serializer.startTag("", "MessengerType");
                                serializer.attribute("", "type", "MESSENGER_TYPE");
                                serializer.attribute("", "value", "1");
                                serializer.endTag("", "MessengerType");
                                serializer.startTag("", "MessengerAddr");
                                serializer.attribute("", "type", "String");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "MessengerAddr");
                            serializer.endTag("", "MessengerID");
                        serializer.endTag("", "MessengerIDs");
                        // All address parts share the text type and maxFieldLength. The Address
                        // count is 3 for com.android.exchange and 999 otherwise.
                        serializer.startTag("", "Addresses");
                            serializer.startTag("", "Address");
                            serializer.attribute("", "count", String.valueOf(maxAddresses));
                                serializer.startTag("", "AddrType");
                                serializer.attribute("", "type", "ADDRESS_TYPE");
                                serializer.attribute("", "value", "1");
                                serializer.endTag("", "AddrType");
                                serializer.startTag("", "Street");
                                serializer.attribute("", "type", "text");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "Street");
                                serializer.startTag("", "City");
                                serializer.attribute("", "type", "text");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "City");
                                serializer.startTag("", "state");
                                serializer.attribute("", "type", "text");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "state");
                                serializer.startTag("", "PostalCode");
                                serializer.attribute("", "type", "text");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "PostalCode");
                                serializer.startTag("", "PObox");
                                serializer.attribute("", "type", "text");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "PObox");
                                serializer.startTag("", "country");
                                serializer.attribute("", "type", "text");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "country");
                                serializer.startTag("", "Neighborhood");
                                serializer.attribute("", "type", "text");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "Neighborhood");
                            serializer.endTag("", "Address");
                        serializer.endTag("", "Addresses");
                        // initLimits limits organizations, notes and nicknames to one entry each,
                        // for every account.
                        serializer.startTag("", "Organizations");
                            serializer.startTag("", "Organization");
                            serializer.attribute("", "count", String.valueOf(maxOrganizations));
                                serializer.startTag("", "Company");
                                serializer.attribute("", "type", "String");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "Company");
                                serializer.startTag("", "Department");
                                serializer.attribute("", "type", "String");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "Department");
                                serializer.startTag("", "Position");
                                serializer.attribute("", "type", "String");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "Position");
                            serializer.endTag("", "Organization");
                        serializer.endTag("", "Organizations");
                        serializer.startTag("", "Notes");
                            serializer.startTag("", "Note");
                            serializer.attribute("", "count", String.valueOf(maxNotes));
                                serializer.startTag("", "Content");
                                serializer.attribute("", "type", "String");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "Content");
                            serializer.endTag("", "Note");
                        serializer.endTag("", "Notes");
                        serializer.startTag("", "Nicknames");
                            serializer.startTag("", "Nickname");
                            serializer.attribute("", "count", String.valueOf(maxNicknames));
                                serializer.startTag("", "Name");
                                serializer.attribute("", "type", "String");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "Name");
                            serializer.endTag("", "Nickname");
                        serializer.endTag("", "Nicknames");
                        serializer.startTag("", "Urls");
                            serializer.startTag("", "Url");
                            serializer.attribute("", "count", String.valueOf(maxUrls));
                                serializer.startTag("", "UrlAddr");
                                serializer.attribute("", "type", "String");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "UrlAddr");
                            serializer.endTag("", "Url");
                        serializer.endTag("", "Urls");
                        // The outer and inner elements share the name Birthday. The inner one
                        // carries maxBirthdays, which is 1.
                        serializer.startTag("", "Birthday");
                            serializer.startTag("", "Birthday");
                            serializer.attribute("", "count", String.valueOf(maxBirthdays));
                                serializer.startTag("", "BirthdayDate");
                                serializer.attribute("", "type", "Date");
                                serializer.endTag("", "BirthdayDate");
                            serializer.endTag("", "Birthday");
                        serializer.endTag("", "Birthday");
                        // Anniversaries, relations and events are written only for accounts other
                        // than com.android.exchange. The anniversary count is 999, or 1 once the
                        // sales-code rule above has applied.
                        if (!"com.android.exchange".equals(accountType)) {
                            serializer.startTag("", "Anniversarys");
                                serializer.startTag("", "Anniversary");
                                serializer.attribute("", "count", String.valueOf(maxAnniversaries));
                                    serializer.startTag("", "AnniversaryDate");
                                    serializer.attribute("", "type", "Date");
                                    serializer.endTag("", "AnniversaryDate");
                                serializer.endTag("", "Anniversary");
                            serializer.endTag("", "Anniversarys");
                            serializer.startTag("", "Relations");
                                serializer.startTag("", "Relation");
                                serializer.attribute("", "count", String.valueOf(maxRelations));
                                    serializer.startTag("", "RelationType");
                                    serializer.attribute("", "type", "RELATION_TYPE");
                                    serializer.endTag("", "RelationType");
                                    serializer.startTag("", "RelationShip");
                                    serializer.attribute("", "type", "String");
                                    serializer.attribute("", "charset", "utf-16");
                                    serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                    serializer.endTag("", "RelationShip");
                                serializer.endTag("", "Relation");
                            serializer.endTag("", "Relations");
                            serializer.startTag("", "Events");
                                serializer.startTag("", "Event");
                                serializer.attribute("", "count", String.valueOf(maxEvents));
                                    serializer.startTag("", "EventType");
                                    serializer.attribute("", "type", "EVENT_TYPE");
                                    serializer.endTag("", "EventType");
                                    serializer.startTag("", "EventDate");
                                    serializer.attribute("", "type", "Date");
                                    serializer.endTag("", "EventDate");
                                serializer.endTag("", "Event");
                            serializer.endTag("", "Events");
                        }
                    serializer.endTag("", "DataField");
                    // PhonebookGroup is left out for com.android.exchange. The "com.google"
                    // account gets it without the MultiGroup element.
                    if (!"com.android.exchange".equals(accountType)) {
                        serializer.startTag("", "PhonebookGroup");
                            serializer.startTag("", "Readonly");
                            serializer.attribute("", "value", String.valueOf(readonly));
                            serializer.endTag("", "Readonly");
                            serializer.startTag("", "MaxItemCount");
                            serializer.attribute("", "value", String.valueOf(maxPhonebookItems));
                            serializer.endTag("", "MaxItemCount");
                            serializer.startTag("", "MultipleAccount");
                            serializer.attribute("", "value", String.valueOf(multipleAccount));
                            serializer.endTag("", "MultipleAccount");
                            if (!"com.google".equals(accountType)) {
                                serializer.startTag("", "MultiGroup");
                                serializer.attribute("", "value", String.valueOf(multiGroup));
                                    serializer.startTag("", "MaxCount");
                                    serializer.attribute("", "value", String.valueOf(maxGroupCount));
                                    serializer.endTag("", "MaxCount");
                                serializer.endTag("", "MultiGroup");
                            }
                            serializer.startTag("", "DataField");
                                serializer.startTag("", "Name");
                                serializer.attribute("", "type", "String");
                                serializer.attribute("", "charset", "utf-16");
                                serializer.attribute("", "MaxLength", String.valueOf(maxFieldLength));
                                serializer.endTag("", "Name");
                            serializer.endTag("", "DataField");
                        serializer.endTag("", "PhonebookGroup");
                    }
                    // Closing with the same tagName variable keeps the end tag matched to the
                    // start tag, including the derived Phonebook_ names.
                    serializer.endTag("", tagName);
                }
            }
            // The xmlns value is written as an ordinary attribute, not through the serializer's
            // namespace handling.
            serializer.startTag("", "Applications");
            serializer.attribute("", "xmlns", "http://www.samsungmonile.com/applicationlist.xsd");

            // For each appTable row, loadApplication decides whether it is supported and fills the
            // fields read below. A false result may still have overwritten some of those fields,
            // so they are read only inside this branch.
            for (int i = 0; i < appTable.length; i++) {
                if (loadApplication(i, deviceType)) {
                    serializer.startTag("", "Application");
                    // AppId, name and AppVersion are always written as attributes. Each later
                    // value becomes a child element only when non-empty, and TextUtils.isEmpty
                    // treats null as empty.
                    serializer.attribute("", "AppId", appId);
                    serializer.attribute("", "name", appName);
                    serializer.attribute("", "AppVersion", appVersion);
                    if (!TextUtils.isEmpty(appType)) {
                        serializer.startTag("", "Type");
                        serializer.text(appType);
                        serializer.endTag("", "Type");
                    }
                    if (!TextUtils.isEmpty(appCategory)) {
                        serializer.startTag("", "Category");
                        serializer.text(appCategory);
                        serializer.endTag("", "Category");
                    }
                    if (!TextUtils.isEmpty(appVersionName)) {
                        serializer.startTag("", "version");
                        serializer.text(appVersionName);
                        serializer.endTag("", "version");
                    }
                    if (!TextUtils.isEmpty(appSupportVersion)) {
                        serializer.startTag("", "SupportVersion");
                        serializer.text(appSupportVersion);
                        serializer.endTag("", "SupportVersion");
                    }
                    // platform is null for a restricted user, so no Platform child is written in
                    // that case.
                    if (!TextUtils.isEmpty(platform)) {
                        serializer.startTag("", "Platform");
                        serializer.text(platform);
                        serializer.endTag("", "Platform");
                    }
                    if (!TextUtils.isEmpty(bnrFolderPath)) {
                        serializer.startTag("", "BnRFolderPath");
                        serializer.text(bnrFolderPath);
                        serializer.endTag("", "BnRFolderPath");
                    }
                    if (!TextUtils.isEmpty(exceptFolderPath)) {
                        serializer.startTag("", "ExceptFolderPath");
                        serializer.text(exceptFolderPath);
                        serializer.endTag("", "ExceptFolderPath");
                    }
                    if (!TextUtils.isEmpty(fileList)) {
                        serializer.startTag("", "FileList");
                        serializer.text(fileList);
                        serializer.endTag("", "FileList");
                    }
                    if (!TextUtils.isEmpty(extension)) {
                        serializer.startTag("", "Extension");
                        serializer.text(extension);
                        serializer.endTag("", "Extension");
                    }
                    if (!TextUtils.isEmpty(defaultXml)) {
                        serializer.startTag("", "DefaultXml");
                        serializer.text(defaultXml);
                        serializer.endTag("", "DefaultXml");
                    }
                    if (!TextUtils.isEmpty(backupType)) {
                        serializer.startTag("", "BackupType");
                        serializer.text(backupType);
                        serializer.endTag("", "BackupType");
                    }
                    // For the app named Message, Detail is written whenever isFreeMessageEnabled
                    // is true. supportdb and DBVERSION repeat the database check from the Message
                    // section, but as text content instead of attributes. VoiceMemo never gets a
                    // Detail; every other app gets one when detail is non-empty.
                    if ("Message".equals(appName)) {
                        if (smlModelDefine.isFreeMessageEnabled(context)) {
                            serializer.startTag("", "Detail");
                            serializer.text(detail);
                            serializer.endTag("", "Detail");
                        }
                        if (smlModelDefine.hasNewMessage(context)) {
                            String version = smlModelDefine.getMmsDatabaseVersion();
                            serializer.startTag("", "supportdb");
                            serializer.text("Support");
                            serializer.endTag("", "supportdb");
                            if (!TextUtils.isEmpty(version)) {
                                serializer.startTag("", "DBVERSION");
                                serializer.text(version);
                                serializer.endTag("", "DBVERSION");
                            }
                        }
                    } else if (!"VoiceMemo".equals(appName)) {
                        if (!TextUtils.isEmpty(detail)) {
                            serializer.startTag("", "Detail");
                            serializer.text(detail);
                            serializer.endTag("", "Detail");
                        }
                    }
                    // These values come straight from the table row. The exception is
                    // encryptionLevel for index 1, which loadApplication sets from the installed
                    // version.
                    if (!TextUtils.isEmpty(encryptionFile)) {
                        serializer.startTag("", "EncryptionFile");
                        serializer.text(encryptionFile);
                        serializer.endTag("", "EncryptionFile");
                    }
                    if (!TextUtils.isEmpty(encryptionLevel)) {
                        serializer.startTag("", "EncryptionLevel");
                        serializer.text(encryptionLevel);
                        serializer.endTag("", "EncryptionLevel");
                    }
                    if (!TextUtils.isEmpty(compatibility)) {
                        serializer.startTag("", "Compatibility");
                        serializer.text(compatibility);
                        serializer.endTag("", "Compatibility");
                    }
                    if (!TextUtils.isEmpty(additionalBnrType)) {
                        serializer.startTag("", "AdditionalBnRType");
                        serializer.text(additionalBnrType);
                        serializer.endTag("", "AdditionalBnRType");
                    }
                    // Status is written only for this app name, using the value loadApplication
                    // stored for index 29.
                    if ("SHealth2".equals(appName)) {
                        serializer.startTag("", "Status");
                        serializer.text(status);
                        serializer.endTag("", "Status");
                    }
                    // DataSize appears only for the rows whose size loadApplication filled; every
                    // other row has it cleared to empty.
                    if (!TextUtils.isEmpty(dataSize)) {
                        serializer.startTag("", "DataSize");
                        serializer.text(dataSize);
                        serializer.endTag("", "DataSize");
                    }
                    serializer.endTag("", "Application");
                }
            }
            serializer.endTag("", "Applications");
            serializer.endTag("", "SDP");
            serializer.endDocument();
            // result is assigned only after endDocument succeeds, so any caught failure returns
            // the initial empty string.
            result = writer.toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks the restriction and the intent receiver, then copies row index of appTable into the
     * instance fields and looks up the installed package. Per-index rules then reject the row or
     * adjust its version, type, detail, status and size. An accepted row ends by adding its name
     * to BackupState.supportedApps and returning true. The method returns false without touching
     * that list for an excluded restricted index, for index 11 and for any rejection.
     */
    private boolean loadApplication(int index, int deviceType) {
        boolean isSupported = false;

        // A restricted user is limited to indices 13 and 17 to 20. For user 0 every index
        // continues to the receiver check.
        if (!isRestricted || (index == 13 || index == 17 || index == 18 || index == 19 || index == 20)) {
            // The receiver check comes first, so a row without a receiver is skipped before any
            // field is changed or any package is looked up.
            if (smlModelDefine.hasIntentReceiver(context, index)) {
                appId = appTable[index][1];
                appName = appTable[index][0];
                appVersion = appTable[index][2];
                appType = appTable[index][3];
                appCategory = appTable[index][4];
                appVersionName = appTable[index][5];
                appSupportVersion = appTable[index][6];

                // A non-empty column 7 gets an "Internal:" prefix. Indices 17 to 20 and 10 replace
                // that with a folder and an info XML path joined by a semicolon. An empty column
                // clears the path so the previous row's value is not reused.
                if (!TextUtils.isEmpty(appTable[index][7])) {
                    bnrFolderPath = "Internal:" + appTable[index][7];
                    if (index == 18) {
                        bnrFolderPath = "Internal:" + ";" + "Internal:\\_SamsungBnR_\\ABR\\PhotoInfo.xml";
                    } else if (index == 17) {
                        bnrFolderPath = "Internal:" + ";" + "Internal:\\_SamsungBnR_\\ABR\\MusicInfo.xml";
                    } else if (index == 19) {
                        bnrFolderPath = "Internal:" + ";" + "Internal:\\_SamsungBnR_\\ABR\\VideoInfo.xml";
                    } else if (index == 10) {
                        bnrFolderPath = "Internal:\\Sounds\\" + ";" + "Internal:\\_SamsungBnR_\\ABR\\VoiceMemoInfo.xml";
                    } else if (index == 20) {
                        bnrFolderPath = "Internal:" + ";" + "Internal:\\_SamsungBnR_\\ABR\\DocumentInfo.xml";
                    }
                } else {
                    bnrFolderPath = "";
                }
                exceptFolderPath = appTable[index][8];
                fileList = appTable[index][9];
                extension = appTable[index][10];
                defaultXml = appTable[index][11];
                backupType = appTable[index][12];
                detail = appTable[index][13];
                encryptionFile = appTable[index][14];
                compatibility = appTable[index][15];
                additionalBnrType = appTable[index][16];
                encryptionLevel = appTable[index][17];
                // dataSize is cleared for every row because only indices 28 and 33 set it.
                dataSize = "";

                PackageInfo packageInfo = null;

                // For index 10, column 1 holds several package names separated by semicolons, and
                // the first installed one supplies packageInfo. For example, "a;b" with only b
                // installed uses b. If none is installed the row is rejected.
                if (index == 10) {
                    String[] packageNames = appId.split(";");
                    for (int i = 0; i < packageNames.length; i++) {
                        packageInfo = smlNpsService.getPackageInfoSafe(context, packageNames[i]);
                        if (packageInfo != null) {
                            break;
                        }
                    }
                    if (packageInfo == null) {
                        return false;
                    }
                } else {
                    // For other rows packageInfo may be null; whether that rejects the row depends
                    // on the index rules below.
                    packageInfo = smlNpsService.getPackageInfoSafe(context, appId);
                }

                // Index 11 skips this whole block, including the final acceptance, so it returns
                // false even after its fields are loaded.
                if (index != 11) {
                    // Index 1 needs the package. A versionCode of 3 or higher selects level_2 and
                    // a lower one selects level_1, replacing the value from column 17.
                    if (index == 1) {
                        if (packageInfo == null) {
                            return false;
                        }
                        if (packageInfo.versionCode >= Integer.parseInt("3")) {
                            encryptionLevel = "level_2";
                        } else {
                            encryptionLevel = "level_1";
                        }
                    }
                    // Index 2 is rejected only when installed with a versionCode below the table's
                    // version column. If the package is absent, the row passes.
                    if (index == 2) {
                        if (packageInfo != null && packageInfo.versionCode < Integer.valueOf(appVersion)) {
                            return false;
                        }
                    } else if (index == 6) {
                    	// Index 6 needs this CSC feature to equal the compared literal exactly.
                    	// The empty default fails the check.
                    	if (!"VZW".equals(CscFeature.getInstance().getString("CscFeature_Kies_ConfigOpLocationSettingBackup", ""))) {
                    		return false;
                    	}
                    } else if (index == 7) {
                        // Index 7 depends only on the Wi-Fi API check, not on its package.
                        if (!smlModelDefine.isWifiSupportSecApi(context)) {
                            return false;
                        }
                    } else if (index == 10) {
                        // Index 10 also needs API level 17 or later. The packageInfo check repeats
                        // the earlier lookup result.
                        if (packageInfo == null || Build.VERSION.SDK_INT < 17) {
                            return false;
                        }
                    } else if (index == 5) {
                        // For index 5, versionCode 100 to 199 is rejected, for example 150. Any
                        // other code of 4 or above raises the version name to 2.0 and the support
                        // list to 1.0;2.0, for example 200. Codes 1 to 3 keep the table values.
                        if (packageInfo == null || (packageInfo.versionCode >= 100 && packageInfo.versionCode <= 199)) {
                            return false;
                        }
                        if (packageInfo.versionCode >= 4) {
                            appVersionName = "2.0";
                            appSupportVersion = "1.0;2.0";
                        }
                    } else if (index == 4) {
                        // Index 4 needs the package, and its versionCode replaces appVersion. The
                        // version name and support list are derived from versionName only when
                        // versionCode is above 1.
                        if (packageInfo == null) {
                            return false;
                        }
                        appVersion = String.valueOf(packageInfo.versionCode);
                        if (packageInfo.versionCode > 1) {
                            String versionName = packageInfo.versionName;
                            // Major.minor of the version name, scaled by ten
                            double version = Float.valueOf(versionName.substring(0, versionName.indexOf('.') + 2)) * 10.0f;
                            // Worked example: versionName 3.5.2 gives indexOf 1, substring "3.5"
                            // and a version of 35.0. A name starting 3.0 gives exactly 30.0 and is
                            // rejected here, and one starting 4.5 gives 45.0 and is rejected
                            // further down.
                            if (version == 30.0) {
                                return false;
                            }
                            // Locale.US keeps a dot as the decimal separator whatever the device
                            // locale, so 35.0 is written as "35.0" and not "35,0".
                            appVersionName = String.format(Locale.US, "%.1f", Double.valueOf(version));
                            // Resolves "auto" here as the shared step below does. By the time that
                            // step runs appType is no longer "auto", so it leaves the value
                            // unchanged.
                            if ("auto".equals(appType)) {
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    appType = "download";
                                } else {
                                    appType = "preload";
                                }
                            }
                            // For version 35.0 this gives "1.0;2.5;35.0;25.0~25.9;250.0~299.0":
                            // the derived name sits between fixed entries and ranges.
                            appSupportVersion = "1.0;2.5;" + appVersionName + ";25.0~25.9" + ";250.0~299.0";
                            // Versions from 31.0 up to, but not including, 40.0 get ";restoreonly"
                            // appended to detail. Versions of 40.0 and above reject the row.
                            if (version >= 31.0 && version < 40.0) {
                                detail = detail.concat(";restoreonly");
                            } else if (version >= 40.0) {
                                return false;
                            }
                        }
                    } else if (index == 13) {
                        // Index 13 needs the package and rejects only the exact combination of
                        // versionCode 1 with versionName "2.9.9".
                        if (packageInfo == null || (packageInfo.versionCode == 1 && "2.9.9".equals(packageInfo.versionName))) {
                            return false;
                        }
                    } else if (index == 24) {
                        // On Lollipop or later detail is cleared first and may then be replaced
                        // from the meta-data read below.
                        if (smlModelDefine.isLollipopOrLater()) {
                        	detail = "";
                        }

                        ApplicationInfo appInfo = null;
                        try {
                            // This row depends on another package's meta-data. If that package is
                            // missing, NameNotFoundException leaves appInfo null and the row is
                            // rejected.
                            appInfo = context.getPackageManager().getApplicationInfo("com.sec.android.Kies", PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (appInfo == null) {
                            return false;
                        }
                        // Missing meta-data or false flags keep the table's version values and
                        // detail. Bundle.getBoolean returns false for an absent key.
                        Bundle metaData = appInfo.metaData;
                        if (metaData != null) {
                            if (metaData.getBoolean("kies_support_databackup")) {
                                appVersionName = "3.0";
                                appSupportVersion = "2.0;3.0";
                            }
                            if (metaData.getBoolean("kies_support_appinfo_xml")) {
                                detail = "SupportXmlInfo";
                            }
                        }
                    } else if (index == 28) {
                        // Index 28 appends ";SupportImage" when Memo reports availability. It then
                        // records the current backup size for its package id.
                        if (Memo.isMemoAvailable()) {
                        	detail = detail.concat(";SupportImage");
                        }
                        dataSize = String.valueOf(BackupRestoreManager.getBackupSize(appId));
                    } else if (index == 29) {
                    	// Index 29 is reported only with a non-empty lock state. That state is
                    	// kept in status for the Status element.
                    	String state = smlModelDefine.getSHealthLockState(context);
                        if (!TextUtils.isEmpty(state)) {
                        	status = state;
                        } else {
                            return false;
                        }
                    } else if (index == 33) {
                        // Index 33 records its backup size like index 28, with no other change.
                        dataSize = String.valueOf(BackupRestoreManager.getBackupSize(appId));
                    } else if (index == 27
                            || ((index == 0 || index == 8) && (smlModelDefine.isNetworkUnsupported(context) || smlModelDefine.isNotVoiceCapable(context)))
                            || (index == 14 && (deviceType == 2 || deviceType == 4))
                            || (index == 25 && deviceType != 3)
                            || (index == 15 && deviceType != 4)
                            || (index == 26 && deviceType != 1)
                            || (index == 16 && deviceType != 2)
                            || ((index == 14 || index == 15 || index == 16 || index == 25 || index == 26) && packageInfo == null)) {
                        // Reached only by indices without a branch above. Index 27 is always
                        // rejected; 0 and 8 are rejected when network is unsupported or the device
                        // is not voice capable; 14 is rejected for device types 2 and 4; 25, 15,
                        // 26 and 16 need types 3, 4, 1 and 2; those five also need their package.
                        // With deviceType 2, only 16 can pass, if installed.
                        return false;
                    }

                    // For any installed package the real versionCode replaces the table version.
                    // An appType of "auto" becomes "download" or "preload" depending on
                    // FLAG_SYSTEM.
                    if (packageInfo != null) {
                        appVersion = String.valueOf(packageInfo.versionCode);
                        if ("auto".equals(appType)) {
                            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                appType = "download";
                            } else {
                                appType = "preload";
                            }
                        }
                    }

                    // Save supported applications to BackupState
                    if (index == 32) {
                        // Index 32 first adds RCSMessage, preceded by FreeMessage when that
                        // feature is enabled, and then adds its own name below.
                        if (smlModelDefine.isFreeMessageEnabled(context)) {
                            BackupState.supportedApps.add("FreeMessage");
                        }
                        BackupState.supportedApps.add("RCSMessage");
                    }
                    // Each accepted row adds its appName, so the list holds the written
                    // Application names plus the extra names from index 32.
                    BackupState.supportedApps.add(appName);
                    isSupported = true;
                }
            }
        }

        // This value stays false when the restriction, the receiver check or the index 11 rule
        // stops the row. Rejections inside the rules return false earlier.
        return isSupported;
    }
}
