package com.startapp.networkTest.e;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * SNTP client (RFC 4330): one request, and the server's time corrected for the round trip.
 */
public class a_2 {
    private static final int PORT = 123;
    private static final int TIMEOUT_MILLIS = 3000;
    private static final int PACKET_SIZE = 48;
    private static final int RECEIVE_OFFSET = 32;
    private static final int TRANSMIT_OFFSET = 40;
    /** Seconds from 1900, where NTP time starts, to 1970. */
    private static final long SECONDS_1900_TO_1970 = 2208988800L;

    private long time;

    /**
     * Sends one request to host and returns true on a valid reply, keeping the time it gives.
     */
    public boolean a(String host) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            byte[] buffer = new byte[PACKET_SIZE];
            // Leap indicator 0, version 3, mode 3 (client)
            buffer[0] = 0x1B;
            long requestTime = System.currentTimeMillis();
            write(buffer, TRANSMIT_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, PACKET_SIZE, InetAddress.getByName(host), PORT));
            DatagramPacket reply = new DatagramPacket(new byte[PACKET_SIZE], PACKET_SIZE);
            socket.receive(reply);
            long responseTime = System.currentTimeMillis();
            byte[] data = reply.getData();
            int leap = (data[0] >> 6) & 3;
            int mode = data[0] & 7;
            int stratum = data[1] & 0xff;
            long transmit = read(data, TRANSMIT_OFFSET);
            // A server's reply to this request, from a synchronised clock.
            if (reply.getLength() < PACKET_SIZE || mode != 4 || leap == 3 || stratum == 0 || stratum > 15
                    || transmit == 0) {
                return false;
            }
            long offset = ((read(data, RECEIVE_OFFSET) - requestTime) + (transmit - responseTime)) / 2;
            time = responseTime + offset;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The time of the last valid reply, in ms since 1970. */
    public long a() {
        return time;
    }

    private static long read(byte[] data, int offset) {
        long seconds = 0, fraction = 0;
        for (int i = 0; i < 4; i++) {
            seconds = (seconds << 8) | (data[offset + i] & 0xff);
            fraction = (fraction << 8) | (data[offset + 4 + i] & 0xff);
        }
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
    }

    private static void write(byte[] data, int offset, long millis) {
        long seconds = millis / 1000 + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 3; i >= 0; i--) {
            data[offset + i] = (byte) seconds;
            data[offset + 4 + i] = (byte) fraction;
            seconds >>= 8;
            fraction >>= 8;
        }
    }
}
