package com.evrevo.backup;

import org.json.JSONObject;

/**
 * Presence-only entry for contact settings; nothing is counted.
 */
class ContactSettingCollector extends StatCollector {
  final CategoryCollector context;

  ContactSettingCollector (CategoryCollector context) {
    super(context);
    this.context = context;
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
