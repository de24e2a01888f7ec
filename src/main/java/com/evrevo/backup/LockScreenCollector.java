/*
 * Reports the LockScreen category as a name plus the hasData flag, leaving count and size unset.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class LockScreenCollector extends StatCollector {

    LockScreenCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "LockScreen";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
