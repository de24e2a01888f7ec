/*
 * Reports the "WiFi" category as a StatItem of its name and the hasData result inherited from
 * StatCollector.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class WiFiStats extends StatCollector {
   
   final CategoryCollector collector;
   
   WiFiStats(CategoryCollector collector) {
      super(collector);
      this.collector = collector;
   }

   @Override
   protected String getName() {
      return ("WiFi");
   }
   
   @Override
   protected JSONObject toJson() {
      return (new StatItem(getName(), hasData()).toJson());
   }

}
