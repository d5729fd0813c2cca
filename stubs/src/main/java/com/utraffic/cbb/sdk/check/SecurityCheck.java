/*
 * Stand-in for the platform's SecurityCheck: tells whether a string is a plain non-negative
 * integer, safe to put in a URL path.
 */
package com.utraffic.cbb.sdk.check;

public final class SecurityCheck {

    private SecurityCheck() {
    }

    public static boolean isNumber(String value) {
        return value != null && value.matches("\\d+");
    }
}
