package com.me.opstor.utils.storageapi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object read from a storage device: its type code, the table it is written to and its column
 * values.
 */
public class StorageObject {

    /** A RAID group, a row of the StoragePool table. */
    public static final int RAID_GROUP = 5;
    /** The system itself, its Raid row. */
    public static final int SYSTEM = 7;
    /** A disk, a row of the Disk table. */
    public static final int DISK = 9;
    /** A volume (LUN); Synology gives none. */
    public static final int VOLUME = 15;

    private int type;
    private String table;
    /**
     * A LinkedHashMap keeps columns in the order set() first added them. Setting a column again
     * replaces its value but keeps its place.
     */
    private Map<String, Object> values = new LinkedHashMap<String, Object>();

    public StorageObject(int type, String table) {
        this.type = type;
        this.table = table;
    }

    public int getType() {
        return type;
    }

    public String getTable() {
        return table;
    }

    /**
     * Returns the live map, not a copy, so a change made through it changes this object.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    public void set(String column, Object value) {
        values.put(column, value);
    }

    @Override
    public String toString() {
        // For example "Disk{NAME=Disk 1, MODEL=WD40EFRX}": the table name followed by the map's
        // own text form.
        return table + values;
    }
}
