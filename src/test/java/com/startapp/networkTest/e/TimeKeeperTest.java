package com.startapp.networkTest.e;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.startapp.networkTest.c_2;
import com.startapp.networkTest.data.TimeInfo;
import com.startapp.networkTest.enums.TimeSources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TimeKeeperTest {
	private static final long SECONDS_1900_TO_1970 = 2208988800L;
	private static final long HOUR = 3600000;
	private final Semaphore answered = new Semaphore(0);

	/**
	 * Answers on 127.0.0.1 port 123, where the test hosts file sends the time keeper's NTP host,
	 * with the time an hour ahead of this machine: first from an unsynchronised clock (stratum
	 * 0), which the client must refuse, then from a synchronised one.
	 */
	private void serve(DatagramSocket socket) {
		new Thread(() -> {
			try {
				for (int stratum = 0; stratum < 2; stratum++) {
					DatagramPacket request = new DatagramPacket(new byte[48], 48);
					socket.receive(request);
					byte[] reply = new byte[48];
					reply[0] = 0x1C;
					reply[1] = (byte) stratum;
					long seconds = (System.currentTimeMillis() + HOUR) / 1000 + SECONDS_1900_TO_1970;
					for (int i = 0; i < 4; i++) {
						reply[32 + i] = reply[40 + i] = (byte) (seconds >> (24 - 8 * i));
					}
					socket.send(new DatagramPacket(reply, 48, request.getSocketAddress()));
					answered.release();
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
	}

	/** Lets the sync task that the server answered end on the main thread. */
	private void awaitAnswer() throws InterruptedException {
		assertTrue(answered.tryAcquire(5, TimeUnit.SECONDS));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void givesTheDeviceClockThenAGpsFixThenTheNtpTime() throws Exception {
		try (DatagramSocket socket = new DatagramSocket(123, InetAddress.getByName("127.0.0.1"))) {
			serve(socket);
			long before = System.currentTimeMillis();
			TimeInfo device = b.a();
			assertEquals(TimeSources.Device, device.TimeSource);
			assertTrue(device.TimestampMillis >= before && device.TimestampMillis <= System.currentTimeMillis());
			awaitAnswer();
			TimeInfo refused = b.a();
			assertEquals(TimeSources.Device, refused.TimeSource);
			assertFalse(refused.IsSynced);

			Location fix = new Location("gps");
			long fixTime = System.currentTimeMillis() - 60000;
			fix.setTime(fixTime);
			c_2.b().a(fix);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			TimeInfo gps = b.a();
			assertEquals(TimeSources.GPS, gps.TimeSource);
			assertEquals(fixTime + 3000, gps.TimestampMillis);
			assertEquals(fixTime + 3000, b.b());
			assertEquals(3000, gps.MillisSinceLastSync);
			assertEquals(57000, gps.DeviceDriftMillis, 1000);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(gps.TimestampMillis);
			assertEquals(calendar.get(Calendar.MONTH) + 1, gps.month);
			assertEquals(calendar.get(Calendar.SECOND), gps.second);
			assertTrue(gps.TimestampTableau.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
			assertTrue(gps.TimestampDateTime.matches(".{10}T.{12}(Z|[+-]\\d\\d:\\d\\d)"));

			// Eight hours on, the time keeper asks the NTP server again, and its reply is newer
			// than the fix.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(9));
			b.a();
			awaitAnswer();
			TimeInfo ntp = b.a();
			assertEquals(TimeSources.NTP, ntp.TimeSource);
			assertTrue(ntp.IsSynced);
			assertEquals(-HOUR, ntp.DeviceDriftMillis, 2000);
		}
	}
}
