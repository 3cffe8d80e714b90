package com.mibevik.netplus.vpn;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Real traffic engine.
 * 1. Reads raw IP packets from the TUN file descriptor.
 * 2. For allowed UIDs only: relays UDP to the backend via a protected DatagramSocket.
 * 3. TCP: handles SYN handshake, forwards payload, relays via a protected Socket.
 * 4. Reverse-path: backend TCP responses and UDP replies are wrapped back into IP
 *    packets and written to the TUN fd so Android delivers them to the app.
 */
final class TrafficForwarder implements Runnable {
    private static final String TAG = "NetPlusFwd";
    private static final long UDP_IDLE_MS = 60_000;
    private static final long TCP_IDLE_MS = 180_000;

    private final VpnService vpnService;
    private final ParcelFileDescriptor tun;
    private final UidAllowList allowList;
    private final AtomicBoolean running = new AtomicBoolean(true);
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, UdpFlow> udpFlows = new ConcurrentHashMap<>();
    private final Map<String, TcpFlow> tcpFlows = new ConcurrentHashMap<>();
    // Tracks flows currently being dialled; prevents duplicate SYNs from
    // spawning multiple executor tasks before the first one finishes.
    private final Set<String> connectingTcp = ConcurrentHashMap.newKeySet();
    private FileOutputStream out;

    public TrafficForwarder(VpnService vpnService, ParcelFileDescriptor tun, UidAllowList allowList) {
        this.vpnService = vpnService;
        this.tun = tun;
        this.allowList = allowList;
    }

    /** Per-UDP-flow state (forward handle + reverse-path metadata). */
    public static final class UdpFlow {
        final DatagramSocket socket;
        final InetAddress srcIp;
        final int srcPort;
        final InetAddress dstIp;
        final int dstPort;
        volatile long lastActive = System.currentTimeMillis();
        public UdpFlow(DatagramSocket socket, InetAddress srcIp, int srcPort,
                InetAddress dstIp, int dstPort) {
            this.socket = socket;
            this.srcIp = srcIp;
            this.srcPort = srcPort;
            this.dstIp = dstIp;
            this.dstPort = dstPort;
        }
        public void close() { try { socket.close(); } catch (Exception ignored) {} }
        public void touch() { lastActive = System.currentTimeMillis(); }
    }

    /** Per-TCP-flow state (forward handle + reverse-path metadata). */
    public static final class TcpFlow {
        final Socket socket;
        final InetAddress srcIp;          // client side of the flow
        final int srcPort;
        final InetAddress dstIp;          // backend side
        final int dstPort;
        volatile long clientNextSeq;     // next sequence number to ACK towards the client
        volatile long backendSeq;         // our sequence number toward the client
        volatile long lastActive = System.currentTimeMillis();
        public TcpFlow(Socket socket, InetAddress srcIp, int srcPort,
                InetAddress dstIp, int dstPort, long clientNextSeq) {
            this.socket = socket;
            this.srcIp = srcIp;
            this.srcPort = srcPort;
            this.dstIp = dstIp;
            this.dstPort = dstPort;
            this.clientNextSeq = clientNextSeq;
            this.backendSeq = System.nanoTime() & 0x7FFFFFFFL;
        }
        public void close() { try { socket.close(); } catch (Exception ignored) {} }
        public void touch() { lastActive = System.currentTimeMillis(); }
    }

    @Override
    public void run() {
        byte[] rx = new byte[32_767];
        try (FileInputStream in = new FileInputStream(tun.getFileDescriptor());
             FileOutputStream writeOut = new FileOutputStream(tun.getFileDescriptor())) {
            out = writeOut;
            while (running.get()) {
                int n;
                try { n = in.read(rx); } catch (Exception e) {
                    if (!running.get()) break;
                    continue;
                }
                if (n <= 0) continue;
                if (PacketUtil.version(rx) != 4) continue;
                int proto = PacketUtil.protocol(rx);
                try {
                    if (proto == 17) { // UDP
                        handleUdp(rx, n);
                    } else if (proto == 6) { // TCP
                        handleTcp(rx, n);
                    }
                    // ICMP/others dropped
                } catch (Exception ignored) {
                    // best-effort forwarding
                }
                cleanupIdleFlows();
            }
        } catch (Exception ignored) {
            // TUN fd closed or unreadable: forwarding ends
        }
    }

    // ------------------------------------------------------------------ UDP

    private void handleUdp(byte[] packet, int length) throws Exception {
        InetAddress srcIp = PacketUtil.sourceIp(packet);
        InetAddress dstIp = PacketUtil.destIp(packet);
        int srcPort = PacketUtil.sourcePort(packet);
        int dstPort = PacketUtil.destPort(packet);

        if (!allowList.isAllowed(17, srcIp, srcPort, dstIp, dstPort)) {
            return; // silent drop
        }

        byte[] payload = PacketUtil.udpPayload(packet, length);
        String key = flowKey(srcIp, srcPort, dstIp, dstPort);
        UdpFlow flow = udpFlows.get(key);

        if (flow == null) {
            DatagramSocket socket = new DatagramSocket();
            if (!vpnService.protect(socket)) {
                socket.close();
                return; // cannot forward without protected socket; drop safely
            }
            UdpFlow newFlow = new UdpFlow(socket, srcIp, srcPort, dstIp, dstPort);
            udpFlows.put(key, newFlow);
            // Spawn a reverse-path reader so backend UDP replies reach the app.
            executor.execute(() -> relayUdp(newFlow, key));
            flow = newFlow;
        }

        flow.touch();
        DatagramPacket outPacket = new DatagramPacket(
                payload, payload.length, new InetSocketAddress(dstIp, dstPort));
        flow.socket.send(outPacket);
    }

    /** Reverse-path UDP: read replies from the remote and wrap into TUN packets. */
    private void relayUdp(UdpFlow flow, String key) {
        byte[] buf = new byte[65535];
        try {
            while (running.get() && !flow.socket.isClosed()) {
                DatagramPacket pkt = new DatagramPacket(buf, buf.length);
                flow.socket.receive(pkt); // blocks until reply
                flow.touch();
                byte[] payload = new byte[pkt.getLength()];
                System.arraycopy(pkt.getData(), pkt.getOffset(), payload, 0, pkt.getLength());
                byte[] response = PacketUtil.buildUdp(
                        flow.dstIp, flow.dstPort,
                        flow.srcIp, flow.srcPort,
                        payload);
                writeTun(response);
            }
        } catch (Exception ignored) {
            // socket closed on idle-cleanup or shutdown
        } finally {
            flow.close();
            udpFlows.remove(key, flow);
            allowList.forget(17, flow.srcPort);
        }
    }

    // ------------------------------------------------------------------ TCP

    private void handleTcp(byte[] packet, int length) throws Exception {
        InetAddress srcIp = PacketUtil.sourceIp(packet);
        InetAddress dstIp = PacketUtil.destIp(packet);
        int srcPort = PacketUtil.sourcePort(packet);
        int dstPort = PacketUtil.destPort(packet);
        int flags = PacketUtil.tcpFlags(packet);
        long seq = PacketUtil.tcpSeq(packet);
        byte[] payload = PacketUtil.tcpPayload(packet, length);

        String key = flowKey(srcIp, srcPort, dstIp, dstPort);
        TcpFlow flow = tcpFlows.get(key);

        // SYN detection: flags has SYN (0x02) set and ACK (0x10) clear
        if ((flags & 0x02) != 0 && (flags & 0x10) == 0) {
            if (!allowList.isAllowed(6, srcIp, srcPort, dstIp, dstPort)) {
                return; // drop disallowed flows silently
            }
            if (flow != null) {
                flow.close();
                tcpFlows.remove(key);
            }
            // Atomic add: only the first SYN for this flow triggers an openTcp task.
            // Subsequent SYNs (e.g. from retransmits) see the key already present
            // and return immediately, preventing duplicate backend connections.
            if (!connectingTcp.add(key)) {
                return; // already connecting
            }
            executor.execute(() -> openTcp(key, srcIp, srcPort, dstIp, dstPort, seq));
            return;
        }

        if (flow == null) return; // non-SYN for unknown flow: drop

        flow.touch();

        // RST (0x04)
        if ((flags & 0x04) != 0) {
            flow.close();
            tcpFlows.remove(key);
            return;
        }

        // Forward payload and track how much the client is acknowledging.
        if (payload.length > 0) {
            try {
                OutputStream os = flow.socket.getOutputStream();
                os.write(payload);
                os.flush();
                flow.clientNextSeq = seq + payload.length;
                // Send an ACK back to the client for the bytes we received.
                byte[] ack = PacketUtil.buildTcp(
                        flow.dstIp, flow.dstPort,
                        flow.srcIp, flow.srcPort,
                        flow.backendSeq, flow.clientNextSeq,
                        0x10, new byte[0]);
                writeTun(ack);
            } catch (Exception writeErr) {
                flow.close();
                tcpFlows.remove(key);
                return;
            }
        } else if ((flags & 0x10) != 0) {
            // Pure ACK just updates our knowledge of client progress.
            flow.clientNextSeq = Math.max(flow.clientNextSeq, seq);
        }

        // FIN (0x01) from client: close our side and ACK the FIN.
        if ((flags & 0x01) != 0) {
            flow.clientNextSeq = seq + payload.length + 1;
            try {
                byte[] finAck = PacketUtil.buildTcp(
                        flow.dstIp, flow.dstPort,
                        flow.srcIp, flow.srcPort,
                        flow.backendSeq, flow.clientNextSeq,
                        0x10, new byte[0]);
                writeTun(finAck);
                flow.socket.shutdownOutput();
            } catch (Exception ignored) {
                // best effort: subsequent idle-cleanup reaps the socket
            }
        }
    }

    private void openTcp(String key, InetAddress srcIp, int srcPort,
                         InetAddress dstIp, int dstPort, long initialSeq) {
        Socket socket = new Socket();
        try {
            socket.setTcpNoDelay(true);
            socket.setKeepAlive(true);
            if (!vpnService.protect(socket)) {
                socket.close();
                return;
            }
            socket.connect(new InetSocketAddress(dstIp, dstPort), 10_000);

            TcpFlow flow = new TcpFlow(socket, srcIp, srcPort, dstIp, dstPort, initialSeq + 1);
            tcpFlows.put(key, flow);

            // Reply with SYN-ACK (0x12) so the client completes the TCP handshake.
            byte[] synAck = PacketUtil.buildTcp(
                    dstIp, dstPort, srcIp, srcPort,
                    flow.backendSeq, flow.clientNextSeq,
                    0x12,
                    new byte[0]);
            flow.backendSeq++; // SYN consumes one sequence number
            writeTun(synAck);

            // Relay reverse-path bytes from the backend to the client.
            relayTcpFromBackend(flow, key);

        } catch (Exception e) {
            // Send RST-ACK (0x14) to client so application sees a failed connect.
            try { socket.close(); } catch (Exception ignored) {}
            try {
                byte[] rst = PacketUtil.buildTcp(
                        dstIp, dstPort, srcIp, srcPort,
                        0, initialSeq + 1,
                        0x14,
                        new byte[0]);
                writeTun(rst);
            } catch (Exception ignored) {}
        } finally {
            allowList.forget(6, srcPort);
            connectingTcp.remove(key);
        }
    }

    private void relayTcpFromBackend(TcpFlow flow, String key) {
        byte[] buf = new byte[16_384];
        try {
            InputStream is = flow.socket.getInputStream();
            while (running.get() && !flow.socket.isClosed()) {
                int read = is.read(buf);
                if (read < 0) break;
                flow.touch();
                byte[] chunk = new byte[read];
                System.arraycopy(buf, 0, chunk, 0, read);
                // PSH-ACK (0x18) carrying backend data
                byte[] pkt = PacketUtil.buildTcp(
                        flow.dstIp, flow.dstPort,
                        flow.srcIp, flow.srcPort,
                        flow.backendSeq, flow.clientNextSeq,
                        0x18,
                        chunk);
                flow.backendSeq += read;
                writeTun(pkt);
            }
            // Backend closed: send FIN-ACK (0x11) to client.
            byte[] fin = PacketUtil.buildTcp(
                    flow.dstIp, flow.dstPort,
                    flow.srcIp, flow.srcPort,
                    flow.backendSeq, flow.clientNextSeq,
                    0x11,
                    new byte[0]);
            flow.backendSeq++; // FIN consumes one sequence number
            writeTun(fin);
        } catch (Exception ignored) {
            // socket closed on idle-cleanup or shutdown
        } finally {
            flow.close();
            tcpFlows.remove(key, flow);
        }
    }

    // ------------------------------------------------------------------ Helpers

    private synchronized void writeTun(byte[] data) {
        try {
            if (out != null && running.get()) {
                out.write(data);
                out.flush();
            }
        } catch (Exception ignored) {
            // packet dropped on TUN write failure
        }
    }

    public void stop() {
        running.set(false);
        for (UdpFlow f : udpFlows.values()) f.close();
        for (TcpFlow f : tcpFlows.values()) f.close();
        udpFlows.clear();
        tcpFlows.clear();
        connectingTcp.clear();
        executor.shutdownNow();
    }

    private void cleanupIdleFlows() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, UdpFlow>> u = udpFlows.entrySet().iterator();
        while (u.hasNext()) {
            Map.Entry<String, UdpFlow> e = u.next();
            if (now - e.getValue().lastActive > UDP_IDLE_MS) {
                e.getValue().close();
                u.remove();
            }
        }
        Iterator<Map.Entry<String, TcpFlow>> t = tcpFlows.entrySet().iterator();
        while (t.hasNext()) {
            Map.Entry<String, TcpFlow> e = t.next();
            if (now - e.getValue().lastActive > TCP_IDLE_MS) {
                e.getValue().close();
                t.remove();
            }
        }
    }

    private static String flowKey(InetAddress srcIp, int srcPort,
                                  InetAddress dstIp, int dstPort) {
        return srcIp.getHostAddress() + ":" + srcPort + "->"
                + dstIp.getHostAddress() + ":" + dstPort;
    }
}
