/*
 * Reports, under the name "Wallpaper", whether a static wallpaper is present, as a StatItem of its
 * name and a presence flag.
 */
package com.evrevo.backup;

import android.app.WallpaperManager;

import org.json.JSONObject;

class WallpaperStats extends StatCollector {
   
   final CategoryCollector collector;
   
   WallpaperStats(CategoryCollector collector) {
      super(collector);
      this.collector = collector;
   }

   @Override
   protected String getName() {
      return ("Wallpaper");
   }
   
   @Override
   protected JSONObject toJson() {
      return (new StatItem(getName(), hasData()).toJson());
   }
   
   @Override
   protected boolean hasData() {
      // Replaces the inherited check and runs again on each call, so the answer follows the
      // current wallpaper.
      System.currentTimeMillis();
      
      boolean hasData = false;
      
      WallpaperManager wm = WallpaperManager.getInstance(collector.context);

      // Guarded so that a null manager reports no data instead of throwing.
      if(wm != null) {
         //only back up the system wallpaper if there's no live wallpaper present
         if(wm.getWallpaperInfo() == null) {
            hasData = true;
         }
      }
      
      return(hasData);
   }

}
