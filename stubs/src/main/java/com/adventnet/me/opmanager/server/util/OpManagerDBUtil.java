package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

/**
 * Stand-in for the host server's OpManagerDBUtil: the display name of a managed object, else its
 * name.
 */
public class OpManagerDBUtil {

    private static OpManagerDBUtil instance = new OpManagerDBUtil();

    public static OpManagerDBUtil getInstance() {
        return instance;
    }

    public String getDisplayName(String name) throws Exception {
        ManagedObject mo = new TopoAPI().getByName(name);
        return (mo == null || mo.getDisplayName() == null) ? name : mo.getDisplayName();
    }
}
