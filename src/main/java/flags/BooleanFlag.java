/*
 * Boolean GservicesFlag built by GservicesFlag.ofBoolean, whose cast to Object picks the
 * Object-typed constructor. Both constructors pass name and default to GservicesFlag.
 */
package flags;

public final class BooleanFlag extends GservicesFlag {
    public BooleanFlag(String name, Boolean defaultValue) {
        super(name, defaultValue);
    }

    @Override
    public final Object readRaw(String key) {
        Boolean value = (Boolean) this.defaultValue;
        throw null;
    }

    public BooleanFlag(String name, Object defaultValue) {
        super(name, defaultValue);
    }
}
