/*
 * Emits a presence-only statistic: toJson builds a StatItem from the getName value and the
 * inherited hasData flag.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class EmailCollector extends StatCollector {
  final CategoryCollector collector;

  EmailCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected String getName () {
    return "Email";
  }

  @Override
  protected JSONObject toJson () {
    return new StatItem(this.getName(), this.hasData()).toJson();
  }
}
