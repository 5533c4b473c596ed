package com.iab.omid.library.startapp;

import com.startapp.sdk.h.b.g;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a timestamp in the device's time zone.
 */
public final class b_2 {

    private b_2() {
    }

    /** As "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String a(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }

    /** As ISO-8601 with the zone's offset. */
    public static String b(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date(millis));
    }

    /** Its local date parts, the month counted from 1. */
    public static g c(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        g parts = new g();
        parts.a = calendar.get(Calendar.YEAR);
        parts.b_3 = calendar.get(Calendar.MONTH) + 1;
        parts.c = calendar.get(Calendar.DAY_OF_MONTH);
        parts.d = calendar.get(Calendar.HOUR_OF_DAY);
        parts.e = calendar.get(Calendar.MINUTE);
        parts.f = calendar.get(Calendar.SECOND);
        parts.g = calendar.get(Calendar.MILLISECOND);
        return parts;
    }
}
