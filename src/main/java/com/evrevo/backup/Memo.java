package com.evrevo.backup;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.evrevo.NpsLogger;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;
import com.evrevo.util.CalendarEvent;
import com.evrevo.util.VCalendarCodec;

import java.util.function.BooleanSupplier;

/**
 * One memo of a memo restore file, and the ways to hand it to each memo app: stored in the memo
 * app's or the pen-memo widget's provider, or sent to the memo app, which replies when it has it.
 * Each returns 0 on failure, which stops the restore loop.
 */
public class Memo {
    private static final String REQUEST_RESTORE_MEMO = "com.evrevo.intent.action.REQUEST_RESTORE_MEMO";
    private static final long HAND_OVER_LIMIT_MS = 30000L;
    public String text;

    /**
     * The memo text is the block's DESCRIPTION (kept in the parsed event's description field).
     * Returns null for empty input.
     */
    public static Memo fromSyncString(String vcal) {
        CalendarEvent event = VCalendarCodec.parseEvent(vcal);
        if (event == null) {
            return null;
        }
        Memo memo = new Memo();
        memo.text = event.description;
        return memo;
    }

    public static int insertMemo(ContentResolver cr, Memo memo, int id) {
        ContentValues values = new ContentValues();
        values.put("content", memo.text);
        return rowId(cr.insert(memoUri(), values));
    }

    /** One row of the pen-memo store per page; the first page's id. */
    public static int insertPenMemo(ContentResolver cr, Memo memo, int id) {
        String[] pages = "Tablet".equals(smlModelDefine.getDeviceType())
                ? MemoRecord.paginateLargeText(memo.text) : MemoRecord.paginateText(memo.text);
        int first = 0;
        for (String page : pages) {
            ContentValues values = new ContentValues();
            values.put("Text", page);
            int row = rowId(cr.insert(Uri.parse("content://com.sec.android.widgetapp.q1_penmemo/PenMemo"), values));
            if (row == 0) {
                return 0;
            }
            first = first == 0 ? row : first;
        }
        return first;
    }

    public static int sendMemoIntent(ContentResolver cr, Memo memo, int id) {
        BackupFileChecker.memoResponseReceived = false;
        return handOver("com.sec.android.app.memo", memo, () -> BackupFileChecker.memoResponseReceived);
    }

    public static int sendPenMemoIntent(ContentResolver cr, Memo memo, int id) {
        MemoRecord.sMemo1Restored = false;
        return handOver("com.sec.android.widgetapp.diotek.smemo", memo, () -> MemoRecord.sMemo1Restored);
    }

    public static int sendNewMemoIntent(ContentResolver cr, Memo memo, int id) {
        BackupRestoreManager.sMemo2Restored = false;
        return handOver("com.samsung.android.app.memo", memo, () -> BackupRestoreManager.sMemo2Restored);
    }

    public static int updateMemo(ContentResolver cr, Memo memo, int id) {
        ContentValues values = new ContentValues();
        values.put("content", memo.text);
        return cr.update(memoUri(), values, "_id = ?", new String[] { String.valueOf(id) }) > 0 ? id : 0;
    }

    /** The memo app's store (memo app type 1), as createMemos names it. */
    private static Uri memoUri() {
        return Uri.parse("Tablet".equals(smlModelDefine.getDeviceType())
                ? "content://com.sec.android.app/memo/all" : "content://com.samsung.sec.android/memo/all");
    }

    private static int rowId(Uri row) {
        return row == null ? 0 : (int) ContentUris.parseId(row);
    }

    /**
     * Hands the memo's text to the memo app's package (action REQUEST_RESTORE_MEMO, extra "text")
     * and waits up to HAND_OVER_LIMIT_MS for the flag its reply sets: 1 when it came, else 0.
     */
    private static int handOver(String packageName, Memo memo, BooleanSupplier replied) {
        smlNpsService.appContext.sendBroadcast(new Intent(REQUEST_RESTORE_MEMO).setPackage(packageName)
                .putExtra("text", memo.text));
        try {
            if (smlModelDefine.waitFor(replied, HAND_OVER_LIMIT_MS)) {
                return 1;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 0;
        }
        NpsLogger.log(2, packageName + ": no reply to the memo");
        return 0;
    }

    /**
     * Whether the memo backup carries images; no memo app here offers that.
     */
    public static boolean isMemoAvailable() {
        return false;
    }
}
