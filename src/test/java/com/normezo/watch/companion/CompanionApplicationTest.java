package com.normezo.watch.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.IwdsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompanionApplicationTest {

    @Test
    public void theManifestsApplicationStartsAndJoinsTheWatchLink() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CompanionApplication);
        assertSame(app, IwdsApplication.getAppContext());
        assertSame(app, CompanionApplication.getContext());
        DeviceDescriptor local = ((CompanionApplication) app).getLocalDeviceDescriptor();
        assertEquals(CompanionApplication.DEVICE_CLASS_MOBILE, local.devClass);
        assertEquals(CompanionApplication.DEVICE_SUBCLASS_SMARTPHONE, local.devSubClass);
    }
}
