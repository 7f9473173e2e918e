/*
 * Round-trips heartbeat messages from HeartbeatMessageBuilder through HeartbeatData, and checks
 * that damaged input is refused with HeartbeatException. The first HeartbeatData argument becomes
 * each parsed thread's report time, and the parsed data counts non-responding threads. A message
 * built for a service timestamp is parsed with the thread age shown in the comment below it. A
 * builder with no service type refuses to build.
 */
package com.telmerex.monitor.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

/**
 * Heartbeat messages as the builder writes and the agent parses them.
 */
public class HeartbeatDataTest {

    @Test
    public void builtMessagesParse() throws Exception {
        ThreadData late = new ThreadData(100000L, 7, "late", 61, 60);
        byte[] message = new HeartbeatMessageBuilder("Svc", "inst", 42, 60, Arrays.asList(late)).build();
        HeartbeatData data = new HeartbeatData(5L, message);
        assertEquals(42, data.getProcessId());
        // The thread built with 61 and 60 is counted as not responding.
        assertEquals(1, data.getNonRespondingThreadCount());
        assertEquals(5L, data.getThreadData()[0].getReportTime());

        // With a service timestamp the age is counted from the thread's own report time.
        message = new HeartbeatMessageBuilder("Svc", null, 42, 60, Arrays.asList(late)).buildForServiceTimestamp(100000L);
        assertEquals(61, new HeartbeatData(0L, message).getThreadData()[0].getAge());
        // A null service instance is read back as an empty string.
        assertEquals("", new HeartbeatData(0L, message).getServiceInstance());

        // Built without a thread list, the message parses with a thread count of -1 and an empty,
        // non-null thread array.
        data = new HeartbeatData(0L, new HeartbeatMessageBuilder("Svc", "inst", 42, 60).build());
        assertEquals(-1, data.getThreadCount());
        assertEquals(0, data.getThreadData().length);
    }

    @Test
    public void wrongSignatureVersionOrLengthIsRejected() throws Exception {
        byte[] message = new HeartbeatMessageBuilder("Svc", "inst", 42, 60, Arrays.asList(new ThreadData(0, 1, "t", 0, 1)))
                .build();
        byte[] wrongSignature = message.clone();
        // Changes the first byte of the message signature.
        wrongSignature[0] = 'X';
        byte[] bigEndian = message.clone();
        // Writes the version at offset 4 in big-endian byte order, which the parser must reject.
        ByteBuffer.wrap(bigEndian).order(ByteOrder.BIG_ENDIAN).putShort(4, HeartbeatData.PROTOCOL_VERSION);
        // Also rejected: a message one byte short and a bare two-byte array.
        byte[][] bad = { wrongSignature, bigEndian, Arrays.copyOf(message, message.length - 1), new byte[2] };
        for (byte[] candidate : bad) {
            try {
                new HeartbeatData(0L, candidate);
                fail();
            } catch (HeartbeatException expected) {
            }
        }
        try {
            // A builder without a service type throws instead of building.
            new HeartbeatMessageBuilder().build();
            fail("a message needs a service type");
        } catch (HeartbeatException expected) {
        }
    }
}
