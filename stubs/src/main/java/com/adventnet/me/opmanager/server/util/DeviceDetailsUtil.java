package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

/**
 * Stand-in for the host server's DeviceDetailsUtil: the type of a managed object.
 */
public class DeviceDetailsUtil {

    public static String getDeviceType(String name) throws Exception {
        ManagedObject mo = new TopoAPI().getByName(name);
        if (mo == null) {
            throw new Exception("No managed object named " + name);
        }
        return mo.getType();
    }
}
