/*
 * Counts the files ending in snb or spd anywhere under the SnoteData folder of primary external
 * storage and sums their sizes, reporting both under the name "SNote3". getCount and getSize share
 * one file list built on first use, so the tree is walked once per instance.
 */
package com.evrevo.backup;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

class SNoteFileStats extends StatCollector {
   
   final CategoryCollector collector;
   
   List snoteFiles = null;
   
   SNoteFileStats(CategoryCollector collector) {
      super(collector);
      this.collector = collector;
   }

   @Override
   protected String getName() {
      return ("SNote3");
   }
   
   @Override
   protected JSONObject toJson() {
      return (new StatItem(getName(), getCount(), getSize()).toJson());
   }
   
   List getFiles() {
      // Cached after the first walk, so files added or removed later are not seen by this
      // instance.
      if(snoteFiles == null) {
         snoteFiles = FileUtils.listFiles(new File(Environment.getExternalStorageDirectory(), "SnoteData"), 
               Arrays.asList(new String[]{"snb", "spd"}));
      }
      
      return(snoteFiles);
   }

   @Override
   protected int getCount() {
      System.currentTimeMillis();
      
      return(getFiles().size());
   }
   
   @Override
   protected long getSize() {
      System.currentTimeMillis();
      
      long size = 0;
      
      // Sizes are read from disk on each call, even though the list itself is cached.
      for(File file : (List<File>)getFiles()) {
         size += file.length();
      }
      
      return(size);
   }
}
