package com.adventnet.nms.util;

import com.adventnet.nms.topodb.TopoAPI;

/**
 * Stand-in for the host server's NmsUtil: hands out the topology API.
 */
public class NmsUtil {

    public static Object getAPI(String name) {
        return "TopoAPI".equals(name) ? new TopoAPI() : null;
    }
}
