/*
 * Adapts a PendingResult to a Task. toTask creates a TaskCompletionSource and registers a
 * StatusResultCallback on the pending result. On success the callback completes the task through
 * the given ResultMapper; on failure it uses the exception built by EMPTY_STATUS_FACTORY.
 * toPendingTask and toVoidTask are toTask with SetResultMapper and NullResultMapper.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;

import androidx.annotation.Keep;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Response;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

@Keep
public class PendingResults {
    /**
     * One shared factory turns failed statuses into ApiException exceptions for every task.
     */
    public static final StatusResultFactory EMPTY_STATUS_FACTORY = new EmptyStatusFactory(0);

    /**
     * The task completes with resultCallbacks itself, after the Result has been stored into it.
     */
    @Keep
    public static <R extends Result, T extends Response<R>> Task<T> toPendingTask(
            PendingResult<R> pendingResult, T resultCallbacks) {
        return toTask(pendingResult, new SetResultMapper(resultCallbacks));
    }

    @Keep
    public static <R extends Result, T> Task<T> toTask(PendingResult<R> pendingResult,
                                                      ResultMapper<R, T> resultMapper) {
        StatusResultFactory factory = EMPTY_STATUS_FACTORY;
        TaskCompletionSource<T> taskSource = new TaskCompletionSource<>();
        pendingResult.addStatusListener(new StatusResultCallback(pendingResult, taskSource, resultMapper,
                factory));
        return taskSource.getTask();
    }

    @Keep
    public static <R extends Result> Task<Void> toVoidTask(PendingResult<R> pendingResult) {
        return toTask(pendingResult, new NullResultMapper(0));
    }

    /**
     * Turns a successful Result into the value the Task completes with.
     */
    @Keep
    public interface ResultMapper<R extends Result, T> {
        @Keep
        T map(R result);
    }

    /**
     * Builds the exception that a failed status sets on the task.
     */
    public interface StatusResultFactory {
        ApiException createResult(Status status);
    }
}
