/*
 * Captures a path's display fields once at construction: name, parent location, directory flag,
 * separator, a write-permission map and last-modified time in epoch milliseconds. Nothing is
 * refreshed later, so the values describe the path as it was when the object was built.
 */
package com.mathworks.pathdataservice;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class CurrentFolderInfo {
    private final boolean isDirectory;
    private final String separator;
    private String name;
    private String location;
    private HashMap<String, Boolean> filePermissions = new HashMap<String, Boolean>();
    private long modifiedUtc;

    public CurrentFolderInfo(final Path currentPath) {
        // A root such as "/" gets an empty location and its full string as name; "/home/u/proj"
        // gets location "/home/u/" and name "proj".
        if (isRoot(currentPath)) {
            location = "";
            name = currentPath.toString();
        } else {
            location = getLocation(currentPath);
            name = currentPath.getFileName().toString();
        }
        isDirectory = Files.isDirectory(currentPath);
        separator = getSeparator();
        // Stored under the single key "canWrite"; Files.isWritable is false for a path that does
        // not exist.
        filePermissions.put("canWrite", Files.isWritable(currentPath));
        try {
            final BasicFileAttributes attrs = Files.readAttributes(currentPath, BasicFileAttributes.class);
            modifiedUtc = attrs.lastModifiedTime().toMillis();
        } catch (IOException e) {
            // modifiedUtc stays 0 when the attributes cannot be read
        }
    }

    @NotNull
    public String getLocation() {
        return location;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public boolean isDirectory() {
        return isDirectory;
    }

    public String getSeparator() {
        return File.separator;
    }

    private boolean isRoot(final Path path) {
        return path.getParent() == null;
    }

    /**
     * Adds a trailing separator unless the parent already ends with one, so "/tmp" yields location
     * "/" rather than "//".
     */
    private String getLocation(final Path currentPath) {
        final String location;
        if (!currentPath.getParent().toString().endsWith(File.separator)) {
            location = currentPath.getParent().toString() + File.separator;
        } else {
            location = currentPath.getParent().toString();
        }
        return location;
    }
}
