package com.evrevo.backup;

import org.json.JSONObject;

/**
 * Presence-only entry for contact settings; nothing is counted.
 */
class ContactSettingCollector extends StatCollector {
  final CategoryCollector collector;

  ContactSettingCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected JSONObject toJson () {
    return new StatItem(getName(), this.hasData()).toJson();
  }

  @Override
  protected String getName () {
    return "ContactSetting";
  }
}
