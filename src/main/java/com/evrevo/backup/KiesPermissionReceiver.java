/*
 * Handles the package permission reply broadcast, but only while BackupState.permissionCheckFlag
 * is set. When the reply's SOURCE matches, each flag in the "Path" extra is paired by index with
 * the colon-separated packages in permissionCheckPlugInInfo. Each package is granted or denied,
 * and isImportDone is then set.
 */
package com.evrevo.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrevo.NpsLogger;

final class KiesPermissionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NpsLogger.log(1, "intent : " + intent.getAction());
        if ("com.sec.android.intent.action.KIES_PACKAGE_RES_GET".equals(intent.getAction()) && BackupState.permissionCheckFlag) {
            NpsLogger.log(2, "com.sec.android.intent.action.KIES_PACKAGE_RES_GET");
            String result = intent.getStringExtra("Path");
            String source = intent.getStringExtra("SOURCE");
            NpsLogger.log(2, "szResult : " + result);
            NpsLogger.log(4, "szSource : " + source);
            // isImportDone is set whenever the source matches, even if the result extra or the
            // package list is null and nothing is granted.
            if ("Kies".equals(source)) {
                // one "1"/"0" flag per requested package, in the same order
                String[] results = result != null ? result.split(":") : null;
                if (BackupState.permissionCheckPlugInInfo != null && results != null) {
                    String[] packages = BackupState.permissionCheckPlugInInfo.split(":");
                    int i = 0;
                    // Pairing stops at the shorter list: results "1:0" with packages "a:b:c" grant
                    // a, deny b and leave c unchanged.
                    while (i < results.length && i < packages.length) {
                        if ("1".equals(results[i])) {
                            NpsLogger.log(2, "Get Permission success");
                            BackupState.grantPermission(packages[i]);
                        } else {
                            NpsLogger.log(2, "Get Permission fail");
                            BackupState.denyPermission(packages[i]);
                        }

                        i++;
                    }
                }

                BackupFileChecker.isImportDone = true;
            }
        }
    }
}
