package auth.internal;

import api.Result;
import api.ResultCallbacks;

public final class SetResultMapper implements PendingResults.ResultMapper {
	public final ResultCallbacks resultSink;

	public SetResultMapper(ResultCallbacks sink) {
		this.resultSink = sink;
	}

	@Override
	public final Object map(Result result) {
		this.resultSink.setResult(result);
		return this.resultSink;
	}
}
