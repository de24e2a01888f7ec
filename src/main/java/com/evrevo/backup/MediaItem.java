/*
 * Describes one media file by a storage id, a path relative to its storage root, its size and an
 * optional date taken, and serializes it to JSON. The constructor matches the absolute path
 * against the external card root in extSdCardPath first, then against the internal root.
 * findExtSdCard rewrites that static root, so it has to run before items are built and before the
 * media queries that embed it. A missing or empty file, or one under neither root, keeps the -1
 * defaults, and toJson returns null for it.
 */
package com.evrevo.backup;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaItem {
   
   //extSdCardPath -- unlike other paths, this path IS mutable; findExtSdCard updates it
   static public String extSdCardPath = "/storage/extSdCard/";
   
   static final String INTERNAL_SD_CARD_PATH = "/storage/emulated/0/";
   
   /**
    * -1 marks a file that matched no storage root.
    */
   int storageId = -1;
   String path = null;
   long size = -1;
   long dateTaken = -1;
   
   MediaItem(File file, long inDateTaken) {
      
      if(file != null && file.exists() && file.length() > 0) {
         String filePath = file.getAbsolutePath();
         // replaceFirst treats the root as a regular expression; for example
         // /storage/extSdCard/DCIM/a.mp4 becomes /DCIM/a.mp4.
         if(filePath.startsWith(extSdCardPath)) {
            path = filePath.replaceFirst(extSdCardPath, "/");
            storageId = 131074;
         }
         else if(filePath.startsWith(INTERNAL_SD_CARD_PATH)) {
            path = filePath.replaceFirst(INTERNAL_SD_CARD_PATH, "/");
            storageId = 65537;
         }
         // Size is recorded even when no root matched, but toJson still rejects the item because
         // storageId stays -1.
         size = file.length();
      
         dateTaken = inDateTaken;
      }
   }
   
   MediaItem(File file) {
      this(file, -1);
   }
   
   public JSONObject toJson() {
      JSONObject json = null;
      
      // All three must be set, so an item built from an unmatched, missing or empty file gives
      // null.
      if((storageId != -1) && !TextUtils.isEmpty(path) && (size > 0)) {
         json = new JSONObject();
         
         try {
            json.put("storageId", storageId);
            json.put("Path", path);
            json.put("Size", size);
            // DateTaken is left out for items built without a date, such as those from the
            // one-argument constructor.
            if(dateTaken != -1) {
               json.put("DateTaken", dateTaken);
            }
         }
         catch (Exception e) {
            json = null;
         }
      }
      return(json);
   }
   
   public static JSONArray toJsonArray(List list) {
      JSONArray array = new JSONArray();

      if(list != null) {
         for(Object obj : list) {
            JSONObject obj_json = ((MediaItem)obj).toJson();
            if(obj_json != null) {
               array.put(obj_json);
            }
         }
      }
      
      return(array);
   }
   
   /**
    * On API levels above 22, picks the first removable volume whose path lacks "private" and whose
    * subsystem string contains "sd", reading the subsystem through reflection. No match, or any
    * exception, falls back to the default root. The result gets a trailing slash, is stored in
    * extSdCardPath and is returned.
    */
   public static String findExtSdCard(Context context){
      
      String sdCard = null;
      
      if(Build.VERSION.SDK_INT > 22) {
         try {
            StorageManager sm = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            
            if(sm != null) {
               StorageVolume[] svl = sm.getVolumeList();
               
               for(StorageVolume sv : svl) {
                  if(sv.isRemovable() && !sv.getPath().toLowerCase().contains("private") && String.valueOf(StorageVolume.class.getMethod("getSubSystem").invoke(sv)).toLowerCase().contains("sd")) {
                     sdCard = sv.getPath();
                     break;
                  }
               }
            }
         }
         catch (Exception e) {
         }
      }
      
      if(TextUtils.isEmpty(sdCard)) {
         sdCard = "/storage/extSdCard/";
      }
      else {
         // The trailing slash keeps the prefix test and replaceFirst aligned with the default
         // form; for example /storage/sdcard1 becomes /storage/sdcard1/, so paths map to "/...".
         sdCard += "/";
      }

      extSdCardPath = sdCard;
      return(extSdCardPath);
   }
   
   
}
