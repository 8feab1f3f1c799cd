/*
 * Runs a wrapped statement and passes only if it throws the expected type or a subclass. A
 * ValueMismatchException is passed on unchanged. Any other type is wrapped in a failure.
 */
package app.statements;

import assertion.support.ValueMismatchException;

import model.Statement;

public class ExpectExceptionStatement extends Statement {

	public final Statement statement;
	public final Class<? extends Throwable> expected;

	public ExpectExceptionStatement(Statement statement, Class<? extends Throwable> expectedException) {
		super(0);
		this.statement = statement;
		expected = expectedException;
	}

	@Override
	public void evaluate() throws Exception {
		try {
			statement.evaluate();
		} catch (ValueMismatchException e) {
			throw e;
		} catch (Throwable t) {
			// isAssignableFrom accepts subclasses, so expecting IOException also passes on
			// FileNotFoundException.
			if (!expected.isAssignableFrom(t.getClass())) {
				String message = "Unexpected exception, expected<" + expected.getName() + "> but was<" + t.getClass().getName() + ">";
				throw new Exception(message, t);
			}
			return;
		}
		// Reached only when the wrapped statement returned normally.
		throw new AssertionError("Expected exception: " + expected.getName());
	}
}
