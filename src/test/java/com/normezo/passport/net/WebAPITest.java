package com.normezo.passport.net;

import static org.junit.Assert.assertEquals;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class WebAPITest {

    @Test
    public void mapsFailuresToErrorCodes() {
        assertEquals("0108", WebAPI.getError(new WebAPI.ServiceError("0108")));
        assertEquals("C050000", WebAPI.getError(new AuthFailureError()));
        assertEquals("C020001", WebAPI.getError(new NoConnectionError()));
        assertEquals("C050001", WebAPI.getError(new ParseError()));
        assertEquals("C050002", WebAPI.getError(new ServerError()));
        assertEquals("C050003", WebAPI.getError(new ExecutionException(new TimeoutError())));
        assertEquals("C020000", WebAPI.getError(new VolleyError()));
        assertEquals("C020000", WebAPI.getError(new ExecutionException(new IllegalStateException())));
    }
}
