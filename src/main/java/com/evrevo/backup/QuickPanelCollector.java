/*
 * Reports the QuickPanel category as a name plus the hasData flag, with no count or size.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class QuickPanelCollector extends StatCollector {

    QuickPanelCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "QuickPanel";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
