/*
 * Adapts Synology DSM over SNMP to the storage API. The constructor tags the device properties
 * with provider "snmp" and obtains a SynologyDSMUtil from the builder, and modelRaid hands that
 * util's storage objects to the inherited handler.
 */
package com.me.opstor.utils.snmp;

import com.me.opstor.utils.storageapi.StorageApi;
import com.me.opstor.utils.storageapi.StorageObject;
import com.me.opstor.utils.storageapi.SynologyDSMUtil;

import java.util.List;
import java.util.Properties;

public class SynologyDSMSNMP extends StorageApi {

    protected SynologyDSMUtil util = null;

    public SynologyDSMSNMP(Properties deviceProps) throws Exception {
        super(deviceProps);
        // Set before establishConnection, so the builder already carries it when passed to
        // SynologyDSMUtil.getInstance.
        builder.deviceProps.setProperty("provider", "snmp");
        establishConnection();
    }

    @Override
    public void establishConnection() throws Exception {
        util = SynologyDSMUtil.getInstance(builder);
    }

    @Override
    public int modelRaid() throws Exception {
        List<StorageObject> storageObjects = this.util.modelRaid();
        return handleStorageObjects(storageObjects);
    }

    @Override
    public boolean testConnection() throws Exception {
        // Reports false without attempting any connection.
        return false;
    }

    @Override
    public void setDefaultOrder() {
        // Appends system, disk, RAID group and volume, in that order, to the inherited list.
        orderToHandleObjects.add(StorageObject.SYSTEM);
        orderToHandleObjects.add(StorageObject.DISK);
        orderToHandleObjects.add(StorageObject.RAID_GROUP);
        orderToHandleObjects.add(StorageObject.VOLUME);
    }
}
