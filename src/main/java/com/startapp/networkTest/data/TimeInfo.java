package com.startapp.networkTest.data;

import com.startapp.networkTest.enums.TimeSources;

/**
 * A time estimate and where it came from. Drift and time since sync stay 0 for the device clock.
 */
public class TimeInfo {
    public boolean IsSynced;
    public long DeviceDriftMillis;
    public long MillisSinceLastSync;
    public TimeSources TimeSource = TimeSources.Device;
    public String TimestampTableau = "";
    public String TimestampDateTime = "";
    public float TimestampOffset;
    public long TimestampMillis;
    public int year, month, day, hour, minute, second, millisecond;
}
