// Stand-in for the host program's class: the search path and the current folder.
package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.FileLocation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MatlabPathModel {
    private static final MatlabPathModel INSTANCE = new MatlabPathModel();
    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
    private final List<FileLocation> path = new CopyOnWriteArrayList<>();
    private volatile FileLocation currentFolder = new FileLocation(System.getProperty("user.dir"));

    public static MatlabPathModel getInstance() {
        return INSTANCE;
    }

    public void addPropertyChangeListener(final String name, final PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(name, listener);
    }

    public List<FileLocation> getPath() {
        return new ArrayList<>(path);
    }

    /** The host's addpath: the entry goes to the top of the path. */
    public void addPath(final FileLocation entry) {
        path.remove(entry);
        path.add(0, entry);
        listeners.firePropertyChange("path", null, getPath());
    }

    public FileLocation getCurrentFolder() {
        return currentFolder;
    }

    public void setCurrentFolder(final FileLocation folder) {
        final FileLocation old = currentFolder;
        currentFolder = folder;
        listeners.firePropertyChange("current-folder", old, folder);
    }
}
