/*
 * Emits a presence-only statistic: toJson pairs the getName value with the inherited hasData
 * result.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class HomeScreenCollector extends StatCollector {
  final CategoryCollector collector;

  HomeScreenCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected String getName () {
    return "HomeScreen";
  }

  @Override
  protected JSONObject toJson () {
    return new StatItem(this.getName(), this.hasData()).toJson();
  }
}
