// Stand-in for the host program's class: the group of a setting.
package com.mathworks.services.settings;

public class SettingPath {
    private final String path;

    public SettingPath() {
        path = "";
    }

    public SettingPath(final SettingPath parent, final String[] names) {
        path = parent.path + "/" + String.join("/", names);
    }

    @Override
    public String toString() {
        return path;
    }
}
