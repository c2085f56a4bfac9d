// Stand-in for the host program's class: the system property matlab.online=true says it runs online.
package com.mathworks.matlab.environment.context;

public class Util {
    public static boolean isMATLABOnline() {
        return Boolean.getBoolean("matlab.online");
    }
}
