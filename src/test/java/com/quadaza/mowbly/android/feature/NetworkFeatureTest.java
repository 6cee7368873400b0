/*
 * Tests the network feature's methods through the page bridge, against a local HTTP server and a
 * shadow ConnectivityManager whose active network each test sets. The server answers every path
 * with 64 KiB of zero bytes: status 404 for /missing and 200 otherwise. It holds /file requests
 * until the answered latch opens, so the speed test can read the call's own reply before the
 * download's report becomes the page's last script. The page opens after the server has started,
 * and the server stops after each test.
 */
package com.quadaza.mowbly.android.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quadaza.mowbly.android.TestPages;
import com.quadaza.mowbly.android.ui.PageView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkFeatureTest {

    private HttpServer server;
    private String host;
    private PageView page;
    /** Holds the speed downloads back until the page has the call's own answer. */
    private final CountDownLatch answered = new CountDownLatch(1);

    @Before
    public void openPage() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().equals("/file")) {
                    try {
                        // The wait is capped at 10 s, so a test that never counts down still gets
                        // a response.
                        answered.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                byte[] body = new byte[64 * 1024];
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
        page = TestPages.open().getActiveFragment().getPageView();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network: the shadow then returns null. The assertions
        // expect this to read as not connected, NONE and "No network".
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private String call(String method, String args, String id) throws Exception {
        return TestPages.call(page, "network", method, args, id);
    }

    @Test
    public void connectionAndActiveNetwork() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(call("isConnected", "{}", "a").contains("{\"code\":0,\"result\":true}"));
        // Expected codes in this test are 0 for no network, 1 for WIFI and 2 for mobile; an EDGE
        // subtype is reported as 2G and LTE as 3G.
        assertTrue(call("getActiveNetwork", "{}", "b").contains("{\"code\":1,\"result\":\"WIFI\"}"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertTrue(call("getActiveNetwork", "{}", "c").contains("{\"code\":2,\"result\":\"2G\"}"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(call("getActiveNetwork", "{}", "d").contains("{\"code\":2,\"result\":\"3G\"}"));
        network(-1, 0);
        assertTrue(call("isConnected", "{}", "e").contains("\"result\":false"));
        assertTrue(call("getActiveNetwork", "{}", "f").contains("{\"code\":0,\"result\":\"NONE\"}"));
    }

    @Test
    public void hostReachability() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0);
        // A 404 still counts as reachable, with the HTTP status returned as the code.
        assertTrue(call("isHostReachable", "{\"hostname\":\"" + host + "/missing\",\"timeout\":5000}", "a")
                .contains("{\"code\":404,\"result\":true}"));
        // Binding port 0 and then closing the socket gives a port with no listener, so the
        // connection is refused. The answer is expected to carry code 0 and the ConnectException.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String answer = call("isHostReachable", "{\"hostname\":\"http://127.0.0.1:" + closed.getLocalPort() + "\",\"timeout\":5000}", "b");
        assertTrue(answer, answer.contains("\"code\":0") && answer.contains("ConnectException"));
        network(-1, 0);
        assertTrue(call("isHostReachable", "{\"hostname\":\"" + host + "\",\"timeout\":5000}", "c")
                .contains("\"result\":false,\"error\":{\"message\":\"No network\""));
    }

    @Test
    public void networkSpeedReportsToThePage() throws Exception {
        // The call answers code 1 while the download is blocked on the latch. Counting down
        // afterwards lets it finish and report a non-zero speed through onNetworkSpeedchange.
        assertTrue(call("getNetworkSpeed", "{\"url\":\"http://" + host + "/file\"}", "a").contains("\"code\":1"));
        answered.countDown();
        String js = TestPages.lastJavascript(page, "__mowbly__.Network.onNetworkSpeedchange(");
        assertTrue(js, js.contains("\"code\":1") && !js.contains("\"speed\":0.0"));
        // Without a url the call is expected not to answer with code 1.
        assertEquals(-1, call("getNetworkSpeed", "{}", "b").indexOf("\"code\":1"));
    }
}
