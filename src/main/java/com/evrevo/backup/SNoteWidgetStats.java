package com.evrevo.backup;

import org.json.JSONObject;

/**
 * Reports only whether data exists; its JSON carries no count or size.
 */
class SNoteWidgetStats extends StatCollector {
   
   final CategoryCollector context;
   
   SNoteWidgetStats(CategoryCollector context) {
      super(context);
      this.context = context;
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
