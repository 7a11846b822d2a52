/*
 * Polls performance data for one device named by a managed object. handlePolledData merges the
 * device's stored CLI credentials with identity fields taken from the managed object. It then
 * builds an IBMV3X00Util over a fresh DataObject, attaches a StatisticsPollUtil and lets the
 * utility fill in the polled data. Finally it writes the DataObject back with DataAccess.update
 * and pushes it through MonitorNotifier. Every failure is logged and swallowed, so the caller
 * never sees an exception.
 */
package com.me.opstor.performance;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;
import com.me.opstor.common.SANLogger;
import com.me.opstor.integration.helper.CommonServiceHelper;
import com.me.opstor.integration.helper.CommonServiceHelperImpl;
import com.me.opstor.utils.cli.IBMV3X00Util;
import com.me.opstor.utils.statistics.StatisticsPollUtil;

import java.util.Properties;
import java.util.Vector;

public class IBMV3X00Poll {

    public static SANLogger out = new SANLogger(IBMV3X00Poll.class.getName());

    public void handlePolledData(ManagedObject mo, String agent, Vector pdatas) {
        try {
            String moName = mo.getName();
            long deviceId = mo.getMoID();
            CommonServiceHelper commonServiceHelper = new CommonServiceHelperImpl();
            String modelId = commonServiceHelper.getModelIdFromMoName(moName);
            DataObject dataObject = DataAccess.constructDataObject();

            Properties credentialProps = CredentialsUtil.getInstance().getOpStorCLIDeviceCredentials(deviceId);
            // A stored credential address wins; only when it is absent is the managed object's own
            // topology IP address used, and the chosen value is written back so the utility always
            // finds one.
            String ipAddress = ((credentialProps.getProperty("ipAddress") == null) ? ((TopoObject) mo).getIpAddress() : credentialProps.getProperty("ipAddress"));
            credentialProps.setProperty("ipAddress", ipAddress);
            credentialProps.setProperty("moName", moName);
            credentialProps.setProperty("modelId", modelId);
            credentialProps.setProperty("moid", String.valueOf(deviceId));
            credentialProps.setProperty("name", mo.getDisplayName());
            // requestTimeOut copies the stored credential timeout, falling back to 10000 when none
            // is stored.
            credentialProps.setProperty("requestTimeOut", credentialProps.getProperty("timeout", "10000"));

            IBMV3X00Util util = IBMV3X00Util.getInstance(credentialProps, dataObject, false);
            // The statistics helper is attached after construction and before
            // getPerformanceMonitors runs.
            util.statisticsUtil = new StatisticsPollUtil(modelId, "STATS_IBMSVC");

            util.getPerformanceMonitors(pdatas, null);
            DataAccess.update(util.dataObject);
            MonitorNotifier.sendData(util.dataObject, 318, 1, 2);

        } catch(Exception e) {
            out.throwing(e);
            out.info("Exception while polling data for IBM SVC... Error : " + e.getMessage());
        }
    }
}
