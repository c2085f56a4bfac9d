// Stand-in for the host program's class: a root folder offered in the address bar.
package com.mathworks.addressbar_api;

import java.nio.file.Path;

public interface AddressBarAPI {
    boolean isEnabled();

    Path getLocation();
}
