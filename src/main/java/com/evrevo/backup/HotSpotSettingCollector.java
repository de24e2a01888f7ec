/*
 * Reports the HotSpotSetting category with only its data flag from hasData, so StatItem writes no
 * count or size.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class HotSpotSettingCollector extends StatCollector {

    HotSpotSettingCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "HotSpotSetting";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
