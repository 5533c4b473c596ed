package com.startapp.networkTest.e;

import android.location.Location;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.iab.omid.library.startapp.b_2;
import com.startapp.networkTest.c_2;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.threads.e;
import com.startapp.sdk.h.b.g;

import java.util.Date;
import java.util.TimeZone;

/**
 * Estimates wall-clock time from an NTP or GPS fix plus elapsed time since it. f/g hold the
 * elapsedRealtime and time of the NTP fix, h/i those of the GPS fix. c and d mark which fix
 * exists, b_3 means a sync is running, and e_3 records the last failed query.
 */
public class b {
    private static final String a = "b";

    private boolean b_3 = false;
    private boolean c = false, d = false;
    private long f = -1, g = -1;
    private long h = -1, i = -1;
    private long e_3;

    private com.startapp.networkTest.e.a_2 j;

    public b() {
        this.j = new com.startapp.networkTest.e.a_2();
        if (c_2.d().w()) {
            d();
        }
    }

    private void d() {
        // executeOnExecutor needs API 11, so older devices use plain execute.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            new a_2().execute();
        } else {
            new a_2().executeOnExecutor(e.a().b());
        }
    }

    private void e() {
        if (c_2.d().w()) {
            // Only sync if not in the process of syncing, and interval
            // since last failure exceeds 30 seconds.
            if (!b_3 && (SystemClock.elapsedRealtime() - e_3 > 30000)) {
                d();
            }
        }
    }

    /**
     * Picks the source in this order: a GPS fix newer than the NTP fix, then NTP, then the device
     * clock.
     */
    public static TimeInfo a() {
        b timeKeeper = c_2.b();
        long timeStamp;
        TimeInfo info = new TimeInfo();
        info.IsSynced = timeKeeper.c || timeKeeper.d;
        // With f still -1 before any NTP reply, any GPS fix wins.
        if (timeKeeper.d && timeKeeper.h > timeKeeper.f) {
            // Example: a GPS time of 1,000,000 taken at elapsed 5,000, read at elapsed 8,000,
            // gives 1,003,000.
            timeStamp = (timeKeeper.i + (SystemClock.elapsedRealtime() - timeKeeper.h));
            // Positive when the device clock runs ahead of the estimate.
            info.DeviceDriftMillis = System.currentTimeMillis() - timeStamp;
            info.MillisSinceLastSync = timeStamp - timeKeeper.i;
            info.TimeSource = TimeSources.GPS;
            //if it has been more than 8 hours since the last sync, then try again now
            if ((SystemClock.elapsedRealtime() - timeKeeper.f) > 28800000) {
                timeKeeper.e();
            }
        } else if (timeKeeper.c) {
            //if it has been more than 8 hours since the last sync, then try again now
            if ((SystemClock.elapsedRealtime() - timeKeeper.f) > 28800000) {
                timeKeeper.e();
            }
            synchronized (timeKeeper) {
                timeStamp = (timeKeeper.g + (SystemClock.elapsedRealtime() - timeKeeper.f));
                info.DeviceDriftMillis = System.currentTimeMillis() - timeStamp;
                info.MillisSinceLastSync = timeStamp - timeKeeper.g;
            }
            info.TimeSource = TimeSources.NTP;
        } else {
            // With no fix, drift and time since sync keep the defaults of TimeInfo.
            timeKeeper.e();
            timeStamp = System.currentTimeMillis();
            info.TimeSource = TimeSources.Device;
        }
        info.TimestampTableau = b_2.a(timeStamp);
        info.TimestampDateTime = b_2.b(timeStamp);
        // Milliseconds to hours: 19,800,000 gives 5.5.
        info.TimestampOffset = (float) TimeZone.getDefault().getOffset(timeStamp) / 1000 / 60 / 60;
        info.TimestampMillis = timeStamp;
        g components = b_2.c(timeStamp);
        info.year = components.a;
        info.month = components.b_3;
        info.day = components.c;
        info.hour = components.d;
        info.minute = components.e;
        info.second = components.f;
        info.millisecond = components.g;
        return info;
    }

    /**
     * Same source choice as a(), returning only the millisecond timestamp.
     */
    public static long b() {
        b timeKeeper = c_2.b();
        long timeStamp;

        if (timeKeeper.d && timeKeeper.h > timeKeeper.f) {
            // If it has been more than 8 hours since the last sync, then try again now.
            if ((SystemClock.elapsedRealtime() - timeKeeper.f) > 28800000) {
                timeKeeper.e();
            }
            timeStamp = timeKeeper.i + (SystemClock.elapsedRealtime() - timeKeeper.h);
        } else if (timeKeeper.c) {
            //If it has been more than 8 hours since the last sync, then try again now
            if ((SystemClock.elapsedRealtime() - timeKeeper.f) > 28800000) {
                timeKeeper.e();
            }
            synchronized (timeKeeper) {
                timeStamp = timeKeeper.g + (SystemClock.elapsedRealtime() - timeKeeper.f);
            }
        } else {
            timeKeeper.e();
            timeStamp = System.currentTimeMillis();
        }
        return timeStamp;
    }

    public final void a(Location location) {
        // Pairs the fix time with the moment it was recorded, so later reads add only elapsed
        // time.
        this.i = location.getTime();
        this.h = SystemClock.elapsedRealtime();
        this.d = true;
    }

    final class a_2 extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // Only a failed query sets e_3. An out-of-range reply or an exception leaves it,
                // so e() may retry at once.
                if (j.a("0.de.pool.ntp.org")) {
                    long ntpTime = j.a();
                    // Only NTP timestamps between 2016 and 2079 are accepted.
                    if (ntpTime > 1458564533202L && ntpTime < 3468524400000L) {
                        // Taken right after the reply so g and f describe the same instant;
                        // readers take the pair under the same lock.
                        synchronized (b.this) {
                            f = SystemClock.elapsedRealtime();
                            g = ntpTime;
                            new StringBuilder("Time: ").append(new Date(g).toString());
                            c = true;
                        }
                    }
                } else {
                    e_3 = SystemClock.elapsedRealtime();
                }

            } catch (Throwable t) {
                // Failures of the query are ignored
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Cleared in onPostExecute, so e() starts no second task while one runs.
            b_3 = true;
        }

        @Override
        protected void onPostExecute(Void param) {
            b_3 = false;
        }
    }
}
