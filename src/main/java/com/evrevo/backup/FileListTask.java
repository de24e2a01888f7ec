/*
 * Uploads the files of the selected categories to a given directory and records whether the upload
 * succeeded.
 */
package com.evrevo.backup;

import com.evrevo.smlNpsService;

import java.util.ArrayList;
import java.util.HashSet;

final class FileListTask implements Runnable {
    final String upDir;

    FileListTask(String upDir) {
        this.upDir = upDir;
    }

    @Override
    public void run() {
        try {
            // Routing the categories through a HashSet drops duplicates, and the resulting order
            // is unspecified.
            CategoryCollector fileCollector = new CategoryCollector(smlNpsService.appContext, new ArrayList(new HashSet(BackupState.uploadCategories)));
            BackupState.uploadSucceeded = fileCollector.upload(this.upDir);
            if (BackupState.uploadSucceeded) {
                // uploadPending is cleared only on success, and an exception leaves both flags as
                // they were.
                BackupState.uploadPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
