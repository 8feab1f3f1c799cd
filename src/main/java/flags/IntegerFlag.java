/*
 * Integer GservicesFlag made by GservicesFlag.ofInteger, whose cast to Object selects the
 * Object-typed constructor over the Integer one.
 */
package flags;

public final class IntegerFlag extends GservicesFlag {
    public IntegerFlag(String name, Integer defaultValue) {
        super(name, defaultValue);
    }

    @Override
    public final Object readRaw(String key) {
        Integer value = (Integer) this.defaultValue;
        throw null;
    }

    public IntegerFlag(String name, Object defaultValue) {
        super(name, defaultValue);
    }
}
