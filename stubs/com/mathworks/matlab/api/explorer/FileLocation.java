// Stand-in for the host program's class: a file or folder by its path.
package com.mathworks.matlab.api.explorer;

import java.io.File;

public class FileLocation {
    private final String path;

    public FileLocation(final String path) {
        this.path = path;
    }

    public FileLocation getParent() {
        final String parent = toFile().getParent();
        return parent == null ? null : new FileLocation(parent);
    }

    public String getName() {
        return toFile().getName();
    }

    public File toFile() {
        return new File(path);
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof FileLocation && path.equals(((FileLocation) other).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
