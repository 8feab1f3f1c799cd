package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static String waitForFile(File file, String text) throws Exception {
        String content = "";
        for (int i = 0; i < 200 && !content.contains(text); i++) {
            Thread.sleep(10);
            content = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        return content;
    }

    @Test
    public void facadeLinesReachTheLogFileAndLogcat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Logger.attach(context);
        Logger.settings.setEnabled(true);
        Logger.settings.setLevel(LogLevel.VERBOSE);

        logging.Logger.info(LoggerTest.class, "card read");
        util3.Logger.warn("amount {} in {}", 100, "RUB");
        logging.Logger.debug(LoggerTest.class, false, "switched off");

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "LOG_1.txt");
        String content = waitForFile(file, "amount 100 in RUB");
        assertTrue(content, content.contains(" INFO LoggerTest card read"));
        assertTrue(content, content.contains(" WARN Logger amount 100 in RUB"));
        assertFalse(content.contains("switched off"));
        boolean inLogcat = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoggerTest")) {
            inLogcat |= item.msg.equals("card read");
        }
        assertTrue(inLogcat);
    }

    @Test
    public void settingsPersistAndFilterByLevel() {
        Context context = RuntimeEnvironment.getApplication();
        Logger logger = Logger.attach(context);
        Logger.settings.setEnabled(true);
        Logger.settings.setLevel(LogLevel.WARN);

        LoggerSettings loaded = new LoggerSettings(false);
        loaded.setContextRef(new WeakReference<>(context));
        loaded.load();
        assertTrue(loaded.isEnabled());
        assertEquals(LogLevel.WARN, loaded.getLevel());
        assertTrue(logger.isLoggable(LogLevel.ERROR));
        assertFalse(logger.isLoggable(LogLevel.INFO));
    }
}
