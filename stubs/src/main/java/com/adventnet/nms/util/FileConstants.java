package com.adventnet.nms.util;

import java.io.File;

/**
 * Stand-in for the host server's FileConstants: the conf folder under the server's home, ending
 * with a separator.
 */
public class FileConstants {

    public static final String CONF_DIR = PureUtils.rootDir + File.separator + "conf" + File.separator;
}
