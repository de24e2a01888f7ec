package com.evrevo.backup;

import android.content.ContentResolver;

import com.evrevo.NpsLogger;
import com.evrevo.util.CalendarEvent;
import com.evrevo.util.VCalendarCodec;

/**
 * One memo of a memo restore file, and the ways to hand it to each memo app. The memo apps'
 * providers and intents are not known to this code, so handing a memo over fails (returns 0)
 * and the restore loop stops there.
 */
public class Memo {
    public String text;

    /**
     * The memo text is the block's DESCRIPTION (kept in the parsed event's location field).
     * Returns null for empty input.
     */
    public static Memo fromSyncString(String vcal) {
        CalendarEvent event = VCalendarCodec.parseEvent(vcal);
        if (event == null) {
            return null;
        }
        Memo memo = new Memo();
        memo.text = event.location;
        return memo;
    }

    public static int insertMemo(ContentResolver cr, Memo memo, int id) {
        return unsupported("insertMemo");
    }

    public static int insertPenMemo(ContentResolver cr, Memo memo, int id) {
        return unsupported("insertPenMemo");
    }

    public static int sendMemoIntent(ContentResolver cr, Memo memo, int id) {
        return unsupported("sendMemoIntent");
    }

    public static int sendPenMemoIntent(ContentResolver cr, Memo memo, int id) {
        return unsupported("sendPenMemoIntent");
    }

    public static int sendNewMemoIntent(ContentResolver cr, Memo memo, int id) {
        return unsupported("sendNewMemoIntent");
    }

    public static int updateMemo(ContentResolver cr, Memo memo, int id) {
        return unsupported("updateMemo");
    }

    private static int unsupported(String name) {
        NpsLogger.log(2, name + ": memo app not supported");
        return 0;
    }

    /**
     * Whether the memo backup carries images; no memo app here offers that.
     */
    public static boolean isMemoAvailable() {
        return false;
    }
}
