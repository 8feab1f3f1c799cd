/*
 * Float GservicesFlag built by GservicesFlag.ofFloat through the Object-typed constructor. Its
 * readRaw casts the stored default to Float.
 */
package flags;

public final class FloatFlag extends GservicesFlag {
    public FloatFlag(String name, Float defaultValue) {
        super(name, defaultValue);
    }

    @Override
    public final Object readRaw(String key) {
        Float value = (Float) this.defaultValue;

        throw null;
    }

    public FloatFlag(String name, Object defaultValue) {
        super(name, defaultValue);
    }
}
