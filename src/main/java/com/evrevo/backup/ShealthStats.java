/*
 * Reports the "Shealth" category as a StatItem of its name and the hasData result inherited from
 * StatCollector.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class ShealthStats extends StatCollector {
   
   final CategoryCollector collector;
   
   ShealthStats(CategoryCollector collector) {
      super(collector);
      this.collector = collector;
   }

   @Override
   protected String getName() {
      return ("Shealth");
   }
   
   @Override
   protected JSONObject toJson() {
      return (new StatItem(getName(), hasData()).toJson());
   }

}
