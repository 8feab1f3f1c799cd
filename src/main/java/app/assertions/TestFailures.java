/*
 * Wraps a JUnit Result, obtained either by running a test class or request through JUnitCore or by
 * rebuilding one from a list of failures. failureCount() and toString() are what FailureMatchers
 * checks.
 */
package app.assertions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class TestFailures {
	
	public Result tree;
	
	public TestFailures (Result resultTree) {
		this.tree = resultTree;
	}
	
	public TestFailures(List<Failure> results) {
		this(new ResultTreeBuilder(results).buildTree());
	}

	public static TestFailures ofClass(Class<?> testClass) {
		return ofResult(Request.aClass(testClass));
	}

	public static TestFailures ofResult(Request descriptor) {
		return new TestFailures(new JUnitCore()
				.run(descriptor));
	}

	public int failureCount() {
		return tree.getFailures().size();
	}

	@Override
	public String toString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// TextListener writes its end-of-run report (time, failures, summary) into the buffer,
		// which becomes the returned text.
		new TextListener(new PrintStream(out)).testRunFinished(tree);
		return out.toString();
	}
}
