package com.adventnet.nms.util;

/**
 * Stand-in for the host server's PureUtils: only the server's home folder, from the setting
 * server.home (default: the working directory).
 */
public class PureUtils {

    public static String rootDir = System.getProperty("server.home", System.getProperty("user.dir"));
}
