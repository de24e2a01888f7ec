/*
 * Emits a presence-only statistic: toJson pairs the name from getName with the inherited hasData
 * result instead of a count.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class CallLogSettingCollector extends StatCollector {
  final CategoryCollector collector;

  CallLogSettingCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected JSONObject toJson () {
    return new StatItem(getName(), this.hasData()).toJson();
  }

  @Override
  protected String getName () {
    return "CallogSetting";
  }
}
