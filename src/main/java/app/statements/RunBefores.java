/*
 * Invokes each before method on the target in list order, then the wrapped statement; the first
 * before that throws stops the rest, and the wrapped statement never runs.
 */
package app.statements;

import java.util.List;

import model.Statement;

import org.junit.runners.model.FrameworkMethod;

public class RunBefores extends Statement {

	public final Statement next;
	public final Object target;
	public final List<FrameworkMethod> befores;

	public RunBefores(Statement next, List<FrameworkMethod> befores, Object target) {
		super(0);
		this.next = next;
		this.befores = befores;
		this.target = target;
	}

	@Override
	public void evaluate() throws Throwable {
		for (FrameworkMethod before : befores) {
			before.invokeExplosively(target);
		}
		next.evaluate();
	}
}
