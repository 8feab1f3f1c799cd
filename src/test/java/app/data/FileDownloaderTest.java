package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.network.ResolverType;
import app.network.UrlScheme;
import aria.host.AriaHostStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * File downloads from the host: the configuration files CHECK_FILES fetches and the software
 * UPGRADE_SW fetches, which resumes where an earlier download stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    private static AriaHostStandIn host;
    private Context context;
    private File dir;

    @BeforeClass
    public static void startHost() throws Exception {
        host = new AriaHostStandIn();
    }

    @AfterClass
    public static void stopHost() {
        host.close();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dir = new File(context.getFilesDir(), "conffiles");
        dir.mkdirs();
        FileDownloader.INSTANCE.reloadService(context, host.getHost(), ResolverType.IP,
                String.valueOf(host.getPort()), UrlScheme.fromScheme("http"));
    }

    @Test(timeout = 20000)
    public void hostFileLandsUnderTheAskedName() throws Exception {
        byte[] main = "MAIN.TLV content".getBytes(StandardCharsets.UTF_8);
        host.serveFile("MAIN.TLV", main);

        assertTrue(FileDownloader.INSTANCE.downloadFileWithRetry(context, "MAIN.TLV", "00000001",
                dir.getAbsolutePath(), "MAIN.TLV.new"));

        assertArrayEquals(main, Files.readAllBytes(new File(dir, "MAIN.TLV.new").toPath()));
        AriaHostStandIn.Request request = host.getRequests("/aria-web/getFile").get(0);
        assertEquals("MAIN.TLV", request.query.get("name"));
        assertEquals("00000001", request.query.get("terminalSN"));
    }

    @Test(timeout = 20000)
    public void softwareDownloadResumesAfterTheBytesAlreadyThere() throws Exception {
        byte[] software = "0123456789".getBytes(StandardCharsets.US_ASCII);
        host.serveFile("sw-2.apk", software);
        try (FileOutputStream partial = new FileOutputStream(new File(dir, "aria.apk"))) {
            partial.write(software, 0, 4);
        }

        assertTrue(FileDownloader.INSTANCE.downloadFile(context, "sw-2.apk", dir.getAbsolutePath(), "aria.apk",
                4, () -> false));

        assertArrayEquals(software, Files.readAllBytes(new File(dir, "aria.apk").toPath()));
        assertEquals("bytes=4-", host.getRequests("/aria-web/getSoftware").get(0).range);
    }

    @Test(timeout = 20000)
    public void aCancelledDownloadIsNotReportedComplete() throws Exception {
        try (AriaHostStandIn own = new AriaHostStandIn()) {
            own.serveFile("sw-3.apk", "0123456789".getBytes(StandardCharsets.US_ASCII));
            FileDownloader.INSTANCE.reloadService(context, own.getHost(), ResolverType.IP,
                    String.valueOf(own.getPort()), UrlScheme.fromScheme("http"));

            assertFalse(FileDownloader.INSTANCE.downloadFile(context, "sw-3.apk", dir.getAbsolutePath(), "aria3.apk",
                    0, () -> true));
        }
    }
}
