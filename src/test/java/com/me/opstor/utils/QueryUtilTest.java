/*
 * Checks that QueryUtil.addLimit adds ordering and paging in the syntax of the database named by
 * the db.name system property, and that out-of-range offset and limit are raised to their floors.
 */
package com.me.opstor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class QueryUtilTest {

    /**
     * db.name is JVM-wide, so it is set on every call and each assertion gets its own dialect;
     * ordering is always by DEVICE_ID.
     */
    private static String addLimit(String db, int offset, int limit, boolean asc) throws Exception {
        System.setProperty("db.name", db);
        return QueryUtil.addLimit("select * from Raid", offset, limit, asc, "DEVICE_ID");
    }

    @Test
    public void pagesForEachDatabase() throws Exception {
        // With offset 50 and limit 25, PostgreSQL uses LIMIT 25 OFFSET 50, MySQL uses LIMIT 50,25,
        // and SQL Server numbers the rows and keeps 51 to 75, that is offset + 1 to offset +
        // limit.
        assertEquals("select * from Raid ORDER BY DEVICE_ID ASC LIMIT 25 OFFSET 50", addLimit("postgresql", 50, 25, true));
        assertEquals("select * from Raid ORDER BY DEVICE_ID DESC LIMIT 50,25", addLimit("mysql", 50, 25, false));
        assertEquals("select * from (select temp1.*,row_number() over ( ORDER BY DEVICE_ID ASC) as rowindex from (select * from Raid)temp1)temp2 where rowindex between 51 and 75",
                addLimit("mssql", 50, 25, true));
    }

    @Test
    public void floorsOffsetAtZeroAndLimitAtTen() throws Exception {
        // Offset -5 becomes 0 and limit 3 becomes 10, so SQL Server keeps rows 1 to 10.
        assertEquals("select * from Raid ORDER BY DEVICE_ID ASC LIMIT 10 OFFSET 0", addLimit("postgresql", -5, 3, true));
        assertEquals("select * from Raid ORDER BY DEVICE_ID ASC LIMIT 0,10", addLimit("mysql", -5, 3, true));
        assertEquals("select * from (select temp1.*,row_number() over ( ORDER BY DEVICE_ID ASC) as rowindex from (select * from Raid)temp1)temp2 where rowindex between 1 and 10",
                addLimit("mssql", -5, 3, true));
    }
}
