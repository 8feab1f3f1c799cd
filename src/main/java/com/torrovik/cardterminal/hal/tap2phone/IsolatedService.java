/*
 * Each call builds a fresh NativeHal with argument 0; isAvailable returns its availability and
 * reset calls its release.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import com.torrovik.cardterminal.hal.BaseIsolatedService;
import com.torrovik.tap2phonenative.hal.NativeHal;

public class IsolatedService implements BaseIsolatedService {


    @Override
    public boolean isAvailable() {
        NativeHal nativeHal = new NativeHal(0);
        return nativeHal.isAvailable();
    }

    @Override
    public void reset() {
        NativeHal nativeHal = new NativeHal(0);
        nativeHal.release();
    }
}
