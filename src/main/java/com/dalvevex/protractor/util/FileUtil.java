package com.dalvevex.protractor.util;

import java.io.File;

public class FileUtil {

    /**
     * Creates the folder and its missing parents.
     */
    public static void mkDirs(String folder) {
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
