/*
 * Checks a slot number and a length, then hands reads and writes of small byte records to a
 * PersistStorage service. Remote failures become a -9999 status or a null result instead of an
 * exception.
 */
package com.pos.sdk.pinpad;

import android.os.RemoteException;

import java.util.Objects;

/**
 * Persistent data accessor.
 */
public class KeyDataAccessor {

    public PersistStorage service;

    public KeyDataAccessor(PersistStorage service) {
        this.service = service;
    }

    public int writeData(int keyType, byte[] data) {
        Objects.requireNonNull(data, "'data' should not be null");

        // Only slots 0 through 26 inclusive are accepted, so 27 or -1 throws before any remote
        // call.
        if (keyType < 0 || keyType > 26) {
            throw new RuntimeException("'index' should be in the the range[0-26]");
        }
        // An empty array is rejected, and so is anything over 128 bytes. A 128-byte write passes
        // and a 129-byte one throws.
        if (data.length == 0 || data.length > 128) {
            throw new RuntimeException("'data.length' should be in the the range[1-128]");
        }

        try {
            return this.service.write(keyType, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            // On a RemoteException the trace is printed and the caller gets -9999 rather than an
            // exception.
            return -9999;
        }
    }

    public byte[] readData(int keyType, int expectedLen) {
        if (keyType < 0 || keyType > 26) {
            throw new RuntimeException("'index' should be in the the range[0-26]");
        }
        // Unlike writeData, a length of 0 is accepted here.
        if (expectedLen < 0 || expectedLen > 128) {
            throw new RuntimeException("'length' should be in the the range[0-128]");
        }

        try {
            return this.service.read(keyType, expectedLen);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

}
