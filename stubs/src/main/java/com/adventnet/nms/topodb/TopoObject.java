package com.adventnet.nms.topodb;

/**
 * Stand-in for the host server's TopoObject: a ManagedObject with its IP address.
 */
public class TopoObject extends ManagedObject {

    String ipAddress;

    public String getIpAddress() {
        return ipAddress;
    }
}
