/*
 * Exercises three ways NavicliUtil gets navicli output: through a proxy agent over TCP, through
 * the local navicli when nothing listens on the port, and a local run whose certificate prompt
 * recurs. Each getall response must parse to the same array fields.
 */
package com.me.opstor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devices.NavicliProxyAgent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import org.junit.jupiter.api.Test;

public class NavicliUtilTest {

    /**
     * Command text sent to the proxy, ending in a space and a carriage return.
     */
    private static final String GETALL = "navicli -h 127.0.0.1 -f output.txt getall \r";

    /**
     * Passes resp as the failure message, so an unexpected response is shown; the response is then
     * parsed, and its name, model, type, serial number and firmware are checked.
     */
    private static void assertGetAll(String resp) {
        assertTrue(resp.startsWith("Server IP Address:"), resp);
        NavicliInfo info = new NavicliInfo();
        info.parseGetAllResponse(resp);
        assertEquals("spa", info.clariionRaidInfo.name);
        assertEquals("CX3-20", info.clariionRaidInfo.model);
        assertEquals("Rackmount", info.clariionRaidInfo.type);
        assertEquals("CK2000300001", info.clariionRaidInfo.serialNo);
        assertEquals("6.28.0.1.20", info.clariionRaidInfo.fwVer);
    }

    @Test
    public void readsGetAllThroughProxyAgent() throws Exception {
        // Port 0 takes a free port; close runs in finally, so a failed assertion does not leave
        // the agent listening.
        NavicliProxyAgent agent = new NavicliProxyAgent(0);
        agent.start();
        try {
            assertGetAll(NavicliUtil.getNavicliResponse(GETALL, "127.0.0.1", agent.getPort(), 5000));
        } finally {
            agent.close();
        }
    }

    @Test
    public void fallsBackToLocalNavicli() throws Exception {
        int port;
        // Binding and then closing a loopback socket yields a port with nothing listening, so
        // getNavicliResponse reaches no agent and must fall back to the local navicli.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        assertGetAll(NavicliUtil.getNavicliResponse(GETALL, "127.0.0.1", port, 5000));
    }

    @Test
    public void acceptsTheCertificateOnceWhenItIsNotKept() throws Exception {
        // the stand-in prompts again on every run, as a CLI that does not keep the certificate
        String getall = "navicli -h 127.0.0.2 getall";
        String resp = NavicliUtil.getLocalInfo(getall, 5000);
        // Runs the check in another thread and abandons it after 10 seconds, so a check that keeps
        // answering the prompt fails instead of hanging; the check must also return true.
        assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(10), () -> NavicliUtil.isValidGetAllResponse(getall, 5000, resp)));
    }
}
