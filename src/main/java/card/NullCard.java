/*
 * Implements MfuleV1Card with no behaviour: every int method returns 0, open and close return
 * false, and getVersion and asBinder return null. No argument array is read or written, so output
 * buffers stay as the caller passed them.
 */
package card;

import android.os.IBinder;
import android.os.RemoteException;

public class NullCard implements MfuleV1Card {
    @Override
    public int exchangeData(byte[] inData, byte[] outData) throws RemoteException {
        return 0;
    }

    @Override
    public int writeBlock(int address, byte[] data, int lenth) throws RemoteException {
        return 0;
    }

    @Override
    public int readBlock(int address, int lenth, byte[] data) throws RemoteException {
        return 0;
    }

    @Override
    public int readUid(byte[] uid) throws RemoteException {
        return 0;
    }

    @Override
    public int readPage(int page, byte[] data) throws RemoteException {
        return 0;
    }

    @Override
    public IBinder asBinder() {
        // No binder backs this object, so there is nothing to hand to another process.
        return null;
    }

    @Override
    public boolean close() throws RemoteException {
        return false;
    }

    @Override
    public int readBlockAt(int fileId, byte[] data) throws RemoteException {
        return 0;
    }

    @Override
    public byte[] getVersion() throws RemoteException {
        return null;
    }

    @Override
    public int authenticate(byte[] flagNo, byte[] password, byte[] signature) throws RemoteException {
        return 0;
    }

    @Override
    public boolean open() throws RemoteException {
        return false;
    }

    @Override
    public int readBytes(int index, byte[] data) throws RemoteException {
        return 0;
    }

    @Override
    public int readSignature(int address, byte[] signature) throws RemoteException {
        return 0;
    }

    @Override
    public int transceive(byte[] inData, byte[] outData) throws RemoteException {
        return 0;
    }
}
