package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

class WorldclockStats extends StatCollector {
   
   final CategoryCollector context;
   
   WorldclockStats(CategoryCollector context) {
      super(context);
      this.context = context;
   }

   @Override
   protected String getName() {
      return ("Worldclock");
   }
   
   @Override
   protected JSONObject toJson() {
      return (new StatItem(getName(), getCount()).toJson());
   }
   
   /**
    * Queries the provider again on every call. A missing provider, a null cursor or any exception
    * gives 0, and the cursor is always closed.
    */
   @Override
   protected int getCount() {
      System.currentTimeMillis();
      
      Cursor cursor = null;
      int count = 0;
      Uri uri = Uri.parse("content://com.sec.android.provider.stri_s1_worldclock/HOMEZONE/");
      try {
         cursor = context.context.getContentResolver().query(uri, null, null, null, null);

         if(cursor != null) {
            count = cursor.getCount();
         }
      }
      catch (Exception e) {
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
