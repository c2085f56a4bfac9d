// Stand-in for the host program's class: its strings.
package com.mathworks.mlwidgets.explorer.model;

import java.util.Map;

public class ExplorerResources {
    private static final Map<String, String> STRINGS = Map.of(
            "changedir.error", "Cannot change the current folder to {0}: no such folder.");

    public static String getString(final String key) {
        return STRINGS.getOrDefault(key, key);
    }
}
