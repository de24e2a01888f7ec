/*
 * Finds voice recordings through the media store audio table and keeps each file that exists, is
 * non-empty and maps to one of MediaItem's two storage ids. It reports their count and total size,
 * plus a "MediaList" array. scanAudio queries once and caches both the list and the total, and
 * getCount and getSize both go through it. toJson calls getCount before serializing the array, so
 * the list is filled by then.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class VoiceMemoStats extends StatCollector {
   
   final CategoryCollector collector;
   
   List mediaFiles = null;
   
   long totalSize = 0;
   
   VoiceMemoStats(CategoryCollector collector) {
      super(collector);
      this.collector = collector;
   }
   
   @Override
   protected String getName() {
      return ("VoiceMemo");
   }
   
   @Override
   protected JSONObject toJson() {
      JSONObject retVal = null;
      
      // getCount runs first and fills mediaFiles, which the array on the next lines is built from.
      retVal = (new StatItem(getName(), getCount(), getSize()).toJson());
      if(retVal != null) {
         FileUtils.putArray(retVal, "MediaList", MediaItem.toJsonArray(mediaFiles));
      }
      return(retVal);
   }
   
   List scanAudio() {
      // Cached after the first scan, even when it is empty or an exception cut it short.
      if(mediaFiles == null) {
         System.currentTimeMillis();
         
         mediaFiles = new ArrayList();
         totalSize = 0;

         Cursor cursor = null;
         int numFoundInternal = 0;
         int numFoundExternal = 0;
         
         try {
            String[] columns = new String[] {
                  MediaStore.Audio.Media.DATA,
                  MediaStore.Audio.Media.TITLE
            };

            // The clauses below are joined with AND, and each OR group sits in parentheses so it
            // acts as one condition. For example /storage/emulated/0/Sounds/memo.m4a passes only
            // when its recordingtype column is '1', its MIME type matches audio/mp4 and its size
            // is not 0. A file named .voice.m4a is rejected by name. SQLite LIKE ignores ASCII
            // case, so a name ending in .3GA also matches.
            String selectQuery = "";

            //only voice recordings
            selectQuery += "(" + MediaStore.Files.FileColumns.DATA + " LIKE '%.3ga'" +
                             " OR " + MediaStore.Files.FileColumns.DATA + " LIKE '%.amr'" +
                             " OR (" + MediaStore.Files.FileColumns.DATA + " LIKE '%.m4a' AND recordingtype == '1'))";

            //don't back up default voice memo
            selectQuery += "" + " AND (" + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/.voice.3ga'" +
                                       " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/.voice.amr'" +
                                       " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/.voice.m4a')";

            //more filters
            selectQuery += "" + " AND (" + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE 'audio/3gpp'" +
                                      " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE 'audio/amr'" +
                                      " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE 'audio/mp4')";

            //exclude zero size file
            selectQuery += "" + " AND (" + MediaStore.Files.FileColumns.SIZE + " != '0')";

            //filter for paths
            selectQuery += "" + " AND (" + MediaStore.Files.FileColumns.DATA + " LIKE '" + MediaItem.INTERNAL_SD_CARD_PATH + "%'";
            // extSdCardPath is read at query time, so findExtSdCard has to run first for a card
            // mounted elsewhere to be matched.
            selectQuery += "" + "       OR " + MediaStore.Files.FileColumns.DATA + " LIKE '" + MediaItem.extSdCardPath + "%')";

            cursor = collector.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                  columns, selectQuery, null, null);

            // moveToFirst is checked as well, so the loop never reads from an empty cursor.
            if((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
               do {
                  MediaItem item = null;
                  File file = new File(cursor.getString(0));

                  // length() is 0 for a file no longer on disk, so rows whose file is gone are
                  // skipped.
                  if((file.length() > 0) && !file.isDirectory()) {
                     // Built without a date, so the JSON for these items never has DateTaken.
                     item = new MediaItem(file);
                  }
                  
                  //65537: internal storage, 131074: external SD card
                  if((item != null) && 
                        ((item.storageId == 65537) || (item.storageId == 131074))) {
                     if(item.storageId == 65537) {
                        numFoundInternal++;
                     }
                     else {
                        numFoundExternal++;
                     }
                     mediaFiles.add(item);
                     // Only kept items add to the total, so getSize agrees with the listed files.
                     totalSize += item.size;
                  }
               } while(cursor.moveToNext());
            }
         }
         catch (Exception e) {
         }
         finally {
            if(cursor != null) {
               cursor.close();
            }
         }
      }
      
      return(mediaFiles);
   }
   
   @Override
   protected int getCount() {
      return(scanAudio().size());
   }
   
   @Override
   protected long getSize() {
      scanAudio();
      
      return(totalSize);
   }
}
