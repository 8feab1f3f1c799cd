package com.torrovik.cardterminal.hal.tap2phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.GlobalManager;
import app.util.HexUtil;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.tap2phone.standard.Tap2PhoneStateRouter;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.CardReaderFacade;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.TerminalFacade;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrorException;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.common.APDUCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Arrays;

import androidkeystore.AndroidKeyStoreProvider;
import app.storage.EncryptedPrefs;
import com.sdk.common.logics.common.init.KeyValueStorage;

/**
 * Card read: the phone's NFC reader in reader mode; the card the run taps answers the APDUs.
 * The same reader driven through the terminal facades.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcCardReaderTest {

    private Context context;
    private BaseCardReader reader;
    private NfcAdapter adapter;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GlobalManager globalManager = GlobalManager.getInstance();
        globalManager.getStore().setContext(context);
        globalManager.getStore().setActivity(activity);
        StateRouter.clearInstance();
        Tap2PhoneStateRouter.getInstance(globalManager);

        Tap2PhoneTerminalTest.freshProcess();
        AbstractTerminal terminal = Tap2PhoneTerminal.getInstance();
        terminal.init(context, new KeyValueStorage(0), new EncryptedPrefs(0), new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable th) {
                throw new AssertionError(th);
            }
        });
        reader = terminal.getCardReader();
        adapter = NfcAdapter.getDefaultAdapter(context);
    }

    private static APDUCommand selectPpse() {
        APDUCommand select = new APDUCommand();
        select.setCla((byte) 0x00);
        select.setIns((byte) 0xA4);
        select.setP1((byte) 0x04);
        select.setP2((byte) 0x00);
        byte[] name = "2PAY.SYS.DDF01".getBytes();
        select.setLc(name.length);
        select.setDataIn(name);
        select.setLe(0);
        return select;
    }

    @Test
    public void cardTappedInReaderModeAnswersTheApdu() throws Exception {
        reader.enable(false, false, true);
        assertTrue(shadowOf(adapter).isInReaderMode());
        assertFalse(reader.ctlsCardTapped());

        Tag tag = Tag.createMockTag(new byte[]{0x04, 0x11, 0x22, 0x33}, new int[]{TagTechnology.ISO_DEP},
                new Bundle[]{new Bundle()}, 0L);
        shadowOf(adapter).dispatchTagDiscovered(tag);
        assertTrue(reader.ctlsCardTapped());

        // The tapped card: FCI of the PPSE, then 9000.
        Field field = CardReader.class.getDeclaredField("isoDep");
        field.setAccessible(true);
        ShadowIsoDep card = Shadow.extract((IsoDep) field.get(reader));
        byte[] fci = HexUtil.hexToBytes("6F10840E325041592E5359532E4444463031");
        byte[] answer = Arrays.copyOf(fci, fci.length + 2);
        answer[fci.length] = (byte) 0x90;
        card.setTransceiveResponseQueue(new ArrayDeque<>(Arrays.asList(answer)));

        APDUCommand select = selectPpse();
        assertEquals(0, reader.exchangeAPDU(select));
        assertEquals((byte) 0x90, select.getSwa());
        assertEquals((byte) 0x00, select.getSwb());
        assertEquals(fci.length, select.getDataOutLen());
        assertEquals(HexUtil.bytesToHex(fci), HexUtil.bytesToHex(Arrays.copyOf(select.getDataOut(), fci.length)));

        reader.disable();
        assertFalse(reader.ctlsCardTapped());
        assertFalse(shadowOf(adapter).isInReaderMode());
    }

    @Test
    public void readerRefusesWithoutContactlessOrCard() throws Exception {
        try {
            reader.enable(true, true, false);
            fail();
        } catch (CardReaderException e) {
            assertEquals(CardReaderErrors.EMULATOR_CLTS_DISABLE, e.getErrorCode());
        }
        reader.enable(false, false, true);
        try {
            reader.exchangeAPDU(selectPpse());
            fail();
        } catch (CardReaderException e) {
            assertEquals(CardReaderErrors.EMULATOR_ISO_DEP_NOT_CONNECT, e.getErrorCode());
        }
        // The failed exchange restarted reader mode for the next tap.
        assertTrue(shadowOf(adapter).isInReaderMode());
    }

    @Test
    public void facadeEnablesTheReadersItNamesAndTranslatesErrors() throws Exception {
        CardReaderFacade facade = TerminalFacade.getInstance().getCardReaderFacade();
        // Chip and magnetic stripe only: the phone has no such readers and refuses.
        try {
            facade.enableCardReader(true, false, true);
            fail();
        } catch (CardReaderErrorException e) {
            assertEquals(CardReaderErrors.EMULATOR_CLTS_DISABLE, e.getErrorCode());
        }
        // Contactless only: reader mode is on.
        facade.enableCardReader(false, true, false);
        assertTrue(shadowOf(adapter).isInReaderMode());
        assertEquals("3DES", TerminalFacade.getInstance().getCryptoFacade().getAlgType2());
        facade.disableCardReader();
        assertFalse(shadowOf(adapter).isInReaderMode());
    }
}
