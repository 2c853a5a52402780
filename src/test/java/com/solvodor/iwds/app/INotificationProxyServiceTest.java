package com.solvodor.iwds.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class INotificationProxyServiceTest {

    /** Records what reaches the Stub's side. */
    static class Service extends INotificationProxyService.Stub {
        final List<String> calls = new ArrayList<String>();
        Note note;
        INotificationServiceBackend backend;

        @Override
        public boolean notify(String src, int id, Note note) {
            calls.add("notify " + src + " " + id);
            this.note = note;
            return note != null;
        }

        @Override
        public void cancel(String src, int id) {
            calls.add("cancel " + src + " " + id);
        }

        @Override
        public void cancelAll(String src) {
            calls.add("cancelAll " + src);
        }

        @Override
        public boolean registerBackend(INotificationServiceBackend backend, String action, String category) {
            calls.add("register " + action + " " + category);
            this.backend = backend;
            return true;
        }

        @Override
        public boolean unregisterBackend(String action, String category) {
            calls.add("unregister " + action + " " + category);
            return false;
        }
    }

    @Test
    public void eachProxyCallReachesTheStubWithItsArgumentsThroughAParcel() throws Exception {
        Service service = new Service();
        INotificationProxyService client = new INotificationProxyService.Stub.NotificationProxyClient(service);
        INotificationServiceBackend backend = new INotificationServiceBackend.Stub() { };

        assertTrue(client.notify("sms", 7, new Note("Alice", "See you")));
        assertEquals("Alice", service.note.title);
        assertEquals("See you", service.note.content);
        assertFalse(client.notify("sms", 8, null));
        assertNull(service.note);
        client.cancel("sms", 7);
        client.cancelAll("sms");
        assertTrue(client.registerBackend(backend, "act", "cat"));
        assertSame(backend, service.backend);
        assertFalse(client.unregisterBackend("act", "cat"));

        assertEquals("[notify sms 7, notify sms 8, cancel sms 7, cancelAll sms, register act cat,"
                + " unregister act cat]", service.calls.toString());
    }
}
