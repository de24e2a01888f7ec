package com.evrevo.backup;

import org.json.JSONObject;

/**
 * Reports only whether data exists; its JSON carries no count or size.
 */
class WiFiStats extends StatCollector {
   
   final CategoryCollector context;
   
   WiFiStats(CategoryCollector context) {
      super(context);
      this.context = context;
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
