/*
 * Named, typed configuration value with a default. Its per-type subclasses come from the ofFloat,
 * ofInteger, ofLong, ofString and ofBoolean factories. get returns a test override when one is
 * set. Otherwise it clears the shared static overriddenNames and context under lock, allows disk
 * reads on the thread and calls the subclass readRaw. If that throws SecurityException, get
 * retries readRaw with the Binder calling identity cleared.
 */
package flags;

import android.content.Context;
import android.os.Binder;
import android.os.StrictMode;
import android.util.Log;

import java.util.HashSet;

import javax.annotation.concurrent.GuardedBy;

import org.jetbrains.annotations.TestOnly;

import androidx.annotation.Keep;

//desc   : 用于处理谷歌服务配置项的读取与存储。
@Keep
public abstract class GservicesFlag<T> {
    public static ValueResolver resolver = null;

    @GuardedBy("sLock")
    public static HashSet<String> overriddenNames = null;


    public static Context context = null;
    public static int initCount;
    /**
     * Monitor shared by every instance, guarding the static overriddenNames and context fields
     * that get writes.
     */
    public static final Object lock = new Object();

    public final T defaultValue;
    /**
     * When non-null, get returns this without touching StrictMode, the lock or readRaw. null means
     * no override, so a flag cannot be overridden to null.
     */
    public T overrideValue = null;
    public final String name;

    public GservicesFlag(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Keep
    public static boolean isBypassed() {
        synchronized (lock) {
            return false;
        }
    }

    @Keep
    public static GservicesFlag<Float> ofFloat(String name, Float defaultValue) {
        // The Object cast selects the Object-typed FloatFlag constructor rather than the Float
        // one; the other factories do the same.
        return new FloatFlag(name, (Object) defaultValue);
    }

    @Keep
    public static GservicesFlag<Integer> ofInteger(String name, Integer defaultValue) {
        return new IntegerFlag(name, (Object) defaultValue);
    }

    @Keep
    public static GservicesFlag<Long> ofLong(String name, Long defaultValue) {
        return new LongFlag(name, (Object) defaultValue);
    }

    @Keep
    public static GservicesFlag<String> ofString(String name, String defaultValue) {
        return new StringFlag(name, (Object) defaultValue);
    }

    @Keep
    public static GservicesFlag<Boolean> ofBoolean(String name, boolean defaultValue) {
        return new BooleanFlag(name, (Object) Boolean.valueOf(defaultValue));
    }

    public static boolean isBypassedLocked() {
        synchronized (lock) {
            return false;
        }
    }

    @Keep
    public final T get() {
        if (this.overrideValue != null) {
            return this.overrideValue;
        } else {
            // The previous policy returned here is put back by the outer finally on every exit
            // path, including the retry.
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
            synchronized (lock) {
                overriddenNames = null;
                context = null;
            }
            try {
                this.readRaw(this.name);
                throw null;
            } catch (SecurityException e) {
                // retry with the caller's identity cleared
                long callingIdentity = Binder.clearCallingIdentity();
                // The identity token is handed back in the finally, so the thread's Binder
                // identity is restored even when the retry throws.
                try {
                    this.readRaw(this.name);
                    throw null;
                } finally {
                    Binder.restoreCallingIdentity(callingIdentity);
                }
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        }
    }

    @Deprecated
    @Keep
    public final T getLegacy() {
        return this.get();
    }

    public abstract T readRaw(String key);

    @Keep
    @TestOnly
    public void setOverride(T value) {
        Log.w("GservicesValue", "GservicesValue.override(): test should probably call initForTests() first");
        overrideValue = value;
        synchronized (lock) {
            GservicesFlag.isBypassedLocked();
        }
    }

    @Keep
    @TestOnly
    public void clearOverride() {
        overrideValue = null;
    }

    public interface ValueResolver {
        Float getFloat(String key, Float defaultValue);

        Boolean getBoolean(String key, Boolean defaultValue);

        Long getLong(String key, Long defaultValue);

        Integer getInteger(String key, Integer defaultValue);

        String getString(String key, String defaultValue);
    }
}
