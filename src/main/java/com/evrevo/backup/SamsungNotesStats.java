/*
 * Reports notes as a StatItem holding a presence flag, a count and a size. The count is read once
 * in the constructor from a notes-count content provider and then cached. hasData and getCount
 * therefore reflect the moment of construction, while getSize asks the ApplicationItem for a fresh
 * size on each call.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

import com.evrevo.xml.BackupAppTable;

class SamsungNotesStats extends StatCollector {
   
   final CategoryCollector collector;
   ApplicationItem sizer;
   int count = 0;
   
   SamsungNotesStats(CategoryCollector collector) {
      super(collector);
      this.collector = collector;
      sizer = new ApplicationItem(collector);
      // The query runs during construction, so creating this object already touches the content
      // provider.
      count = queryNoteCount();
   }

   @Override
   protected String getName() {
      return ("SamsungNotes");
   }
   
   @Override
   protected JSONObject toJson() {
      return (new StatItem(getName(), hasData(), getCount(), getSize()).toJson());
   }

   @Override
   protected int getCount() {
      return(count);
   }

   @Override
   protected boolean hasData() {
      boolean hasData = false;
      
      // Replaces the inherited check: present only when at least one note was counted.
      hasData = count > 0;
      
      return(hasData);
   }

   @Override
   protected long getSize() {
      long size = 0;
      
      // Not cached, so the size is measured again on every call.
      size = sizer.getDataSize(BackupAppTable.appTable[33][1]);
      
      return(size);
   }

   private int queryNoteCount() {
      int noteCount = 0;
      
      Cursor cursor = null;
      
      try {
         Uri CONTENT_URI = Uri.parse("content://com.samsung.android.app.notes.count/sdoc");

         cursor = collector.context.getContentResolver().query(CONTENT_URI, null, null, null, null);
         
         // A provider that is missing or returns no cursor counts as 0; an exception is printed
         // and also leaves 0.
         noteCount = cursor != null ? cursor.getCount() : 0 ;
      }
      catch(Exception e) {
         e.printStackTrace();
      }
      finally {
         if(cursor != null) {
            cursor.close();
         }
      }
      
      return(noteCount);
   }
}
