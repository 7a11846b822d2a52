/*
 * Runs OpStorWebSvrUtil's main in a child JVM to rewrite protocol and host in a copy of
 * startup_server.xml under a temporary server home. It then reads that copy back through
 * getInstance and checks adding and updating system properties.
 */
package com.me.opstor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class OpStorWebSvrUtilTest {

    @Test
    public void mainRewritesProtocolAndHostUnderServerHome(@TempDir Path home) throws Exception {
        Files.createDirectories(home.resolve("conf"));
        // Copies conf/startup_server.xml from the working folder, so the project's own file is
        // left unchanged.
        Files.copy(Path.of("conf", "startup_server.xml"), home.resolve("conf").resolve("startup_server.xml"));
        // Uses the test JVM's java and classpath; server.home points the child at the copy, and
        // inheritIO shows its output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-Dserver.home=" + home,
                OpStorWebSvrUtil.class.getName(), "https", "myhost").inheritIO().start();
        // main is expected to exit with code 0.
        assertEquals(0, p.waitFor());

        // Set in this JVM before getInstance, so the instance reads the rewritten copy.
        System.setProperty("server.home", home.toString());
        OpStorWebSvrUtil util = OpStorWebSvrUtil.getInstance();
        assertTrue(util.isHttps());
        assertEquals("https", util.getTransferMode());
        assertEquals("myhost", util.getSystemProperty("host.name"));

        // web.port is new and host.name already exists; both are read back with their new values.
        util.addSystemProperty("web.port", "8443");
        util.updateSystemProperty("host.name", "otherhost");
        assertEquals("8443", util.getSystemProperty("web.port"));
        assertEquals("otherhost", util.getSystemProperty("host.name"));
    }
}
