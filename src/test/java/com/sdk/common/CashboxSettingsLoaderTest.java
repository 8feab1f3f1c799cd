package com.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvBuilder;
import com.sdk.common.entities.Currency;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cashbox2.AppSettings;
import app.cashbox2.SettingsProvider;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class CashboxSettingsLoaderTest {

    private static void writeConfFile(Context context, String name, byte[] data) throws IOException {
        File dir = new File(context.getFilesDir(), CashboxSettingsLoader.CONFIG_DIR);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
    }

    private static BerTag tag(byte[] code) {
        return new BerTag(code);
    }

    /** MAIN.TLV gives the ECR settings; the print flag is read beside the ECR group. */
    @Test
    public void mainTlvBecomesTheSavedCashboxSettings() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        BerTlvBuilder ecr = new BerTlvBuilder(tag(CashboxSettingsLoader.EcrSettingKey.ECR_SETTINGS.getCode()))
                .addHex(tag(CashboxSettingsLoader.EcrSettingKey.ALLOWED_TO_START_TRANSACTION.getCode()), "02")
                .addHex(tag(CashboxSettingsLoader.EcrSettingKey.CASH_REGISTER_PROTOCOL.getCode()), "02")
                .addHex(tag(CashboxSettingsLoader.EcrSettingKey.COMMUNICATION_TYPE.getCode()), "05");
        byte[] main = new BerTlvBuilder()
                .addBerTlv(ecr.buildTlv())
                .addHex(tag(CashboxSettingsLoader.EcrSettingKey.PRINT_CHEQUE_ON_TERMINAL.getCode()), "01")
                .buildArray();
        writeConfFile(context, CashboxSettingsLoader.CONFIG_FILE, main);

        CashboxSettingsLoader.loadSettings(context);

        CashboxSettings.ECRSettings saved = SettingsProvider.load(context).getEcrSettings();
        assertTrue(saved.isAllowedToStartTransaction());
        assertEquals(CashboxSettings.ECRSettings.CashRegisterProtocol.PRIVAT, saved.getCashRegisterProtocol());
        assertEquals(CashboxSettings.ECRSettings.CommunicationType.INTENT, saved.getCommunicationType());
        assertTrue(saved.isPrintChequeOnTerminal());
        assertNull(SettingsProvider.load(context).getComUsbSettings());
    }

    /** CURR.TLV entries are found by code; an unknown code gives an empty entry. */
    @Test
    public void currencyIsFoundByItsCodeInCurrTlv() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        byte[] table = new BerTlvBuilder()
                .addBerTlv(new BerTlvBuilder(new BerTag(0xE1))
                        .addText(new BerTag(0x5F, 0x2A), "0840")
                        .addText(new BerTag(0xDF, 0x05), "USD", Charset.forName("CP866"))
                        .addText(new BerTag(0x5F, 0x36), "2").buildTlv())
                .addBerTlv(new BerTlvBuilder(new BerTag(0xE1))
                        .addText(new BerTag(0x5F, 0x2A), "0643")
                        .addText(new BerTag(0xDF, 0x05), "РУБ", Charset.forName("CP866"))
                        .addText(new BerTag(0x5F, 0x36), "2").buildTlv())
                .buildArray();
        writeConfFile(context, "CURR.TLV", table);

        Currency rouble = CashboxSettingsLoader.findCurrencyEntry(context, "643");
        assertEquals("0643", rouble.getCode());
        assertEquals("РУБ", rouble.getTitle());
        assertEquals(2, rouble.getExponent());
        assertEquals("", CashboxSettingsLoader.findCurrencyEntry(context, "978").getCode());
    }

    /** The language prefix picks DEF_xx.LNG; values keep '=' and turn \n into a newline. */
    @Test
    public void translatorReadsTheDefaultFileOfTheStoredLocale() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.tap2Phone = false;
        writeConfFile(context, "DEF.LNG", "OK=OK\n".getBytes(StandardCharsets.UTF_8));
        writeConfFile(context, "DEF_RU.LNG", "OK=Да\nFORMULA=a=b\\nc\n".getBytes(StandardCharsets.UTF_8));
        PreferenceStore.putString(context, "LOCALE_PREFIX", "RU");

        Translator.getInstance().load(context);

        assertEquals("Да", Translator.getInstance().get("OK"));
        assertEquals("a=b\nc", Translator.getInstance().get("FORMULA"));
        assertEquals("MISSING_KEY", Translator.getInstance().get("MISSING_KEY"));
        assertEquals("", Translator.getInstance().get(null));
    }
}
