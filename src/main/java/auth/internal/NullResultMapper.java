package auth.internal;

import api.Result;

public final class NullResultMapper implements PendingResults.ResultMapper {
	public NullResultMapper() {}

	@Override
	public final Object map(Result result) {
		return null;
	}

	public NullResultMapper(int i) {}
}
