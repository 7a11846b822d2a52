package com.me.opmanager.extranet.remote.communication.fw;

import com.adventnet.persistence.DataObject;

/**
 * Stand-in for the host's notifier to the central server, which is not here: prints what it would
 * send.
 */
public class MonitorNotifier {

    public static void sendData(DataObject dataObject, int module, int operation, int type) {
        System.out.println("MonitorNotifier: would send (" + module + ", " + operation + ", " + type + ") " + dataObject);
    }
}
