package com.evrevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import com.evrevo.host.HostProvider;
import com.evrevo.host.MediaScanner;
import com.evrevo.host.OtherApps;
import com.evrevo.host.PcClient;
import com.evrevo.host.ShadowLocalServerSocket;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Host stand-in for the phone around the program (a run, not a test; started by
 * stubs/run-host.sh COMMAND_FILE [STORAGE]): takes STORAGE, when given, as the phone's storage,
 * sends the service-start broadcast to the program's receiver, creates the service and the screens
 * the program asks for, registers the other apps, the content providers (with the phone's own
 * calendar) and the media scanner, lets the PC stand-in send each non-empty line of the command file and prints each reply, and
 * ends with the service-stop broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
    public static void main(String[] args) {
        System.setProperty("host.commands", args[0]);
        if (args.length > 1) {
            System.setProperty("host.storage", args[1]);
        }
        Result result = new JUnitCore().run(HostRun.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Path.of(System.getProperty("host.commands")));
        if (System.getProperty("host.storage") != null) {
            ShadowEnvironment.setExternalStorageDirectory(Path.of(System.getProperty("host.storage")));
        }
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.intent.action.KIES_WSSERVICE_START"));
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<smlNpsService> service =
                Robolectric.buildService(smlNpsService.class, shadowOf(app).getNextStartedService()).create();
        OtherApps.register(app);
        HostProvider.register();
        addPhoneCalendar(app.getContentResolver());
        MediaScanner.register(app);
        Path socket = ShadowLocalServerSocket.socketPath(LocalServerTask.SOCKET_NAME);
        while (!Files.exists(socket)) {
            Thread.sleep(10);
        }
        System.out.println("socket: " + socket);

        ExecutorService pc = Executors.newSingleThreadExecutor();
        for (String line : lines) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            Future<String> reply = pc.submit(() -> PcClient.request(socket, line));
            while (!reply.isDone()) {
                showStartedScreens(app);
                Thread.sleep(20);
            }
            System.out.print(reply.get());
        }
        pc.shutdown();

        app.sendBroadcast(new Intent("com.intent.action.KIES_WSSERVICE_STOP"));
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
            System.out.println("service stopped");
        }
    }

    /** The phone's own calendar: id 1, where restored events go and whose events are backed up. */
    private static void addPhoneCalendar(ContentResolver resolver) {
        ContentValues calendar = new ContentValues();
        calendar.put("account_name", "My calendar");
        calendar.put("account_type", "LOCAL");
        calendar.put("name", "My calendar");
        calendar.put("calendar_color", 0xff3f51b5);
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
    }

    /** Runs the main thread's queue and creates each screen the program started. */
    @SuppressWarnings("unchecked")
    private static void showStartedScreens(Application app) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildActivity(screen, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
