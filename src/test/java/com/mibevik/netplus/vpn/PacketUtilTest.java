/*
 * Builds IPv4 UDP and TCP packets with PacketUtil, reads every field back through PacketUtil's
 * parsers, and checks the IPv4 header and transport checksums by recomputing the ones'-complement
 * sum over the raw bytes. The withOptions helper grows the IPv4 or TCP header by four NOP bytes
 * and patches the length fields, so the parsers must honour IHL and data offset rather than assume
 * 20-byte headers. A last test pads packets with stale bytes to check that payload extraction
 * stops at the IPv4 total length, not at the buffer length it is given.
 */
package com.mibevik.netplus.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class PacketUtilTest {
    /**
     * Five bytes leave the last payload byte unpaired, which exercises the zero-padded final
     * 16-bit word of each transport checksum.
     */
    private static final byte[] PAYLOAD = "hello".getBytes(StandardCharsets.US_ASCII); // odd length

    private static InetAddress ip(String s) throws Exception {
        return InetAddress.getByName(s);
    }

    /** Folded ones'-complement sum; 0xFFFF means the embedded checksum is valid. */
    private static int onesSum(long sum, byte[] b, int off, int len) {
        for (int i = 0; i < len; i++) {
            // Even offsets within the range are the high halves of big-endian words, and a
            // trailing odd byte counts as a word with a zero low byte; "hi" adds 0x6869.
            sum += (b[off + i] & 0xFF) << (i % 2 == 0 ? 8 : 0);
        }
        while ((sum >> 16) != 0) sum = (sum & 0xFFFF) + (sum >> 16);
        return (int) sum;
    }

    private static void assertChecksumsValid(byte[] p) {
        // A fixed 20-byte header, so this check only suits packets without IPv4 options.
        assertEquals("IPv4 header checksum", 0xFFFF, onesSum(0, p, 0, 20));
        int segment = p.length - 20;
        // Pseudo-header: protocol byte at offset 9, segment length, and source plus destination
        // addresses at offsets 12 to 19; the segment length assumes the array holds exactly one
        // packet.
        long pseudo = (p[9] & 0xFF) + segment + onesSum(0, p, 12, 8);
        assertEquals("transport checksum", 0xFFFF, onesSum(pseudo, p, 20, segment));
    }

    /**
     * Insert 4 NOP option bytes into the IPv4 header (IHL 6) or, for {@code tcp}, into the
     * TCP header of a packet whose IPv4 header is still 20 bytes (data offset 6).
     */
    private static byte[] withOptions(byte[] p, boolean tcp) {
        // Offset 40 assumes a 20-byte IPv4 header, so the TCP variant must be applied before the
        // IPv4 one.
        int at = tcp ? 40 : 20; // end of the header being extended
        byte[] q = new byte[p.length + 4];
        System.arraycopy(p, 0, q, 0, at);
        // 0x01 is the NOP option kind in both IPv4 and TCP.
        Arrays.fill(q, at, at + 4, (byte) 0x01);
        System.arraycopy(p, at, q, at + 4, p.length - at);
        // Only the total length at offset 2 is updated and no checksum is recomputed, so these
        // packets are parsed but never checksum-checked.
        ByteBuffer.wrap(q).putShort(2, (short) q.length);
        // The TCP data offset is the upper nibble of byte 32 (20 + 12); adding 0x10 takes it from
        // 5 to 6 words. 0x46 is version 4 with an IHL of 6 words.
        if (tcp) q[32] += 0x10; else q[0] = 0x46;
        return q;
    }

    @Test
    public void buildUdpParsesBackWithValidChecksums() throws Exception {
        byte[] p = PacketUtil.buildUdp(ip("10.0.0.1"), 5353, ip("192.168.1.20"), 53, PAYLOAD);

        assertEquals(4, PacketUtil.version(p));
        assertEquals(17, PacketUtil.protocol(p));
        assertEquals(ip("10.0.0.1"), PacketUtil.sourceIp(p));
        assertEquals(ip("192.168.1.20"), PacketUtil.destIp(p));
        assertEquals(5353, PacketUtil.sourcePort(p));
        assertEquals(53, PacketUtil.destPort(p));
        // Offset 24 is 20 + 4; the UDP length covers its 8-byte header plus the payload, giving
        // 13.
        assertEquals("UDP length", 8 + PAYLOAD.length, ByteBuffer.wrap(p).getShort(24));
        assertArrayEquals(PAYLOAD, PacketUtil.udpPayload(p, p.length));
        assertChecksumsValid(p);
    }

    @Test
    public void buildTcpRoundTripsSeqAckFlagsPayloadWithValidChecksums() throws Exception {
        // Values above 0x7FFFFFFF check that sequence numbers come back unsigned, not
        // sign-extended.
        long seq = 0xF0000001L;
        long ack = 0x80000002L;
        byte[] p = PacketUtil.buildTcp(ip("10.0.0.1"), 443, ip("10.0.0.2"), 50000,
                seq, ack, 0x18, PAYLOAD);

        assertEquals(6, PacketUtil.protocol(p));
        assertEquals(443, PacketUtil.sourcePort(p));
        assertEquals(50000, PacketUtil.destPort(p));
        assertEquals(seq, PacketUtil.tcpSeq(p));
        // The ack is read raw at offset 28 (20 + 8) and masked to unsigned.
        assertEquals(ack, ByteBuffer.wrap(p).getInt(28) & 0xFFFFFFFFL);
        assertEquals(0x18, PacketUtil.tcpFlags(p));
        assertArrayEquals(PAYLOAD, PacketUtil.tcpPayload(p, p.length));
        assertChecksumsValid(p);
    }

    @Test
    public void parsingHonoursIpv4AndTcpHeaderOptions() throws Exception {
        byte[] udp = withOptions(
                PacketUtil.buildUdp(ip("10.0.0.1"), 1234, ip("10.0.0.2"), 53, PAYLOAD), false);
        assertEquals(1234, PacketUtil.sourcePort(udp));
        assertEquals(53, PacketUtil.destPort(udp));
        assertArrayEquals(PAYLOAD, PacketUtil.udpPayload(udp, udp.length));

        // After both steps the TCP header starts at 24 and is 24 bytes long, so the payload begins
        // at 48.
        byte[] tcp = withOptions(withOptions(PacketUtil.buildTcp(ip("10.0.0.1"), 1234,
                ip("10.0.0.2"), 80, 0xABCDEF01L, 0, 0x02, PAYLOAD), true), false);
        assertEquals(1234, PacketUtil.sourcePort(tcp));
        assertEquals(80, PacketUtil.destPort(tcp));
        assertEquals(0xABCDEF01L, PacketUtil.tcpSeq(tcp));
        assertEquals(0x02, PacketUtil.tcpFlags(tcp));
        assertArrayEquals(PAYLOAD, PacketUtil.tcpPayload(tcp, tcp.length));
    }

    @Test
    public void payloadsStopAtIpv4TotalLength() throws Exception {
        byte[] udp = PacketUtil.buildUdp(ip("10.0.0.1"), 1, ip("10.0.0.2"), 2, PAYLOAD);
        byte[] tcp = PacketUtil.buildTcp(ip("10.0.0.1"), 1, ip("10.0.0.2"), 2,
                1, 1, 0x10, PAYLOAD);
        // A reused TUN buffer: packet followed by stale bytes, length covering both.
        byte[] udpBuf = Arrays.copyOf(udp, udp.length + 16);
        byte[] tcpBuf = Arrays.copyOf(tcp, tcp.length + 16);
        // Filling with 0x7F makes stale bytes visible: a parser bounded by the buffer length would
        // return them after the payload.
        Arrays.fill(udpBuf, udp.length, udpBuf.length, (byte) 0x7F);
        Arrays.fill(tcpBuf, tcp.length, tcpBuf.length, (byte) 0x7F);

        assertArrayEquals(PAYLOAD, PacketUtil.udpPayload(udpBuf, udpBuf.length));
        assertArrayEquals(PAYLOAD, PacketUtil.tcpPayload(tcpBuf, tcpBuf.length));
    }
}
