package com.adventnet.nms.poll;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host server's CollectedInfo: the values of one poll, for StoreData.
 */
public class CollectedInfo {

    String agent;
    long time;
    List<Object[]> values = new ArrayList<Object[]>();

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setValue(PolledData pd, Object value, String instance) {
        values.add(new Object[] {pd, value, instance});
    }
}
