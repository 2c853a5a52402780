package com.normezo.watch.companion.components.bluetoothproxyserver.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.normezo.watch.companion.components.bluetoothproxyserver.constants.RequestMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class SocketHandleTest {

    private static InetSocketAddress server(String request) {
        String head = SocketHandle.head(request.getBytes());
        return SocketHandle.server(head, SocketHandle.method(head));
    }

    @Test
    public void theServerIsTheConnectTargetElseTheHostHeaderElseTheAbsoluteUrisWith443Or80ByDefault() {
        assertEquals(InetSocketAddress.createUnresolved("a.test", 8443), server("CONNECT a.test:8443 HTTP/1.1\r\nHost: b.test\r\n\r\n"));
        assertEquals(InetSocketAddress.createUnresolved("a.test", 443), server("CONNECT a.test HTTP/1.1\r\n\r\n"));
        assertEquals(InetSocketAddress.createUnresolved("b.test", 8080), server("GET http://c.test/ HTTP/1.1\r\nhost: b.test:8080\r\n\r\n"));
        assertEquals(InetSocketAddress.createUnresolved("c.test", 81), server("DELETE http://c.test:81/x HTTP/1.1\r\n\r\n"));
        // the head ends at the empty line: a "Host:" in the body is no header
        assertEquals(InetSocketAddress.createUnresolved("b.test", 80), server("POST / HTTP/1.1\r\nHost: b.test\r\n\r\nHost: d.test:9"));
    }

    @Test
    public void onlyHttpMethodsAndARequestThatNamesAServerAreCarried() {
        assertEquals(RequestMethod.OPTIONS, SocketHandle.method("OPTIONS * HTTP/1.1"));
        for (String request : new String[]{"PATCH / HTTP/1.1\r\nHost: b.test\r\n\r\n", "get / HTTP/1.1\r\n\r\n",
                "GET /x HTTP/1.1\r\n\r\n"}) {
            try {
                server(request);
                fail(request);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
