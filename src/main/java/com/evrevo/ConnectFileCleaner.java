/*
 * Runnable that deletes ConnectFile.xml under the service's connect path, then logs the deletion
 * at level 1.
 */
package com.evrevo;

class ConnectFileCleaner implements Runnable {
    final smlNpsService service;

    ConnectFileCleaner(smlNpsService service) {
        this.service = service;
    }

    @Override
    public void run() {
        smlModelDefine.deleteFile(smlModelDefine.getConnectPath(service) + "ConnectFile.xml");
        NpsLogger.log(1, "Delete ConnectFile.xml");
    }
}
