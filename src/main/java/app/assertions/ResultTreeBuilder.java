/*
 * Turns a list of JUnit Failure objects into a Result by reporting each one, in list order, to the
 * listener the Result creates for itself, so the Result's getFailures() returns them.
 */
package app.assertions;

import java.util.List;

import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

public class ResultTreeBuilder {
	public final List<Failure> results;

	public ResultTreeBuilder(List<Failure> results) {
		this.results = results;
	}

	public Result buildTree() {
		Result tree = new Result();
		RunListener builder = tree.createListener();
		for (Failure r : results) {
			try {
				builder.testFailure(r);
			} catch (Exception e) {
				throw new RuntimeException("I can't believe this happened");
			}
		}
		return tree;
	}
}
