package devices;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Stand-in for an IBM V3x00 array's SSH CLI: an SSH server on 127.0.0.1 with password login (any
 * user name) that answers each command with the block of its data file whose header line
 * "== &lt;command text&gt;" ends the command, or an error on stderr and exit status 1 when none does.
 * <pre>
 * SshDevice &lt;port, 0 = any free port&gt; &lt;password&gt; &lt;data file&gt;
 * </pre>
 */
public class SshDevice {

    public static void main(String[] args) throws Exception {
        SshServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("SSH device listening on 127.0.0.1 port " + server.getPort());
        Thread.currentThread().join();
    }

    /**
     * Starts the server; stop it with stop().
     */
    public static SshServer start(int port, String password, String dataFile) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only the password is checked, and the user name is ignored. A real array's CLI login
        // authenticates the password against that user's account.
        server.setPasswordAuthenticator((user, pass, session) -> password.equals(pass));
        server.setCommandFactory((channel, command) -> new AbstractCommandSupport(command, null) {
            @Override
            public void run() {
                try {
                    String answer = answer(getCommand().trim(), Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8));
                    if (answer != null) {
                        getOutputStream().write(answer.getBytes(StandardCharsets.UTF_8));
                        getOutputStream().flush();
                        onExit(0);
                    } else {
                        getErrorStream().write(("no block for: " + getCommand() + "\n").getBytes(StandardCharsets.UTF_8));
                        getErrorStream().flush();
                        onExit(1);
                    }
                } catch (Exception e) {
                    onExit(1, e.toString());
                }
            }
        });
        server.start();
        return server;
    }

    private static String answer(String command, List<String> lines) {
        StringBuilder block = null;
        for (String line : lines) {
            if (line.startsWith("== ")) {
                if (block != null) {
                    break;
                }
                if (command.endsWith(line.substring(3))) {
                    block = new StringBuilder();
                }
            } else if (block != null) {
                block.append(line).append('\n');
            }
        }
        return block == null ? null : block.toString();
    }
}
