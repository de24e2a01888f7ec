package com.evrevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evrevo.host.PcClient;
import com.evrevo.host.ShadowLocalServerSocket;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * The program as the phone starts it (the START broadcast, then the service it asks for) and the
 * PC's end of its socket. Every wait is bounded: one that runs out fails the test.
 */
class PcLink extends ExternalResource {
    static final long LIMIT_MS = 60000L;
    Application app;
    Path socket;
    ServiceController<smlNpsService> service;

    @Override
    protected void before() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A PIN screen an earlier test left counted as open would keep the next one from starting.
        smlNpsService.userAuthActivity = null;
        // The program's own waits end before the test's, whatever an earlier test set them to.
        SocketClientTask.WAIT_LIMIT_MS = LIMIT_MS / 2;
        app.sendBroadcast(new Intent("com.intent.action.KIES_WSSERVICE_START"));
        shadowOf(Looper.getMainLooper()).idle();
        service = Robolectric.buildService(smlNpsService.class, shadowOf(app).getNextStartedService()).create();
        socket = ShadowLocalServerSocket.socketPath(LocalServerTask.SOCKET_NAME);
        idleUntil("the socket", () -> Files.exists(socket));
    }

    @Override
    protected void after() {
        if (service != null) {
            service.destroy();
        }
    }

    /** Sends one request line from a thread of its own. */
    FutureTask<String> send(String line) {
        FutureTask<String> reply = new FutureTask<>(() -> PcClient.request(socket, line));
        Thread pc = new Thread(reply);
        pc.setDaemon(true);
        pc.start();
        return reply;
    }

    String await(FutureTask<String> reply) throws Exception {
        idleUntil("the reply", reply::isDone);
        return reply.get();
    }

    String request(String line) throws Exception {
        return await(send(line));
    }

    /** The next screen the program starts. */
    Intent startedScreen() throws InterruptedException {
        Intent[] started = new Intent[1];
        idleUntil("a screen", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main thread's queue until done holds. */
    static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + LIMIT_MS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + LIMIT_MS + " ms for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
