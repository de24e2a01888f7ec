package com.evrevo;

import android.net.LocalSocket;

import com.evrevo.backup.BackupFileChecker;
import com.evrevo.ui.evrevoDialogActivity;
import com.evrevo.ui.evrevoNotificationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * One PC connection: reads one request line "COMMAND[ ARGUMENT]", writes the reply and closes
 * the socket. Replies are newline-separated text: a status line, a count or value, then data;
 * "2\n0\n" answers an unknown command, a bad argument and a wait that ran out.
 */
class SocketClientTask implements Runnable {
    static int broadcastResult = 0;
    static boolean isMediaScanFinished = false;
    static boolean isMediaScanDone = false;

    static final String DEFAULT_REPLY = "2\n0\n";
    static final long WAIT_LIMIT_MS = 300000L;

    final LocalSocket socket;

    SocketClientTask(LocalSocket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = reader.readLine();
            String reply = DEFAULT_REPLY;
            if (line != null) {
                int space = line.indexOf(' ');
                String command = space < 0 ? line : line.substring(0, space);
                String argument = space < 0 ? null : line.substring(space + 1);
                NpsLogger.log(1, "SocketClient command : " + command);
                try {
                    reply = handleCommand(command, argument);
                } catch (Exception e) {
                    NpsLogger.log(3, "SocketClient " + command + " : " + e);
                }
            }
            OutputStream out = socket.getOutputStream();
            out.write(reply.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            NpsLogger.log(3, "IOException " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                NpsLogger.log(3, "IOException " + e.getMessage());
            }
        }
    }

    private String handleCommand(String command, String argument) {
        if ("BnRReady".equals(command)) {
            smlNpsService.processing = true;
            return "0\n0\n";
        } else if ("BnREnd".equals(command)) {
            smlNpsService.processing = false;
            smlNpsService.initActivity();
            return "0\n0\n";
        } else if ("Status".equals(command)) {
            return "0\n" + smlNpsService.connectState + "\n" + smlNpsReceiver.getKiesStatus() + "\n" + smlNpsService.getAppVersion() + "\n";
        } else if ("userInputAuthKey".equals(command)) {
            return userInputAuthKey(Integer.parseInt(argument));
        } else if ("userInputAuthKeyEnd".equals(command)) {
            ((smlNpsService) smlNpsService.appContext).endUserAuth();
            smlNpsService.resetAuthState();
            return "0\n0\n";
        } else if ("CallUiDialogActivity".equals(command)) {
            return callUiDialogActivity(Integer.parseInt(argument));
        } else if ("AsyncBulkCreate".equals(command) && argument != null) {
            return BackupFileChecker.handleCommand(argument);
        } else if ("AsyncStatus".equals(command) && argument != null) {
            return BackupFileChecker.buildStatusString(argument);
        } else if ("IsRemain_AsyncBulkCheck".equals(command)) {
            return "0\n" + (BackupFileChecker.hasRemainBulkFiles() ? 1 : 0) + "\n";
        } else if ("IsRemain_Asyncing".equals(command)) {
            return "0\n" + (BackupFileChecker.isAsyncing() ? 1 : 0) + "\n";
        } else if ("AsyncBulkFlagCheck".equals(command)) {
            return "0\n" + (BackupFileChecker.asyncBulkFlagCheck() ? 1 : 0) + "\n";
        }
        return DEFAULT_REPLY;
    }

    /**
     * PIN screen, 1 backup or 2 restore: "0\n0\n" once a PIN is stored, "1\n0\n" when the user
     * declined or the cable was pulled.
     */
    private String userInputAuthKey(int requestType) {
        if (requestType != 1 && requestType != 2) {
            return DEFAULT_REPLY;
        }
        smlNpsService.setInputRequested(true);
        smlNpsService.eventHandler.sendEmptyMessage(requestType);
        evrevoNotificationManager.showNotification(requestType);
        if (!waitUntilAnswered(true)) {
            return DEFAULT_REPLY;
        }
        return smlNpsService.getAuthKey().length() > 0 ? "0\n0\n" : "1\n0\n";
    }

    /**
     * Popups: 1 the revoke popup (closed by the revoke reply), 2 backup and 3 restore permission:
     * "0\n0\n" when allowed, "1\n0\n" when denied or cancelled.
     */
    private String callUiDialogActivity(int requestType) {
        if (requestType == 1) {
            smlNpsService.sendDialogMessage(requestType);
            return "0\n0\n";
        }
        if (requestType != 2 && requestType != 3) {
            return DEFAULT_REPLY;
        }
        smlNpsService.setResultValue("");
        smlNpsService.setDialogActive(false);
        smlNpsService.setActivityActive(true);
        smlNpsService.sendDialogMessage(requestType);
        evrevoNotificationManager.showNotification(requestType + 1);
        boolean answered = waitUntilAnswered(false);
        String result = smlNpsService.getResultValue();
        smlNpsService.initActivity();
        if (!answered) {
            return DEFAULT_REPLY;
        }
        return evrevoDialogActivity.allowLabel.equals(result) ? "0\n0\n" : "1\n0\n";
    }

    /** Polls every 500 ms until the screen has answered; false when WAIT_LIMIT_MS ran out. */
    private boolean waitUntilAnswered(boolean pinScreen) {
        long end = System.currentTimeMillis() + WAIT_LIMIT_MS;
        while (pinScreen ? smlNpsService.isInputRequested()
                : smlNpsService.getResultValue().length() == 0 && !smlNpsService.isDialogActive() && smlNpsService.isActivityActive()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }
}
