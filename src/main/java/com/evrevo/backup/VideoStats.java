/*
 * Finds videos through the media store and keeps each file that exists, is non-empty and maps to
 * one of MediaItem's two storage ids. It reports their count and total size, plus a "MediaList"
 * array. scanVideos queries once and caches both the list and the total in fields, and getCount
 * and getSize both go through it. toJson calls getCount before building the array, so mediaFiles
 * is already filled when it is serialized.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class VideoStats extends StatCollector {
   
   final CategoryCollector collector;
   
   List mediaFiles = null;
   
   long totalSize = 0;

   VideoStats(CategoryCollector collector) {
      super(collector);
      this.collector = collector;
   }
   
   @Override
   protected String getName() {
      return ("Video");
   }
   
   @Override
   protected JSONObject toJson() {
      JSONObject retVal = null;
      
      retVal = (new StatItem(getName(), getCount(), getSize()).toJson());
      
      if(retVal != null) {
         // The array is added only when StatItem produced an object to hold it.
         FileUtils.putArray(retVal, "MediaList", MediaItem.toJsonArray(mediaFiles));
      }
      
      return(retVal);
   }
   
   List scanVideos() {
      // Once built, the list is reused even when it is empty, so a later call never queries again.
      if(mediaFiles == null) {
         System.currentTimeMillis();
         
         mediaFiles = new ArrayList();
         totalSize = 0;
         
         Cursor cursor = null;
         int numFoundInternal = 0;
         int numFoundExternal = 0;
         // An exception partway through leaves the items gathered so far in the cache, because
         // mediaFiles is already non-null.
         try {
            String[] columns = new String[] {
                  MediaStore.Video.Media.DATA,
                  MediaStore.Video.Media.DATE_TAKEN,
            };

            String SELECT_QUERY = "";
            // Keeps rows whose file path starts with either storage root, e.g. ( _data LIKE
            // '/storage/emulated/0/%' OR _data LIKE '/storage/extSdCard/%'). extSdCardPath is read
            // at this point, so findExtSdCard must have run first for a card mounted elsewhere to
            // be included.
            SELECT_QUERY = SELECT_QUERY + " (" + MediaStore.Video.Media.DATA + " LIKE " + "'" + MediaItem.INTERNAL_SD_CARD_PATH + "%'" +
                                          "   OR " + MediaStore.Video.Media.DATA + " LIKE '" + MediaItem.extSdCardPath + "%'" + ")";

            cursor = collector.context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                  columns, SELECT_QUERY, null, null);

            // moveToFirst is checked as well, so the do-while never reads from an empty cursor.
            if((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
               do {
                  MediaItem item = null;
                  File file = new File(cursor.getString(0));
                  // Column 1 is DATE_TAKEN, following the order of the projection, and it is
                  // stored as the item's dateTaken.
                  long dateTime = cursor.getLong(1);
                  
                  // length() is 0 for a file that no longer exists, so stale media store rows are
                  // skipped here.
                  if((file.length() > 0) && !file.isDirectory()) {
                     item = new MediaItem(file, dateTime);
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
                     // The running total counts only the items that were kept, so getSize matches
                     // the listed files.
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
      return(scanVideos().size());
   }
   
   @Override
   protected long getSize() {
      scanVideos();
      
      return(totalSize);
   }
}
