/*
 * Reports the MessageSetting category as a name plus the hasData flag, with count and size left
 * unset.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class MessageSettingCollector extends StatCollector {

    MessageSettingCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "MessageSetting";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
