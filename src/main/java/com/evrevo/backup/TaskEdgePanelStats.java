/*
 * Reports the "TaskEdgePanel" category as a StatItem of its name and the hasData result inherited
 * from StatCollector.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class TaskEdgePanelStats extends StatCollector {
   
   final CategoryCollector collector;
   
   TaskEdgePanelStats(CategoryCollector collector) {
      super(collector);
      this.collector = collector;
   }

   @Override
   protected String getName() {
      return ("TaskEdgePanel");
   }
   
   @Override
   protected JSONObject toJson() {
      return (new StatItem(getName(), hasData()).toJson());
   }

}
