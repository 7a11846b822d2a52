/*
 * Runs an esscli list server command through NavicliUtil.getLocalInfo, parses its Server table and
 * checks the array fields that parseAllEntityInformation derives from it.
 */
package com.me.opstor.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class EssCliInfoTest {

    @Test
    public void parsesListServerTable() throws Exception {
        // the esscli stand-in prints a banner, the header, a delimiter, a short row and the server row
        EssCliInfo info = new EssCliInfo();
        info.arrayInfoString = NavicliUtil.getLocalInfo("esscli -s 127.0.0.1 -u user -p pass list server", 5000);
        EssCliInfo.EssTable table = info.getTableResult(info.arrayInfoString, new String[]{"Server"});
        // Exactly one row is expected, so the short row must not count as one.
        assertEquals(1, table.rowValues.length);
        assertEquals("16603.800", table.getValueAt(0, "Server"));

        info.parseAllEntityInformation();
        // The server value "16603.800" splits at the dot into serial number 16603 and type 800.
        assertEquals("16603", info.clariionRaidInfo.serialNo);
        assertEquals("800", info.clariionRaidInfo.type);
        assertEquals("5005076300C00001", info.clariionRaidInfo.wwn);
        assertEquals("2.4.1.10", info.clariionRaidInfo.fwVer);
        // noOfRacks reads "NotAvailable" when the output gives no rack count.
        assertEquals("NotAvailable", info.clariionRaidInfo.noOfRacks);
    }
}
