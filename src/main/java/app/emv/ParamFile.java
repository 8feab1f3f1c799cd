package app.emv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The EMV parameter files under appPath/EmvParam: one hex line per stored set.
 */
public final class ParamFile {

    private ParamFile() {
    }

    public static boolean exists(String path) {
        return new File(path).isFile();
    }

    /** Creates the file (and its directory) empty; an existing file is kept. */
    public static boolean create(String path) {
        File f = new File(path);
        try {
            File dir = f.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            return f.exists() || f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The non-empty lines of the file; empty when it cannot be read. */
    public static List<String> readList(String path) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }

    /** Appends one line to the file, creating it when missing. */
    public static boolean write(String line, String path) {
        create(path);
        try (FileWriter w = new FileWriter(path, true)) {
            w.write(line);
            w.write('\n');
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean delete(String path) {
        File f = new File(path);
        return !f.exists() || f.delete();
    }
}
