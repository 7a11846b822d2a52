package com.me.opstor.modelling;

import com.adventnet.nms.topodb.TopoAPI;

import java.util.Properties;

/**
 * A modeller of a SAN device: the host calls it with the device's properties and the topology API.
 */
public interface SANDeviceModeller {

    /**
     * getErrorMessage is the text to read after modelData returns false.
     */
    boolean modelData(Properties deviceProps, TopoAPI topoApi);

    String getErrorMessage();
}
