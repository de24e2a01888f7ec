package com.evrevo.backup;

import org.json.JSONObject;

/**
 * Presence-only entry: the JSON item carries the name and whether data exists.
 */
class CocktailBarServiceCollector extends StatCollector {
  final CategoryCollector context;

  CocktailBarServiceCollector (CategoryCollector context) {
    super(context);
    this.context = context;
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
