package com.evrevo.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Host stand-in for the PC side of the link: connects to the program's socket file, sends one
 * request line and returns (main: prints) the whole reply, which ends when the program closes
 * the socket. Usage: PcClient SOCKET_FILE "COMMAND[ ARGUMENT]"
 */
public class PcClient {
    public static String request(Path socketFile, String line) throws IOException {
        try (SocketChannel channel = SocketChannel.open(UnixDomainSocketAddress.of(socketFile))) {
            OutputStream out = Channels.newOutputStream(channel);
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = Channels.newInputStream(channel);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            in.transferTo(reply);
            return reply.toString(StandardCharsets.UTF_8);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.print(request(Path.of(args[0]), args[1]));
    }
}
