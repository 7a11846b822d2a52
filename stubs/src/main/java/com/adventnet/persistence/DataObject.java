package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host server's persistence DataObject: the rows that DataAccess writes.
 */
public class DataObject {

    List<Row> rows = new ArrayList<Row>();

    public void addRow(Row row) {
        rows.add(row);
    }

    @Override
    public String toString() {
        return rows.toString();
    }
}
