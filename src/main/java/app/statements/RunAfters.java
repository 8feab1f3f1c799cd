package app.statements;

import java.util.ArrayList;
import java.util.List;

import model.Statement;

import org.junit.runners.model.FrameworkMethod;

import org.junit.runners.model.MultipleFailureException;

/**
 * Statement wrapper that runs the "after" methods once the next statement has finished.
 * - The after methods run even if the next statement fails; every error thrown is collected and reported together.
 */
public class RunAfters extends Statement {

	public final Statement next;
	public final Object target;
	public final List<FrameworkMethod> afters;

	public RunAfters(Statement next, List<FrameworkMethod> afters, Object target) {
		super(0);
		this.next = next;
		this.afters = afters;
		this.target = target;
	}

	@Override
	public void evaluate() throws Throwable {
		List<Throwable> errors = new ArrayList<Throwable>();
		try {
			next.evaluate();
		} catch (Throwable e) {
			errors.add(e);
		} finally {
			// Every after method runs even if an earlier one throws. Errors are kept in order: the
			// next statement's error first, then the afters' errors in list order.
			for (FrameworkMethod each : afters)
			try {
				each.invokeExplosively(target);
			} catch (Throwable e) {
				errors.add(e);
			}
		}
		MultipleFailureException.assertEmpty(errors);
	}
}
