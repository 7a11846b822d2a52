package com.me.opstor.modelling.raid;

import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;
import com.me.opstor.common.SANLogger;
import com.me.opstor.modelling.SANDeviceModeller;
import com.me.opstor.utils.cli.EMCUnityUtil;

import java.util.Properties;

/**
 * Models an EMC Unity array through EMCUnityUtil; only a modelled cluster lets the remaining
 * components be fetched and the device count as modelled.
 */
public class EMCUnityModeller  implements SANDeviceModeller {

    private static SANLogger out = new SANLogger(EMCUnityModeller.class.getName());
    private String errMsg = "";
    private EMCUnityUtil util = null;

    /**
     * This method is where the modelling is actually done. The parameters
     * passed are the properties of the device that is being modelled and the
     * topology API used to set the managed state of the modelled objects.
     * @param deviceProps properties of the device.
     * @param topoApi topology API
     * @return true if the device was modelled
     */
    @Override
    public boolean modelData(Properties deviceProps, TopoAPI topoApi) {
        boolean isDeviceModelled = false;
        out.info("[EMCUnityModeller.modelData] Modelling started :" + deviceProps);
        try {
            DataObject dataObject = DataAccess.constructDataObject();

            util = EMCUnityUtil.getInstance(deviceProps, dataObject, true);
            long clusterId = util.getCluster();
            // A cluster id of -1 means the cluster was not modelled; then no components are
            // fetched and every name in moNameList is set unmanaged.
            if(clusterId != -1) {
                // Each component is fetched in its own try so that a failure in one (say disks)
                // still lets ports, LUNs, hosts and pools be modelled.
                try{
                    util.getPort();
                    out.info("Port modelled");
                } catch(Exception ex) {
                    out.throwing(ex);
                    out.info("Port not modelled");
                }
                try{
                    util.getDisk();
                    out.info("DISK modelled");
                } catch(Exception ex) {
                    out.throwing(ex);
                    out.info("DISK not modelled");
                }
                try{
                    util.getLun();
                    out.info("Lun modelled");
                } catch(Exception ex) {
                    out.throwing(ex);
                    out.info("Lun not modelled");
                }
                try{
                    util.getHost();
                    out.info("Host modelled");
                } catch(Exception ex) {
                    out.throwing(ex);
                    out.info("Host not modelled");
                }
                try{
                    util.getStoragePool();
                    out.info("StoragePool modelled");
                } catch(Exception ex) {
                    out.throwing(ex);
                    out.info("StoragePool not modelled");
                }
                // Unlike the component fetches, a failure here is not caught locally, so it skips
                // the save and notify below and the device is reported as not modelled.
                util.testConnection();
                String moName = MODBUtil.getInstance().getMONameForId(clusterId);
                errMsg = "moName=" + moName + ",";
                isDeviceModelled = true;
            } else {
                out.info("Cluster is not modelled so skipping the modelling process");
            }
            // Runs on both branches, so whatever was gathered into the shared DataObject is saved
            // even when the cluster was skipped.
            DataAccess.add(util.dataObject);
            MonitorNotifier.sendData(util.dataObject, 318, 0, 2);
            for(String moName : util.moNameList) {
                try {
                    // A failure for one name is ignored so the rest of the list still gets its
                    // managed state.
                    topoApi.setManaged(moName, isDeviceModelled);
                }catch(Exception ex) {
                    //Ignore
                }
            }
        } catch (Exception ex) {
            // Appended rather than replaced, so the "moName=" prefix set on success is kept if a
            // later step fails.
            errMsg = errMsg + ex.toString() + "\n";
            out.throwing(ex);
            isDeviceModelled = false;
        }
        out.info(" Modelling completed ");
        return isDeviceModelled;
    }

    /**
     * Method to get the error message as String when the modelling
     * was not successful.
     * @return error message
     */
    @Override
    public String getErrorMessage() {
        return errMsg;
    }
}
