/*
 * Reports the SHealth2 category with only the hasData flag, leaving count and size out.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class SHealth2Collector extends StatCollector {

    SHealth2Collector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "SHealth2";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
