/*
 * Stores integer values under string ids; clear empties the store.
 */
package config3;

public interface ParamStore {
    void put(String id, int value);

    void clear();
}
