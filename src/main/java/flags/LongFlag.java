/*
 * Long GservicesFlag created by GservicesFlag.ofLong. Both constructors pass name and default
 * unchanged to the GservicesFlag constructor.
 */
package flags;

public final class LongFlag extends GservicesFlag {
    public LongFlag(String name, Long defaultValue) {
        super(name, defaultValue);
    }

    @Override
    public final Object readRaw(String key) {
        Long value = (Long) this.defaultValue;
        throw null;
    }

    public LongFlag(String name, Object defaultValue) {
        super(name, defaultValue);
    }
}
