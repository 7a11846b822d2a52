package com.adventnet.nms.topodb;

import java.util.Properties;

/**
 * Stand-in for the host server's ManagedObject: a row of the host's ManagedObject table, as TopoAPI
 * reads it.
 */
public class ManagedObject {

    long moID;
    String name;
    String displayName;
    String type;
    boolean managed;

    public String getName() {
        return name;
    }

    public long getMoID() {
        return moID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean getManaged() {
        return managed;
    }

    public String getType() {
        return type;
    }

    public Properties getProperties() {
        Properties props = new Properties();
        props.setProperty("moid", String.valueOf(moID));
        props.setProperty("name", name);
        props.setProperty("displayName", String.valueOf(displayName));
        props.setProperty("type", String.valueOf(type));
        props.setProperty("managed", String.valueOf(managed));
        return props;
    }

    @Override
    public String toString() {
        return getProperties().toString();
    }
}
