// Stand-in for the host program's class: keeps the registered roots. The host's icons are missing: a blank one stands in.
package com.mathworks.addressbar_api;

import java.awt.Component;
import java.awt.Graphics;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Icon;

public class AddressBarPluginManager {
    private static final AddressBarPluginManager INSTANCE = new AddressBarPluginManager();
    private final Collection<AddressBarAPI> plugins = new CopyOnWriteArrayList<>();

    public static AddressBarPluginManager getInstance() {
        return INSTANCE;
    }

    public void addPlugin(final AddressBarAPI plugin) {
        plugins.add(plugin);
    }

    public void removePlugin(final AddressBarAPI plugin) {
        plugins.remove(plugin);
    }

    public Collection<AddressBarAPI> getCustomRoots() {
        return plugins;
    }

    public HashMap<String, String> getFriendlyNameLocation(final Path path) {
        final HashMap<String, String> friendlyNameLocation = new HashMap<>();
        for (AddressBarAPI plugin : plugins) {
            if (plugin.isEnabled() && path.normalize().startsWith(plugin.getLocation())) {
                friendlyNameLocation.put(plugin.getLocation().toFile().getName(), plugin.getLocation().toString());
            }
        }
        return friendlyNameLocation;
    }

    /**
     * Both arguments are ignored: each call gives a new blank 16 by 16 icon, where the host's
     * class gives the location's own icon.
     */
    public Icon getLocationIcon(final Path path, final boolean useSubFolderAPI) {
        return new Icon() {
            public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
            }

            public int getIconWidth() {
                return 16;
            }

            public int getIconHeight() {
                return 16;
            }
        };
    }
}
