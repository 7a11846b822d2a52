/*
 * Turns one StatisticsModel into a CollectedInfo. Each active PolledData whose name equals the
 * model's statistics name gets one value per instance. The values are timed now, with the
 * lower-cased MO name as the agent. StoreData is built only if some value was set. The modelId and
 * statisticsName fields only label the log line.
 */
package com.me.opstor.utils.statistics;

import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.me.opstor.common.SANLogger;

import java.util.Map;
import java.util.Vector;

/**
 * Stores polled statistics against the PolledData named after them.
 */
public class StatisticsPollUtil {

    static SANLogger out = new SANLogger(StatisticsPollUtil.class.getName());

    private String modelId;
    private String statisticsName;

    public StatisticsPollUtil(String modelId, String statisticsName) {
        this.modelId = modelId;
        this.statisticsName = statisticsName;
    }

    /**
     * Stores each instance's value of the model against the active PolledData of pdatas named as
     * the model's statistics; nothing when there is none.
     */
    public void storeStatistics(Vector pdatas, StatisticsModel model) {
        CollectedInfo collinfo = new CollectedInfo();
        collinfo.setAgent(model.getMoName().toLowerCase());
        collinfo.setTime(System.currentTimeMillis());
        boolean dataAvailable = false;
        for (Object obj : pdatas) {
            PolledData pd = (PolledData) obj;
            if (!pd.getActive() || !pd.getName().equals(model.getStatisticsName())) {
                continue;
            }
            for (Map.Entry<String, String> entry : model.getInstanceValueMap().entrySet()) {
                // Values arrive as strings and must parse as doubles; a non-numeric one throws
                // NumberFormatException out of this method.
                collinfo.setValue(pd, Double.valueOf(entry.getValue()), entry.getKey());
                dataAvailable = true;
            }
        }
        if (dataAvailable) {
            new StoreData(collinfo);
        } else {
            out.fine(statisticsName + " (" + modelId + "): no active PolledData for " + model.getStatisticsName());
        }
    }
}
