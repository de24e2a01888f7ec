/*
 * Holds one category's name, presence flag, count and size, and turns them into a JSONObject that
 * leaves out a false flag and any count or size of zero or below.
 */
package com.evrevo.backup;

import org.json.JSONObject;

public class StatItem {
    private String name;
    private boolean dataExist;
    private int count;
    private long size;

    public StatItem(String name, boolean exists, int item, long bytes) {
        this.name = null;
        this.dataExist = false;
        this.count = -1;
        this.size = -1;
        this.name = name;
        this.dataExist = exists;
        this.count = item;
        this.size = bytes;
    }

    public StatItem(String name, boolean exists) {
        this(name, exists, -1, -1);
    }

    /**
     * Presence follows the count, so a count of 0 or -1 gives neither DataExist nor Count.
     */
    public StatItem(String name, int item) {
        this(name, (item > 0), item, -1);
    }

    public StatItem(String name, int item, long bytes) {
        this(name, (item > 0), item, bytes);
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /**
     * Name is always written; a JSON error yields null, which callers check before adding more
     * keys.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Name", name);
            if (dataExist)
                obj.put("DataExist", dataExist);
            if (count > 0)
                obj.put("Count", count);
            if (size > 0)
                obj.put("Size", size);
        } catch (Exception e) {
            obj = null;
        }
        return obj;
    }
}
