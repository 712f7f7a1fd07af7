/*
 * Checks push-packet framing with a round trip: PacketWriter writes a packet that has params and
 * two messages, then an empty packet, to one stream, and PacketReader reads them back one packet
 * per call. It also builds broken frames by hand and expects readPacket to throw IOException.
 */
package com.qihoo.haosou.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** The push packet framing: what PacketWriter writes, PacketReader reads back. */
@RunWith(RobolectricTestRunner.class)
public class PushPacketTest {

    @Test
    public void readerReadsBackWhatTheWriterWrote() throws Exception {
        PushPacket sent = new PushPacket((short) 3);
        sent.putParam("session", "u1@key");
        sent.putParam("interval", "300");
        sent.addMessage(new PushMessage2(7L, "{\"q\":\"hello\"}".getBytes("UTF-8")));
        // The id 1L << 40 is 1099511627776, beyond int range, so it passes only if ids keep more
        // than 32 bits. The empty body covers a zero-length message.
        sent.addMessage(new PushMessage2(1L << 40, new byte[0]));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PacketWriter(out).writePacket(sent);
        new PacketWriter(out).writePacket(new PushPacket((short) 3));

        // The reader takes the same short value the packets were built with.
        PacketReader reader = new PacketReader(new ByteArrayInputStream(out.toByteArray()), (short) 3);
        PushPacket got = reader.readPacket();
        // Comparing serialized bytes checks the params as well as the messages.
        assertArrayEquals(sent.toBytes(), got.toBytes());
        assertEquals(2, got.getMessages().size());
        assertEquals(7L, got.getMessages().get(0).getId());
        assertEquals("{\"q\":\"hello\"}", got.getMessages().get(0).getBody());
        assertEquals(1L << 40, got.getMessages().get(1).getId());
        // the empty acknowledgement that follows is a packet of its own
        assertEquals(0, reader.readPacket().getMessages().size());
    }

    @Test
    public void malformedFramesAreRefused() throws Exception {
        // message length says 12 bytes but the body claims 100
        byte[] bad = new PushPacket((short) 3).toBytes();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Keeps the first four bytes of a valid empty packet, then appends a length of 12, an id
        // of 1 and a body length of 100 with no body after it.
        b.write(bad, 0, 4);
        b.write(ByteCodec.intToBytes(12));
        b.write(ByteCodec.longToBytes(1));
        b.write(ByteCodec.intToBytes(100));
        expectRefused(b.toByteArray());
        // more than 1 MiB announced
        b.reset();
        b.write(bad, 0, 4);
        // 2 * 1048576 bytes is 2 MiB, twice the 1 MiB cap the reader must reject.
        b.write(ByteCodec.intToBytes(2 * 1048576));
        expectRefused(b.toByteArray());
    }

    private static void expectRefused(byte[] frame) {
        try {
            new PacketReader(new ByteArrayInputStream(frame), (short) 3).readPacket();
            // Reached only if readPacket returns. Any IOException counts as refusal, but other
            // exception types fail the test.
            fail("accepted a malformed frame");
        } catch (IOException expected) {
        }
    }
}
