/*
 * Reports the Ringtone category with only the hasData flag, so no count or size appears.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class RingtoneCollector extends StatCollector {

    RingtoneCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "Ringtone";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
