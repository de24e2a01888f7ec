/*
 * Receives the asynchronous package size result and hands it to the thread waiting in
 * ApplicationItem.queryPackageStats. The callback stores stats and success under the object's
 * monitor, sets done, then wakes all waiters.
 */
package com.evrevo.backup;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

public class PackageStatsObserver
extends IPackageStatsObserver.Stub {
    final ApplicationItem owner;
    boolean done = false;
    boolean succeeded = false;
    PackageStats stats;

    public PackageStatsObserver(ApplicationItem owner) {
        this.owner = owner;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        synchronized (this) {
            this.stats = stats;
            this.succeeded = succeeded;
            this.done = true;
            this.notifyAll();
            return;
        }
    }
}
