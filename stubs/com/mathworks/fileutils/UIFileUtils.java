// Stand-in for the host program's class: display order of file names.
package com.mathworks.fileutils;

public class UIFileUtils {
    public static int compareFileNamesForDisplay(final String a, final String b) {
        final int ignoringCase = a.compareToIgnoreCase(b);
        return ignoringCase != 0 ? ignoringCase : a.compareTo(b);
    }
}
