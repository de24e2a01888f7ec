/*
 * Reports the LifeTimes category as a name plus the data flag from hasData, with no count or size.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class LifeTimesCollector extends StatCollector {

    LifeTimesCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "LifeTimes";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
