package app.codec5;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Reading and saving the small text and object files of the app. */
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
}
