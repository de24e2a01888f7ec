package com.evrevo.backup;

import org.json.JSONObject;

/**
 * Reports only whether data exists; its JSON carries no count or size.
 */
class ShealthStats extends StatCollector {
   
   final CategoryCollector context;
   
   ShealthStats(CategoryCollector context) {
      super(context);
      this.context = context;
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
