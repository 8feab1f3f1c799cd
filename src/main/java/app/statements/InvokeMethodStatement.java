package app.statements;

import model.Statement;

import org.junit.runners.model.FrameworkMethod;

/**
 * Statement that invokes a framework method on the given target.
 */
public class InvokeMethodStatement extends Statement {

	public final FrameworkMethod method;
	public final Object target;

	public InvokeMethodStatement(FrameworkMethod testMethod, Object target) {
		super(0);
		method = testMethod;
		this.target = target;
	}

	@Override
	public void evaluate() throws Throwable {
		// Any throwable from the invoked method reaches the caller.
		method.invokeExplosively(target);
	}
}
