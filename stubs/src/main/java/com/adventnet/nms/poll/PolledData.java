package com.adventnet.nms.poll;

import java.util.Properties;

/**
 * Stand-in for the host server's PolledData: a named value to poll for an agent (the device MO's
 * name).
 */
public class PolledData {

    private String name;
    private String parentObj;
    private boolean active;

    public PolledData(String name, String parentObj, boolean active) {
        this.name = name;
        this.parentObj = parentObj;
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public String getParentObj() {
        return parentObj;
    }

    public boolean getActive() {
        return active;
    }

    public Properties getProperties() {
        Properties props = new Properties();
        props.setProperty("name", name);
        props.setProperty("agent", parentObj);
        props.setProperty("active", String.valueOf(active));
        return props;
    }
}
