/*
 * Obtains the text output of a NaviCLI command, first by sending the command bytes to a proxy over
 * NavicliTcpUtil and, when that throws, by running the command as a local process. Each local run
 * is paired with a MonitorProcess thread that destroys the process once the timeout passes, so
 * reading its standard output cannot wait forever. isValidGetAllResponse judges a getall reply;
 * when the reply is a certificate prompt offering the accept-and-store choice, it reruns the
 * command through acceptCertificate, which answers the prompt, and checks the new output. The
 * top-level methods are static and share only the logger.
 */
package com.me.opstor.utils;

import com.me.opstor.common.SANLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NavicliUtil {

    /**
     * Shared by every method here and by MonitorProcess, which logs through it from its own
     * thread.
     */
    public static SANLogger out = new SANLogger(NavicliUtil.class.getName());

    /**
     * Manual run: args[0] is the proxy host and args[1] its port, parsed with Integer.parseInt, so
     * a missing or non-numeric argument throws before any request; the fixed command is sent with
     * a 30000 ms timeout, and a non-null reply is passed to NavicliInfo.parseGetAllResponse.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(" Logget =" + out);
        String resp = NavicliUtil.getNavicliResponse("navicli -h 203.0.113.67 -f output.txt getall \r", args[0], Integer.parseInt(args[1]), 30000);
        System.out.println(" RESP =" + resp);
        if (resp != null) {
            NavicliInfo navicliInfo = new NavicliInfo();
            navicliInfo.parseGetAllResponse(resp);
        }
    }

    /**
     * gets the NaviCli response. It tries two ways to get the Naviagent
     * response. A) Firstly it tries to communicate to a remote opstor-proxy
     * agent at the given host and port.
     *
     * B) If no response was received from the proxy, it tries to execute the
     * local naviagent to get the response
     *
     * @param command String
     * @param proxyServer String
     * @param proxyPort int
     * @return String
     */
    public static String getNavicliResponse(String command, String proxyServer, int proxyPort, int timeoutVal) {
        // The local fallback runs only while response is still null, which happens when
        // getRemoteInfo throws, since otherwise it returns a String built from the reply bytes; an
        // empty reply from the proxy is returned as is, without a local try. If both paths throw,
        // null is returned and the failures are only logged.
        String response = null;
        try {
            out.info("Trying Remote NaviCli access");
            response = getRemoteInfo(command, proxyServer, proxyPort, timeoutVal);
        } catch (Exception e) {
            out.warning("Exception in getRemoteInfo : " + e.getMessage());
            out.throwing("Exception in getRemoteInfo : ", e.getMessage(), e);
        }
        try {
            if (response == null) {
                out.info("Trying Local NaviCli access");
                response = getLocalInfo(command, timeoutVal);
            }
        } catch (Exception e) {
            out.warning("Exception in getLocalInfo : " + e.getMessage());
            out.throwing("Exception in getLocalInfo : ", e.getMessage(), e);
        }
        return response;
    }

    /**
     * sends the command to a remote opstor-proxy agent at the given host and
     * port and returns its response
     *
     * @param command String
     * @param proxyServer String
     * @param proxyPort int
     * @return String
     * @throws Exception
     */
    public static String getRemoteInfo(String command, String proxyServer, int proxyPort, int timeoutVal) throws Exception {
        out.fine("getRemoteInfo :cmd =" + command + "remoteHost =" + proxyServer + "remotePort =" + proxyPort + "timeout =" + timeoutVal);
        // The connection is made before the try, so the close in the finally runs for every
        // failure after it, including a failed write or read.
        NavicliTcpUtil naviTcp = new NavicliTcpUtil(proxyServer, proxyPort, timeoutVal);
        try {
            // getBytes here and new String below both use the platform default charset, so the
            // command and the reply go through the same encoding.
            byte[] cmdBytes = command.getBytes();
            naviTcp.write(cmdBytes, cmdBytes.length);
            out.finest(" WRITE OVER ");
            byte[] rspBytes = naviTcp.read();
            out.finest(" READ OVER");
            String response = new String(rspBytes);
            out.finest(" RESP =" + response);
            return response;
        } finally {
            naviTcp.close();
        }
    }

    /**
     * tries to get information from the local agent
     *
     * @param command String
     * @return String
     * @throws Exception
     */
    public static String getLocalInfo(String command, int timeoutVal) throws Exception {
        String respString = "";
        InputStream is = null;
        out.finest("ENVIRONMENT PATH :" + System.getProperty("java.library.path"));
        // Runtime.exec(String) splits the command on whitespace into a program and its arguments
        // and runs it without a shell, so pipes or quoting in the command are not interpreted.
        Process p = Runtime.getRuntime().exec(command);
        // The watchdog starts right after exec, so the timeout counts from process start, and the
        // blocking read loop below is not left waiting on a process that never ends.
        MonitorProcess mp = new MonitorProcess(timeoutVal, p);
        mp.start();
        out.finest("Reading from STDOUT");
        is = p.getInputStream();
        int b = -1;
        StringBuffer sb = new StringBuffer();
        // Reads one byte at a time and widens each to a char, so bytes map one for one to chars 0
        // to 255, e.g. 0x41 becomes 'A'; multi-byte encodings are not decoded.
        while ((b = is.read()) != -1) {
            sb.append((char) b);
        }
        is.close();
        // Only standard output is read; the process's input and error streams are closed here
        // without being used.
        p.getOutputStream().close();
        p.getErrorStream().close();
        respString = sb.toString();
        out.finest(" RESULT =" + respString);
        return respString;
    }

    /**
     * Watchdog for one process: it waits up to timeoutVal milliseconds for the process to exit and
     * destroys it only if it is still running at that point.
     */
    public static class MonitorProcess extends Thread {

        /**
         * Milliseconds, passed to waitFor with TimeUnit.MILLISECONDS; the only constructor always
         * replaces this default.
         */
        public int timeoutVal = 20000; //Default 20 Secs
        public Process processVal = null;

        public MonitorProcess(int tOut, Process p) {
            this.timeoutVal = tOut;
            this.processVal = p;
        }

        @Override
        public void run() {
            out.finest("Wait for " + timeoutVal + " for NaviCLI to complete");
            try {
                // waitFor returns true as soon as the process exits, so a quick command ends this
                // thread early instead of holding it for the full timeout.
                if (processVal.waitFor(timeoutVal, TimeUnit.MILLISECONDS)) {
                    return; // ended in time; destroy would close the output still being read
                }
                out.finest("Wait" + timeoutVal + "Secs OVER. Kill process if running"); //NO I18N
                processVal.destroy();
            } catch (Exception e) {
                out.warning(e.getMessage());
                out.throwing("NaviCliUtil", e.getMessage(), e);
            }
        }
    }

    /**
     * Runs the command and, when it prompts about the certificate, answers
     * with the "Accept and store" option.
     *
     * @param command
     * @param timeoutVal
     * @return
     * @throws Exception
     */
    public static String acceptCertificate(String command, int timeoutVal) throws Exception {

        // Always returns the text collected so far and never null: exceptions from exec or from
        // reading are logged, and the partial output, or an empty string, is returned.
        String respString = null;
        InputStream is = null;
        OutputStream os = null;
        StringBuffer sb = new StringBuffer();
        try {
            Process p = Runtime.getRuntime().exec(command);
            MonitorProcess mp = new MonitorProcess(timeoutVal, p);
            mp.start();
            is = p.getInputStream();
            // Reads in chunks of up to 256 bytes, each decoded on its own with the default
            // charset.
            byte[] barr = new byte[256];
            int b = -1;
            boolean optionProvided = false;
            while ((b = is.read(barr)) != -1) {
                sb.append(new String(barr, 0, b));
                // The search runs on the whole accumulated buffer, not just the latest chunk, so a
                // prompt split across two reads still matches; optionProvided keeps the answer to
                // a single write even though later checks still find the text.
                if (sb.indexOf("Accept and store") != -1 && !optionProvided) {
                    os = p.getOutputStream();
                    // Answers with 2 followed by the platform line separator and flushes so the
                    // waiting process receives it at once; os stays open until the finally block.
                    os.write(("2" + System.getProperty("line.separator")).getBytes());
                    os.flush();
                    optionProvided = true;
                }
            }
        } catch (Exception e) {
            out.warning("[ " + "NaviCliUtil - acceptCertificate" + " ] Exception while accepting the certificate. Message = " + e.getMessage());
            out.throwing(e);
        } finally {
            // Each stream is closed in its own try, so a failure closing the input stream still
            // lets the output stream be closed.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    out.warning("[ " + "NaviCliUtil - acceptCertificate" + " ] Exception while closing the InputStream. Message = " + e.getMessage());
                    out.throwing(e);
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    out.warning("[ " + "NaviCliUtil - acceptCertificate" + " ] Exception while closing the OutputStream. Message = " + e.getMessage());
                    out.throwing(e);
                }
            }
        }
        respString = sb.toString();
        return respString;
    }

    /**
     * Checks if the getCommand has the valid Response.
     *
     * @param respString String
     * @return boolean
     */
    public static boolean isValidGetAllResponse(String command, int timeoutVal, String respString) {
        // A response is valid only when it contains "array" in any letter case, e.g. "Array Name:"
        // passes; null, a certificate prompt without the accept-and-store choice, and any other
        // text yield false.
        boolean isValid = false;
        if (respString != null) {
            // indexOf needs this phrase, including the two spaces after the first sentence, to
            // match the CLI output character for character.
            if (respString.indexOf("Unable to validate the identity of the server.  There are issues with the certificate presented") != -1) {
                if (respString.indexOf("[2] Accept and store") != -1) {
                    String response = null;
                    try {
                        // The command runs again locally through acceptCertificate, not through
                        // the proxy path of getNavicliResponse, so the answer goes to a fresh
                        // process.
                        response = acceptCertificate(command, timeoutVal);
                    } catch (Exception e) {
                        out.warning("[ " + "NaviCliUtil - isValidGetAllResponse" + " ] Exception while accepting the certificate. Message = " + e.getMessage());
                        out.throwing(e);
                    }
                    if (response != null) { // the answered prompt heads the response: validate what follows it
                        response = response.substring(response.lastIndexOf("Accept and store") + 1);
                    }
                    // The recursive call re-validates the trimmed output; an empty or null
                    // response falls through to false.
                    isValid = isValidGetAllResponse(command, timeoutVal, response);
                } else {
                    out.warning("[ " + "NaviCliUtil - isValidGetAllResponse" + " ] Certificate Exception and the option to install the certificate has been modified. Error Message = " + respString);
                }
            } else if (respString.toLowerCase().indexOf("array") != -1) {
                isValid = true;
            }
        } else {
            out.warning("Even Array Information not available :  Error Response");
        }
        return isValid;
    }

    /**
     * Runs the command locally and returns the response if it contains the
     * check string, otherwise null.
     *
     * @param command
     * @param checkString
     * @param opstorProxyIP
     * @param opstorProxyPort
     * @return
     */
    public static String getUnitResponse(String command, String checkString, String opstorProxyIP, String opstorProxyPort, int timeoutVal) {
        String resp = null;
        try {
            resp = getLocalInfo(command, timeoutVal);
            // A plain substring test; an empty checkString matches any non-null output, since
            // indexOf of an empty string is 0. Any other outcome, including an exception from
            // getLocalInfo, is logged and yields null.
            if (resp != null && resp.indexOf(checkString) != -1) {
                return resp;
            }
        } catch (Exception e) {
            out.warning(e.getMessage());
            out.throwing("NaviCliUtil", e.getMessage(), e);
        }
        try {
            out.warning("Invalid Response For : " + command + " Check String: " + checkString + " Not Found");
        } catch (Exception ex) {
            out.warning("[ " + "NaviCliUtil - getUnitResponse" + " ] Exception while decrypting username, password, commandpart. Message =" + ex.getMessage()); //NO I18N
            out.throwing(ex);
        }
        out.finest("Invalid Response : " + resp);
        return null;
    }

    /**
     * checks if navicli exists inside the PATH environment.
     *
     * @return
     * @throws Exception
     */
    public static boolean isNavicliExistsInPath(int timeoutVal) throws Exception {
        // Starts as true, so the method reports false only when the output shows a shell's
        // not-found message or when starting or reading the process throws.
        boolean exists = true;
        InputStream is = null;
        try {
            // The array form of exec runs the program name as given, with no arguments; if the
            // program cannot be found on the PATH, exec throws and the catch below returns false.
            String[] cmdArr = new String[]{"navicli"};
            Process p = Runtime.getRuntime().exec(cmdArr);
            MonitorProcess mp = new MonitorProcess(timeoutVal, p);
            mp.start();
            is = p.getInputStream();
            int b = -1;
            StringBuffer sb = new StringBuffer();

            while ((b = is.read()) != -1) {
                sb.append((char) b);
            }

            String resp = sb.toString();
            // Only standard output is searched; text the process writes to standard error is not.
            if (resp.indexOf("command not found") != -1 || resp.indexOf("not recognized as an internal or external command") != -1) {//Linux and Windows
                exists = false;
            }
        } catch (Exception e) {
            out.throwing(e);
            exists = false;
        } finally {
            if (is != null) {
                // A failure in close leaves the method as an IOException through its throws
                // clause.
                is.close();
            }
        }
        return exists;
    }

    /**
     * checks if naviseccli exists inside the PATH environment.
     *
     * @return
     * @throws Exception
     */
    public static boolean isNaviSecureCliExistsInPath(int timeoutVal) throws Exception {
        boolean exists = true;
        if(new Date().toString()!=null){//always true, so the PATH check below is skipped
            return exists;
        }
        InputStream is = null;
        try {
            String[] cmdArr = new String[]{"naviseccli"};
            Process p = Runtime.getRuntime().exec(cmdArr);
            MonitorProcess mp = new MonitorProcess(timeoutVal, p);
            mp.start();
            is = p.getInputStream();
            int b = -1;
            StringBuffer sb = new StringBuffer();

            while ((b = is.read()) != -1) {
                sb.append((char) b);
            }

            String resp = sb.toString();
            if (resp.indexOf("command not found") != -1 || resp.indexOf("not recognized as an internal or external command") != -1) {//Linux and Windows
                exists = false;
            }
        } catch (Exception e) {
            out.throwing(e);
            exists = false;
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return exists;
    }

    private static String readFile(String command) throws IOException {
        System.out.println("NavicliUtil.readFile] Command :" + command);
        String fileName = "D:\\Documents\\DevelopmentDocs\\simulation\\device\\clariion\\" + command + ".txt";
        String response = "";
        FileReader fileReader = new FileReader(fileName);
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            response += "\n" + line;
        }
        bufferedReader.close();
        return response;
    }
}
