// Stand-in for the host program's class: the status of a completed host command.
package com.mathworks.jmi;

public class Matlab {
    public static final int SUCCESS = 0;
    public static final int ERROR = 2;

    public static int getExecutionStatus(final int status) {
        return status;
    }
}
