/*
 * Reports the Languages category as a name plus the data flag from hasData, leaving count and size
 * unset.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class LanguagesCollector extends StatCollector {

    LanguagesCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "Languages";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
