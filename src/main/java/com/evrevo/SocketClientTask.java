/*
 * Serves one connection from the local socket server. run reads a single UTF-8 line and splits it
 * at the first space into a command and an argument. handleCommand matches the command by exact
 * string and returns the text reply. Long operations start work elsewhere, then poll shared static
 * state through waitFor, bounded by WAIT_LIMIT_MS. These static flags and the limit are shared by
 * every connection's thread. relayAppRequest stores raw bytes in relayBytes, which run writes in
 * place of the returned text, and the socket is closed after that one reply.
 */
package com.evrevo;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LocalSocket;

import com.evrevo.backup.AccountAdapter;
import com.evrevo.backup.BackupFileChecker;
import com.evrevo.backup.BackupRestoreManager;
import com.evrevo.backup.BackupState;
import com.evrevo.backup.CalendarEvent;
import com.evrevo.backup.EbookMediaInfo;
import com.evrevo.backup.MessageBackup;
import com.evrevo.backup.TaskProvider;
import com.evrevo.ui.evrevoDialogActivity;
import com.evrevo.ui.evrevoNotificationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/**
 * One PC connection: reads one request line "COMMAND[ ARGUMENT]", writes the reply and closes
 * the socket. Replies are newline-separated text: a status line, a count or value, then data;
 * "2\n0\n" answers an unknown command, a bad argument and a wait that ran out.
 */
class SocketClientTask implements Runnable {
    static int broadcastResult = 0;
    /**
     * Ends the Media_Scan wait once true; mediaScan resets it to false before each scan.
     */
    static boolean isMediaScanFinished = false;
    /**
     * Ends the smlMultiMediaMediaScan wait once true; it is reset together with
     * isMediaScanFinished.
     */
    static boolean isMediaScanDone = false;

    static final String DEFAULT_REPLY = "2\n0\n";
    /**
     * Bounds every wait in this class, including the FileList join; 300000 ms is five minutes,
     * after which the command answers DEFAULT_REPLY.
     */
    static long WAIT_LIMIT_MS = 300000L;

    /**
     * Owned by this task and closed in run's finally block, whatever the outcome.
     */
    final LocalSocket socket;
    /** The relayed reply of an app-backup request, written as it came instead of the text reply. */
    byte[] relayBytes;

    SocketClientTask(LocalSocket socket) {
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            // Only the first line is read; anything the PC sends after the first newline is
            // ignored.
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // readLine returns null when the peer closes before sending a line; the reply then
            // stays DEFAULT_REPLY.
            String line = reader.readLine();
            String reply = DEFAULT_REPLY;
            if (line != null) {
                // Only the first space splits. For "TaskUpdate 7 path", command is "TaskUpdate"
                // and argument is "7 path"; with no space, argument is null.
                int space = line.indexOf(' ');
                String command = space < 0 ? line : line.substring(0, space);
                String argument = space < 0 ? null : line.substring(space + 1);
                NpsLogger.log(1, "SocketClient command : " + command);
                // A null or malformed argument makes a handler throw, for example
                // Integer.parseInt(null) or args[1] on a one-word argument. Such exceptions are
                // caught here, so they only log and leave DEFAULT_REPLY.
                try {
                    reply = handleCommand(command, argument);
                } catch (Exception e) {
                    NpsLogger.log(3, "SocketClient " + command + " : " + e);
                }
            }
            OutputStream out = socket.getOutputStream();
            // relayBytes, when set by relayAppRequest, replaces the text reply entirely; that path
            // returns "" as its text.
            out.write(relayBytes != null ? relayBytes : reply.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            NpsLogger.log(3, "IOException " + e.getMessage());
        } finally {
            // Closing in finally ends the connection even when reading or writing failed, so the
            // PC sees exactly one reply per connection.
            try {
                socket.close();
            } catch (IOException e) {
                NpsLogger.log(3, "IOException " + e.getMessage());
            }
        }
    }

    /**
     * Matching is exact and case-sensitive. Branches guarded by argument != null fall through to
     * the final DEFAULT_REPLY when no argument was sent.
     */
    private String handleCommand(String command, String argument) throws InterruptedException {
        if ("BnRReady".equals(command)) {
            smlNpsService.processing = true;
            return "0\n0\n";
        } else if ("BnREnd".equals(command)) {
            smlNpsService.processing = false;
            smlNpsService.initActivity();
            return "0\n0\n";
        } else if ("Status".equals(command)) {
            // Four lines: status 0, the connection state, the receiver's status and the app
            // version.
            return "0\n" + smlNpsService.connectState + "\n" + smlNpsReceiver.getKiesStatus() + "\n" + smlNpsService.getAppVersion() + "\n";
        } else if ("userInputAuthKey".equals(command)) {
            return userInputAuthKey(Integer.parseInt(argument));
        } else if ("userInputAuthKeyEnd".equals(command)) {
            ((smlNpsService) smlNpsService.appContext).endUserAuth();
            // endUserAuth runs before the auth state is reset.
            smlNpsService.resetAuthState();
            return "0\n0\n";
        } else if ("CallUiDialogActivity".equals(command)) {
            String[] args = argument.split(" ");
            // The second word is the install flag and defaults to "0" when only the request type
            // was sent.
            return callUiDialogActivity(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "0");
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
        } else if ("Profile".equals(command)) {
            return smlModelDefine.initProfile(smlNpsService.appContext) ? "0\n0\n" : DEFAULT_REPLY;
        } else if ("Media_Scan".equals(command)) {
            // The two scan commands differ only in the receiver registered and the flag awaited:
            // isMediaScanFinished here, isMediaScanDone for the multimedia scan.
            return mediaScan(new MediaScanReceiver(), false);
        } else if ("smlMultiMediaMediaScan".equals(command)) {
            return mediaScan(new LoggingMediaScanReceiver(), true);
        } else if ("Reboot".equals(command)) {
            // RebootTask runs one second later on its own Timer thread, while "0\n0\n" is returned
            // at once.
            new Timer().schedule(new RebootTask(this), 1000L);
            return "0\n0\n";
        } else if ("smlAsyncFileDelete".equals(command) && argument != null) {
            return BackupFileChecker.deleteBackupFiles(argument) ? "0\n0\n" : DEFAULT_REPLY;
        } else if ("smlMakeCountFile".equals(command) && argument != null) {
            MessageBackup.writeCountFile(argument);
            return "0\n0\n";
        } else if ("ContactBackup".equals(command)) {
            BackupState.startContactBackup(Integer.parseInt(argument));
            // Each backup command starts its work, then polls its done flag. The reply is that
            // backup's result type and code on two lines, or DEFAULT_REPLY on timeout.
            return waitFor(() -> BackupState.contactBackupDone)
                    ? BackupState.contactResultType + "\n" + BackupState.contactResultCode + "\n" : DEFAULT_REPLY;
        } else if ("MessageBackup".equals(command)) {
            BackupState.startMessageBackup();
            return waitFor(() -> BackupState.messageBackupDone)
                    ? BackupState.messageResultType + "\n" + BackupState.messageResultCode + "\n" : DEFAULT_REPLY;
        } else if ("ScheduleBackup".equals(command)) {
            BackupState.startScheduleBackup();
            return waitFor(() -> BackupState.scheduleBackupDone)
                    ? BackupState.scheduleResultType + "\n" + BackupState.scheduleResultCode + "\n" : DEFAULT_REPLY;
        } else if ("MediaBackup".equals(command)) {
            BackupState.startMediaBackup(Integer.parseInt(argument));
            // MediaBackup waits only until the total count is known, not until the backup ends,
            // and replies with that count.
            return waitFor(() -> BackupState.mediaCountReady) ? "0\n" + BackupState.mediaTotalCount + "\n" : DEFAULT_REPLY;
        } else if ("FileList".equals(command)) {
            // The argument is "<first> <a,b,c>", split into args[0] and a list of the
            // comma-separated names. With no space, args[1] throws and the reply is the default.
            String[] args = argument.split(" ", 2);
            // join returns after at most WAIT_LIMIT_MS even if the thread is still running. The
            // reply then reflects whatever uploadSucceeded holds at that moment.
            BackupState.startFileList(args[0], Arrays.asList(args[1].split(","))).join(WAIT_LIMIT_MS);
            return BackupState.uploadSucceeded ? "0\n0\n" : DEFAULT_REPLY;
        } else if ("ItemBackup".equals(command)) {
            return BackupState.requestItemBackup(Integer.parseInt(argument)) ? "0\n0\n" : DEFAULT_REPLY;
        } else if ("AppBackupList".equals(command)) {
            // All six app-backup commands forward the argument as the "Path" extra under their own
            // action and relay the agent's raw bytes.
            return relayAppRequest("com.evrevo.intent.action.REQUEST_BACKUP_LIST", argument);
        } else if ("AppBackupSpace".equals(command)) {
            return relayAppRequest("com.evrevo.intent.action.REQUEST_BACKUP_SPACE", argument);
        } else if ("AppBackupApk".equals(command)) {
            return relayAppRequest("com.evrevo.intent.action.REQUEST_BACKUP_APK", argument);
        } else if ("AppRestoreApk".equals(command)) {
            return relayAppRequest("com.evrevo.intent.action.REQUEST_RESTORE_APK", argument);
        } else if ("AppRestoreStatus".equals(command)) {
            return relayAppRequest("com.evrevo.intent.action.REQUEST_RESTORE_STATUS", argument);
        } else if ("AppRestoreFinish".equals(command)) {
            return relayAppRequest("com.evrevo.intent.action.REQUEST_RESTORE_FINISH", argument);
        } else if ("AutoConnStatus".equals(command)) {
            return relayAutoConnection("com.evrevo.intent.action.REQUEST_AUTOCONNECTION_STATUS");
        } else if ("AutoConnEnable".equals(command)) {
            return relayAutoConnection("com.evrevo.intent.action.REQUEST_AUTOCONNECTION_ENABLE");
        } else if ("AutoConnDisable".equals(command)) {
            return relayAutoConnection("com.evrevo.intent.action.REQUEST_AUTOCONNECTION_DISABLE");
        } else if ("smlGetCurrentAccountSize".equals(command)) {
            return AccountAdapter.getCurrentAccountSize();
        } else if ("smlPimAdapterGetAccountLoad".equals(command) && argument != null) {
            return AccountAdapter.loadAccount(argument);
        } else if ("TaskCount".equals(command)) {
            return TaskProvider.countTasks(resolver());
        } else if ("TaskIdList".equals(command)) {
            return TaskProvider.listTaskIds(resolver());
        } else if ("TaskLoad".equals(command)) {
            return TaskProvider.loadTask(resolver(), Integer.parseInt(argument));
        } else if ("TaskInsert".equals(command)) {
            // insertTask already returns the reply text, so unlike the other inserts it is not
            // wrapped in idReply.
            return TaskProvider.insertTask(resolver(), TaskProvider.fromVCal(readArgumentFile(argument)), 0);
        } else if ("TaskUpdate".equals(command)) {
            String[] args = argument.split(" ", 2);
            return idReply(TaskProvider.updateTask(resolver(), TaskProvider.fromVCal(readArgumentFile(args[1])), Integer.parseInt(args[0])));
        } else if ("TaskDelete".equals(command)) {
            return TaskProvider.deleteTask(resolver(), Integer.parseInt(argument)) ? "0\n0\n" : DEFAULT_REPLY;
        } else if ("TaskGroupIdList".equals(command)) {
            return TaskProvider.listGroupIds(resolver());
        } else if ("TaskGroupLoad".equals(command) && argument != null) {
            return TaskProvider.loadGroup(resolver(), argument);
        } else if ("TaskGroupInsert".equals(command)) {
            return TaskProvider.insertGroup(resolver(), TaskProvider.fromVCal(readArgumentFile(argument)), 0);
        } else if ("TaskGroupUpdate".equals(command)) {
            String[] args = argument.split(" ", 2);
            return idReply(TaskProvider.updateGroup(resolver(), TaskProvider.fromVCal(readArgumentFile(args[1])), Integer.parseInt(args[0])));
        } else if ("TaskGroupDelete".equals(command)) {
            return TaskProvider.deleteGroup(resolver(), Integer.parseInt(argument)) ? "0\n0\n" : DEFAULT_REPLY;
        } else if ("CalendarIdList".equals(command)) {
            return CalendarEvent.getEventIdsForMode(resolver(), Integer.parseInt(argument));
        } else if ("CalendarLoad".equals(command) && argument != null) {
            CalendarEvent event = CalendarEvent.findById(resolver(), argument);
            // eventRowId of 0 or less means no event had that id.
            return event.eventRowId > 0 ? "0\n" + event.exportVcal(resolver()) + "\n" : DEFAULT_REPLY;
        } else if ("CalendarInsert".equals(command)) {
            return idReply(CalendarEvent.insertEvent(resolver(), CalendarEvent.parse(readArgumentFile(argument)), 0));
        } else if ("CalendarUpdate".equals(command)) {
            String[] args = argument.split(" ", 2);
            return idReply(CalendarEvent.updateEvent(resolver(), CalendarEvent.parse(readArgumentFile(args[1])), Integer.parseInt(args[0])));
        } else if ("CalendarDelete".equals(command)) {
            return CalendarEvent.deleteEvent(resolver(), Integer.parseInt(argument)) ? "0\n0\n" : DEFAULT_REPLY;
        } else if ("CalendarDeletedIdList".equals(command)) {
            StringBuilder ids = new StringBuilder();
            CalendarEvent.getCalendarDeleteIndexArray(resolver(), ids);
            // The count is the number of comma-separated ids, for example "3,5,9" gives 3. An
            // empty builder gives 0, because "".split(",") yields one empty element and would
            // count 1.
            return "0\n" + (ids.length() == 0 ? 0 : ids.toString().split(",").length) + "\n" + ids + "\n";
        } else if ("CalendarGroupIdList".equals(command)) {
            return CalendarEvent.buildIdListString(resolver(), null);
        } else if ("CalendarGroupLoad".equals(command) && argument != null) {
            CalendarEvent calendar = CalendarEvent.findCalendarById(resolver(), argument);
            // A null calendarId means no calendar matched the argument.
            return calendar.calendarId != null ? "0\n" + calendar.exportVcal(resolver()) + "\n" : DEFAULT_REPLY;
        } else if ("CalendarGroupInsert".equals(command)) {
            return idReply(CalendarEvent.insertCalendarGroup(resolver(), CalendarEvent.parse(readArgumentFile(argument)), 0));
        } else if ("CalendarGroupUpdate".equals(command)) {
            String[] args = argument.split(" ", 2);
            int id = Integer.parseInt(args[0]);
            // The update result is only tested for being positive, and the reply echoes the
            // requested id. With id 4, a result of 1 gives "0\n4\n" and a result of 0 gives
            // "6\n0\n".
            return idReply(CalendarEvent.updateCalendarGroup(resolver(), CalendarEvent.parse(readArgumentFile(args[1])), id) > 0 ? id : 0);
        } else if ("CalendarGroupDelete".equals(command)) {
            return CalendarEvent.deleteCalendar(resolver(), Integer.parseInt(argument)) ? "0\n0\n" : DEFAULT_REPLY;
        } else if ("SmsCount".equals(command)) {
            return "0\n" + MessageBackup.getSmsCount(Integer.parseInt(argument)) + "\n";
        } else if ("MmsCount".equals(command)) {
            return "0\n" + MessageBackup.getMmsCount(Integer.parseInt(argument)) + "\n";
        } else if ("EbookIdList".equals(command)) {
            return EbookMediaInfo.queryIds(resolver(), argument);
        } else if ("EbookLoad".equals(command) && argument != null) {
            String item = EbookMediaInfo.buildMediaItem(resolver(), argument);
            // A null or empty item for the requested id answers DEFAULT_REPLY.
            return item != null && item.length() > 0 ? "0\n" + item + "\n" : DEFAULT_REPLY;
        }
        return DEFAULT_REPLY;
    }

    /**
     * PIN screen, 1 backup or 2 restore: "0\n0\n" once a PIN is stored, "1\n0\n" when the user
     * declined or the cable was pulled.
     */
    private String userInputAuthKey(int requestType) throws InterruptedException {
        // Only 1 and 2 start the PIN screen; any other number answers DEFAULT_REPLY without
        // touching shared state.
        if (requestType != 1 && requestType != 2) {
            return DEFAULT_REPLY;
        }
        BackupState.backupFinished = requestType == 1;
        // The flag is raised before the handler message is sent. The wait below ends when it is
        // cleared, which ServiceMessageHandler does on answer 3 or 4.
        smlNpsService.setInputRequested(true);
        smlNpsService.eventHandler.sendEmptyMessage(requestType);
        evrevoNotificationManager.showNotification(requestType);
        if (!waitFor(() -> !smlNpsService.isInputRequested())) {
            return DEFAULT_REPLY;
        }
        // ServiceMessageHandler stores "" when the user declines, so an empty key reports
        // "1\n0\n".
        return smlNpsService.getAuthKey().length() > 0 ? "0\n0\n" : "1\n0\n";
    }

    /**
     * Popups: 1 the revoke popup (closed by the revoke reply), 2 backup and 3 restore permission
     * (install 1 when apps must be installed): "0\n0\n" when allowed or nothing to ask,
     * "1\n0\n" when denied or cancelled.
     */
    private String callUiDialogActivity(int requestType, String install) throws InterruptedException {
        // The revoke popup is only shown; the reply does not wait for the user.
        if (requestType == 1) {
            smlNpsService.sendDialogMessage(requestType);
            return "0\n0\n";
        }
        // && binds tighter than ||, so types other than 2 and 3 are rejected, and so is any
        // install flag other than "0" or "1".
        if (requestType != 2 && requestType != 3 || !install.matches("[01]")) {
            return DEFAULT_REPLY;
        }
        BackupState.backupFinished = requestType == 2;
        smlNpsService.transferCancelled = "1".equals(install);
        // A restore with no permissions to ask and install "0" is allowed without showing a popup.
        if (requestType == 3 && BackupState.permissionList.isEmpty() && !smlNpsService.transferCancelled) {
            return "0\n0\n";
        }
        // The result and both activity flags are reset before the popup is requested, so the wait
        // starts from a known state instead of a previous popup's answer.
        smlNpsService.setResultValue("");
        smlNpsService.setDialogActive(false);
        smlNpsService.setActivityActive(true);
        smlNpsService.sendDialogMessage(requestType);
        // Notification ids follow the popup type: backup 2 uses 3 and restore 3 uses 4, while the
        // PIN screen uses 1 and 2.
        evrevoNotificationManager.showNotification(requestType + 1);
        // Three conditions end the wait: any non-empty result, dialogActive turning true, or
        // activityActive turning false.
        boolean answered = waitFor(() -> smlNpsService.getResultValue().length() > 0 || smlNpsService.isDialogActive()
                || !smlNpsService.isActivityActive());
        // The result is captured before initActivity runs, and initActivity runs whether or not
        // the wait timed out.
        String result = smlNpsService.getResultValue();
        smlNpsService.initActivity();
        if (!answered) {
            return DEFAULT_REPLY;
        }
        // Only the allow label counts as permission. Any other answer, including an empty one
        // after the activity closed, yields "1\n0\n".
        return evrevoDialogActivity.allowLabel.equals(result) ? "0\n0\n" : "1\n0\n";
    }

    /** False when WAIT_LIMIT_MS ran out before done held. */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        return smlModelDefine.waitFor(done, WAIT_LIMIT_MS);
    }

    private static ContentResolver resolver() {
        return smlNpsService.appContext.getContentResolver();
    }

    /** The text of the file the PC named (a vCalendar the PC has put on the device). */
    private static String readArgumentFile(String path) {
        return new String(smlModelDefine.readFileBytes(path), StandardCharsets.UTF_8);
    }

    /** "0\n<id>\n" for a stored row, "6\n0\n" when nothing was stored, as insertTask replies. */
    private static String idReply(int id) {
        // For id 12 the reply is "0\n12\n"; for 0 or a negative id it is "6\n0\n".
        return id > 0 ? "0\n" + id + "\n" : "6\n0\n";
    }

    /**
     * Media scan: the receiver set up as triggerMediaScan describes it, the scan started, then the
     * scanner's finished broadcast awaited.
     */
    private String mediaScan(BroadcastReceiver receiver, boolean multiMedia) throws InterruptedException {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // The scanner broadcasts carry file-scheme data, and an IntentFilter without a data scheme
        // only matches intents that have no data.
        filter.addDataScheme("file");
        // Both flags are cleared before the receiver is registered and the scan triggered, so a
        // true left from an earlier scan cannot end this wait early.
        isMediaScanFinished = false;
        isMediaScanDone = false;
        // Registering before triggering the scan keeps a quick finished broadcast from being
        // missed.
        smlNpsService.appContext.registerReceiver(receiver, filter);
        boolean finished;
        if (multiMedia) {
            smlModelDefine.triggerMultiMediaScan(smlNpsService.appContext);
            finished = waitFor(() -> isMediaScanDone);
        } else {
            smlModelDefine.triggerMediaScan(smlNpsService.appContext);
            finished = waitFor(() -> isMediaScanFinished);
        }
        // The receiver is unregistered on both timeout and success before the reply is built.
        smlNpsService.appContext.unregisterReceiver(receiver);
        return finished ? "0\n0\n" : DEFAULT_REPLY;
    }

    /** Asks the app-backup agent and relays the bytes its reply left in responseBytes. */
    private String relayAppRequest(String action, String argument) throws InterruptedException {
        // Cleared before the broadcast so that a 1 left from an earlier request cannot end this
        // wait before the new reply arrives.
        BackupRestoreManager.responseReady = 0;
        smlNpsService.appContext.sendBroadcast(new Intent(action).putExtra("Path", argument));
        if (!waitFor(() -> BackupRestoreManager.responseReady == 1)) {
            return DEFAULT_REPLY;
        }
        // The empty return text is ignored by run when relayBytes is set. If the agent left
        // responseBytes null, run writes the empty text, so the PC gets no bytes.
        relayBytes = BackupRestoreManager.responseBytes;
        return "";
    }

    /** Asks the auto-connection agent and replies with the text its reply left in responseText. */
    private String relayAutoConnection(String action) throws InterruptedException {
        // Reset before the broadcast for the same reason as responseReady. responseText is
        // returned as it stands, so the agent's text must already follow the reply format.
        ContactStore.responseStatus = 0;
        smlNpsService.appContext.sendBroadcast(new Intent(action));
        return waitFor(() -> ContactStore.responseStatus == 1) ? ContactStore.responseText : DEFAULT_REPLY;
    }
}
