/*
 * Emits a presence-only statistic: toJson pairs the getName value with the inherited hasData
 * result rather than a count.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class DualClockWidgetCollector extends StatCollector {
  final CategoryCollector collector;

  DualClockWidgetCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected String getName () {
    return "DualClockWidget";
  }

  @Override
  protected JSONObject toJson () {
    return new StatItem(this.getName(), this.hasData()).toJson();
  }
}
