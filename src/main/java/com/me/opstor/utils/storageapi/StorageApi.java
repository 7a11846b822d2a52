package com.me.opstor.utils.storageapi;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opstor.common.SANLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The base of the storage providers: a provider reads the device's objects, which are then written
 * as rows in the order of orderToHandleObjects.
 */
public abstract class StorageApi {

    static SANLogger out = new SANLogger(StorageApi.class.getName());

    public StorageApiBuilder builder = null;
    protected List<Integer> orderToHandleObjects = new ArrayList<Integer>();

    public StorageApi(Properties deviceProps) {
        builder = new StorageApiBuilder(deviceProps);
        // Called from the constructor, before any subclass field is initialised, so an
        // implementation must not rely on its own fields.
        setDefaultOrder();
    }

    public abstract void establishConnection() throws Exception;

    public abstract int modelRaid() throws Exception;

    public abstract boolean testConnection() throws Exception;

    public abstract void setDefaultOrder();

    /**
     * Makes each object a row of its table, with the device's moid as DEVICE_ID, type by type in the
     * order of orderToHandleObjects, and adds the rows. Returns how many objects were handled.
     */
    public int handleStorageObjects(List<StorageObject> storageObjects) throws Exception {
        // A missing or non-numeric moid throws before any row is built.
        Long deviceId = Long.valueOf(builder.deviceProps.getProperty("moid"));
        int count = 0;
        // Objects whose type is not in the order are never written; a type listed twice is written
        // twice.
        for (Integer type : orderToHandleObjects) {
            for (StorageObject storageObject : storageObjects) {
                if (storageObject.getType() != type) {
                    continue;
                }
                Row row = new Row(storageObject.getTable());
                row.set("DEVICE_ID", deviceId);
                for (Map.Entry<String, Object> column : storageObject.getValues().entrySet()) {
                    row.set(column.getKey(), column.getValue());
                }
                builder.dataObject.addRow(row);
                count++;
            }
        }
        out.fine("handleStorageObjects : " + builder.dataObject);
        // All rows go to the database in a single DataAccess.add, after every type has been
        // handled.
        DataAccess.add(builder.dataObject);
        return count;
    }

    /**
     * The device's properties and the DataObject its objects are handled into.
     */
    public static class StorageApiBuilder {

        public Properties deviceProps;
        public DataObject dataObject = DataAccess.constructDataObject();

        public StorageApiBuilder(Properties deviceProps) {
            this.deviceProps = deviceProps;
        }
    }
}
