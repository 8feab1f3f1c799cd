package app.assertions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import reports.TestResult;
import results.ClassDescriptor;
import results.ResultParser;
import results.ResultTree;
import assertion.support.TreePrinter;

public class TestFailures {
	
	public ResultTree tree;
	
	public TestFailures (ResultTree resultTree) {
		this.tree = resultTree;
	}
	
	/**
	 * Builds the tree first, so a failure while adding any single result surfaces here as a
	 * RuntimeException.
	 */
	public TestFailures(List<TestResult> results) {
		this(new ResultTreeBuilder(results).buildTree());
	}

	public static TestFailures ofClass(Class<?> testClass) {
		return ofResult(ClassDescriptor.forClass(testClass));
	}

	public static TestFailures ofResult(ClassDescriptor descriptor) {
		return new TestFailures(new ResultParser()
				.parse(descriptor));
	}

	public int failureCount() {
		return tree.getFailures().size();
	}

	@Override
	public String toString() {
		// The printed tree is gathered in memory and decoded with the platform default charset;
		// text matchers search this output.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TreePrinter(new PrintStream(out)).print(tree);
		return out.toString();
	}
}
