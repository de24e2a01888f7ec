/*
 * Package-private static boolean flags hold sync state: asyncRunning and importDone for the run as
 * a whole, and one ...Idle flag per item kind. Every flag starts at its resting value, false for
 * asyncRunning and true for all others. The private constructor stops instances being made, so the
 * flags are only reached statically.
 */
package com.evrevo.backup;

/**
 * Per-item sync state that BackupFileChecker.buildStatusString and isAsyncing read. Nothing
 * writes these flags, so every item stays idle and no sync is running.
 */
final class ItemSyncState {
    static boolean asyncRunning = false;
    static boolean importDone = true;
    static boolean importIdle = true;
    static boolean brokerIdle = true;
    static boolean contactIdle = true;
    static boolean calendarIdle = true;
    static boolean taskIdle = true;
    static boolean memoIdle = true;
    static boolean smsIdle = true;
    static boolean mmsIdle = true;
    static boolean callLogIdle = true;
    static boolean bookmarkIdle = true;
    static boolean alarmIdle = true;
    static boolean settingsIdle = true;
    static boolean emailIdle = true;
    static boolean accountIdle = true;
    static boolean noteIdle = true;
    static boolean threadIdle = true;
    static boolean storyIdle = true;
    static boolean sdocIdle = true;
    static boolean scheduleIdle = true;
    static boolean voiceIdle = true;
    static boolean photoIdle = true;
    static boolean videoIdle = true;
    static boolean musicIdle = true;
    static boolean documentIdle = true;
    static boolean appIdle = true;

    private ItemSyncState() {
    }
}
