/*
 * Runs online PIN entry on a background thread and publishes the outcome through the inherited
 * status flags and currentPinBlock. startOnlinePinEntry prepares with the key, starts a thread
 * that calls processPin, and returns 0 at once. The caller learns the result by reading the flags
 * afterwards. processPin holds the inherited LOCK for the whole native exchange, so two entries
 * cannot overlap. stopOnlinePinEntry cancels by sending a text command over the pin pad channel.
 */
package keymanager;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.AbstractPinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.BasePinPadViewConfigurator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.ex.trans.api.jni.JFun;

import app.codec5.ByteArrays;
import app.codec4.HexUtil;
import app.log.Logger;
import pinpad.Delay;
import app.codec2.PinPadApi;
import terminal.PinPadConnection;

public class OnlinePinEntryHandler2 extends AbstractPinEntryHandler
{

    public static final String TAG = "h";

    public OnlinePinEntryHandler2(BaseKeyManager keyManager)
    {
        super(null, keyManager);
    }

    public OnlinePinEntryHandler2(
        BasePinPadViewConfigurator pinPadViewConfigurator,
        BaseKeyManager keyManager)
    {
        super(pinPadViewConfigurator, keyManager);
    }

    public final void processPin(final String pan)
    {
        LOCK.lock();
        try {
        byte[] out = new byte[16];

        byte[] panBlocks = {0, 4};

        JFun.PPPreGetPwd_jni(panBlocks, 2, new byte[]{1, 1, 30}, 3);
        Delay.pause(100);
        int iRet = PinPadApi
            .ppGetPwd(3, 0, 4,
                pan.getBytes(), out, 3);
        if (iRet == 0) {
            // Trims trailing zero bytes from the 16-byte result. A value of -1 keeps all 16 bytes;
            // any other value n keeps bytes 0 to n-1, so 8 keeps the first 8.
            int pinLen = HexUtil.trailingZeroStart(out);
            if (pinLen == -1) {
                currentPinBlock = out;
            } else {
                currentPinBlock = new byte[pinLen];
                System.arraycopy(out, 0, currentPinBlock, 0, pinLen);
            }
            isPinEntered = true;
        }
        // Statuses 2, 3 and 4 set the cancel, timeout and error flags; any other nonzero status
        // sets no flag.
        if (iRet == 2) {
            isPinCancelled = true;
        }
        if (iRet == 3) {
            isPinTimeout = true;
        }
        if (iRet == 4) {
            isPinError = true;
        }
        } finally {
            LOCK.unlock();
        }
    }

    public final void handlePinEntry(final String pan) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                processPin(pan);
            }
        }).start();
    }

    public int getPinScreenId()
    {
        return 173;
    }

    @Override
    public void interruptOnlinePinEntry()
    {
        defaultOnlinePinEntryTimeout();
    }

    @Override
    public int onlinePinEntered(byte[] pinblockKey)
    {
        return defaultOnlinePinEntered(pinblockKey);
    }

    @Override
    public void setPinPadCallback(PinPadCallback pinPadCallback)
    {
        Logger.getInstance().error("TAG",
            "setPinPadCallback is not implemented");
    }

    @Override
    public int startOnlinePinEntry(
        String panpblock, byte[] pinblockKey)
        throws CryptoDeviceException
    {

        // Returns 0 before the thread finishes, so success here only means entry was started.
        preparation(pinblockKey);
        handlePinEntry(panpblock);
        return (0);
    }

    @Override
    public void stopOnlinePinEntry() throws CryptoDeviceException
    {
        // The buffer is 16 bytes, but only the first 12, the length of the command text, are sent.
        // A nonzero send status becomes INPUT_ONLINE_PIN.
        byte[] comBytes = new byte[16];
        ByteArrays.setString(comBytes,"CANCELTOQUIT");
        int ret = PinPadConnection.channel.send(comBytes,12);

        if (ret != 0) {
            throw new CryptoDeviceException(
                CryptoDeviceErrors.INPUT_ONLINE_PIN);
        }
    }
}
