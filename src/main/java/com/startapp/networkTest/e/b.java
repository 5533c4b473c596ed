package com.startapp.networkTest.e;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.iab.omid.library.startapp.b_2;
import com.startapp.networkTest.c_2;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;
import com.startapp.networkTest.threads.e;
import com.startapp.sdk.h.b.g;

import java.util.TimeZone;

/**
 * Estimates wall-clock time from an NTP or GPS fix plus elapsed time since it.
 */
public class b {
    private static final String TAG = "b";

    private boolean syncing = false;
    private boolean ntpSynced = false, gpsSynced = false;
    private long ntpElapsed = -1, ntpTime = -1;
    private long gpsElapsed = -1, gpsTime = -1;
    private long lastFailedSync;

    private a_2 sntpClient;

    public b() {
        this.sntpClient = new a_2();
        if (c_2.d().w()) {
            startSync();
        }
    }

    private void startSync() {
        // executeOnExecutor needs API 11, so older devices use plain execute.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new SyncTask().execute();
        } else {
            new SyncTask().executeOnExecutor(e.a().b());
        }
    }

    private void syncIfDue() {
        if (c_2.d().w()) {
            // Only sync if not in the process of syncing, and interval
            // since last failure exceeds 30 seconds.
            if (!syncing && (SystemClock.elapsedRealtime() - lastFailedSync > 30000)) {
                startSync();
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
        info.IsSynced = timeKeeper.ntpSynced || timeKeeper.gpsSynced;
        // With ntpElapsed still -1 before any NTP reply, any GPS fix wins.
        if (timeKeeper.gpsSynced && timeKeeper.gpsElapsed > timeKeeper.ntpElapsed) {
            // Example: a GPS time of 1,000,000 taken at elapsed 5,000, read at elapsed 8,000,
            // gives 1,003,000.
            timeStamp = (timeKeeper.gpsTime + (SystemClock.elapsedRealtime() - timeKeeper.gpsElapsed));
            // Positive when the device clock runs ahead of the estimate.
            info.DeviceDriftMillis = System.currentTimeMillis() - timeStamp;
            info.MillisSinceLastSync = timeStamp - timeKeeper.gpsTime;
            info.TimeSource = TimeSources.GPS;
            //if it has been more than 8 hours since the last sync, then try again now
            if ((SystemClock.elapsedRealtime() - timeKeeper.ntpElapsed) > 28800000) {
                timeKeeper.syncIfDue();
            }
        } else if (timeKeeper.ntpSynced) {
            //if it has been more than 8 hours since the last sync, then try again now
            if ((SystemClock.elapsedRealtime() - timeKeeper.ntpElapsed) > 28800000) {
                timeKeeper.syncIfDue();
            }
            synchronized (timeKeeper) {
                timeStamp = (timeKeeper.ntpTime + (SystemClock.elapsedRealtime() - timeKeeper.ntpElapsed));
                info.DeviceDriftMillis = System.currentTimeMillis() - timeStamp;
                info.MillisSinceLastSync = timeStamp - timeKeeper.ntpTime;
            }
            info.TimeSource = TimeSources.NTP;
        } else {
            // With no fix, drift and time since sync keep the defaults of TimeInfo.
            timeKeeper.syncIfDue();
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

        if (timeKeeper.gpsSynced && timeKeeper.gpsElapsed > timeKeeper.ntpElapsed) {
            // If it has been more than 8 hours since the last sync, then try again now.
            if ((SystemClock.elapsedRealtime() - timeKeeper.ntpElapsed) > 28800000) {
                timeKeeper.syncIfDue();
            }
            timeStamp = timeKeeper.gpsTime + (SystemClock.elapsedRealtime() - timeKeeper.gpsElapsed);
        } else if (timeKeeper.ntpSynced) {
            //If it has been more than 8 hours since the last sync, then try again now
            if ((SystemClock.elapsedRealtime() - timeKeeper.ntpElapsed) > 28800000) {
                timeKeeper.syncIfDue();
            }
            synchronized (timeKeeper) {
                timeStamp = timeKeeper.ntpTime + (SystemClock.elapsedRealtime() - timeKeeper.ntpElapsed);
            }
        } else {
            timeKeeper.syncIfDue();
            timeStamp = System.currentTimeMillis();
        }
        return timeStamp;
    }

    public final void a(Location location) {
        // Pairs the fix time with the moment it was recorded, so later reads add only elapsed
        // time.
        this.gpsTime = location.getTime();
        this.gpsElapsed = SystemClock.elapsedRealtime();
        this.gpsSynced = true;
    }

    final class SyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                // Only a failed query sets lastFailedSync. An out-of-range reply or an exception
                // leaves it, so syncIfDue() may retry at once.
                if (sntpClient.a("0.de.pool.ntp.org")) {
                    long time = sntpClient.a();
                    // Only NTP timestamps between 2016 and 2079 are accepted.
                    if (time > 1458564533202L && time < 3468524400000L) {
                        // Taken right after the reply so ntpTime and ntpElapsed describe the same
                        // instant; readers take the pair under the same lock.
                        synchronized (b.this) {
                            ntpElapsed = SystemClock.elapsedRealtime();
                            ntpTime = time;
                            ntpSynced = true;
                        }
                    }
                } else {
                    lastFailedSync = SystemClock.elapsedRealtime();
                }

            } catch (Throwable t) {
                // Failures of the query are ignored
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Cleared in onPostExecute, so syncIfDue() starts no second task while one runs.
            syncing = true;
        }

        @Override
        protected void onPostExecute(Void param) {
            syncing = false;
        }
    }
}
