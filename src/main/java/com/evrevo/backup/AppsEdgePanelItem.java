/*
 * Reports the AppsEdgePanel category as a StatItem built from its name and the inherited hasData
 * result, with no query of its own.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class AppsEdgePanelItem extends StatCollector {
    final CategoryCollector collector;

    AppsEdgePanelItem(CategoryCollector collector) {
        super(collector);
        this.collector = collector;
    }

    @Override
    protected String getName() {
        return "AppsEdgePanel";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(this.getName(), this.hasData()).toJson();
    }
}
