/*
 * Static input checks: a username must be 6 to 18 ASCII letters or digits, and alwaysValid accepts
 * any value.
 */
package com.seldato.book.utils;

import java.util.regex.Pattern;

public class InputValidator {

    public static boolean isValidUsername(String value) {
        return Pattern.matches("^[a-zA-Z0-9]{6,18}$", value);
    }

    public static boolean alwaysValid(String value) {
        return true;
    }
}
