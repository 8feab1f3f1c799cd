package util3;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File checks and copies by path.
 */
public class FileUtil {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * Copies the file at from to to (replacing it, creating its folder); false when that fails.
     */
    public static boolean copy(String from, String to) {
        try {
            File target = new File(to);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            Files.copy(new File(from).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Logger.error("copy {} to {} failed", from, to, e);
            return false;
        }
    }
}
