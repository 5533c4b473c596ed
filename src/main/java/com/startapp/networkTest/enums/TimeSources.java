/*
 * Possible origins of a time estimate; TimeInfo starts at Device.
 */
package com.startapp.networkTest.enums;

public enum TimeSources {
    GPS, NTP, Device
}
