package app.statements;

import model.Statement;

/**
 * Statement that always throws the given error when evaluated.
 */
public class FailStatement extends Statement {

	public final Throwable error;

	public FailStatement(Throwable error) {
		super(0);
		this.error = error;
	}

	@Override
	public void evaluate() throws Throwable {
		// The same instance is thrown each time, so its stack trace is the one recorded at
		// construction.
		throw error;
	}
}
