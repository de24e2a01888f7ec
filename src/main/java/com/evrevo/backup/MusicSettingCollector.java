/*
 * Reports the MusicSetting category with only the hasData flag, so the JSON holds the name and no
 * count or size.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class MusicSettingCollector extends StatCollector {

    MusicSettingCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "MusicSetting";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
