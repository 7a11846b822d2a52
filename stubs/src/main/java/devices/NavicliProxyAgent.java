package devices;

import java.io.InputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the navicli proxy agent beside the arrays: a TCP server on 127.0.0.1 that, for each
 * connection, reads one command up to '\r', runs it locally (navicli on PATH: the CLI stand-in
 * stubs/bin/cli), writes back what it printed and closes.
 * Usage: NavicliProxyAgent <port> (0: any free port; the port is printed).
 */
public class NavicliProxyAgent extends Thread {

    private final ServerSocket server;

    public NavicliProxyAgent(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                StringBuilder cmd = new StringBuilder();
                int b;
                while ((b = in.read()) != -1 && b != '\r') {
                    cmd.append((char) b);
                }
                Process p = Runtime.getRuntime().exec(cmd.toString());
                s.getOutputStream().write(p.getInputStream().readAllBytes());
            } catch (Exception e) {
                if (!server.isClosed()) {
                    System.err.println("navicli proxy agent: " + e);
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        NavicliProxyAgent agent = new NavicliProxyAgent(Integer.parseInt(args[0]));
        System.out.println("navicli proxy agent on 127.0.0.1 port " + agent.getPort());
        agent.run();
    }
}
