package com.adventnet.nms.poll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the host server's StoreData: prints one line per value (agent, PolledData name,
 * instance, value) and keeps the lines in {@link #stored}.
 */
public class StoreData {

    public static final List<String> stored = Collections.synchronizedList(new ArrayList<String>());

    public StoreData(CollectedInfo info) {
        for (Object[] value : info.values) {
            String line = info.agent + " " + ((PolledData) value[0]).getName() + " " + value[2] + " = " + value[1];
            System.out.println("StoreData: " + line);
            stored.add(line);
        }
    }
}
