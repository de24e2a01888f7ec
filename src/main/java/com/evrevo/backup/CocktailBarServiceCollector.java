/*
 * Emits a presence-only statistic: toJson builds a StatItem from the getName value and the
 * inherited hasData flag, with no count.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class CocktailBarServiceCollector extends StatCollector {
  final CategoryCollector collector;

  CocktailBarServiceCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected String getName () {
    return "CocktailBarService";
  }

  @Override
  protected JSONObject toJson () {
    return new StatItem(this.getName(), this.hasData()).toJson();
  }
}
