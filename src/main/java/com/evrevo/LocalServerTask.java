package com.evrevo;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;

/**
 * Opens the service's local server socket and hands each accepted connection to its own
 * SocketClientTask thread until onDestroy clears serverRunning and closes the socket.
 */
class LocalServerTask implements Runnable {
    static final String SOCKET_NAME = "evrevo_nps";

    @Override
    public void run() {
        try {
            smlNpsService.serverSocket = new LocalServerSocket(SOCKET_NAME);
            while (smlNpsService.serverRunning) {
                LocalSocket socket = smlNpsService.serverSocket.accept();
                if (socket == null) {
                    break;
                }
                smlNpsService.socketThread = new Thread(new SocketClientTask(socket));
                smlNpsService.socketThread.start();
            }
        } catch (IOException e) {
            // The close in onDestroy ends a pending accept with an IOException after clearing
            // serverRunning; only an error while the server should still run is logged.
            if (smlNpsService.serverRunning) {
                NpsLogger.log(3, "IOException " + e.getMessage());
            }
        }
    }
}
