/*
 * Wraps a UNIX-domain channel, set by connect or the server shadow's accept.
 */
package com.evrevo.host;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;

/**
 * Host stand-in for the device's local socket: one end of a UNIX-domain connection, either
 * accepted by ShadowLocalServerSocket or connected to one by name. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
    SocketChannel channel;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        // Ignores the address namespace, which Android honours; the name alone picks the socket
        // file.
        channel = SocketChannel.open(UnixDomainSocketAddress.of(ShadowLocalServerSocket.socketPath(endpoint.getName())));
    }

    @Implementation
    protected InputStream getInputStream() {
        return Channels.newInputStream(channel);
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return Channels.newOutputStream(channel);
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        channel.shutdownOutput();
    }

    @Implementation
    protected void close() throws IOException {
        channel.close();
    }
}
