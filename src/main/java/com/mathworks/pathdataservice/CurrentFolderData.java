/*
 * Bundles what the client is told about one folder: a CurrentFolderInfo built from the folder's
 * path, plus a private MetaData record holding its friendly-name map, icon data URI and whether it
 * has visible subfolders. Both parts are computed in the constructor, so building one touches the
 * file system and PathPropertiesProvider; PathDataService builds these for the current folder, for
 * custom roots and for subfolder listings.
 */
package com.mathworks.pathdataservice;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class CurrentFolderData {

    private final CurrentFolderInfo fileInfo;
    private final MetaData metaData;

    /**
     * The useSubFolderAPI flag is passed through only to the icon lookup.
     */
    public CurrentFolderData(final FileLocation currentFolder, final boolean useSubFolderAPI) {
        fileInfo = new CurrentFolderInfo(Paths.get(currentFolder.toString()));
        metaData = new MetaData(currentFolder, useSubFolderAPI);
    }

   @NotNull
    public CurrentFolderInfo getFileInfo() {
        return fileInfo;
    }

    /**
     * Holds metadata of a current folder.
     */
    private class MetaData {
        private HashMap<String, String> friendlyNameLocation = new HashMap<String, String>();
        private final String icon;
        private final boolean hasChildren;

        MetaData(final FileLocation currentFolder, final boolean useSubFolderAPI) {
            // A folder with a parent gets its friendly names from the provider; a folder without
            // one gets a single name-to-path entry on Windows and an empty map elsewhere.
            if (currentFolder.getParent() != null) {
                final PathPropertiesProvider provider = PathPropertiesProvider.getInstance();
                friendlyNameLocation = provider.getFriendlyNameLocation(currentFolder.toString());
            } else {
                if (PlatformInfo.isWindows()) {
                    friendlyNameLocation.put(currentFolder.getName().toString(), currentFolder.toString());
                }
            }
            final PathPropertiesProvider provider = PathPropertiesProvider.getInstance();
            icon = provider.getLocationIcon(currentFolder.toString(), useSubFolderAPI);
            hasChildren = hasFoldersInPath(currentFolder.toFile().toPath());
        }

    }

    /**
     * A null listing, as for a missing or unreadable folder, becomes an empty array, so the result
     * is false; the loop returns on the first non-hidden directory.
     */
    private boolean hasFoldersInPath(final Path path) {
        final File[] directories = path.toFile().listFiles() != null ? path.toFile().listFiles() : new File[]{};
        for (File sub : directories) {
            if (sub.isDirectory() && !sub.isHidden()) {
                return true;
            }
        }
        return false;
    }
}
