/*
 * Base class for the collectors: it keeps the shared host and supplies defaults of data present,
 * count -1 and size -1, which StatItem omits from its JSON.
 */
package com.evrevo.backup;

import org.json.JSONObject;

public abstract class StatCollector {
    final CategoryCollector host;

    public StatCollector(CategoryCollector collector) {
        host = collector;
    }

    abstract String getName();

    boolean hasData() {
        return true;
    }

    int getCount() {
        return -1;
    }

    long getSize() {
        return -1;
    }

    abstract JSONObject toJson();
}
