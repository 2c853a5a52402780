package com.normezo.watch.companion.util;

import java.util.regex.Pattern;

/**
 * Checks of what users type.
 */
public class RegexUtil {
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** Whether the text is a mail address: name@domain.tld. */
    public static boolean isEmailValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
