package com.evrevo.backup;

/**
 * Pen-memo pages and the first memo app's restore reply.
 */
public class MemoRecord {
    public static boolean sMemo1Restored;

    /**
     * No page size is known, so the whole text is one page.
     */
    public static String[] paginateText(String text) {
        return new String[] { text };
    }

    public static String[] paginateLargeText(String text) {
        return paginateText(text);
    }
}
