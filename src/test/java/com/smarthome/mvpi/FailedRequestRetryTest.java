/*
 * Checks the retry rule against a loopback ServerSocket. A daemon thread accepts each connection,
 * counts it and closes it at once, and the app's lastLinkedServer points there. Each test fires
 * one request and hands the timing checks to assertRetried.
 */
package com.smarthome.mvpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.smarthome.TestHost;
import com.smarthome.config.SystemProperty;
import com.smarthome.data.item.ParameterValuePair;
import com.smarthome.mvpi.model.MallOrderModel;
import com.smarthome.mvpi.presenter.PersonalPresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A failed mall-order or user-info request is sent again 2 s later, 3 times at most. The server
 * here takes each connection and closes it without an answer (HttpURLConnection may itself try a
 * GET twice: one sending is counted as the connections the first one made).
 */
@RunWith(RobolectricTestRunner.class)
public class FailedRequestRetryTest {

    private ServerSocket socket;
    /**
     * Written on the accept thread and read on the test thread, so the count is atomic.
     */
    private final AtomicInteger connections = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        // Port 0 takes any free port. The socket listens only on loopback, with a backlog of 50.
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                // try-with-resources closes the client at once, so the request fails without an
                // answer.
                try (Socket client = socket.accept()) {
                    connections.incrementAndGet();
                } catch (IOException e) {
                    // accept throws once tearDown closes the socket, which ends the thread.
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        SystemProperty.setProperty("lastLinkedServer", "http://127.0.0.1:" + socket.getLocalPort());
    }

    @After
    public void tearDown() throws IOException {
        socket.close();
    }

    @Test
    public void mallOrdersAreAskedFourTimesInAll() {
        List<ParameterValuePair> params = new ArrayList<>();
        params.add(new ParameterValuePair("token", "t"));
        new MallOrderModel(RuntimeEnvironment.getApplication()).loadData(params, result -> { });
        assertRetried();
    }

    @Test
    public void userInfoIsAskedFourTimesInAll() {
        new PersonalPresenter(RuntimeEnvironment.getApplication(), null).getUserInfo("bob");
        assertRetried();
    }

    /**
     * Waits for the first sending, then 300 ms for any second connection HttpURLConnection makes
     * itself. It then checks that nothing more comes within 500 ms. The 40 steps of 500 ms advance
     * the main looper's clock by 20 s, and each step has 50 ms of real time for the network
     * thread. If one sending makes 2 connections, the final count must be 8: the first sending
     * plus 3 retries.
     */
    private void assertRetried() {
        assertTrue(TestHost.idleUntil(() -> connections.get() > 0, 5000));
        TestHost.idleFor(300);
        int perSending = connections.get();
        TestHost.idleFor(500);
        assertEquals("no sending again before 2 s", perSending, connections.get());
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            TestHost.idleFor(50);
        }
        assertEquals(4 * perSending, connections.get());
    }
}
