/*
 * Reports memo data by counting the rows returned from a memo count provider, and takes the size
 * from an ApplicationItem helper. The count is queried once when the object is built, so hasData,
 * getCount and toJson all reflect that snapshot.
 */
package com.evrevo.backup;

import android.database.Cursor;
import android.net.Uri;

import com.evrevo.xml.BackupAppTable;

import org.json.JSONObject;

class NMemoCollector extends StatCollector {
    ApplicationItem memoHelper = new ApplicationItem(host);
    /**
     * Field initializers run after super(host) returns, so host is already set for this query and
     * for the helper above.
     */
    int count = queryMemoCount();

    NMemoCollector(CategoryCollector host) {
        super(host);
    }

    @Override
    protected String getName() {
        return "NMemo";
    }

    @Override
    protected JSONObject toJson() {
        return new StatItem(getName(), hasData(), getCount(), getSize()).toJson();
    }

    @Override
    protected int getCount() {
        return count;
    }

    @Override
    protected boolean hasData() {
        return (count > 0);
    }

    @Override
    protected long getSize() {
        // Size comes entirely from the helper for the table entry at this index; it does not
        // depend on the count.
        return memoHelper.getDataSize(BackupAppTable.appTable[28][1]);
    }

    private int queryMemoCount() {
        int aCount = 0;
        Cursor aCursor = null;
        try {
            aCursor = host.context.getContentResolver().query(
                    Uri.parse("content://com.samsung.android.memo.count"),
                    null, null, null, null);
            // A null cursor or any exception leaves the count at zero, which makes hasData false.
            if (aCursor != null) {
                aCount = aCursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (aCursor != null) {
                aCursor.close();
            }
        }

        return aCount;
    }
}
