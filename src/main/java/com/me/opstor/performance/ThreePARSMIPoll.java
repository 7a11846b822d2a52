/*
 * Maps each active PolledData of an array to a value from a table of 3PAR block counters, and
 * stores all of them in one CollectedInfo. The value is chosen by which ratio or counter name the
 * PolledData's name contains. Ratios come from PerformanceFormulaHelper applied to raw counters,
 * and other names take the counter itself. A missing counter skips only that PolledData, with a
 * warning. StoreData is built only when at least one value was set.
 */
package com.me.opstor.performance;

import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.ManagedObject;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.ThreePARPerformanceUtil;
import com.me.opstor.utils.statistics.PerformanceFormulaHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Turns the system-level block statistics of a 3PAR array into PolledData values: a counter
 * (TotalIOs, KBytesTransferred, ReadIOs, ReadHitIOs, KBytesRead, WriteIOs, WriteHitIOs,
 * KBytesWritten) as it is, and the ratios ReadIOPercent, WriteIOPercent, AverageReadSize,
 * AverageWriteSize and CacheHitPercent.
 */
public class ThreePARSMIPoll {

    public static SANLogger out = new SANLogger(ThreePARSMIPoll.class.getName());

    public void handlePollData(ManagedObject arrayMO, String agent, long timeVal, Hashtable perfTable, Vector pollDatas) {
        CollectedInfo collinfo = new CollectedInfo();
        collinfo.setAgent(agent.toLowerCase());
        collinfo.setTime(timeVal);
        // Stays false when no active PolledData got a value, so an empty CollectedInfo is never
        // stored.
        boolean perfDataAvailable = false;

        for (Enumeration en = pollDatas.elements(); en.hasMoreElements();) {
            PolledData pd = (PolledData) en.nextElement();
            if (!pd.getActive()) {
                continue;
            }
            String pdName = pd.getName();
            Object value = null;
            try {
                // Matched by substring, first match wins: the ratios are tested before the
                // counters, so a ratio's name holding a counter's name (as "ReadIOs" would be in
                // "ReadIOsPercent") still reaches its own branch. No counter's name holds another's.
                if (pdName.indexOf("ReadIOPercent") != -1) {
                    // The part is passed before the whole: for example ReadIOs 30 and TotalIOs 120
                    // go to calculateReadWritePercent in that order.
                    value = PerformanceFormulaHelper.calculateReadWritePercent(counter(perfTable, "ReadIOs"), counter(perfTable, "TotalIOs"));
                } else if (pdName.indexOf("WriteIOPercent") != -1) {
                    value = PerformanceFormulaHelper.calculateReadWritePercent(counter(perfTable, "WriteIOs"), counter(perfTable, "TotalIOs"));
                } else if (pdName.indexOf("AverageReadSize") != -1) {
                    value = PerformanceFormulaHelper.calculateReadWriteAverageSize(counter(perfTable, "KBytesRead"), counter(perfTable, "ReadIOs"));
                } else if (pdName.indexOf("AverageWriteSize") != -1) {
                    value = PerformanceFormulaHelper.calculateReadWriteAverageSize(counter(perfTable, "KBytesWritten"), counter(perfTable, "WriteIOs"));
                } else if (pdName.indexOf("CacheHitPercent") != -1) {
                    value = PerformanceFormulaHelper.calculatePercentHit(counter(perfTable, "ReadHitIOs"), counter(perfTable, "WriteHitIOs"), counter(perfTable, "TotalIOs"));
                } else {
                    // Names matching no ratio take the first counter in COUNTERS whose name they
                    // contain. A name matching nothing leaves value null, and the PolledData is
                    // skipped without a log line.
                    for (String name : ThreePARPerformanceUtil.COUNTERS) {
                        if (pdName.indexOf(name) != -1) {
                            value = counter(perfTable, name);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, a missing counter or a failed cast included, costs only this
                // PolledData, and the loop goes on with the next.
                out.warning("[ ThreePARSMIPoll - handlePollData ] No value for " + pdName + " of " + agent + ". Message = " + e.getMessage());
            }
            if (value != null) {
                // One array-wide value per PolledData, stored under the instance key "-1".
                collinfo.setValue(pd, value, "-1");
                perfDataAvailable = true;
            }
        }
        if (perfDataAvailable) {
            new StoreData(collinfo);
        } else {
            out.fine("[ ThreePARSMIPoll - handlePollData ] No Performance Data Available for array MO : " + arrayMO.getName());
        }
    }

    /**
     * Unboxes the counter. A missing name throws, so the caller's catch skips the PolledData
     * instead of unboxing null. A non-Long entry fails the cast, which the caller also catches.
     */
    private static long counter(Hashtable perfTable, String name) throws Exception {
        Long value = (Long) perfTable.get(name);
        if (value == null) {
            throw new Exception(name + " is not in the statistics");
        }
        return value;
    }
}
