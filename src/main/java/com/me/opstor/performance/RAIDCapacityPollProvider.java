/*
 * Computes RAID capacity metrics for the polled data of one array and stores them.
 * collectData(Vector) stamps the poll time and hands the work to StorageScheduler. The
 * two-argument collectData resolves the array's ManagedObject from the first PolledData's parent,
 * skips unknown or unmanaged arrays, and calls handlePollData. That method reads capacities from
 * the Raid table through getRaidCapacityInGB, which converts stored terabyte values to whole
 * gigabytes. A value of -1 marks anything that could not be read or parsed, and such values are
 * never stored.
 */
package com.me.opstor.performance;

import com.adventnet.me.opmanager.server.StorageScheduler;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opstor.common.SANLogger;
import com.me.opstor.utils.SANDBUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the main pollprovider class for collecting data related to RAID capacity and Used capacity
 */
public class RAIDCapacityPollProvider implements ProtocolProvider {

    public static SANLogger out = new SANLogger(RAIDCapacityPollProvider.class.getName());

    /**
     * Entry point for a poll. The actual collection is handed over to the
     * storage scheduler so that this method returns quickly.
     * @param pdatas Vector object having the PolledData objects.
     */
    @Override
    public void collectData(Vector pdatas) {
        out.fine("In CollectData : ");
        // The time is taken before scheduling, so every value from this poll carries the request
        // time rather than the time the task actually runs.
        long timeVal = System.currentTimeMillis();
        if (pdatas == null || pdatas.size() == 0) {
            return;
        }

        try {
            StorageScheduler.getInstance().scheduleNow(new Runnable() {

                @Override
                public void run() {
                    collectData(pdatas, timeVal);
                }
            });
        } catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Runs on the scheduler thread and returns early when TopoAPI is unavailable; any exception
     * from the lookup or from handlePollData is logged here rather than propagated.
     */
    public void collectData(Vector pdatas, long timeVal) {
        TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        if (api == null) {
            return;
        }
        // The agent is taken from the first element only, so all PolledData in one call are
        // treated as belonging to the same device.
        PolledData pdata = (PolledData) pdatas.elementAt(0);
        String agent = pdata.getParentObj();
        out.fine("RAIDCapacityPollProvider --> Poll starts for[" + agent + "] at :" + System.currentTimeMillis());
        out.fine("In CollectData : agent : " + agent);

        ManagedObject raidMo = null;

        try {
            raidMo = api.getByName(agent);
            if (raidMo == null) {
                out.warning("Poll : No raidMo available for agent " + agent);
                return;
            }
            // Unmanaged arrays are skipped without logging or storing anything.
            if (!raidMo.getManaged()) {
                return;
            }

            /**
             * Handling the polled data
             */
            handlePollData(raidMo, agent, timeVal, pdatas);

        } catch (Exception ex) {
            out.warning("Error : EMC RAID Polling : " + ex.getMessage());
            out.throwing("RAIDCapacityPollProvider", "collectData", ex);
        }
        out.fine("RAIDCapacityPollProvider --> Poll ends for[" + agent + "] at :" + System.currentTimeMillis());
    }

    public void handlePollData(ManagedObject raidMO, String agent, long timeVal, Vector pdatas) {
        String raidMoName = agent;
        CollectedInfo collinfo = new CollectedInfo();
        // The agent name is stored in lower case, while the topology lookup earlier used it as
        // given.
        collinfo.setAgent(agent.toLowerCase());
        collinfo.setTime(timeVal);
        long value;
        boolean capacityDataAvailable = false;

        for (Enumeration en = pdatas.elements(); en.hasMoreElements();) {
            PolledData pd = (PolledData) en.nextElement();
            out.fine("BEFORE Processing PolledData : " + pd.getProperties());
            if (!pd.getActive()) {
                /*--Inactive PollDatas needn't be polled--*/
                continue;
            }
            String pdName = pd.getName();
            // Reset for each entry so that a name matching none of the branches below stays at -1
            // and is not stored.
            value = -1L;

            // Matched by substring, in this order; no longer name holds "RAID_CAPACITY".
            if (pdName.indexOf("RAID_CAPACITY") != -1) {
                value = getRaidCapacityInGB(raidMO, "SYSTEM_CAPACITY");
            } else if (pdName.indexOf("RAID_CONFIGURED_CAPACITY") != -1) {
                value = getRaidCapacityInGB(raidMO, "CONFIG_CAPACITY");
            } else if (pdName.indexOf("RAID_USED_CAPACITY") != -1) {
                value = getRaidCapacityInGB(raidMO, "USED_CAPACITY");
            } else if (pdName.indexOf("RAID_FREE_CAPACITY") != -1) {
                value = getRaidCapacityInGB(raidMO, "FREE_CAPACITY");
            } else if (pdName.indexOf("Capacity Utilization") != -1) {
                // calculate and store the Raid Capacity Utilization Polled Data
                long configCapacity = getRaidCapacityInGB(raidMO, "CONFIG_CAPACITY");
                out.fine("[ RAIDCapacityPollProvider - ] Configured Capacity = " + configCapacity);

                long usedCapacity = getRaidCapacityInGB(raidMO, "USED_CAPACITY");
                out.fine("[ RAIDCapacityPollProvider - ] Used Capacity = " + usedCapacity);

                long utilization = 0L;
                try {
                    // Either side at -1, or a configured capacity of 0, gives -1, which is then not
                    // stored. Example: used 512 GB over configured 2048 GB gives 25.
                    if (usedCapacity != -1L && configCapacity > 0L) {
                        // The cast to double avoids integer division, and longValue truncates:
                        // used 1000 over configured 3000 gives 33.33, stored as 33.
                        utilization = new Double((double) usedCapacity / configCapacity * 100).longValue();
                    } else {
                        utilization = -1L;
                    }
                } catch (Exception e) {
                    out.warning("[ RAIDCapacityPollProvider - ] Exception while calaculation RAID Capacity Utilization Percent for RAID = " + raidMoName + ". Configured Capacity = " + configCapacity + ". Used Capacity = " + usedCapacity);
                    out.throwing(e);
                }
                out.info("[ RAIDCapacityPollProvider - ] Raid Capacity Utilization Percent = " + utilization);

                // This is only a warning; a result above 100 still passes the check below and is
                // stored, while -1 is dropped there.
                if (utilization < 0L || utilization > 100L) {
                    out.warning("[ RAIDCapacityPollProvider - ] Error in Utilization calaculation. RAID Config Capacity = " + configCapacity + ". Used Capacity = " + usedCapacity);
                }
                value = utilization;

            }

            // Zero counts as real data; only the -1 markers are left out.
            if (value >= 0) {
                collinfo.setValue(pd, value, "-1");
                capacityDataAvailable = true;
            }
        }
        // StoreData is created only when at least one entry got a value, so a poll in which every
        // read failed hands nothing on.
        if (capacityDataAvailable) {
            new StoreData(collinfo);
        } else {
            out.fine("No Capacity Data Available for raid MO : " + raidMoName);
        }
    }

    /**
     * Looks up the named column in the Raid table row whose DEVICE_ID is the array's MO id. Any
     * lookup error, or a cell whose type does not fit the cast below, is caught and leaves the
     * result at -1.
     */
    public static long getRaidCapacityInGB(ManagedObject raidMO, String capacityColumnName) {
        out.info("[ RAIDCapacityPollProvider - getRaidCapacityInGB ] Raid MO Name = " + raidMO.getName());
        out.info("[ RAIDCapacityPollProvider - getRaidCapacityInGB ] Capacity Column Name = " + capacityColumnName);
        long capacityInGB = -1L;
        try {
            if (capacityColumnName.equals("SYSTEM_CAPACITY")) {
                // System capacity is stored as text in TB
                capacityInGB = getCapacityInGB((String) SANDBUtil.getCellValueFromDeviceId(raidMO.getMoID(), "Raid", "DEVICE_ID", capacityColumnName));
            } else {
                // Config, used and free capacity are stored as numbers in TB
                capacityInGB = getCapacityInGB((Double) SANDBUtil.getCellValueFromDeviceId(raidMO.getMoID(), "Raid", "DEVICE_ID", capacityColumnName));
            }
        } catch (Exception e) {
            out.warning("[ RAIDCapacityPollProvider - getRaidCapacityInGB ] Exception while fetching the Capacity value = " + capacityColumnName + " for RAID = " + raidMO.getName() + ". Message = " + e.getMessage());
        }

        out.info("[ RAIDCapacityPollProvider - getRaidCapacityInGB ] Capacity In GB = " + capacityInGB);
        return capacityInGB;
    }

    /**
     * Multiplies by 1024 and truncates toward zero, so 1.5 TB becomes 1536 GB; a null cell yields
     * -1.
     */
    public static long getCapacityInGB(Double capacityInTB) {
        out.info("[ RAIDCapacityPollProvider - getCapacityInGB ] Capacity In TB = " + capacityInTB);
        // The logged GB value is worked out separately from the returned one, using the same rule.
        out.info("[ RAIDCapacityPollProvider - getCapacityInGB ] Capacity In GB = " + (capacityInTB == null ? -1L : new Double(capacityInTB * 1024).longValue()));
        try {
            if (capacityInTB == null) {
                return -1;
            } else {
                return new Double(capacityInTB * 1024).longValue();
            }
        } catch (Exception e) {
            out.warning("[ RAIDCapacityPollProvider - getCapacityInGB ] Exception while converting Capacity from TB = " + capacityInTB + " to GB. Message = " + e.getMessage());
        }
        return -1L;
    }

    /**
     * Accepts text such as "1,234.5 TB": the unit and the thousands separators are removed,
     * leaving 1234.5, which times 1024 gives 1264128 GB. Text that still does not parse throws
     * NumberFormatException, which is caught and gives -1.
     */
    public static long getCapacityInGB(String capacityInTB) {
        out.info("[ RAIDCapacityPollProvider - getCapacityInGB ] Capacity In TB = " + capacityInTB);
        try {
            if (capacityInTB == null) {
                return -1L;
            } else {
                capacityInTB = capacityInTB.replaceAll("TB", "").trim();
                capacityInTB = capacityInTB.replaceAll(",", "").trim();
                Double dbCapacityInTB = new Double(Double.parseDouble(capacityInTB) * 1024);
                return dbCapacityInTB.longValue();
            }
        } catch (Exception e) {
            out.warning("[ RAIDCapacityPollProvider - getCapacityInGB ] Exception while converting String Capacity from TB = " + capacityInTB + " to GB. Message = " + e.getMessage());
        }
        return -1L;
    }

}
