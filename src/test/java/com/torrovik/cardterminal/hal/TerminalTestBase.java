package com.torrovik.cardterminal.hal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.error.ContextInitializer;

/** The terminal tests' common part: the selected terminal initialised as the SDK's init logic does, and TDES by hand. */
public abstract class TerminalTestBase {

    protected final Map<String, String> prefs = new HashMap<>();
    protected Context context;
    protected volatile int successes;
    protected volatile Throwable initError;

    @Before
    public void setUpContext() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Initialises the selected terminal, counting its callbacks; a bound service answers on the main looper. */
    protected AbstractTerminal initTerminal() throws InterruptedException {
        ContextInitializer store = new MapPreferences(prefs);
        AbstractTerminal terminal = AbstractTerminal.getInstance();
        terminal.init(context, store, store, new InitCallback() {
            @Override
            public void onSuccess() {
                successes++;
            }

            @Override
            public void onError(Throwable e) {
                initError = e;
            }
        });
        for (int i = 0; i < 250 && successes == 0 && initError == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (successes == 0 && initError == null) {
                Thread.sleep(20);
            }
        }
        return terminal;
    }

    protected static byte[] tdes(byte[] key, byte[] data) throws Exception {
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        return c.doFinal(data);
    }
}
