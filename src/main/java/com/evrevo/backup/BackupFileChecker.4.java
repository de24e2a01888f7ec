/*
 * Restores contact backups from external storage and loads the item counts that drive those
 * restores. The count loaders parse XML info files into shared static counters (contacts, groups,
 * profile, SMS, MMS, RCS and a request time window). prepareContactBulk reads those counters to
 * decide whether to start a restore on a new thread. runBulkContactRestore then imports groups
 * first, then each per-account contact file, then the profile file, deleting each backup file
 * after use. A one-element int array is passed through every import so notification progress keeps
 * counting across files, which means the counters must be loaded before any restore step runs.
 */
package com.evrevo.backup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.evrevo.NpsLogger;
import com.evrevo.R;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.DecodedVCard;
import com.evrevo.util.Marker;
import com.evrevo.util.VCardCodec;
import com.evrevo.xml.AccountParser;
import com.evrevo.xml.BackupAppTable;
import com.evrevo.xml.DateRangeParser;
import com.evrevo.xml.TypeListParser;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * All state is static and shared by every caller, so a count loaded by one call is what the next
 * restore step reads.
 */
public class BackupFileChecker implements Marker, BackupAppTable {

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
    static int messageCount = 0;
    static int mmsCount = 0;
    static int sendRcsCount = 0;
    /**
     * Message time window; both are reset to 0 when the file is missing, either value is negative,
     * or parsing throws.
     */
    public static long requestStartTime = 0L;
    public static long endTime = 0L;
    /**
     * True only while restoreBulkContact runs, from before the import until after the delayed file
     * deletion.
     */
    public static boolean bulkCopying = false;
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
     * Both are reset to 0 on every loadMessageCounts call.
     */
    static int callFlag = 0;
    static int sendmmsIndex = 0;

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
            smlNpsService.showNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
        }
        ContentResolver cr = null;
        if (smlNpsService.appContext != null) {
            cr = smlNpsService.appContext.getContentResolver();
        }
        ArrayList<DecodedVCard> myProfile = new ArrayList<DecodedVCard>();
        // fetchMyProfile fills myProfile with the profile already on the device and returns a
        // code; "8" ends the step at once, and "0" selects the branch that reapplies that profile
        // after an asynchronous send.
        String callInABR = ContactUpdater.fetchMyProfile(cr, myProfile);
        if ("8".equals(callInABR)) {
            if (smlNpsService.appContext != null) {
                smlNpsService.completeNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_Contact));
            }
            return 0;
        }
        File f = new File(filename);
        // A missing file leaves intRead at 0 and skips all reading, so the method returns 0 after
        // the fail notification.
        if (!f.exists()) {
            NpsLogger.log(1, "file is not exists!!");
            if (smlNpsService.appContext != null) {
                smlNpsService.failNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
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
                        ArrayList<DecodedVCard> contactdb = VCardCodec.parseAll(contact_db);
                        if (contactdb == null) {
                            NpsLogger.log(1, "contactdb is null");
                            if (smlNpsService.appContext != null) {
                                smlNpsService.failNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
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
                                smlNpsService.updateNotification(mNotification, noti, -65535, flag[0], sendTotCount);
                            } else {
                                smlNpsService.updateNotification(mNotification, noti, -65535, flag[0], sendTotCount + contactCount);
                            }

                            smlModelDefine.boostCpu("UP");

                            // Value lengths are summed per card and passed to the batch send; only
                            // primaryLen is reset after a successful batch.
                            if (contactdb.get(i).primaryInfo.value != null) {
                                primaryLen += contactdb.get(i).primaryInfo.value.length();
                            }
                            if (contactdb.get(i).secondaryInfo.value != null) {
                                secondaryLen += contactdb.get(i).secondaryInfo.value.length();
                            }
                            if (contactdb.get(i).tertiaryInfo.value != null) {
                                tertiaryLen += contactdb.get(i).tertiaryInfo.value.length();
                            }
                            list.add(new ContactBatch(contactdb.get(i)));
                            sendProfileTotalCount++;
                            // contacts are written in batches of 20
                            if (list.size() == 20 || i == contactdb.size() - 1 && list.size() > 0) {

                                smlModelDefine.boostCpu("UP");

                                // With code "0", an empty ContactUpdater.contactList uses the
                                // synchronous send; otherwise the batch goes through sendAsync and
                                // the saved profile is written back, and groupId is not reassigned
                                // on that path.
                                if ("0".equals(callInABR)) {
                                    if (ContactUpdater.contactList.isEmpty()) {
                                        NpsLogger.log(1, "contactList is Empty");
                                        groupId = ContactBatch.send(cr, list, 0, primaryLen, secondaryLen);
                                    } else {
                                        ContactBatch.sendAsync(cr, list, 0, primaryLen, secondaryLen);
                                        ContactUpdater.updateMyProfile(myProfile, cr);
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
                smlNpsService.completeNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_Contact));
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

        ArrayList<NameKey> activeAccount = new ArrayList<>();
        // Device accounts are collected first; backups belonging to them are skipped below.
        collectActiveAccounts(activeAccount);

        // Groups are imported only when the info file reported any, and always before contacts.
        if (groupCount > 0) {
            createBulkGroup(groupBin, activeAccount);
        }

        smlNpsService.showNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_updating_Contact));
        if (contactCount > 0) {
            // skip backups of accounts that are already active on this device
            for (int acs = 0; acs < activeAccount.size(); acs++) {
                for (int grps = 0; grps < contactFiles.size(); grps++) {
                    if (contactFiles.get(grps).contains(activeAccount.get(acs).getName()) &&
                            contactFiles.get(grps).contains(activeAccount.get(acs).getType())) {
                        contactFiles.remove(grps);
                    }
                }
                for (int acc = 0; acc < accounts.size(); acc++) {
                    if (accounts.get(acc).getName().contains(activeAccount.get(acs).getName()) &&
                            accounts.get(acc).getName().contains(activeAccount.get(acs).getType())) {
                        // getCount is parsed with Integer.valueOf, so a non-numeric count throws
                        // NumberFormatException out of this method.
                        contactCount = contactCount - Integer.valueOf(accounts.get(acc).getCount());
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
                smlNpsService.completeNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_Contact));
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
    public static int createBulkGroup(String filename, ArrayList<NameKey> myAccount) {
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
        bulkCopying = true;

        NotificationManager mNotification = (NotificationManager) smlNpsService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Builder noti = new Builder(smlNpsService.appContext);

        smlNpsService.showNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_updating_Contact));

        if (filename.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + bulkContactFileName)) {
            importContacts(filename, mNotification, noti, flag);
        }
        // No profile step follows this path, so a zero profile count closes the notification here.
        if (sendTotCount == 0) {
            smlNpsService.completeNotification(mNotification, noti, -65535, smlNpsService.appContext.getString(R.string.bulk_Contact));
        }

        if (filename.equals(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/MDG/" + bulkContactImportBinFileName)) {
            importVcard(filename);
        }

        resetAsyncDb(smlNpsService.appContext, 11);

        try {
            // Waits a fixed 8 seconds before deleting the file and clearing bulkCopying; an
            // interrupt is printed and the method continues.
            Thread.sleep(8000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        deleteBackupFiles(filename);
        bulkCopying = false;
        // Runs only after bulkCopying is set back to false.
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
        callFlag = 0;
        sendmmsIndex = 0;
        if (!smlModelDefine.isExistingFile(path)) {
            messageCount = 0;
            mmsCount = 0;
            sendRcsCount = 0;
        } else {
            byte[] info = smlModelDefine.readFileBytes(path);
            String infoContent = new String(info);
            AccountParser mParser = new AccountParser(infoContent);
            ArrayList<String> countList = mParser.parseCounts();
            if (!countList.isEmpty()) {
                messageCount = Integer.valueOf(countList.get(0));
                mmsCount = Integer.valueOf(countList.get(1));
                // RCS is read only when exactly three counts exist; with two it keeps its earlier
                // value.
                if (countList.size() == 3) sendRcsCount = Integer.valueOf(countList.get(2));
            }
            NpsLogger.log(1, "SMS_COUNT : " + messageCount + ", MMS_COUNT : " + mmsCount + ", RCS_COUNT : " + sendRcsCount);

            if (messageCount == 0) {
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
            result = messageCount + mmsCount;
        }
        return result;
    }


    public static void loadRequestTime() {
        String path = smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message/requesttime.xml";

        try {
            if (!smlModelDefine.isExistingFile(path)) {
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
            if (!smlModelDefine.isExistingFile(infoFileName) &&
                    !smlModelDefine.isExistingFile(newInfoFileName)) {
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

                if (smlModelDefine.isExistingFile(newInfoFileName)) {
                    NpsLogger.log(1, "AsyncPIMSCountNewFileName");
                    byte[] info2 = smlModelDefine.readFileBytes(newInfoFileName);
                    String infoContent2 = new String(info2);

                    AccountParser mParser2 = new AccountParser(infoContent2);
                    mParser2.parseAccounts(accounts);

                    for (int i = 0; i < accounts.size(); ++i) {
                        // Per-account counts are added to the base count. For example, an info
                        // file with 100, 2 and 1 plus accounts of 30 and 20 gives contactCount 150
                        // and counts [150, 1].
                        contactCount = Integer.valueOf(accounts.get(i).getCount()) + contactCount;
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
            smlModelDefine.deleteFilesInFolder(deletePath);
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
    public static void collectActiveAccounts(ArrayList<NameKey> activeAccount) {
        if (smlNpsService.appContext != null) {
            AccountManager manager = AccountManager.get(smlNpsService.appContext);
            if (manager != null) {
                for (Account account : manager.getAccounts()) {
                    NameKey key = new NameKey();
                    key.setType(account.type);
                    key.setName(account.name);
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
        if (!smlModelDefine.isExistingFile(newInfoFileName)) {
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

}
