// Stand-in for the host program's class: the setting's value is of another type.
package com.mathworks.services.settings;

public class SettingTypeException extends Exception {
    public SettingTypeException(final String message) {
        super(message);
    }
}
