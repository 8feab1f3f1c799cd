/*
 * String GservicesFlag from GservicesFlag.ofString. Its readRaw casts the stored default to String
 * and throws ClassCastException for any other type.
 */
package flags;

public final class StringFlag extends GservicesFlag {
    public StringFlag(String name, String defaultValue) {
        super(name, defaultValue);
    }

    @Override
    public final Object readRaw(String key) {
        String value = (String) this.defaultValue;
        throw null;
    }

    public StringFlag(String name, Object defaultValue) {
        super(name, defaultValue);
    }
}
