package com.mibevik.netplus.vpn;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Minimal IPv4 / TCP / UDP packet parsing and building for the TUN interface.
 * Only IPv4 is handled; callers drop every other version before parsing.
 */
final class PacketUtil {
    private static final int IP_HEADER = 20;
    private static final int UDP_HEADER = 8;
    private static final int TCP_HEADER = 20;

    private PacketUtil() {}

    // ------------------------------------------------------------------ Parsing

    /** IP version nibble (4 or 6). */
    static int version(byte[] packet) {
        return (packet[0] >> 4) & 0x0F;
    }

    /** IPv4 protocol byte (6 TCP, 17 UDP). */
    static int protocol(byte[] packet) {
        return packet[9] & 0xFF;
    }

    static InetAddress sourceIp(byte[] packet) throws UnknownHostException {
        return address(packet, 12);
    }

    static InetAddress destIp(byte[] packet) throws UnknownHostException {
        return address(packet, 16);
    }

    /** Source port of the TCP or UDP header that follows the IPv4 header. */
    static int sourcePort(byte[] packet) {
        return u16(packet, ipHeaderLength(packet));
    }

    static int destPort(byte[] packet) {
        return u16(packet, ipHeaderLength(packet) + 2);
    }

    /** TCP flags byte (FIN 0x01, SYN 0x02, RST 0x04, PSH 0x08, ACK 0x10). */
    static int tcpFlags(byte[] packet) {
        return packet[ipHeaderLength(packet) + 13] & 0xFF;
    }

    /** TCP sequence number as an unsigned 32-bit value. */
    static long tcpSeq(byte[] packet) {
        int off = ipHeaderLength(packet) + 4;
        return ((long) u16(packet, off) << 16) | u16(packet, off + 2);
    }

    /**
     * Bytes after the UDP header. The packet ends at the smaller of
     * {@code length} (bytes read into the buffer) and the IPv4 total length.
     */
    static byte[] udpPayload(byte[] packet, int length) {
        return slice(packet, ipHeaderLength(packet) + UDP_HEADER, length);
    }

    /** Bytes after the TCP header (its length taken from the data offset). */
    static byte[] tcpPayload(byte[] packet, int length) {
        int tcp = ipHeaderLength(packet);
        int dataOffset = ((packet[tcp + 12] >> 4) & 0x0F) * 4;
        return slice(packet, tcp + dataOffset, length);
    }

    // ------------------------------------------------------------------ Building

    /** Whole IPv4/UDP packet with valid IPv4 and UDP checksums. */
    static byte[] buildUdp(InetAddress srcIp, int srcPort, InetAddress dstIp, int dstPort,
                           byte[] payload) {
        int udpLength = UDP_HEADER + payload.length;
        byte[] p = new byte[IP_HEADER + udpLength];
        writeIpHeader(p, 17, srcIp, dstIp);
        putU16(p, IP_HEADER, srcPort);
        putU16(p, IP_HEADER + 2, dstPort);
        putU16(p, IP_HEADER + 4, udpLength);
        System.arraycopy(payload, 0, p, IP_HEADER + UDP_HEADER, payload.length);
        int sum = transportChecksum(p, 17, udpLength);
        putU16(p, IP_HEADER + 6, sum == 0 ? 0xFFFF : sum);
        return p;
    }

    /** Whole IPv4/TCP packet (20-byte TCP header) with valid IPv4 and TCP checksums. */
    static byte[] buildTcp(InetAddress srcIp, int srcPort, InetAddress dstIp, int dstPort,
                           long seq, long ack, int flags, byte[] payload) {
        int tcpLength = TCP_HEADER + payload.length;
        byte[] p = new byte[IP_HEADER + tcpLength];
        writeIpHeader(p, 6, srcIp, dstIp);
        int t = IP_HEADER;
        putU16(p, t, srcPort);
        putU16(p, t + 2, dstPort);
        putU32(p, t + 4, seq);
        putU32(p, t + 8, ack);
        p[t + 12] = (byte) (5 << 4); // data offset: 5 words
        p[t + 13] = (byte) flags;
        putU16(p, t + 14, 65535);   // window
        System.arraycopy(payload, 0, p, t + TCP_HEADER, payload.length);
        putU16(p, t + 16, transportChecksum(p, 6, tcpLength));
        return p;
    }

    // ------------------------------------------------------------------ Helpers

    private static int ipHeaderLength(byte[] packet) {
        return (packet[0] & 0x0F) * 4;
    }

    private static InetAddress address(byte[] packet, int off) throws UnknownHostException {
        byte[] a = new byte[4];
        System.arraycopy(packet, off, a, 0, 4);
        return InetAddress.getByAddress(a);
    }

    /** Copy from {@code start} up to min(length, IPv4 total length). */
    private static byte[] slice(byte[] packet, int start, int length) {
        int end = Math.min(length, u16(packet, 2));
        byte[] out = new byte[end - start];
        System.arraycopy(packet, start, out, 0, out.length);
        return out;
    }

    /** 20-byte IPv4 header (TTL 64, DF set) with its checksum, total length = p.length. */
    private static void writeIpHeader(byte[] p, int protocol, InetAddress src, InetAddress dst) {
        p[0] = 0x45;
        putU16(p, 2, p.length);
        p[6] = 0x40; // don't fragment
        p[8] = 64;
        p[9] = (byte) protocol;
        System.arraycopy(src.getAddress(), 0, p, 12, 4);
        System.arraycopy(dst.getAddress(), 0, p, 16, 4);
        putU16(p, 10, checksum(0, p, 0, IP_HEADER));
    }

    /** TCP/UDP checksum over the pseudo-header and the segment after the IPv4 header. */
    private static int transportChecksum(byte[] p, int protocol, int segmentLength) {
        long sum = protocol + segmentLength;
        for (int i = 12; i < 20; i += 2) {
            sum += u16(p, i); // source and destination addresses
        }
        return checksum(sum, p, IP_HEADER, segmentLength);
    }

    /** Ones'-complement checksum of {@code len} bytes, starting from a partial sum. */
    private static int checksum(long sum, byte[] b, int off, int len) {
        for (int i = 0; i < len; i += 2) {
            int hi = (b[off + i] & 0xFF) << 8;
            int lo = i + 1 < len ? b[off + i + 1] & 0xFF : 0;
            sum += hi | lo;
        }
        while ((sum >> 16) != 0) {
            sum = (sum & 0xFFFF) + (sum >> 16);
        }
        return (int) (~sum & 0xFFFF);
    }

    private static int u16(byte[] b, int off) {
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    private static void putU16(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
    }

    private static void putU32(byte[] b, int off, long v) {
        putU16(b, off, (int) (v >> 16));
        putU16(b, off + 2, (int) v);
    }
}
