/*
 * Reports the SBrowser category as a name plus the hasData flag, without count or size.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class SBrowserCollector extends StatCollector {

    SBrowserCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "SBrowser";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
