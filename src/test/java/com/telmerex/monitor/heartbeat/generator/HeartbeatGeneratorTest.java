/*
 * Checks that a thread group made by HeartbeatGenerator sends its heartbeat over UDP to a local
 * socket that plays the agent, that thread entries lose their responding state once their timeout
 * passes, that terminated threads leave the list, and that a service type containing a slash is
 * refused. In the first test the configuration goes into the group, a worker started inside that
 * group registers itself, and the started service heartbeat carries the worker's entry in a packet
 * that HeartbeatData parses. The second test drives a group directly and also uses the anonymous
 * group that threads outside any monitored group report to.
 */
package com.telmerex.monitor.heartbeat.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telmerex.configuration.Configuration;
import com.telmerex.configuration.ConfigurationException;
import com.telmerex.monitor.heartbeat.HeartbeatData;
import com.telmerex.monitor.heartbeat.ThreadData;
import com.telmerex.util.LoggingThread;
import com.telmerex.util.ProcessorIdUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

/**
 * Threads of a monitored group send heartbeats over UDP to the agent on this machine.
 */
public class HeartbeatGeneratorTest {

    @Test
    public void heartbeatOfAThreadReachesTheAgent() throws Exception {
        // Binding port 0 on the loopback address lets the system choose a free port, which goes
        // into the configuration as AgentPort; the 5 s timeout makes receive throw rather than
        // hang when no packet comes.
        try (DatagramSocket agent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            agent.setSoTimeout(5000);
            Configuration config = new Configuration("Heartbeat");
            config.setAttribute("ServiceType", "Deployer");
            // The dot in "db.1" is expected back as "db_1" in the parsed packet, and the "1s"
            // interval below as a timeout value of 1000.
            config.setAttribute("ServiceInstance", "db.1");
            config.setAttribute("Interval", "1s");
            config.setAttribute("AgentPort", agent.getLocalPort());
            config.setAttribute("GenerateHeartbeat", "false");
            MonitoredThreadGroup group = HeartbeatGenerator.createMonitoredThreadGroup(config, null, null);

            // The worker is created inside the monitored group, so its static
            // registerThreadHeartbeat call is recorded in that group; joining it before the
            // heartbeat starts makes its entry present in the first packet.
            LoggingThread worker = new LoggingThread(group, new Runnable() {
                public void run() {
                    HeartbeatGenerator.registerThreadHeartbeat(30);
                }
            }, "worker");
            worker.start();
            worker.join();
            group.startAutomaticServiceHeartbeat();
            // The second start call must not throw for the test to pass.
            group.startAutomaticServiceHeartbeat();
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            agent.receive(packet);
            group.stopAutomaticServiceHeartbeat();

            // The 1024-byte buffer is cut to the received length so that HeartbeatData parses only
            // the datagram's bytes.
            HeartbeatData data = new HeartbeatData(System.currentTimeMillis(),
                    Arrays.copyOf(packet.getData(), packet.getLength()));
            assertEquals("Deployer", data.getServiceType());
            assertEquals("db_1", data.getServiceInstance());
            assertEquals(ProcessorIdUtil.getIntegerProcessorId(), data.getProcessId());
            assertEquals(1000, data.getTimeoutValue());
            assertEquals(1, data.getThreadCount());
            ThreadData thread = data.getThreadData()[0];
            // The worker has ended but never called registerThreadTerminating, so its entry is
            // still sent, and it still counts as responding inside its 30 s window.
            assertEquals(worker.getThreadId(), thread.getThreadId());
            assertEquals("worker", thread.getThreadName());
            assertTrue(thread.isResponding());
        }
    }

    @Test
    public void silentThreadsStopRespondingAndTerminatedThreadsAreForgotten() throws Exception {
        MonitoredThreadGroup group = HeartbeatGenerator.createMonitoredThreadGroup("Svc", null, 0, 60, 2, false);
        group.registerThreadHeartbeat(1, "silent", 0);
        group.registerThreadHeartbeat(2, "busy", 60);
        group.registerThreadHeartbeat(3, "over the maximum", 60);
        // After just over a second only thread 2 may be responding: thread 1 gave a timeout of 0,
        // and thread 3, given the same 60 as thread 2, is expected not to respond.
        Thread.sleep(1100);
        for (ThreadData thread : group.getThreadData()) {
            assertEquals(thread.getThreadId() == 2, thread.isResponding());
        }
        group.registerThreadTerminating(1);
        // Once thread 1 has ended only "busy" is left, so thread 3 is not listed either.
        assertEquals(1, group.getThreadData().size());
        assertEquals("busy", group.getThreadData().iterator().next().getThreadName());

        // Threads outside any monitored group report to the anonymous group.
        HeartbeatGenerator.registerThreadHeartbeat(30);
        // Anonymous entries are looked up by the identity hash code of the calling Thread object.
        int id = System.identityHashCode(Thread.currentThread());
        assertTrue(HeartbeatGenerator.getAnonymousThreadData().stream().anyMatch(t -> t.getThreadId() == id));
        HeartbeatGenerator.registerThreadTerminating();
        assertFalse(HeartbeatGenerator.getAnonymousThreadData().stream().anyMatch(t -> t.getThreadId() == id));
    }

    @Test
    public void serviceTypeMustBePlainText() {
        try {
            // fail() is reached only if the group is created; the ConfigurationException for "a/b"
            // ends the test normally.
            HeartbeatGenerator.createMonitoredThreadGroup("a/b", "x", 0, 60, 2, false);
            fail();
        } catch (ConfigurationException expected) {
        }
    }
}
