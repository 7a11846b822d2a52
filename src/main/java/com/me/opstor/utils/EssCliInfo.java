/*
 * Runs a storage command-line query and turns its column-aligned text output into a small table of
 * named columns, then copies the first row into a holder of server attributes. A caller stores the
 * raw output in arrayInfoString and calls parseAllEntityInformation, which goes through
 * parseRaidInfo. That method builds an EssTable with getTableResult and fills clariionRaidInfo
 * from row 0 by column name. Header lookups are substring matches, and a missing column comes back
 * as the text NotAvailable.
 */
package com.me.opstor.utils;

import com.me.opstor.common.SANLogger;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

/**
 *  The class to get detailed info about a SAN ENTITY using esscli command
 */
public class EssCliInfo
{

    public static SANLogger out = new SANLogger(EssCliInfo.class.getName());

    /**
     * Raw command output; parsing does nothing while it is null, so it must be set before
     * parseAllEntityInformation or parseRaidInfo is called.
     */
    public String arrayInfoString = null;

    /**
     * Fetches the server listing and logs the table built from it, then runs the full parse on the
     * same text, so the output is parsed twice; any exception is only logged.
     */
    public static void main(String args[])
    {
        try
        {
            new NavicliInfo();
            EssCliInfo esscliinfo = new EssCliInfo();
            esscliinfo.arrayInfoString = NavicliUtil.getLocalInfo("esscli -s 192.168.113.57 -u userName -p passWord list server", 5000);
            String columns[] = {"Server"};
            EssTable resTable = esscliinfo.getTableResult(esscliinfo.arrayInfoString, columns);

            out.fine("RES TABLE = " + resTable);
            esscliinfo.parseAllEntityInformation();
        }
        catch (Exception E)
        {
            out.warning("esscli getAllResponses FAILED !!" + E.getMessage());
            out.throwing("ESSCLI GETALL PARSER FAILED !!", E.getMessage(),  E);
        }
    }

    /**
     * Parse and populate all device info .. Model, SerailNo, FwVer, Name
     */
    public void parseAllEntityInformation()
    {
        out.fine("parseAllEntityInformation");
        if (arrayInfoString != null)
        {
            parseRaidInfo();
        }
    }

    /**
     * Values from row 0 of the parsed table; every string stays null until parseRaidInfo fills it,
     * and parseRaidInfo sets raidCapacity to 0.
     */
    public class ClariionRaidInfo
    {
        public String name = null; //Same as essserverid for this class
        public String essServerId = null;
        public String serialNo = null; //serverid
        public String type = null; //server id
        public String model = null; //model
        public String mfgCode = null; //mfg
        public String wwn = null; //wwn
        public String fwVer = null; //codeec
        public String cacheMemory = null; //cache
        public String nonVolatileStorage = null; //NVs
        public String noOfRacks = null; //Racks
        public double raidCapacity = 0;
    }
    /**
     * A new instance is assigned only when a parse yields a valid table, so after an empty or
     * failed parse this keeps its earlier value, which is null at first.
     */
    public ClariionRaidInfo clariionRaidInfo = null;

    /**
     * Parse RAID info
     */
    public void parseRaidInfo()
    {
        if (arrayInfoString != null)
        {
            try
            {
                String colstr[] = {"Server"};
                EssTable resTable = getTableResult(arrayInfoString, colstr);

                out.fine("RES TABLE = " + resTable);
                if (resTable.isValid())
                {
                    clariionRaidInfo = new ClariionRaidInfo();
                    // Only the first data row is read, even when the output lists several servers.
                    String essId = resTable.getValueAt(0, "Server");
                    clariionRaidInfo.name = essId;
                    clariionRaidInfo.essServerId = essId;
                    // The id is split at its first dot: 12345.F20 gives serial 12345 and type F20,
                    // and 12345. gives type NotAvailable; an id with no dot is used for both
                    // serial and type.
                    int typePos = essId.indexOf(".");
                    if (typePos != -1)
                    {
                        clariionRaidInfo.serialNo = essId.substring(0, typePos);
                        if (typePos + 1 < essId.length())
                        {
                            clariionRaidInfo.type = essId.substring(typePos + 1);
                        }
                        else
                        {
                            clariionRaidInfo.type = "NotAvailable"; //No I18N
                        }
                    }
                    else //no type
                    {
                        clariionRaidInfo.serialNo = essId;
                        clariionRaidInfo.type = essId;
                    }
                    // A column absent from the output yields NotAvailable here rather than null.
                    clariionRaidInfo.model = resTable.getValueAt(0, "Model");
                    clariionRaidInfo.mfgCode = resTable.getValueAt(0, "Mfg");
                    clariionRaidInfo.wwn = resTable.getValueAt(0, "WWN");
                    clariionRaidInfo.fwVer = resTable.getValueAt(0, "CodeEc");
                    clariionRaidInfo.cacheMemory = resTable.getValueAt(0, "Cache");
                    clariionRaidInfo.nonVolatileStorage = resTable.getValueAt(0, "NVS");
                    clariionRaidInfo.noOfRacks = resTable.getValueAt(0, "Racks");
                    clariionRaidInfo.raidCapacity = 0;

                    out.finest("Updated all ESS RAID values : " + essId);
                }
            }
            catch (Exception ex)
            {
                out.warning(ex.getMessage());
                out.throwing("EssCliInfo", ex.getMessage(), ex);
            }
        }
    }

    /**
     * Takes the first line that contains every requested header as a substring, splits it into
     * column names, and collects each later line as a row. Returns null when an argument is null,
     * the header array is empty or no header line is found. Returns a table with null rowValues
     * when a header is found but no row is kept.
     */
    public EssTable getTableResult(String infoString, String[] columnHeadersarr) throws Exception
    {
        EssTable essTable = null;

        out.finest(" getTableResult : STR " + infoString);
        if ((infoString != null) && (columnHeadersarr != null) && columnHeadersarr.length > 0) //No I18N
        {
            BufferedReader br = new BufferedReader(new StringReader(infoString));
            String lineString = null;
            ArrayList vecvals = new ArrayList();
            while ((lineString = br.readLine()) != null)
            {
                out.finest("Processing line : " + lineString);
                if (essTable == null)
                {
                    //Look for column headers
                    int i = 0;
                    for (i = 0; i < columnHeadersarr.length; i++)
                    {
                        if (lineString.indexOf(columnHeadersarr[i]) == -1) //No I18N
                        //column not found
                        {
                            break;
                        }
                    }
                    if (i == columnHeadersarr.length)
                    {
                        //found col headers
                        out.finest("Column Line : " + lineString);
                        // The split is on runs of spaces, tabs and bar characters. A header with
                        // leading whitespace therefore gets an empty first column name, and a
                        // header name containing a space becomes two columns.
                        String columnstrarr[] = lineString.split("[ |\t]+");
                        //Trim all col entries
                        for (int j = 0; j < columnstrarr.length; j++)
                        {
                            columnstrarr[j] = columnstrarr[j].trim();
                        }

                        essTable = new EssTable();
                        essTable.columns = columnstrarr;
                    }
                }
                else //colums and Something below it !! VALS
                {
                    //Skip delim line
                    if (lineString.matches("[-| |\t]+"))
                    {

                        // Lines made only of dashes, spaces, bars and tabs are skipped as
                        // separators; an empty line does not match and goes to row handling.
                        out.finest("Delimiter Line : " + lineString);
                    }
                    else
                    { //Vals line processing
                        out.finest("Row Line : " + lineString);

                        String valsStrArr[] = lineString.split("[ |\t]+");
                        if (valsStrArr.length != essTable.columns.length)
                        {
                            //Ignore this row
                            out.warning("Invalid Row Line : " + lineString);
                        }
                        else
                        {
                            for (int j = 0; j < valsStrArr.length; j++)
                            {
                                valsStrArr[j] = valsStrArr[j].trim();
                            }
                            vecvals.add(valsStrArr);
                        }
                    }
                }
            }
            if (essTable != null && essTable.columns != null && vecvals.size() > 0)
            {
                // Each kept row already has exactly columns.length entries, so the allocated inner
                // arrays are replaced by the collected rows in input order.
                essTable.rowValues = new String[vecvals.size()][essTable.columns.length];
                for (int i = 0; i < vecvals.size(); i++)
                {
                    essTable.rowValues[i] = (String[]) vecvals.get(i);
                }
            }
            else
            {
                //ERROR
                out.warning("Invalid /NO  data available : " + infoString);
            }
        }

        return essTable;
    }

    /**Since info pulled could contain lines of info above a tabbed info
     * The standard navicli table model will not be used
     * use another table result type with tab models to be used on that particular table
     */
    public class EssTable
    {
        public String columns[] = null;
        public String rowValues[][] = null;

        /**
         * getValueAt indexes rowValues directly, so it should be called only on a table for which
         * this returns true.
         */
        public boolean isValid()
        {
            if (columns != null && columns.length > 0 && rowValues != null && rowValues.length > 0)
            {
                return true;
            }
            return false;
        }

        /**
         * This is a substring test, so asking for Server also matches a header such as EssServer
         * if that header comes first.
         */
        public int getColIndexForName(String columnName)
        {
            for (int i = 0; i < columns.length; i++)
            {
                if (columns[i].indexOf(columnName) != -1)
                {
                    return i;
                }
            }
            return -1;
        }

        /**
         * A row index out of range throws instead of returning NotAvailable.
         */
        public String getValueAt(int rowind, String columnName)
        {
            int colind = getColIndexForName(columnName);
            if (colind >= 0)
            {
                return rowValues[rowind][colind];
            }
            else
            {
                return "NotAvailable"; //No I18N
            }
        }

        @Override
        public String toString()
        {
            // When columns is null, NULL replaces the Columns prefix. Each row follows on its own
            // line, ending in CRLF.
            String toShow = "Columns : ";
            if (columns != null)
            {
                for (int i = 0; i < columns.length; i++)
                {
                    toShow += " " + columns[i];
                }
                toShow += "\r\n";
            }
            else
            {
                toShow = " NULL " + "\r\n";
            }
            if (rowValues != null)
            {
                for (int i = 0; i < rowValues.length; i++)
                {
                    toShow += "Row " + i + " : ";
                    for (int j = 0; j < rowValues[i].length; j++)
                    {
                        toShow += " " + rowValues[i][j];
                    }
                    toShow += "\r\n";
                }
                toShow += "\r\n";
            }
            else
            {
                toShow += "ROWS NULL" + "\r\n";
            }
            return toShow;
        }
    }
}
