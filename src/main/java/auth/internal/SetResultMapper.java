/*
 * Stores each Result into the wrapped Response and returns that same Response, so toPendingTask's
 * task completes with the caller's object.
 */
package auth.internal;

import com.google.android.gms.common.api.Response;
import com.google.android.gms.common.api.Result;

public final class SetResultMapper implements PendingResults.ResultMapper {
	public final Response resultSink;

	public SetResultMapper(Response sink) {
		this.resultSink = sink;
	}

	@Override
	public final Object map(Result result) {
		this.resultSink.setResult(result);
		return this.resultSink;
	}
}
