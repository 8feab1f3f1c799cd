/*
 * Helpers that start coroutines and report any failure to a continuation before rethrowing it. The
 * start methods build an unintercepted coroutine, or take a given continuation, wrap it with its
 * interceptor, and resume it with Unit through resumeCancellableWith. If a step throws, the same
 * Throwable is handed to a completion continuation as a failure result and then rethrown, so both
 * the continuation and the caller see it.
 */
package kotlinx.coroutines.intrinsics;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.InternalCoroutinesApi;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CancellableIntrinsicsKt {
   /**
    * Never returns normally: the continuation receives the failure first, then the same exception
    * is thrown to the caller.
    */
   public static final void resumeWithException(Continuation<?> continuation, Throwable exception) throws Throwable {
      continuation.resumeWith(ResultKt.createFailure(exception));
      throw exception;
   }

   /**
    * If the block succeeds, the continuation is not resumed at all; only a thrown Throwable
    * reaches it.
    */
   public static final void runCatchingResume(Continuation<?> continuation, Function0<Unit> block) {
      try {
         block.invoke();
      } catch (Throwable e) {
         continuation.resumeWith(ResultKt.createFailure(e));
         throw e;
      }
   }

   @InternalCoroutinesApi
   public static final <T> void startCoroutineCancellable(@NotNull Function1<? super Continuation<? super T>, ? extends Object> function, @NotNull Continuation<? super T> completion) {
      try {
         // The coroutine is created unintercepted, wrapped by its interceptor, then resumed with
         // Unit, with no onCancellation handler (its default). If starting throws,
         // completion gets the failure and it propagates.
         DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function, completion)), Unit.INSTANCE, null);
      } catch (Throwable e) {
         completion.resumeWith(ResultKt.createFailure(e));
         throw e;
      }
   }

   /**
    * Same path as startCoroutineCancellable, but the coroutine is built with a receiver and the
    * caller's onCancellation handler is passed on.
    */
   public static final <R, T> void startCoroutineCancellableWithReceiver(@NotNull Function2<? super R, ? super Continuation<? super T>, ? extends Object> function, R receiver, @NotNull Continuation<? super T> completion, @Nullable Function1<? super Throwable, Unit> onCancellation) {
      try {
         DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(function, receiver, completion)), Unit.INSTANCE, onCancellation);
      } catch (Throwable e) {
         completion.resumeWith(ResultKt.createFailure(e));
         throw e;
      }
   }

   // variante com onCancellation por omissão (bit 4 da máscara)
   public static void startCoroutineCancellableWithReceiver$default(Function2 function, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
      // Example: mask 5 gives 5 & 4 = 4, so onCancellation becomes null; mask 0 keeps the passed
      // handler.
      if ((mask & 4) != 0) {
         onCancellation = null;
      }

      startCoroutineCancellableWithReceiver(function, receiver, completion, onCancellation);
   }

   /**
    * No coroutine is created here; the given continuation itself is intercepted and resumed, and
    * failures go to fatalCompletion instead.
    */
   public static final void startCoroutineUnintercepted(@NotNull Continuation<? super Unit> continuation, @NotNull Continuation<?> fatalCompletion) {
      try {
         DispatchedContinuationKt.resumeCancellableWith(IntrinsicsKt.intercepted(continuation), Unit.INSTANCE, null);
      } catch (Throwable e) {
         fatalCompletion.resumeWith(ResultKt.createFailure(e));
         throw e;
      }
   }
}
