/*
 * Reports, under the name "Worldclock", how many rows a world clock content provider returns for
 * its HOMEZONE path. getCount queries again on every call, with nothing cached.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

class WorldclockStats extends StatCollector {
   
   final CategoryCollector collector;
   
   WorldclockStats(CategoryCollector collector) {
      super(collector);
      this.collector = collector;
   }

   @Override
   protected String getName() {
      return ("Worldclock");
   }
   
   @Override
   protected JSONObject toJson() {
      return (new StatItem(getName(), getCount()).toJson());
   }
   
   @Override
   protected int getCount() {
      System.currentTimeMillis();
      
      Cursor cursor = null;
      int count = 0;
      Uri uri = Uri.parse("content://com.sec.android.provider.stri_s1_worldclock/HOMEZONE/");
      try {
         // Queries with no projection or selection, so every row under the path is counted.
         cursor = collector.context.getContentResolver().query(uri, null, null, null, null);

         if(cursor != null) {
            count = cursor.getCount();
         }
      }
      catch (Exception e) {
         // A missing provider, a denied permission or any other failure reports 0; the cursor is
         // closed in finally either way.
         count = 0;
      }
      finally {
         if(cursor != null) {
            cursor.close();
         }
      }
      
      return(count);
   }

}
