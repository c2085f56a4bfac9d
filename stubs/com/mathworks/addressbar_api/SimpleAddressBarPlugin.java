// Stand-in for the host program's class: an enabled root at a given folder.
package com.mathworks.addressbar_api;

import java.nio.file.Path;
import java.nio.file.Paths;

public class SimpleAddressBarPlugin implements AddressBarAPI {
    private final Path location;

    public SimpleAddressBarPlugin(final String root) {
        location = Paths.get(root);
    }

    public boolean isEnabled() {
        return true;
    }

    public Path getLocation() {
        return location;
    }
}
