/*
 * Emits a presence-only statistic: toJson pairs the getName value with the inherited hasData
 * result instead of a count.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class GalleryEventCollector extends StatCollector {
  final CategoryCollector collector;

  GalleryEventCollector (CategoryCollector collector) {
    super(collector);
    this.collector = collector;
  }

  @Override
  protected String getName () {
    return "GalleryEvent";
  }

  @Override
  protected JSONObject toJson () {
    return new StatItem(this.getName(), this.hasData()).toJson();
  }
}
