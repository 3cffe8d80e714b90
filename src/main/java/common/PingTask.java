package common;

import com.mibevik.netplus.DnsActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Times one DNS query (UDP port 53) to the server's first address: pingMs is the round trip in
 * milliseconds, or -1 when no answer came in time. The row is then updated on the main thread.
 */
public final class PingTask implements Runnable {
    private static final int TIMEOUT_MS = 2000;
    /** A standard query, recursion desired, for the root's NS records. */
    private static final byte[] QUERY = {
        0x4e, 0x50, 0x01, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x02, 0x00, 0x01
    };

    private final DnsActivity activity;
    private final DnsServer server;
    private final int index;

    public PingTask(DnsActivity activity, DnsServer server, int index) {
        this.activity = activity;
        this.server = server;
        this.index = index;
    }

    @Override
    public void run() {
        long ms = -1;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MS);
            socket.connect(InetAddress.getByName(server.addresses.get(0)), 53);
            long start = System.nanoTime();
            socket.send(new DatagramPacket(QUERY, QUERY.length));
            byte[] reply = new byte[512];
            socket.receive(new DatagramPacket(reply, reply.length));
            // Only an answer to this query counts: same id, response bit set.
            if (reply[0] == QUERY[0] && reply[1] == QUERY[1] && (reply[2] & 0x80) != 0) {
                ms = (System.nanoTime() - start) / 1_000_000;
            }
        } catch (Exception e) {
            // No answer, refused, or no route: unreachable.
        }
        server.pingMs = ms;
        server.pinging = false;
        activity.runOnUiThread(() -> activity.adapter.notifyItemChanged(index));
    }
}
