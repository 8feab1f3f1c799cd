/*
 * No-op ParamStore that discards every put and clear call.
 */
package mpos;

import config3.ParamStore;

public class EmptyListener implements ParamStore {
    @Override
    public void put(String key, int value) {

    }

    @Override
    public void clear() {

    }
}
