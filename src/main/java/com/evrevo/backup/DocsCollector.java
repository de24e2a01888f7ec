/*
 * Finds document files through the media provider and reports their count, total size and per-file
 * list. listDocuments builds a SQL filter on the _data path and runs it once. It keeps non-empty
 * regular files whose storageId is one of two accepted values, caching them in mediaFiles and
 * their summed size in totalSize. getCount and getSize both go through listDocuments, so whichever
 * runs first performs the query and later calls reuse the cache. toJson adds the cached list under
 * MediaList.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

class DocsCollector extends StatCollector {
  final CategoryCollector collector;
  /**
   * LIKE patterns that each match a path ending in one extension; they are joined with OR into the
   * query.
   */
  final List<String> documentExtensions = Arrays.asList(new String[]{"%.hwp", "%.gul", "%.pdf", "%.doc", "%.xls", "%.ppt", "%.docx", "%.xlsx", "%.pptx", "%.txt", "%.html", "%.htm"});
  /**
   * Null means not yet listed; once set it is never reset, so every later call reuses the first
   * result.
   */
  List<MediaItem> mediaFiles = null;
  long totalSize = 0L;

  DocsCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected String getName () {
    return "Docs";
  }

  @Override
  protected JSONObject toJson () {
    JSONObject ret = (new StatItem(this.getName(), this.getCount(), this.getSize())).toJson();
    if (ret != null) {
      ret = FileUtils.putArray(ret, "MediaList", MediaItem.toJsonArray(this.mediaFiles));
    }

    return ret;
  }

  List<MediaItem> listDocuments () {
    Cursor cursor = null;
    int internalCount = 0;
    int externalCount = 0;
    if (this.mediaFiles == null) {
      System.currentTimeMillis();
      this.mediaFiles = new ArrayList<>();
      this.totalSize = 0L;

      try {
        String[] strExt = new String[]{"_data"};
        int wherestrtmp = 0;
        // Skip hidden, lost and app/system folders
        String strWhere = "(media_type=0 OR media_type=" + MediaCollector.documentMediaType + ")";
        // The pattern '%/.%' excludes any path that has a component starting with a dot.
        strWhere = strWhere + " AND " + "_data" + " NOT LIKE '%/.%'";
        strWhere = strWhere + " AND " + "_data" + " NOT LIKE '%/LOST.DIR%'";
        strWhere = strWhere + " AND " + "_data" + " NOT LIKE '/storage/emulated/0/Android/%'";
        strWhere = strWhere + " AND " + "_data" + " NOT LIKE \'" + MediaItem.extSdCardPath + "Android/%\'";
        strWhere = strWhere + " AND " + "_data" + " NOT LIKE '/storage/emulated/0/Application/%'";
        strWhere = strWhere + " AND " + "_data" + " NOT LIKE '/storage/emulated/0/data/%'";
        strWhere = strWhere + " AND " + "_data" + " NOT LIKE '/storage/emulated/0/SmartSwitch/%'";
        Iterator<String> strExtTmp = this.documentExtensions.iterator();

        // Match any of the document extensions
        String strExtWhere = "";
        String strPath;
        while (strExtTmp.hasNext()) {
          strPath = strExtTmp.next();
          // The first pattern gets no leading OR; for the first two the result is " _data LIKE
          // '%.hwp' OR _data LIKE '%.gul' ".
          strExtWhere = strExtWhere + String.format("%s %s LIKE \'%s\' ", new Object[]{wherestrtmp < 1 ? "" : "OR", "_data", strPath});
          ++wherestrtmp;
        }
        strWhere = strWhere + " AND (" + strExtWhere + ")";

        // Paths are limited to the internal storage root or the external card path, and the
        // results are sorted by _data.
        strWhere = strWhere + " AND (" + "_data" + " LIKE '/storage/emulated/0/%'";
        strWhere = strWhere + "       OR " + "_data" + " LIKE " + "\'" + MediaItem.extSdCardPath + "%\'" + ")";
        cursor = this.collector.context.getContentResolver().query(MediaStore.Files.getContentUri("external"), strExt, strWhere, null, "_data");
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
          do {
            strPath = cursor.getString(0);
            File mediaFile = new File(strPath);
            // File.length is 0 for a missing file, so missing and empty files are both skipped,
            // and so are directories.
            if (mediaFile.length() > 0L && !mediaFile.isDirectory()) {
              MediaItem file = new MediaItem(mediaFile);
              // Only items whose storageId is 65537 or 131074 are kept and added to the running
              // total size.
              if (file.storageId == 65537 || file.storageId == 131074) {
                if (file.storageId == 65537) {
                  ++internalCount;
                } else {
                  ++externalCount;
                }

                this.mediaFiles.add(file);
                this.totalSize += file.size;
              }
            }
          } while (cursor.moveToNext());
        }
      } catch (Exception e) {
        // A failure mid-scan leaves the partial list and size cached; because mediaFiles is
        // already non-null, later calls do not query again.
        this.totalSize = this.totalSize;
      } finally {
        if (cursor != null) {
          cursor.close();
        }

      }
    }

    return this.mediaFiles;
  }

  @Override
  protected int getCount () {
    return this.listDocuments().size();
  }

  @Override
  protected long getSize () {
    // Called only for its side effect of filling totalSize on first use.
    this.listDocuments();
    return this.totalSize;
  }
}
