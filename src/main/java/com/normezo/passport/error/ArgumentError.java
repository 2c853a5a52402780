package com.normezo.passport.error;

import com.android.volley.VolleyError;

/**
 * A call refused before any request because a required argument was missing.
 */
public class ArgumentError extends VolleyError {
    public ArgumentError() {
        super("argument error");
    }
}
