package com.evrevo.backup;

import android.content.ContentResolver;

/**
 * One memo of a memo restore file, and the ways to hand it to each memo app.
 */
public class Memo {
    public String text;

    public static Memo fromSyncString(String vcal) {
        return null;
    }

    public static int insertMemo(ContentResolver cr, Memo memo, int id) {
        return 0;
    }

    public static int insertPenMemo(ContentResolver cr, Memo memo, int id) {
        return 0;
    }

    public static int sendMemoIntent(ContentResolver cr, Memo memo, int id) {
        return 0;
    }

    public static int sendPenMemoIntent(ContentResolver cr, Memo memo, int id) {
        return 0;
    }

    public static int sendNewMemoIntent(ContentResolver cr, Memo memo, int id) {
        return 0;
    }

    public static int updateMemo(ContentResolver cr, Memo memo, int id) {
        return 0;
    }

    public static boolean isMemoAvailable() {
        return false;
    }
}
