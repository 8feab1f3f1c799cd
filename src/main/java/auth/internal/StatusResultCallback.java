/*
 * Completes a TaskCompletionSource once a PendingResult reports its status. On success the result
 * is mapped through resultMapper; on failure the task gets the exception from statusMapper.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StatusResultCallback implements PendingResult.StatusListener {
	public final TaskCompletionSource taskSource;
	public final PendingResults.StatusResultFactory statusMapper;
	public final PendingResults.ResultMapper resultMapper;
	public final PendingResult pendingResult;

	public StatusResultCallback(PendingResult pendingResult,
			TaskCompletionSource taskSource,
			PendingResults.ResultMapper resultMapper,
			PendingResults.StatusResultFactory statusMapper) {
		this.pendingResult = pendingResult;
		this.taskSource = taskSource;
		this.resultMapper = resultMapper;
		this.statusMapper = statusMapper;
	}

	@Override
	public final void onComplete(Status status) {
		Result result;
		if (status.isSuccess()) {
			// A zero timeout fetches the result without waiting, since the status listener runs
			// once the pending result has a status.
			result = this.pendingResult.await(0L, TimeUnit.MILLISECONDS);
			Object mapped = this.resultMapper.map(result);
			this.taskSource.setResult(mapped);
		} else {
			// The result mapper never sees a failed result; the task fails with whatever exception
			// the factory builds.
			ApiException error = this.statusMapper.createResult(status);
			this.taskSource.setException(error);
		}

	}
}
