/*
 * Maps any Result to null; toVoidTask uses it so its Task<Void> completes with no value.
 */
package auth.internal;

import com.google.android.gms.common.api.Result;

public final class NullResultMapper implements PendingResults.ResultMapper {
	public NullResultMapper() {}

	@Override
	public final Object map(Result result) {
		return null;
	}

	public NullResultMapper(int i) {}
}
