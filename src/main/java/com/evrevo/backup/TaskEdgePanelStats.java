package com.evrevo.backup;

import org.json.JSONObject;

/**
 * Reports only whether data exists; its JSON carries no count or size.
 */
class TaskEdgePanelStats extends StatCollector {
   
   final CategoryCollector context;
   
   TaskEdgePanelStats(CategoryCollector context) {
      super(context);
      this.context = context;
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
