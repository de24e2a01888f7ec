package com.evrevo;

import android.content.ContentResolver;

import com.evrevo.backup.CalendarEvent;
import com.evrevo.backup.TaskProvider;

/**
 * State and single-item helpers shared by the service's receivers and the bulk restores.
 */
public class ContactStore {
    public static boolean storageLow;

    // Reply for the PC to an auto-connection request: responseText is valid once responseStatus is 1.
    public static String responseText;
    public static int responseStatus;

    /**
     * Media lists are built only while the device storage is not low.
     */
    public static boolean isBackupEnabled() {
        return !storageLow;
    }

    /**
     * Replaces the characters that a file name cannot hold and drops those XML cannot hold.
     */
    public static String normalizeFileName(String name) {
        return normalizeText(name.replaceAll("[\\\\/:*?\"<>|]", "_"));
    }

    /**
     * Drops the characters that XML 1.0 cannot hold (control characters other than tab, line
     * feed and carriage return, and lone surrogates).
     */
    public static String normalizeText(String text) {
        return text.replaceAll("[^\\u0009\\u000A\\u000D\\u0020-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]", "");
    }

    public static String normalizeSmil(String smil) {
        return normalizeText(smil);
    }

    private static ContentResolver resolver() {
        return smlNpsService.appContext.getContentResolver();
    }

    public static int insertEvent(String vcal) {
        return CalendarEvent.insertEvent(resolver(), CalendarEvent.parse(vcal), 0);
    }

    public static int updateEvent(String id, String vcal) {
        return CalendarEvent.updateEvent(resolver(), CalendarEvent.parse(vcal), Integer.parseInt(id));
    }

    public static String insertTask(String vcal) {
        return TaskProvider.insertTask(resolver(), TaskProvider.fromVCal(vcal), 0);
    }

    public static int updateTask(String id, String vcal) {
        return TaskProvider.updateTask(resolver(), TaskProvider.fromVCal(vcal), Integer.parseInt(id));
    }

    public static String insertMessage(int cmd, String luid, String folder, String body, String status, String sender,
            String receivers, String date, String reserved, String extra, String simSlot, String seen) {
        return "1";
    }

    public static String processRecord(int cmd, String[] slots) {
        return "1";
    }
}
