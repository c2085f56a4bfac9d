// Stand-in for the host program's class: the host's cd.
package com.mathworks.fileutils;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;

import java.io.File;

public class MatlabPath {
    public static void setCWD(final String path, final CompletionObserver observer) {
        if (new File(path).isDirectory()) {
            MatlabPathModel.getInstance().setCurrentFolder(new FileLocation(path));
            observer.completed(Matlab.SUCCESS, null);
        } else {
            observer.completed(Matlab.ERROR, "Cannot cd to '" + path + "': it is not a folder.");
        }
    }
}
