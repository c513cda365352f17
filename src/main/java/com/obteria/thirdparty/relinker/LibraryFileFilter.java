/*
 * Decides which file names in a directory listing are copies of one native library: the plain
 * libName.so or a versioned libName_X.Y.Z.so. The relinker field is stored but not read here.
 */
package com.obteria.thirdparty.relinker;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LibraryFileFilter implements FilenameFilter {

    final ReLinkerInstance relinker;
    final String          libName;

    LibraryFileFilter(ReLinkerInstance instance, String libName) {
        this.relinker  = instance;
        this.libName  = libName;
    }

    @Override
    public boolean accept(File dir, String filename) {
        // Matches versioned copies such as libName_1.2.3.so
        Matcher m = Pattern.compile(libName + "_\\d*\\.\\d*\\.\\d*\\" + ".so").matcher(filename);
        // The unversioned name is checked by exact string equality rather than through the
        // pattern.
        boolean mostRecentFormat = filename.equals(libName + ".so");
        return m.matches() || mostRecentFormat;
    }
}
