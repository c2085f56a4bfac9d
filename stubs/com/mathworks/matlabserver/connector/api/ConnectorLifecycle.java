// Stand-in for the host program's class: marks what the host calls in a phase of its connector.
package com.mathworks.matlabserver.connector.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ConnectorLifecycle {
    Phase value();

    enum Phase { CONNECTOR_STARTED }
}
