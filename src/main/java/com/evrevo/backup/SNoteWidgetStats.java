/*
 * Reports the "SNoteWidget" category as a StatItem of its name and the hasData result inherited
 * from StatCollector.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class SNoteWidgetStats extends StatCollector {
   
   final CategoryCollector collector;
   
   SNoteWidgetStats(CategoryCollector collector) {
      super(collector);
      this.collector = collector;
   }

   @Override
   protected String getName() {
      return ("SNoteWidget");
   }
   
   @Override
   protected JSONObject toJson() {
      return (new StatItem(getName(), hasData()).toJson());
   }

}
