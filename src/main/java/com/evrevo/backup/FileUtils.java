/*
 * Static helpers used by the stats classes. They write text or bytes to a file, take the name or
 * extension from a path, recursively list files filtered by extension and by name, and build
 * Calendar values set to the start of a day. writeText encodes to UTF-8 and passes the bytes to
 * writeBytes. listFiles matches each entry through getExtension and getFileName.
 */
package com.evrevo.backup;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtils {

   /**
    * Adds the array only when root, name and array are all usable, and swallows any error. It
    * returns root either way so calls can be chained; a null root comes back as null.
    */
   public static JSONObject putArray(JSONObject root, String name, JSONArray array) {
      try {
         if((root != null) && (!TextUtils.isEmpty(name)) && (array != null)) {
            root.put(name, array);
         }
      }
      catch (Exception e) {
      }

      return (root);
   }

   public static boolean writeText(String path, String text) {
      boolean result = false;

      // Null or empty text returns false without touching the disk, so an empty string never
      // creates an empty file.
      if(!TextUtils.isEmpty(text) && !TextUtils.isEmpty(path)) {
         try {
            result = writeBytes(path, text.getBytes("UTF-8"));
         }
         catch(UnsupportedEncodingException e) {
            //UTF-8 should be supported
         }
      }
      
      return(result);
   }
   
   public static boolean writeBytes(String path, byte[] bytes) {
      ByteArrayInputStream in = null;
      BufferedOutputStream out = null;
      boolean result = false;

      if(!TextUtils.isEmpty(path) && (bytes != null) && (bytes.length >= 0)) {
         File file = new File(path);

         // Creates missing parent directories first, so FileOutputStream can open a file in a
         // directory that does not exist yet.
         File parent = file.getParentFile();
         if((parent != null) && !parent.exists()) {
            parent.mkdirs();
         }

         // The old file is removed, so the write starts from an empty file.
         if(file.exists()) {
            file.delete();
         }

         try {
            in = new ByteArrayInputStream(bytes);
            out = new BufferedOutputStream(new FileOutputStream(file));

            // Copies in 32 KiB chunks until read returns -1.
            final int STREAM_BUFFER_SIZE = 32 * 1024;
            byte b[] = new byte[STREAM_BUFFER_SIZE];
            int n;

            while((n = in.read(b)) != -1) {
               out.write(b, 0, n);
            }

            // Set only after every chunk is written; an exception while opening or writing leaves
            // it false.
            result = true;
         }
         catch(Exception e) {
            result = false;
         }
         finally {
            // Output is closed first, which flushes the buffered bytes to the file.
            if(out != null) {
               try {
                  out.close();
               }
               catch(IOException e1) {
               }
            }

            if(in != null) {
               try {
                  in.close();
               }
               catch(IOException e1) {
               }
            }
         }
      }

      return (result);
   }

   public static String getFileName(String path) {
      return (getFileName(path, false));
   }

   /**
    * Returns the last path segment, minus the text from the last dot when chopExt is set. For
    * example "clip.mp4" gives "clip" and "a.tar.gz" gives "a.tar", while ".nomedia" stays whole
    * because a dot at index 0 is not cut. A null path throws from the File constructor.
    */
   public static String getFileName(String path, boolean chopExt) {
      String fileName = "";

      fileName = (new File(path)).getName();

      if(!TextUtils.isEmpty(fileName)) {
         if(chopExt) {
            int index = fileName.lastIndexOf(".");
            if(index > 0) {
               fileName = fileName.substring(0, index);
            }
         }
      }
      else {
         fileName = "";
      }

      return (fileName);
   }
   
   public static String getExtension(String path) {
      return (getExtension(new File(path)));
   }
   
   /**
    * Returns the text after the last dot: "memo.snb" gives "snb", while ".hidden" and "noext" both
    * give "".
    */
   public static String getExtension(File file) {
      String extension = "";

      String fileName = file.getName();

      if(!TextUtils.isEmpty(fileName)) {
         int index = fileName.lastIndexOf(".");
         extension = (index > 0 ? fileName.substring(index + 1) : "");
      }

      return (extension);
   }

   public static List listFiles(File inputFile, List includeExtensions) {
      return(listFiles(inputFile, includeExtensions, null));
   }
   
   /**
    * Walks the directory tree depth-first and returns files only, never directories. A file is
    * kept when its extension is in includeExtensions (null or empty allows all) and its full name,
    * extension included, is not in excludeNames. A path that is not a readable directory gives an
    * empty list.
    */
   public static List listFiles(File inputFile, List includeExtensions, List excludeNames) {
      List fileList = new ArrayList();
      
      File []sub = inputFile.listFiles();
   
      if((sub != null) && (sub.length > 0)) {
         for(File file : sub) {
            if(file.isDirectory()) {
               fileList.addAll(listFiles(file, includeExtensions, excludeNames));
            }
            else {
               boolean includeFile = true;
               if((includeExtensions != null) && (includeExtensions.size() > 0)) {
                  // List.contains uses equals, so matching is case-sensitive: "SNB" does not match
                  // "snb".
                  if(!includeExtensions.contains(getExtension(file.getName()))) {
                     includeFile = false;
                  }
               }
               if(includeFile) {
                  if((excludeNames != null) && (excludeNames.size() > 0)) {
                     if(excludeNames.contains(getFileName((file.getName())))) {
                        includeFile = false;
                     }
                  }
               }
               if(includeFile) {
                  fileList.add(file);
               }
            }
         }
      }
      
      return(fileList);
   }   
   
   /**
    * Returns a new Calendar set to midnight of cal's date, or of today when cal is null, then
    * shifts it when field is positive. For example field Calendar.DAY_OF_MONTH with delta -1 gives
    * yesterday at 00:00:00.000. A field of 0 or below leaves the date unshifted.
    */
   public static Calendar shiftDate(Calendar cal, int field, int delta) {
      Calendar newcal = Calendar.getInstance();
      
      if(cal == null) {
         cal = Calendar.getInstance();
      }
      newcal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
      // The six-argument set leaves milliseconds as they were, so they are cleared here.
      newcal.set(Calendar.MILLISECOND, 0);
      
      if(field > 0) {
         newcal.add(field, delta);
      }
      
      return(newcal);
   }

}
