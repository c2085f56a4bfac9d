// Stand-in for the host program's class: its log, here standard error.
package com.mathworks.util;

public class Log {
    public static void logException(final Throwable e) {
        System.err.println("Exception: " + e);
    }
}
