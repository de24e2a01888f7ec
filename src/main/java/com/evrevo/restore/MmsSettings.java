/*
 * Holds per-message MMS fields next to static configuration shared by all instances: an
 * application context, a counter, a limit, and parallel tables of type flags and names. Instances
 * carry subject, addressing, filter, part and attachment arrays. getTextIndex searches the part
 * arrays for a given content type.
 */
package com.evrevo.restore;

import android.content.Context;
import android.util.Log;

public class MmsSettings {
  /**
   * Static and mutable, so it is shared by every instance; it is null until something assigns it.
   */
  public static Context appContext = null;
  public static int activeCount = 0;
  public static int cacheLimit = 8;
  /**
   * Parallel to mmsTypeNames: the flag at each index belongs to the name at the same index, and
   * both tables have six entries.
   */
  public static final int[] typeFlags = new int[]{255, 1, 8, 4, 2, 240};
  public static final String[] mmsTypeNames = new String[]{"MMS_TYPE_ALL", "MMS_TYPE_INBOX", "MMS_TYPE_SENT", "MMS_TYPE_DRAFT", "MMS_TYPE_OUTBOX", "MMS_TYPE_ALL_2"};
  public static final String[] spamTypeNames = new String[]{"NOTSET", "PERSONAL", "ADVERTISEMENT", "INFORMATIONAL", "AUTO"};
  int selectedIndex = -1;
  int selectedRow = -1;
  long lastModified = 0L;
  String subject = null;
  String sender = null;
  String recipient = null;
  String contentType = null;
  String contentLocation = null;
  String transactionId = null;
  int messageType;
  byte readFlag;
  int partCount;
  int flags;
  int priority;
  int sizeLimit;
  int dateFrom;
  int dateTo;
  int maxCount = Integer.MAX_VALUE;
  int boxFilter;
  String address;
  String body;
  String title = null;
  String summary = null;
  String textContent = null;
  int rowCount;
  int columnIndex;
  int recordCount;
  int threadCount;
  int offsetX;
  int offsetY;
  String[] typeNames = null;
  String[] uriList = null;
  String[] textParts = null;
  String[] partTypes = null;
  String[] partNames = null;
  String[] partBodies = null;
  String[] contentTypes = null;
  String[] attachmentNames = null;
  String[] attachmentPaths = null;
  String[] attachmentTypes = null;
  String[] attachmentSizes = null;

  /**
   * Returns the first index whose textParts entry contains the trimmed content_type, or -1 when
   * none does or either array is null. Null entries are skipped, and content_type must be
   * non-null. The loop is bounded by contentTypes.length but reads textParts, so textParts must be
   * at least that long. Example: textParts {"text/plain", "image/jpeg"} with " image/jpeg " gives
   * 1.
   */
  int getTextIndex(String content_type) {
    Log.d("Sobex_MMS_Backup", "getTextIndex content type:" + content_type);
    int index = -1;
    if (this.contentTypes == null) {
      return -1;
    } else if (this.textParts == null) {
      return -1;
    } else {
      int i;
      for (i = 0; i < this.contentTypes.length && (this.textParts[i] == null || !this.textParts[i].contains(content_type.trim())); ++i) {
      }

      // Reaching the end of the loop means no match, which leaves index at -1.
      if (i != this.contentTypes.length) {
        index = i;
      }

      return index;
    }
  }
}
