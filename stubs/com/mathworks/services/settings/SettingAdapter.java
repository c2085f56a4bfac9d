// Stand-in for the host program's class: told when a setting changes.
package com.mathworks.services.settings;

public class SettingAdapter {
    public void settingChanged(final SettingChangeEvent e) {
    }
}
