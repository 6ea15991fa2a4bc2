/*
 * Runs HttpService against a BackendServer started for each test and checks, through a Recorder
 * callback, the order of the callbacks, the data and codes they get, and that a request without a
 * URL goes to the sign system first. The server's base URL is put in the threebears.server
 * property before the service is fetched and cleared after. Each test ends by resetting the sign
 * system, because the ServiceLocator hands every test the same service instance.
 */
package com.evtalor.framework.system.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtalor.framework.model.HttpRequest;
import com.evtalor.framework.model.ResponseError;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.framework.system.callback.RequestCallback;
import com.evtalor.framework.system.callback.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpServiceTest {

    private BackendServer server;
    private HttpService http;

    /** Records what the service hands the callback, in order. */
    static class Recorder<T> extends RequestCallback<T> {
        /**
         * Callback names in the order they arrive; await watches this list for finish, and the
         * tests compare it as one string.
         */
        final List<String> events = new ArrayList<>();
        T data;
        ResponseError error;

        @Override public void onStart() { events.add("start"); }
        @Override public void onSuccess(T data, ResponseError error) { events.add("success"); this.data = data; this.error = error; }
        @Override public void onFailure(ResponseError error) { events.add("failure"); this.error = error; }
        @Override public void onFinish() { events.add("finish"); }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("threebears.server", server.baseUrl());
        http = ServiceLocator.getInstance().getService(HttpService.class);
    }

    @After
    public void tearDown() {
        // The service is shared across tests, so without this the capturing sign system of the
        // held-request test would stay in place.
        http.setSignSystem(null);
        server.stop();
        System.clearProperty("threebears.server");
    }

    private static HttpRequest api(String path) {
        HttpRequest request = new HttpRequest();
        request.setUrl("https://api.example/Api/" + path);
        request.getParams().put("params", "{\"data\":{},\"platform\":\"android\",\"version\":\"1.0\"}");
        request.getParams().put("sign", "");
        return request;
    }

    private static void await(Recorder<?> r) throws InterruptedException {
        // Gives up after 30 s without failing; the assertions that follow then report what did
        // arrive. Each round runs the main looper's pending tasks, so callbacks posted there are
        // delivered.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && !r.events.contains("finish"); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void listFromTheServerIsMappedOntoTheCallbacksType() throws Exception {
        // The empty braces make an anonymous subclass, so the list type argument is kept in its
        // generic superclass and can be read by reflection; new Recorder<>() would carry no type.
        Recorder<List<Map<String, Object>>> r = new Recorder<List<Map<String, Object>>>() {};
        http.request(this, api("Index/menu"), r);
        await(r);
        assertEquals("[start, success, finish]", r.events.toString());
        assertFalse(r.data.isEmpty());
        assertTrue(r.data.get(0).containsKey("title"));
        // A success still carries a ResponseError, and its code here must be 2000.
        assertEquals(2000, r.error.code);
    }

    @Test
    public void failureCarriesTheServersCodeAndMessage() throws Exception {
        Recorder<Object> r = new Recorder<Object>() {};
        http.request(this, api("Base/noSuchAction"), r);
        await(r);
        assertEquals("[start, failure, finish]", r.events.toString());
        assertEquals(4004, r.error.code);
        // The message is also the assertion text, so a failure shows what the server returned.
        assertTrue(r.error.msg, r.error.msg.contains("Base/noSuchAction"));
    }

    @Test
    public void unsignedRequestIsHeldUntilTheSignSystemSendsIt() throws Exception {
        final List<Object[]> held = new ArrayList<>();
        http.setSignSystem(new HttpRequestQueue() {
            @Override public <T> void addRequest(Object tag, RequestCallback callback, ResponseCallback<T> resultCallback) {
                held.add(new Object[]{tag, callback, resultCallback});
            }
            @Override public void removeRequest(Object tag) { }
        });
        HttpRequest unsigned = api("Index/menu");
        // A null URL makes the request count as unsigned here; the service then passes it to the
        // sign system instead of sending it, which the single held entry and the still-null data
        // confirm.
        unsigned.setUrl(null);
        Recorder<List<Map<String, Object>>> r = new Recorder<List<Map<String, Object>>>() {};
        http.request(this, unsigned, r);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, held.size());
        assertNull(r.data);

        // the salt arrived: the sign system signs and sends it on
        ResponseCallback<?> pending = (ResponseCallback<?>) held.get(0)[2];
        pending.getRequest().setUrl("https://api.example/Api/Index/menu");
        // Re-entering request with the held tag, callback and ResponseCallback, after the request
        // gets its URL, plays the sign system's part and must deliver to the original Recorder.
        http.request(held.get(0)[0], (RequestCallback) held.get(0)[1], pending);
        await(r);
        assertTrue(r.events.contains("success"));
        assertFalse(r.data.isEmpty());
    }

    @Test
    public void serviceLocatorHandsBackOneInstance() {
        // getSystem and getService must both return the instance setUp received.
        assertSame(http, ServiceLocator.getInstance().getSystem(HttpService.class));
        assertSame(http, ServiceLocator.getInstance().getService(HttpService.class));
    }
}
