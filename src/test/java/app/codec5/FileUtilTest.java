package app.codec5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import la.AppDirs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading and saving the small text and object files of the app. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void readLinesLeavesNoFileOpen() throws Exception {
        File file = temp.newFile("lines.txt");
        Files.write(file.toPath(), "one\ntwo\n".getBytes(StandardCharsets.UTF_8));
        int open = openFiles();
        assertEquals(Arrays.asList("one", "two"), FileUtil.readLines(file.getPath()));
        assertEquals(open, openFiles());
    }

    @Test
    public void saveObjectWritesTheObject() throws Exception {
        String baseDir = AppDirs.baseDir;
        AppDirs.baseDir = temp.getRoot().getPath();
        try {
            assertEquals(0, FileUtil.saveObject("receipt", "saved.obj"));
            assertTrue(new File(temp.getRoot(), "saved.obj").length() > 4);
        } finally {
            AppDirs.baseDir = baseDir;
        }
    }
}
