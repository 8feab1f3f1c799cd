/*
 * Draws a QR code on the device screen and tracks whether one is showing, being drawn, or pending.
 * showQr takes Base64 text: null clears the screen, and repeating the data already shown does
 * nothing. New data is decoded and drawn by retrying a three-step native sequence while the
 * owner's card reader check passes. The owner reads the drawing flag through isDrawing.
 */
package keymanager;

import android.util.Base64;
import android.util.Log;

import com.ex.trans.api.jni.JFun;

import app.log.Logger;
import app.codec2.FileOps;
import app.codec2.ScreenDevice;

public class QrDisplay
{
    public boolean drawing = false;

    public boolean showing = false;

    public boolean pending = false;

    public static final String TAG = "com.p30.cryptodevice.j";

    public final P30CryptoDevice owner;

    public String lastQrData = null;

    public boolean qrActive = false;

    public QrDisplay(P30CryptoDevice owner) {
        this.owner = owner;
    }

    public void showQr(String qr, Boolean txnsInProgress)
    {
        if (qr != null) {

            // On the call where txnsInProgress first turns true, the screen is cleared and showing
            // is reset, so even unchanged data is redrawn below.
            if (trackRefreshState(txnsInProgress)) {
                JFun.ScrClsEx_jni();
                hideQr();
            }

            if (showing && qr.equals(lastQrData)) {
                Logger.getInstance().verbose(TAG, "Refreshed");
                lastQrData = qr;
                return;
            }

            String qrCode = new String(Base64.decode(qr, Base64.NO_WRAP));
            Logger.getInstance().debug(TAG, "qrData: " + qrCode);
            pending = true;
            // Drawing happens only when the owner's check passes; otherwise pending stays true and
            // nothing is drawn.
            if (owner.isCardReaderNotReady()) {
                // retry drawing until it succeeds or the request is withdrawn
                boolean done = false;
                // Retries until an attempt succeeds or another call clears pending; drawing stays
                // true while attempts run.
                for (; !done && pending;
                    done = isDrawWithCNHandlerMethod(qrCode)) {
                    startQrDrawing();
                }
                stopQrDrawing();
                if (!done) {
                    return;
                }
                showing = true;
                pending = false;
                lastQrData = qr;
                return;
            }
        } else {
            pending = false;
            if (showing) {
                Logger.getInstance()
                    .verbose(TAG, "isQrShowing = false");
                JFun.ScrClsEx_jni();
                hideQr();
            }
            return;
        }
    }

    public final boolean isDrawWithCNHandlerMethod(String qrCode)
    {
        boolean done = false;
        // Each attempt deletes the old bitmap, encodes the text into qr.bmp, then shows it at (90,
        // 75). Any nonzero status ends the chain and returns false.
        int ret = FileOps.deleteFile("qr.bmp");
        Log.e(TAG, "delFile:" + ret);
        if (ret == 0) {
            ret = ScreenDevice.sendTextRequest(qrCode,
                0, 0, "qr.bmp", 0);
            Log.e(TAG, "QREncode:" + ret);
            if (ret == 0) {
                ret = ScreenDevice.sendMessageWithCoords("qr.bmp",
                    90, 75);
                Log.e(TAG, "show:" + ret);
                if (ret == 0) {
                    done = true;
                }
            }
        }
        return done;
    }

    public final boolean trackRefreshState(boolean txnsInProgress)
    {
        // Returns true only when txnsInProgress changes from false to true: with qrActive false
        // and true passed, it sets qrActive and returns true. Any other call copies the argument
        // into qrActive and returns false.
        if (!(txnsInProgress && (qrActive == false))) {
            qrActive = txnsInProgress;
            return false;
        } else {
            qrActive = true;
            return true;
        }
    }

    public boolean isShowing()
    {
        return showing;
    }

    public void hideQr()
    {
        showing = false;
    }

    public boolean isDrawing()
    {
        return drawing;
    }

    public final void stopQrDrawing()
    {
        Logger.getInstance().verbose(TAG, "endQrDrawing");
        drawing = false;
    }

    public final void startQrDrawing()
    {
        Logger.getInstance().verbose(TAG, "startQrDrawing");
        drawing = true;
    }
}
