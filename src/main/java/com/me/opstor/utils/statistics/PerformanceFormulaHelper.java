/*
 * Provides static unit conversions and disk performance formulas for statistics: bit-rate to
 * byte-rate, IOPS and throughput from block size, disk IOPS from seek time and spindle speed, and
 * hit and read/write ratios. The methods are independent of each other except calculateDiskIOPS,
 * which feeds averageRotationalLatency into calculateDiskioPS.
 */
package com.me.opstor.utils.statistics;

public class PerformanceFormulaHelper {

    /**
     * Lower-case "bps" inputs are bits per second and upper-case "Bps" results are bytes per
     * second. Dividing by 8 turns bits into bytes and each decimal prefix step is 1000, so 8000
     * kbps is 1 MB/s.
     */
    public static double kbpsToKBps(double dvalue) throws Exception {
        return dvalue / 8D;
    }

    public static double kbpsToMBps(double dvalue) throws Exception {
        return dvalue / 8000D;
    }

    public static double kbpsToGBps(double dvalue) throws Exception {
        return dvalue / 8000000D;
    }

    public static double gbpsToGBps(double dvalue) throws Exception {
        return dvalue / 8D;
    }

    public static double gbpsToMBps(double dvalue) throws Exception {
        // 1 Gb/s is 1000 Mb/s, and divided by 8 that is 125 MB/s.
        return dvalue * 125D;
    }

    public static double gbpsToKBps(double dvalue) throws Exception {
        return dvalue * 125000D;
    }

    public static double mbpsToGBps(double dvalue) throws Exception {
        return dvalue / 8000D;
    }

    public static double mbpsToMBps(double dvalue) throws Exception {
        return dvalue / 8D;
    }

    public static double mbpsToKBps(double dvalue) throws Exception {
        return dvalue * 125D;
    }

    /*
     * Function To Convert MB/sec To GB/Sec
     */

    public static double MBpsToGBps(double mbPerSec) throws Exception {
        // Uses decimal units (1000 MB per GB), while the IOPS and throughput formulas below use
        // 1024 KB per MB.
        return mbPerSec / 1000D;
    }

    public static double MBpsToIOPS(double throughputInMB, double diskSpeed) throws Exception {
       // With diskSpeed read as KB per I/O, 10 MB/s at 4 gives 10240/4 = 2560 IOPS. Zero
       // diskSpeed yields infinity or NaN.
       return (((throughputInMB/diskSpeed)*1024D));
    }
    public static double IOPSToMBps(double ioPS, double diskSpeed) throws Exception {
        return ((ioPS*diskSpeed)/1024D);
     }

    /**
     * For example, 7200 rpm is 120 rotations per second, so half a rotation takes 500/120, about
     * 4.17 ms.
     */
    public static double averageRotationalLatency(double rpm) throws Exception {
        // half a rotation, in milliseconds
        return 500D / (rpm / 60D);
    }

    public static double calculateDiskIOPS(double averageReadSeekTime,
            double averageWriteSeekTime, double rpm) throws Exception {
        return PerformanceFormulaHelper.calculateDiskioPS(averageReadSeekTime,
                averageWriteSeekTime,
                PerformanceFormulaHelper.averageRotationalLatency(rpm));
    }

    /**
     * The average of read and write seek time plus rotational latency gives milliseconds per I/O,
     * and 1000 over that gives I/Os per second. Seeks of 4 and 5 ms with 4.17 ms latency give
     * 1000/8.67, about 115 IOPS.
     */
    public static double calculateDiskioPS(double averageReadSeekTime,
            double averageWriteSeekTime, double averageRotationalLatency)
            throws Exception {
        // time in milliseconds
        return 1000D / (((averageReadSeekTime + averageWriteSeekTime) / 2D) + averageRotationalLatency);
    }

    public static double calculateioPS(double throughputInKBperSec,
            double blocksizeInKBperIO) throws Exception {
        return throughputInKBperSec / blocksizeInKBperIO;
    }

    public static double calculateThroughPutInKBperSec(double ioPerSec,
            double blocksizeInKBperIO) throws Exception {
        return ioPerSec * blocksizeInKBperIO; // kb/sec
    }

    public static double calculateThroughPutInMBperSec(double ioPerSec,
            double blocksizeInKBperIO) throws Exception {
        // 100 IOPS at 8 KB each is 800 KB/s, which is 800/1024, about 0.78 MB/s.
        return (ioPerSec * blocksizeInKBperIO) / 1024D; // mb/sec
    }

    /**
     * Returns a percentage with no zero guard, so zero hits and zero misses give NaN.
     */
    public static double cacheHitRatio(double totalHits, double totalMiss) {
        return (totalHits / (totalHits + totalMiss)) * 100D;
    }

    /**
     * Treats null or a whitespace-only string as not defined.
     */
    private static boolean isNull(String value) {
        boolean notDefined = false;
        if (value == null) {
            notDefined = true;
        } else {
            value = value.trim();
            if (value.isEmpty()) {
                notDefined = true;
            }
        }
        return notDefined;
    }

    /**
     * Returns 0 for a zero total. Otherwise, for example, 30 reads out of 120 I/Os gives 25.0.
     */
    public static double calculateReadWritePercent(long readOrWriteIO, long totalIO) {
        if (totalIO == 0) {
            return 0;
        }
        return ((double) readOrWriteIO / totalIO) * 100;
    }

    public static double calculateReadWriteAverageSize(long kbReadOrWrite, long readIOOrWriteIO) {
        if (readIOOrWriteIO == 0) {
            return 0;
        }
        return (double) kbReadOrWrite / readIOOrWriteIO;
    }

    public static double calculatePercentHit(long readHitsIo, long writeHitsIo, long totalIO) {
        if (totalIO == 0) {
            return 0;
        }
        // For example, 30 read hits and 20 write hits out of 200 I/Os gives 25.0 percent.
        return ((double) (readHitsIo + writeHitsIo) / totalIO) * 100;
    }

    /**
     * Unlike the methods above, returns a fraction rather than a percentage: 30 hits out of 120
     * gives 0.25.
     */
    public static double calculateHitRatio(long hitIO, long rwtIO) {
        if (rwtIO == 0) {
            return 0;
        }
        return (double) hitIO / rwtIO;
    }
}
