package m.xz.universal.utils;

import java.io.File;

public class FileUtils {

    /**
     * The file name in dir, with dir made first when it is missing.
     */
    public static File createFile(String dir, String name) {
        File folder = new File(dir);
        // The result of mkdirs is not checked; only a path is returned, and no file is created.
        folder.mkdirs();
        return new File(folder, name);
    }
}
