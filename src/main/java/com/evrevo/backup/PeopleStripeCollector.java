/*
 * Reports the PeopleStripe category as a name plus the hasData flag, leaving count and size unset.
 */
package com.evrevo.backup;

import org.json.JSONObject;

class PeopleStripeCollector extends StatCollector {

    PeopleStripeCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "PeopleStripe";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData()).toJson();
    }
}
