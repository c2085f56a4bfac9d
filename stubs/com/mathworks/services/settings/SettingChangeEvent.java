// Stand-in for the host program's class: a change of a setting.
package com.mathworks.services.settings;

import java.util.EventObject;

public class SettingChangeEvent extends EventObject {
    public SettingChangeEvent(final Setting<?> setting) {
        super(setting);
    }
}
