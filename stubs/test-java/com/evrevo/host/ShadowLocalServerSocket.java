package com.evrevo.host;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Host stand-in for the device's local (abstract-namespace) server socket, which the host lacks:
 * a UNIX-domain socket file named {@code <name>.sock} in a folder of this JVM's own (so runs side
 * by side do not meet). Registered in src/test/resources/robolectric.properties.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private static Path folder;
    private ServerSocketChannel channel;
    private Path path;

    /** The socket file that a server socket of this name listens on. */
    public static synchronized Path socketPath(String name) throws IOException {
        if (folder == null) {
            folder = Files.createTempDirectory("localsocket");
            folder.toFile().deleteOnExit();
        }
        return folder.resolve(name + ".sock");
    }

    @Implementation
    protected void __constructor__(String name) throws IOException {
        path = socketPath(name);
        Files.deleteIfExists(path);
        channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        channel.bind(UnixDomainSocketAddress.of(path));
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        LocalSocket socket = new LocalSocket();
        ShadowLocalSocket shadow = Shadow.extract(socket);
        shadow.channel = channel.accept();
        return socket;
    }

    @Implementation
    protected void close() throws IOException {
        channel.close();
        Files.deleteIfExists(path);
    }
}
