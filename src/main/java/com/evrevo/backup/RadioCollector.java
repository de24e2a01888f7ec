/*
 * Reports the Radio category as a name plus the hasData flag, leaving count and size unset.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class RadioCollector extends StatCollector {

    RadioCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "Radio";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
