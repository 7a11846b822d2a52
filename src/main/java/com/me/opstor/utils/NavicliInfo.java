/*
 * Parses a navicli getall response line by line. Each line is split at its first colon into a
 * trimmed key and value. The first value seen for name, model, model type, serial number and
 * revision is kept in a fresh ClariionRaidInfo. The raw response is stored in arrayInfoString even
 * when it is null. A parsing error is logged, and the fields found up to that point are kept.
 */
package com.me.opstor.utils;

import com.me.opstor.common.SANLogger;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * Parses the navicli getall response: its agent/host lines ("Key:   value") fill the
 * ClariionRaidInfo of EssCliInfo.
 */
public class NavicliInfo extends EssCliInfo
{

    public static SANLogger out = new SANLogger(NavicliInfo.class.getName());

    /**
     * Parse the agent/host lines: Name, Model, Model Type, Serial No and Revision. Only the first
     * line of each key is taken, the later sections of getall may repeat a key.
     */
    public void parseGetAllResponse(String response)
    {
        arrayInfoString = response;
        if (response != null)
        {
            try
            {
                // A new object on each call, so values from an earlier response never fill a key
                // this response lacks.
                clariionRaidInfo = new ClariionRaidInfo();
                BufferedReader br = new BufferedReader(new StringReader(response));
                String lineString = null;
                while ((lineString = br.readLine()) != null)
                {
                    // Only the first colon splits the line, so any colons inside the value stay in
                    // it. Lines without a colon, such as section headers or blank lines, are
                    // ignored.
                    int pos = lineString.indexOf(":");
                    if (pos == -1)
                    {
                        continue;
                    }
                    String key = lineString.substring(0, pos).trim();
                    String value = lineString.substring(pos + 1).trim();
                    out.finest("Agent line : " + key + " = " + value);
                    // Keys must match exactly after trimming, so "Model" never takes the "Model
                    // Type" line.
                    clariionRaidInfo.name = first(clariionRaidInfo.name, key, "Name", value);
                    clariionRaidInfo.model = first(clariionRaidInfo.model, key, "Model", value);
                    clariionRaidInfo.type = first(clariionRaidInfo.type, key, "Model Type", value);
                    clariionRaidInfo.serialNo = first(clariionRaidInfo.serialNo, key, "Serial No", value);
                    clariionRaidInfo.fwVer = first(clariionRaidInfo.fwVer, key, "Revision", value);
                }
                out.fine("Agent/Host : name=" + clariionRaidInfo.name + " model=" + clariionRaidInfo.model + " type=" + clariionRaidInfo.type
                        + " serialNo=" + clariionRaidInfo.serialNo + " revision=" + clariionRaidInfo.fwVer);
            }
            catch (Exception ex)
            {
                out.warning(ex.getMessage());
                out.throwing("NavicliInfo", ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returns value only while current is still null and key equals wanted. Otherwise it keeps
     * current, so the first matching line wins.
     */
    private static String first(String current, String key, String wanted, String value)
    {
        return (current == null && key.equals(wanted)) ? value : current;
    }
}
