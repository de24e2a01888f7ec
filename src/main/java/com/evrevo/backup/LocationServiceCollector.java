/*
 * Reports the LocationService category with only the hasData flag, so StatItem leaves out both
 * count and size.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class LocationServiceCollector extends StatCollector {

    LocationServiceCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "LocationService";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
