package com.torrovik.cardterminal.hal.tap2phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import androidkeystore.AndroidKeyStoreProvider;

import com.sdk.common.logics.sdk.SDKConfig;
import com.sdk.common.logics.sdk.tap2phone.multihal.MultihalTap2PhoneInitLogic;
import com.sdk.common.utils.AssetFileInstaller;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InitCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.network.UrlScheme;
import app.security.probes.CustomFirmwareProbe;
import app.security.probes.DebuggerProbe;
import app.security.probes.EmulatorProbe;
import app.security.probes.HooksProbe;
import app.security.probes.IntegrityProbe;
import app.security.probes.RootProbe;
import app.security.probes.WirelessSecurityProbe;
import dordetix.SdkConfig;
import dordetix.SdkFacade;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

/**
 * From the start: the host app selects TAP2PHONE and initialises the SDK; once the terminal is
 * up, the Tap2Phone init logic runs the seven device-security probes, in their fixed order, before
 * it reports success.
 */
@RunWith(RobolectricTestRunner.class)
public class Tap2PhoneSecurityProbesTest {

    @Test
    public void sdkInitRunsTheSevenProbesBeforeReportingSuccess() throws Exception {
        AndroidKeyStoreProvider.install();
        Tap2PhoneTerminalTest.freshProcess();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AssetFileInstaller.notEncryptFiles = AbstractTerminal.getNotEncryptFiles(
                new MultihalTap2PhoneInitLogic(null).getAppNotEncryptFilesList(host));
        TerminalFactory.getInstance().selectTerminal(TerminalType.TAP2PHONE);
        SdkConfig config = new SdkConfig(host);
        config.setPackageName("com.integration.multihal");
        config.setAriaAddress(new SDKConfig.Address("127.0.0.1", "7777", UrlScheme.HTTP));
        config.setCaAddress(new SDKConfig.Address("127.0.0.1", "5443", UrlScheme.HTTPS));
        ShadowLog.clear();
        final List<String> probesAtCallback = new ArrayList<>();
        final Object[] result = {null};
        SdkFacade.getInstance().initialize(config, new InitCallback() {
            @Override
            public void onSuccess() {
                probesAtCallback.addAll(probesRun());
                result[0] = "success";
            }

            @Override
            public void onError(Throwable th) {
                result[0] = th;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AbstractTerminal.getInstance().isInitialized());
        List<String> expected = Arrays.asList(CustomFirmwareProbe.DETECTOR_CLASS_NAME,
                DebuggerProbe.DETECTOR_CLASS_NAME, EmulatorProbe.DETECTOR_CLASS_NAME,
                HooksProbe.DETECTOR_CLASS_NAME, IntegrityProbe.DETECTOR_CLASS_NAME,
                RootProbe.DETECTOR_CLASS_NAME, WirelessSecurityProbe.DETECTOR_CLASS_NAME);
        assertEquals("success", result[0]);
        assertEquals(expected, probesAtCallback);
        assertEquals(expected, probesRun());
    }

    private static List<String> probesRun() {
        List<String> tags = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("doProbe".equals(item.msg)) {
                tags.add(item.tag);
            }
        }
        return tags;
    }
}
