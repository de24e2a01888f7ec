package com.evrevo.backup;

import org.json.JSONObject;

/**
 * Presence-only entry for the home screen; nothing is counted.
 */
class HomeScreenCollector extends StatCollector {
  final CategoryCollector context;

  HomeScreenCollector (CategoryCollector context) {
    super(context);
    this.context = context;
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
