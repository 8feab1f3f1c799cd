/*
 * Adapts the PinPadService API to a remote ExternalPinPad service for key loading, key check
 * queries, data encryption and decryption, and PIN entry. Most methods check their arguments (a
 * non-null key, non-negative ids, a null or 4-byte check value), cast the ids to byte and make a
 * single call on the service. A RemoteException is printed and turned into false or null; for PIN
 * reads it becomes an onError call to the listener. The load variants funnel into loadWorkKeyCore,
 * loadKeyByType or verifyKeyCheckByType, and the checked variants compare the caller's check value
 * with one read back through queryKeyCheck.
 */
package com.pos.sdk.pinpad;

import android.os.RemoteException;

import java.util.Arrays;
import java.util.Objects;

public class PinPadImpl implements PinPadService {

    /**
     * Required at construction; every remote call in this class goes through it.
     */
    public final ExternalPinPad service;

    public PinPadImpl(ExternalPinPad service) {
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public boolean loadTmkKey(int keyIndex, int workKeyId, byte[] key) {
        return loadWorkKeyCore(3, keyIndex, workKeyId, key, null);
    }

    @Override
    public boolean loadTekTmkKey(int keyIndex, int workKeyId, byte[] key) {
        return loadTekTmkKeyChecked(keyIndex, workKeyId, key, null);
    }

    @Override
    public boolean loadDataKey(int keyIndex, int workKeyId, byte[] key) {
        // loadDataKey, loadMacKey and loadPinKey pass key types 2, 0 and 1, which loadKeyByType
        // forwards as the first byte of verifyPin.
        return loadKeyByType(2, keyIndex, workKeyId, key);
    }

    @Override
    public boolean loadMacKey(int keyIndex, int workKeyId, byte[] key) {
        return loadKeyByType(0, keyIndex, workKeyId, key);
    }

    @Override
    public boolean loadPinKey(int keyIndex, int workKeyId, byte[] key) {
        return loadKeyByType(1, keyIndex, workKeyId, key);
    }

    @Override
    public boolean loadTmkKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
        return loadWorkKeyCore(3, keyIndex, workKeyId, key, checkValue);
    }

    @Override
    public boolean loadTekTmkKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
        Objects.requireNonNull(key);
        // A check value, when given, must be exactly 4 bytes, so a 3-byte or 8-byte array throws
        // before anything is sent.
        if (checkValue != null && checkValue.length != 4)
            throw new RuntimeException("Checkvalue should be null or has 4 bytes");

        // Only negative ids are rejected; the byte casts below keep the low 8 bits, so 200 is sent
        // as -56 and 256 as 0.
        if (keyIndex < 0 || workKeyId < 0)
            throw new RuntimeException("tekId and tmkId should be > 0");

        try {
            // The first argument here is the constant 0; the key and check value are passed
            // unchanged, and the service's answer becomes the result.
            return service.verifyPinWithKey((byte) 0, (byte) keyIndex, (byte) workKeyId, key, checkValue);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean loadDataKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
        // The key flags 1, 2 and 0 paired here with TDK, MAK and PIK follow the same type mapping
        // as loadKeyWithKcv.
        return verifyKeyCheckByType(KeyType2.TDK, 1, keyIndex, workKeyId, key, checkValue);
    }

    @Override
    public boolean loadMacKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
        return verifyKeyCheckByType(KeyType2.MAK, 2, keyIndex, workKeyId, key, checkValue);
    }

    @Override
    public boolean loadPinKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
        return verifyKeyCheckByType(KeyType2.PIK, 0, keyIndex, workKeyId, key, checkValue);
    }

    @Override
    public byte[] calculateMac(MacRequest request) {
        try {
            // A null request throws NullPointerException, which this catch does not handle; only a
            // remote failure turns into null.
            return service.getPinBlockFor(request.getRequest());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] getSerialNumber() {
        try {
            return service.getPinBlock();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void shutdown() {
        try {
            // A remote failure is only printed, so the caller gets no sign that the call failed.
            service.startPinEntry();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getKeyInfo(KeyType2 type, int index) {
        // Asks for the 4-byte form; queryKeyCheck sends BYTE4's ordinal, 0.
        return queryKeyCheck(KeyLength.BYTE4, type, index);
    }

    @Override
    public boolean loadTekKey(int index, byte[] key) {
        return loadTekKeyChecked(index, key, null);
    }

    @Override
    public boolean loadTekKeyChecked(int index, byte[] key, byte[] checkValue) {
        Objects.requireNonNull(key);

        if (checkValue != null && checkValue.length != 4)
            throw new RuntimeException("Checkvalue should be null or has 4 bytes");


        if (index < 0)
            throw new RuntimeException("tekId should be > 0");
        try {
            // The check value may be null here, as it is when loadTekKey calls this method.
            return service.verifyMac((byte) index, key, checkValue);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean loadWorkKey(int keyIndex, int workKeyId, byte[] key) {
        return loadWorkKeyCore(1, keyIndex, workKeyId, key, null);
    }

    @Override
    public boolean loadWorkKeyTek(int keyIndex, int workKeyId, byte[] key) {
        return loadWorkKeyCore(2, keyIndex, workKeyId, key, null);
    }

    @Override
    public boolean loadWorkKeyChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
        return loadWorkKeyCore(1, keyIndex, workKeyId, key, checkValue);
    }

    @Override
    public boolean loadWorkKeyTekChecked(int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
        return loadWorkKeyCore(2, keyIndex, workKeyId, key, checkValue);
    }

    @Override
    public byte[] encryptData(int keyIndex, byte[] key, boolean useBlackAlgo) {
        return encryptDataWithIv(keyIndex, key, useBlackAlgo, null);
    }

    @Override
    public byte[] encryptDataWithIv(int keyIndex, byte[] key, boolean useBlackAlgo, byte[] iv) {
        // The index is checked before the data, so a call that has a negative index and null data
        // reports the index.
        if (keyIndex < 0)
            throw new RuntimeException("tdkId should be > 0");

        Objects.requireNonNull(key);

        try {
            // encryptData reaches this with iv null, and that null is passed on to the service.
            return service.encryptPinData(useBlackAlgo, (byte) keyIndex, key, iv);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] decryptData(int keyIndex, byte[] key, boolean useBlackAlgo) {
        return decryptDataWithIv(keyIndex, key, useBlackAlgo, null);
    }

    @Override
    public byte[] decryptDataWithIv(int keyIndex, byte[] key, boolean useBlackAlgo, byte[] iv) {
        if (keyIndex < 0)
            throw new RuntimeException("tdkId should be > 0");

        Objects.requireNonNull(key);
        try {
            return service.decryptPinData(useBlackAlgo, (byte) keyIndex, key, iv);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void startPinRead(PinRequest pinRequest, PinPadPinCallback listener) {
        try {
            // A null pinRequest throws NullPointerException, which the catch below does not
            // handle.
            service.startPinEntryWithCallback(pinRequest.getRequest(), listener);
        } catch (RemoteException e) {
            e.printStackTrace();

            if (listener != null) {
                try {
                    // Reports the remote failure to the listener with code -9999 and the
                    // exception's message, so a caller waiting for a callback still gets one; a
                    // failure in that callback is only printed.
                    listener.onError(-9999, e.getMessage());
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void startPinReadWithTimeout(PinRequest pinRequest, PinPadPinCallback listener, int timeoutInSecond) {
        try {
            // timeoutInSecond is passed through unchanged; a failure is handled the same way as in
            // startPinRead.
            service.startPinEntryWithCallbackAndTimeout(pinRequest.getRequest(), listener, timeoutInSecond);
        } catch (RemoteException e) {
            e.printStackTrace();

            if (listener != null) {
                try {
                    listener.onError(-9999, e.getMessage());
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public void setSignListener(String pan, OnSignListener listener) {
        try {
            // Registers the listener with the service under the given card number; a remote
            // failure is only printed.
            service.registerCallback(pan, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void reset() {
        try {
            service.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void legacyNoop() {}

    @Deprecated
    public boolean legacyToggle(boolean b) {
        return false;
    }

    @Deprecated
    public boolean legacyFlag(boolean b) {
        return false;
    }

    public boolean isReady() {
        try {
            // A remote failure reads as not ready instead of throwing.
            return service.isReady();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean loadKeyByType(int keyType, int keyIndex, int workKeyId, byte[] key) {
        Objects.requireNonNull(key);

        if (workKeyId < 0 || keyIndex < 0)
            throw new RuntimeException("workKeyId and tmkId should be > 0");

        try {
            return service.verifyPin((byte) keyType, key, (byte) keyIndex, (byte) workKeyId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads a work key and, when a check value is given, compares it with the key check value
     * read back from the device. Key type 1 is TDK, 2 is MAK, anything else PIK.
     */
    @Override
    public boolean loadKeyWithKcv(int keyType, int tmkId, int workKeyId, byte[] key, byte[] checkValue) {
        Objects.requireNonNull(key);

        if (workKeyId < 0 || tmkId < 0)
            throw new RuntimeException("workKeyId and tmkId should be > 0");

        try {
            // Returns true when the load succeeds and either no check value is given or it
            // matches.
            if (service.verifyPin((byte) keyType, key, (byte) tmkId, (byte) workKeyId)) {
                if (checkValue == null)
                    return true;
                KeyType2 type = keyType != 1 ? keyType != 2 ? KeyType2.PIK : KeyType2.MAK : KeyType2.TDK;
                // A 4-byte check value requests the BYTE4 form (ordinal 0) and any other length
                // the BYTE8 form (ordinal 1); queryKeyCheck returns null on a remote failure, and
                // null never equals a non-null check value.
                return Arrays.equals(queryKeyCheck(checkValue.length == 4 ? KeyLength.BYTE4 : KeyLength.BYTE8, type, workKeyId), checkValue);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public byte[] queryKeyCheck(KeyLength length, KeyType2 type, int index) {
        if (index < 0)
            throw new RuntimeException("keyId should be > 0");

        try {
            // The enum ordinals, not their constructor arguments, select the length and type;
            // BYTE4 sends 0 and BYTE8 sends 1.
            return service.generateMac((byte) length.ordinal(), (byte) type.ordinal(), (byte) index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean loadTmk(int index, byte[] key) {
        Objects.requireNonNull(key);

        if (index < 0)
            throw new RuntimeException("tmkId should be > 0");

        try {
            // The key is sent as given, with the index narrowed to one byte.
            return service.verifyChecksum(key, (byte) index);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Ids are not range-checked here. queryKeyCheck rejects a negative workKeyId only when a check
     * value is compared.
     */
    public boolean verifyKeyCheckByType(KeyType2 type, int keyFlag, int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
        Objects.requireNonNull(key);

        try {
            // The key flag selects the key kind on the service; type is used only when the check
            // value is read back.
            boolean verified = service.verifyPin((byte) keyFlag, key, (byte) keyIndex, (byte) workKeyId);
            if (verified && checkValue != null) {
                // Any length other than 4 asks for the 8-byte form, so a 3-byte check value cannot
                // match unless the service returns exactly those 3 bytes.
                KeyLength length = checkValue.length == 4 ? KeyLength.BYTE4 : KeyLength.BYTE8;
                byte[] generatedMac = queryKeyCheck(length, type, workKeyId);
                return Arrays.equals(generatedMac, checkValue);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean loadWorkKeyCore(int mode, int keyIndex, int workKeyId, byte[] key, byte[] checkValue) {
        Objects.requireNonNull(key);

        // Unlike loadKeyWithKcv, this accepts only a null or 4-byte check value.
        if (checkValue != null && checkValue.length != 4)
            throw new RuntimeException("Checkvalue should be null or has 4 bytes");

        if (workKeyId < 0 || keyIndex < 0)
            throw new RuntimeException("workKeyId and tekId should be > 0");

        try {
            // The mode comes from the callers: the loadTmkKey variants pass 3, the loadWorkKey
            // variants 1, and the loadWorkKeyTek variants 2.
            return service.verifyPinOffline((byte) mode, (byte) keyIndex, (byte) workKeyId, key, checkValue);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

}
