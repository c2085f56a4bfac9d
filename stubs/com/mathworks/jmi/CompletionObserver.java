// Stand-in for the host program's class: told when a host command completes.
package com.mathworks.jmi;

public interface CompletionObserver {
    void completed(int status, Object result);
}
