/*
 * Holds one statistics sample: a name, an optional managed-object name, a timestamp and three
 * value maps. Values are filled in through the constructors or setters and read back through the
 * getters. The maps are stored as passed in, so later changes the caller makes to them show
 * through the getters.
 */
package com.me.opstor.utils.statistics;

import java.util.Map;

public class StatisticsModel {
    private String statisticsName;
    private String moName;
    /**
     * Stays 0 unless setTime is called, since no constructor sets it.
     */
    private long time;
    private Map<String, String> instanceValueMap;
    private Map<String, String> stringValueMap;
    /**
     * Each key maps to an array of strings rather than to a single value.
     */
    private Map<String, String[]> oidValueMap;
    /**
     * A boxed Boolean, so it stays null until setIsSaveAbsolutes is called.
     */
    private Boolean isSaveAbsolutes;

    public Boolean getIsSaveAbsolutes() {
        return isSaveAbsolutes;
    }

    public void setIsSaveAbsolutes(Boolean isSaveAbsolutes) {
        this.isSaveAbsolutes = isSaveAbsolutes;
    }

    /**
     * Leaves moName null. Use the five-argument constructor or setMoName to set it.
     */
    public StatisticsModel(String statisticsName,
            Map<String, String> instanceValueMap,
            Map<String, String> stringValueMap, Map<String, String[]> oidValueMap) {
        super();
        this.statisticsName = statisticsName;
        this.instanceValueMap = instanceValueMap;
        this.stringValueMap = stringValueMap;
        this.oidValueMap = oidValueMap;
    }

    public StatisticsModel(String statisticsName, String moName,
            Map<String, String> instanceValueMap,
            Map<String, String> stringValueMap, Map<String, String[]> oidValueMap) {

        super();
        this.statisticsName = statisticsName;
        this.moName = moName;
        this.instanceValueMap = instanceValueMap;
        this.stringValueMap = stringValueMap;
        this.oidValueMap = oidValueMap;
    }

    public StatisticsModel() {
    }

    public Map<String, String[]> getOidValueMap() {
        return oidValueMap;
    }

    public void setOidValueMap(Map<String, String[]> oidValueMap) {
        this.oidValueMap = oidValueMap;
    }

    public String getStatisticsName() {
        return statisticsName;
    }

    public void setStatisticsName(String statisticsName) {
        this.statisticsName = statisticsName;
    }

    public Map<String, String> getInstanceValueMap() {
        return instanceValueMap;
    }

    public void setInstanceValueMap(Map<String, String> instanceValueMap) {
        this.instanceValueMap = instanceValueMap;
    }

    public Map<String, String> getStringValueMap() {
        return stringValueMap;
    }

    public void setStringValueMap(Map<String, String> stringValueMap) {
        this.stringValueMap = stringValueMap;
    }
    
    public String getMoName() {
        return moName;
    }

    public void setMoName(String moName) {
        this.moName = moName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Prints only the name and the instance and string maps, leaving out moName, time, oidValueMap
     * and the absolutes flag.
     */
    @Override
    public String toString() {
        return "["
                + "\nStatisticsName :" + statisticsName
                + "\nInstance Value Map:" + instanceValueMap
                + "\nString value Map:" + stringValueMap + "]";
    }
}
