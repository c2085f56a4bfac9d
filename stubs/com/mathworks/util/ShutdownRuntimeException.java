// Stand-in for the host program's class: thrown while the host shuts down.
package com.mathworks.util;

public class ShutdownRuntimeException extends RuntimeException {
}
