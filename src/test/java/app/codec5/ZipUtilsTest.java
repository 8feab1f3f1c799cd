package app.codec5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Extracting archives whose folders have entries of their own, as most zip tools write them. */
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File archiveWithFolder() throws Exception {
        File zip = temp.newFile("lists.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lists/"));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("lists/stop.json"));
            out.write("{\"added\":[]}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }

    @Test
    public void folderEntryBecomesAFolderHoldingItsFiles() throws Exception {
        File zip = archiveWithFolder();
        File target = new File(temp.getRoot(), "out");
        ZipUtils.unzip(zip, target.getPath());
        assertTrue(new File(target, "lists").isDirectory());
        assertEquals("{\"added\":[]}", new String(Files.readAllBytes(new File(target, "lists/stop.json").toPath()), StandardCharsets.UTF_8));

        File matching = new File(temp.getRoot(), "matching");
        List<File> files = ZipUtils.unzipMatching(zip, matching.getPath(), "lists");
        assertEquals(1, files.size());
        assertEquals("{\"added\":[]}", new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8));
    }

    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void unzipLeavesNoFileOpen() throws Exception {
        File zip = archiveWithFolder();
        int open = openFiles();
        ZipUtils.unzip(zip, new File(temp.getRoot(), "out").getPath());
        assertEquals(open, openFiles());
    }

    @Test
    public void listNamesLeavesNoFileOpen() throws Exception {
        File zip = archiveWithFolder();
        int open = openFiles();
        assertEquals(2, ZipUtils.listNames(zip).size());
        assertEquals(open, openFiles());
    }
}
