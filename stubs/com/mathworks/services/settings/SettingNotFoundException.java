// Stand-in for the host program's class: the setting has no value.
package com.mathworks.services.settings;

public class SettingNotFoundException extends Exception {
    public SettingNotFoundException(final String message) {
        super(message);
    }
}
