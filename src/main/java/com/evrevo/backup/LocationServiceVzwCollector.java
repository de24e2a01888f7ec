/*
 * Reports the LocationServiceVzw category with only the hasData flag, so the JSON carries the name
 * and no count or size.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class LocationServiceVzwCollector extends StatCollector {

    LocationServiceVzwCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "LocationServiceVzw";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
