/*
 * Reports the progress of backup and restore work as a text status and as a yes/no check. Both
 * read the static flags here and the idle flags of ItemSyncState, which other code sets. The class
 * also checks that every name listed in a backup XML file lies beside it, removes async records of
 * one type from BackupDatabase, deletes leftover import files, refreshes message threads and reads
 * or sets an app-op mode for this app. Three static Hashtables map calendar uids, contact ids and
 * calendar ids. The two id maps must be created by their init methods before any put, and their
 * clear methods drop them again.
 */
package com.evrevo.backup;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.defines.SyncDefines;
import com.evrevo.item.ItemDefines;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import org.xmlpull.v1.XmlPullParserException;

// Async status, the message mode, the message thread refresh and the contact and calendar id tables.
public class BackupFileChecker implements SyncDefines, ItemDefines
{
    static byte[] bulkFileBytes;
    static byte[] cipherKeyB;
    static String pendingPath = null;
    static int  contactCount = 0;
    static int batchLimit = 0;
    static int resultCode = 0;
    static int smsCount = 0;
    static int mmsCount = 0;
    static int bulkCountP = 0;
    public static long requestStartTime = 0L;
    public static long endTime = 0L;
    /**
     * These public flags are read by buildStatusString and isAsyncing, each under its own bit of
     * the status mask.
     */
    public static boolean bulkInProgress = false;
    public static boolean bigBulkActive = false;
    public static boolean appOpsHeld = false;
    public static boolean bulkPending = false;
    public static boolean cancelled = false;
    public static boolean isAborted = false;
    public static String smsBulkFile = "SMSBulk.bin";
    /**
     * Only these six .bk names are removed by deleteImportFiles; the .bin names below are not
     * touched there.
     */
    static String contactImportFileName = "ContactImport.bk";
    static String calendarImportFile = "CalendarImport.bk";
    static String smsImportBackup = "SMSImport.bk";
    static String mmsImportBackup = "MMSImport.bk";
    static String taskImportBackup = "TaskImport.bk";
    static String memoImportBackup = "MemoImport.bk";
    static String smsBinFile = "SMSImport.bin";
    public static final byte[] magicBytes = {
        (byte)129, 8, 3, 4 };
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
        SQLiteDatabase database = BackupDatabase.open(context);
        int ai[] = BackupDatabase.getIdsByType(database, i1);
        if (ai.length > 0)
        {
            for (int j1 = 0; j1 < ai.length; j1++)
            {
                BackupDatabase.deleteById((long)ai[j1], database);
            }

        }
        BackupDatabase.close(database);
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
