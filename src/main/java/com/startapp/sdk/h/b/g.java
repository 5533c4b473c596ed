package com.startapp.sdk.h.b;

/**
 * Local date parts of a timestamp: year, month (1 to 12), day, hour, minute, second, millisecond.
 */
public class g {
    public int a, b_3, c, d, e, f, g;
}
