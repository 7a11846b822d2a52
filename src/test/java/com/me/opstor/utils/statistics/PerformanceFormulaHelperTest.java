package com.me.opstor.utils.statistics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class PerformanceFormulaHelperTest {

    @Test
    public void conversionsAndRatios() throws Exception {
        assertEquals(1.5, PerformanceFormulaHelper.MBpsToGBps(1500));
        assertEquals(2.0, PerformanceFormulaHelper.mbpsToMBps(16));
        assertEquals(250.0, PerformanceFormulaHelper.gbpsToMBps(2));
        // 2560 = 10 * 1024 / 4.
        assertEquals(2560.0, PerformanceFormulaHelper.MBpsToIOPS(10, 4));
        assertEquals(12.5, PerformanceFormulaHelper.calculateReadWritePercent(25, 200));
        assertEquals(4.0, PerformanceFormulaHelper.calculateReadWriteAverageSize(1000, 250));
        // The two hit counts add: (30 + 20) / 200 * 100 = 25.
        assertEquals(25.0, PerformanceFormulaHelper.calculatePercentHit(30, 20, 200));
        // A zero divisor gives 0, not NaN or infinity.
        assertEquals(0.0, PerformanceFormulaHelper.calculateReadWritePercent(25, 0));
        assertEquals(0.0, PerformanceFormulaHelper.calculateReadWriteAverageSize(1000, 0));
        assertEquals(0.0, PerformanceFormulaHelper.calculatePercentHit(30, 20, 0));
    }
}
