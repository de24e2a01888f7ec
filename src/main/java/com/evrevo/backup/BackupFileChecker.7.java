package com.evrevo.backup;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrevo.ContactStore;
import com.evrevo.NpsLogger;
import com.evrevo.TimerManager;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.Marker;
import com.evrevo.xml.BackupAppTable;
import java.io.UnsupportedEncodingException;

public class BackupFileChecker implements Marker, BackupAppTable {
    public static boolean appOpsHeld = false;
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
    public static boolean bulkPending = false;
    public static String smsBulkFile = "SMSBulk.bin";
    public static String mmsBulkFile = "MMSBulk.bin";
    public static TimerManager backupTask = new TimerManager();

    static String pendingPath = null;
    static int contactCount = 0;
    static int resultCode = 0;
    static String pendingPath2 = null;
    static int calendarGroupCount = 0;
    static int smsCount = 0;
    static int mmsCount = 0;
    static int bulkCountP = 0;
    static byte[] cipherKeyB;
    static byte[] bulkFileBytes;
    static String contactImportFileName = "ContactImport.bk";
    static String smsBinFile = "SMSImport.bin";
    static int notificationIdStep1 = 420;
    static int notificationIdStep2 = 423;
    static int notificationIdStep3 = 426;
    static int notificationIdStep4 = 429;
    static int notificationIdStep5 = 432;
    static int calendarDone = 0;

    public static int importSmsBlocks(byte[] data) {
        int blockCount = 0;
        int blockSize = 0;
        String[] records = new String[smsCount];
        int[] blockSizes = new int[smsCount];
        NpsLogger.log(1, "SMS_Import");
        updateCalendarProgress(0, 0);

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
            updateCalendarProgress(0, index);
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

            if (ContactStore.insertMessage(notificationId, "", fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[7], fields[6], fields[9], fields[10]).charAt(0) == 48) {
                ++inserted;
            } else {
                result = 0;
                break;
            }
        }

        updateCalendarProgress(0, smsCount);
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
        updateCalendarProgress(0, 0);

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
                updateCalendarProgress(0, index);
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
                    String insertResult = ContactStore.insertMessage(notificationId, "", fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[7], fields[6], fields[9], fields[10]);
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

            updateCalendarProgress(0, smsCount);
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
        bulkFileBytes = readFileBytes(path);
        if (bulkFileBytes != null) {
            count = 0;
            // Each message block ends with commandSequence21
            for (int i = 0; i < bulkFileBytes.length; i++) {
                if (i + 3 < bulkFileBytes.length && bulkFileBytes[i] == commandSequence21[0] && bulkFileBytes[i + 1] == commandSequence21[1] && bulkFileBytes[i + 2] == commandSequence21[2] && bulkFileBytes[i + 3] == commandSequence21[3]) {
                    count++;
                }
            }

            calendarDone = 0;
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
                if (MessageBackup.parseSmsJson(messageDir)) {
                    NpsLogger.log(1, "Success paser Json SMS");
                    if (smlModelDefine.isExistingFile(smsJson)) {
                        NpsLogger.log(1, "sms_restore.json exist");
                        smlModelDefine.encryptJsonFile(smsJson, smsBackup);
                    }
                } else {
                    NpsLogger.log(1, "Fail paser Json SMS");
                }

                if (MessageBackup.parseMmsJson(messageDir)) {
                    NpsLogger.log(1, "Success paser Json MMS");
                    if (smlModelDefine.isExistingFile(mmsJson)) {
                        NpsLogger.log(1, "mms_restore.json exist");
                        smlModelDefine.encryptJsonFile(mmsJson, mmsBackup);
                    }
                } else {
                    NpsLogger.log(1, "Fail paser Json MMS");
                }

                // Ten minutes per thousand messages, plus ten minutes
                long timeout = (smsCount + mmsCount) / 1000 * 600000L + 600000L;
                backupTask.startTimer("JsonMessage", timeout, false);
                BackupState.sendRestoreIntent("com.samsung.android.intent.action.REQUEST_RESTORE_MESSAGE_FILE", messageDir, smlModelDefine.getLibCryptionKeyOrNull(), "Kies", 0, appTable[32][1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setMessageMode(manager, false);
        resetAsyncDb(smlNpsService.appContext, 13);
        BackupState.messageRestoreDone = true;
        smlModelDefine.sendSsrmTransferBroadcast(false);
        if (BackupState.otherRestoreDone && BackupState.messageRestoreDone) {
            BackupState.restoreDone = true;
            if (!smlModelDefine.hasJsonMessage(smlNpsService.appContext)) {
                deleteBackupFiles(smlModelDefine.getExternalStoragePath() + "/_SamsungBnR_/ABR/Message");
            }
        }

        return 0;
    }
}
