/*
 * A future that callers complete themselves. The public overrides expose AbstractFuture's
 * protected set, setException and setFuture. Each returns false when the future is already
 * settled.
 */
package util.futures;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public final class SettableFuture<V> extends AbstractFuture<V> {

  /**
   * Same as the no-argument constructor.
   */
  public static <V> SettableFuture<V> create() {
    // The int argument is not read, so this constructor behaves like the no-argument one.
    return new SettableFuture<>(0);
  }

  public SettableFuture() {
    super();
  }

  @Override
  public boolean set(@Nullable V value) {
    return super.set(value);
  }

  @Override
  public boolean setException(Throwable throwable) {
    return super.setException(throwable);
  }

  @Override
  public boolean setFuture(ListenableFuture<? extends V> future) {
    return super.setFuture(future);
  }

  public SettableFuture(int marker) {
    super();
  }
}
