package emv2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.pos.sdk.pinpad.PinEntryParams;
import com.pos.sdk.pinpad.PinPadPinCallback;

import java.util.List;

/**
 * Binder interface of the EMV kernel service (descriptor com.pos.sdk.emv.IEmvKernel). The service runs in this
 * process: asInterface hands back the local implementation.
 */
public interface EmvKernel extends IInterface {

    void abort() throws RemoteException;

    boolean setAutoSelect(boolean enabled) throws RemoteException;

    boolean setSlotEnabled(boolean enabled) throws RemoteException;

    EmvResult fetchResult(byte[] data) throws RemoteException;

    void reset() throws RemoteException;

    void bindPinpad(PinEntryParams params, PinPadPinCallback callback) throws RemoteException;

    void startTransaction(EmvStartParams transType, EmvConfig transParam, EmvKernelListener listener) throws RemoteException;

    void startKernel(boolean magEnabled, boolean iccEnabled, boolean rfEnabled, long timeout, CheckCardListener listener) throws RemoteException;

    boolean checkByteFlag(byte tag) throws RemoteException;

    boolean sendCommand(byte tag, byte[] data) throws RemoteException;

    boolean selectAid(int capability) throws RemoteException;

    boolean loadConfig(String amount) throws RemoteException;

    boolean verifyCard(EmvParamsOption option, String value) throws RemoteException;

    boolean applyResult(EmvParamsOption option, EmvResult result) throws RemoteException;

    boolean setTerminalFlag(boolean enabled) throws RemoteException;

    boolean updateTag(boolean enabled, String key, String value) throws RemoteException;

    boolean writeData(boolean enabled, byte[] data) throws RemoteException;

    byte[] getTags(String[] tags) throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean sendApdu(byte tag, byte[] data) throws RemoteException;

    boolean setTimeout(int delay) throws RemoteException;

    boolean checkCard(EmvParamsOption option, String value) throws RemoteException;

    boolean setDebugMode(boolean enabled) throws RemoteException;

    boolean verifyData(boolean enabled, byte[] data) throws RemoteException;

    boolean checkResponse(byte[] script) throws RemoteException;

    List<String> getTagList() throws RemoteException;

    boolean setCapability(boolean enabled) throws RemoteException;

    List<String> getAidList() throws RemoteException;

    boolean setCvmEnabled(boolean enabled) throws RemoteException;

    abstract class Stub extends Binder implements EmvKernel {
        public static final String DESCRIPTOR = "com.pos.sdk.emv.IEmvKernel";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static EmvKernel asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof EmvKernel) {
                return (EmvKernel) local;
            }
            throw new IllegalArgumentException("no local " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
