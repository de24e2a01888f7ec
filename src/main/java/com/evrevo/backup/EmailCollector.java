package com.evrevo.backup;

import org.json.JSONObject;

/**
 * Presence-only entry for email; no count or size is gathered.
 */
class EmailCollector extends StatCollector {
  final CategoryCollector context;

  EmailCollector (CategoryCollector context) {
    super(context);
    this.context = context;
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
