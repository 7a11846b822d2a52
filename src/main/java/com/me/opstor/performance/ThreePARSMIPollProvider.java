/*
 * Collects 3PAR array performance statistics over SMI-S for polled data. collectData(Vector)
 * records the poll time and queues the work on StorageScheduler. The two-argument collectData
 * resolves the array's ManagedObject from the first PolledData's parent and drops unknown or
 * unmanaged arrays. It then gathers a statistics table through ThreePARPerformanceUtil and passes
 * it, with the same PolledData and timestamp, to ThreePARSMIPoll.handlePollData.
 */
package com.me.opstor.performance;

import com.adventnet.me.opmanager.server.StorageScheduler;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.ThreePARPerformanceUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This is the main pollprovider for polling 3PAR using SMI-S
 */
public class ThreePARSMIPollProvider implements ProtocolProvider {

    public static SANLogger out = new SANLogger(ThreePARSMIPollProvider.class.getName());

    /**
     * Entry point for a poll. The actual collection is handed over to the
     * storage scheduler so that this method returns quickly.
     * @param pollDatas Vector object having the PolledData objects.
     */
    @Override
    public void collectData(Vector pollDatas) {
        out.fine("[ ThreePARSMIPollProvider - collectData ] Inside here");
        if (pollDatas == null || pollDatas.size() == 0) {
            return;
        }
        // Captured before scheduling so that stored values carry the time of the poll request; it
        // is final because the anonymous Runnable reads it.
        final long timeVal = System.currentTimeMillis();
        try {
            StorageScheduler.getInstance().scheduleNow(new Runnable() {

                public void run() {
                    collectData(pollDatas, timeVal);
                }
            });
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Collecting the data from remote agent / device using SMI-S
     */
    public void collectData(Vector pollDatas, long timeVal) {
        TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        if (topoApi == null) {
            return;
        }

        // Only the first element names the agent, so all entries in one call are assumed to share
        // one device.
        PolledData polledData = (PolledData) pollDatas.elementAt(0);
        String agent = polledData.getParentObj();
        out.fine("ThreePARSMIPollProvider --> Poll starts  for[" + agent + "] at :" + System.currentTimeMillis());
        out.fine("[ ThreePARSMIPollProvider - collectData ] agent = " + agent);

        ManagedObject arrayMO = null;

        try {
            arrayMO = topoApi.getByName(agent);
            out.fine("[ ThreePARSMIPollProvider - collectData ] Array Managed Object = " + arrayMO);
            if (arrayMO == null) {
                out.warning("[ ThreePARSMIPollProvider - collectData ] No array MO available for agent - " + agent);
                return;
            }
            arrayMO.getProperties();
            if (!arrayMO.getManaged()) {
                out.warning("[ ThreePARSMIPollProvider - collectData ] Array is not managed by OpStor");
                return;
            }

            ThreePARPerformanceUtil perfUtil = new ThreePARPerformanceUtil();
            Hashtable perfTable = null;
            // Collection failures are caught on their own, so perfTable stays null and the poll
            // ends with a warning instead of reaching the outer handler.
            try {
                perfTable = perfUtil.collectPerfStats(arrayMO);

            } catch (Exception e) {
                out.warning("[ ThreePARSMIPollProvider - collectData ] Exception while fetching Performance Statistics. Message = " + e.getMessage());
                out.throwing(e);
            }
            out.fine("[ ThreePARSMIPollProvider - collectData ] Performance Table = " + perfTable);

            // ThreePARSMIPoll is not invoked when no table came back, so nothing is handed on for
            // this poll.
            if (perfTable != null) {
                ThreePARSMIPoll threePARPoll = new ThreePARSMIPoll();
                threePARPoll.handlePollData(arrayMO, agent, timeVal, perfTable, pollDatas);
            } else {
                out.warning("[ ThreePARSMIPollProvider - collectData ] Performance Table is null");
            }

        } catch (Exception e) {
            // Any other failure, such as in the topology lookup or in handlePollData, is logged
            // and swallowed so that the scheduled task ends normally.
            out.warning("[ ThreePARSMIPollProvider - collectData ] Exception while trying to collect data");
            out.throwing(e);
        }
        out.fine("ThreePARSMIPollProvider --> Poll ends  for[" + agent + "] at :" + System.currentTimeMillis());
    }

}
