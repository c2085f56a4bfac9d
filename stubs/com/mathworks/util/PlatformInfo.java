// Stand-in for the host program's class: the running system.
package com.mathworks.util;

public class PlatformInfo {
    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }
}
