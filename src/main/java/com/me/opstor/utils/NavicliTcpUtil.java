package com.me.opstor.utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The client of the remote navicli proxy agent: sends it a command and reads its answer until it
 * closes the connection.
 */
public class NavicliTcpUtil {

    private Socket socket = null;

    public NavicliTcpUtil(String host, int port, int timeoutMs) throws IOException {
        socket = new Socket();
        // The timeout bounds the connect.
        socket.connect(new InetSocketAddress(host, port), timeoutMs);
        // It also bounds every read: when nothing arrives for that long, the read throws
        // SocketTimeoutException.
        socket.setSoTimeout(timeoutMs);
    }

    public void write(byte[] bytes, int length) throws IOException {
        socket.getOutputStream().write(bytes, 0, length);
        socket.getOutputStream().flush();
    }

    public byte[] read() throws IOException {
        // readAllBytes returns only at end of stream, so the agent must close the connection after
        // its answer or this waits until the timeout.
        return socket.getInputStream().readAllBytes();
    }

    public void close() throws IOException {
        socket.close();
    }
}
