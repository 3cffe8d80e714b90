/*
 * Starts LocalVpnService under Robolectric with the HostShadows VPN, connectivity and builder
 * shadows, writes raw IPv4 packets into HostShadows.peer, and reads the relay's answers back from
 * the same peer. Answers are compared byte for byte with packets that PacketUtil builds, and ports
 * in HostShadows.Conn.owners decide which uid a flow belongs to. Flows of the app stored through
 * AppUtils.storeVpnApps reach real loopback UDP and TCP sockets, while other apps' flows get no
 * reply. The tests cover the TCP handshake, data, RST, FIN, refused ports, and packets that are
 * not IPv4 TCP or UDP; startVpn must run first, and stopVpn clears the owner map so no mapping
 * leaks between tests.
 */
package com.mibevik.netplus.vpn;

import static com.mibevik.netplus.vpn.PacketUtil.*;
import static org.junit.Assert.*;

import com.mibevik.netplus.HostShadows;
import com.mibevik.netplus.NetPlusTestBase;
import common.AppUtils;
import java.io.IOException;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The relay that LocalVpnService runs on the interface the host gives it. */
@Config(shadows = {HostShadows.Vpn.class, HostShadows.Conn.class, HostShadows.Builder.class})
public class TrafficForwarderTest extends NetPlusTestBase {
    // Source ports, and owner uids by HostShadows.Conn.
    static final int APP = 10001, OTHER = 10002, REUSED = 10003;
    // NONE is the payload of control segments; HI advances a sequence number by two.
    static final byte[] NONE = {}, HI = "hi".getBytes();
    InetAddress tunIp, lo;
    ServiceController<LocalVpnService> vpn;

    @Before
    public void startVpn() throws Exception {
        tunIp = InetAddress.getByName("10.111.0.2");
        lo = InetAddress.getByName("127.0.0.1");
        HostShadows.install("b.game", APP, false);
        AppUtils.storeVpnApps(RuntimeEnvironment.getApplication(), List.of("b.game"));
        // The service is running before any test writes to the peer.
        vpn = Robolectric.buildService(LocalVpnService.class).create().startCommand(0, 1);
    }

    @After
    public void stopVpn() {
        vpn.destroy();
        HostShadows.Conn.owners.clear();
    }

    @Test
    public void relaysUdpAndTcpOfAllowedAppsOnly() throws Exception {
        try (DatagramSocket udp = new DatagramSocket(0, lo); ServerSocket tcp = new ServerSocket(0, 1, lo)) {
            int port = tcp.getLocalPort(), echo = udp.getLocalPort();
            // The backend accepts one TCP connection, then echoes one UDP datagram and then the
            // TCP stream; closing the sockets at the end of the try ends it through the caught
            // IOException.
            new Thread(() -> {
                try (Socket s = tcp.accept()) {
                    DatagramPacket p = new DatagramPacket(new byte[9], 9);
                    udp.receive(p);
                    udp.send(p);
                    s.getInputStream().transferTo(s.getOutputStream());
                } catch (IOException testOver) {
                }
            }).start();
            send(buildUdp(tunIp, OTHER, lo, echo, HI));
            send(buildTcp(tunIp, OTHER, lo, port, 100, 0, 2, NONE));
            // OTHER is not an allowed app, so neither packet gets a reply within 500 ms.
            assertNull(receive(500));

            // The handshake comes before the allowed UDP send because the backend thread only
            // reaches udp.receive after accept returns.
            long seq = handshake(port);
            send(buildUdp(tunIp, APP, lo, echo, HI));
            assertArrayEquals(buildUdp(lo, echo, tunIp, APP, HI), receive(5000));
            // 101 is the client's initial 100 plus one for its SYN.
            tcp(port, 101, seq, 0x18, HI);
            // The relay sends a pure ACK (40 bytes) and the echoed data (42 bytes) in either
            // order; the shorter packet is the ACK.
            byte[] a = receive(5000), b = receive(5000), ack = a.length < b.length ? a : b;
            // 103 = 101 + 2 bytes of HI; the relay's sequence number is taken from the packet
            // itself.
            expect(ack, port, tcpSeq(ack), 103, 0x10, NONE);
            b = ack == a ? b : a;
            expect(b, port, seq, ByteBuffer.wrap(b).getInt(28), 0x18, HI);
        }
    }

    @Test
    public void rstFinRefusedPortAndOtherPackets() throws Exception {
        int port;
        // The socket closes when the try block ends, so the port refuses connections.
        try (ServerSocket gone = new ServerSocket(0, 1, lo)) {
            port = gone.getLocalPort();
        }
        tcp(port, 100, 0, 2, NONE);
        // RST|ACK with ack 101 answers a SYN to a refused port.
        expect(receive(5000), port, 0, 101, 0x14, NONE);
        // Once its flow is over, a port can go to an app that is not let through.
        HostShadows.Conn.owners.put(REUSED, APP);
        send(buildTcp(tunIp, REUSED, lo, port, 100, 0, 2, NONE));
        assertArrayEquals(buildTcp(lo, port, tunIp, REUSED, 0, 101, 0x14, NONE), receive(5000));
        Thread.sleep(200); // the relay lets go of the refused flow
        HostShadows.Conn.owners.put(REUSED, OTHER);
        // The same port, now owned by OTHER, must be dropped, so the relay checks the owner again
        // for a new flow.
        send(buildTcp(tunIp, REUSED, lo, port, 100, 0, 2, NONE));
        assertNull(receive(500));

        try (ServerSocket tcp = new ServerSocket(0, 5, lo)) {
            port = tcp.getLocalPort();
            byte[] v6 = buildTcp(tunIp, APP, lo, port, 100, 0, 2, NONE), icmp = v6.clone();
            // 0x65 marks version 6, and protocol 1 is ICMP; neither packet gets an answer.
            v6[0] = 0x65;
            icmp[9] = 1;
            send(v6);
            send(icmp);
            assertNull(receive(500));

            long seq = handshake(port);
            // RST aborts the flow, so the data that follows must not be acknowledged.
            tcp(port, 101, seq, 4, NONE);
            tcp(port, 101, seq, 0x18, HI);
            // No ACK of the data; on this JVM the closed backend may still send its FIN.
            byte[] after = receive(500);
            // Passes when nothing arrives or when the packet's flags are anything but a pure ACK.
            assertNotEquals(0x10, after == null ? 0 : tcpFlags(after));

            seq = handshake(port);
            tcp(port, 101, seq, 0x11, NONE);
            // FIN takes one sequence number, so it is acknowledged with 102.
            expect(receive(5000), port, seq, 102, 0x10, NONE);

            seq = handshake(port);
            tcp(port, 101, seq, 0x19, HI);
            // FIN|PSH|ACK with data gets two ACKs: 103 for the data, then 104 for the FIN.
            expect(receive(5000), port, seq, 103, 0x10, NONE);
            expect(receive(5000), port, seq, 104, 0x10, NONE);
        }
    }

    /** Returns the relay's next sequence number; a client resends a SYN that gets no answer. */
    long handshake(int port) throws IOException {
        byte[] synAck = null;
        // At most two SYNs, waiting 2.5 s for each.
        for (int tries = 0; synAck == null && tries < 2; tries++) {
            tcp(port, 100, 0, 2, NONE);
            synAck = receive(2500);
        }
        expect(synAck, port, tcpSeq(synAck), 101, 0x12, NONE);
        // The relay's SYN also takes one sequence number.
        return tcpSeq(synAck) + 1;
    }

    void tcp(int port, long seq, long ack, int flags, byte[] data) throws IOException {
        send(buildTcp(tunIp, APP, lo, port, seq, ack, flags, data));
    }

    void expect(byte[] packet, int port, long seq, long ack, int flags, byte[] data) {
        // Masking lets callers pass an ack read with getInt, which can be negative.
        assertArrayEquals(buildTcp(lo, port, tunIp, APP, seq, ack & 0xFFFFFFFFL, flags, data), packet);
    }

    void send(byte[] packet) throws IOException {
        HostShadows.peer.write(ByteBuffer.wrap(packet));
    }

    byte[] receive(int timeoutMs) throws IOException {
        DatagramPacket p = new DatagramPacket(new byte[999], 999);
        try {
            HostShadows.peer.socket().setSoTimeout(timeoutMs);
            HostShadows.peer.socket().receive(p);
        } catch (SocketTimeoutException nothing) {
            return null;
        }
        // Trims the packet to the datagram's received length.
        return Arrays.copyOf(p.getData(), p.getLength());
    }
}
