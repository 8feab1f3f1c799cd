package app.assertions;

import java.util.List;

import reports.TestResult;
import results.ResultTree;

public class ResultTreeBuilder {
	public final List<TestResult> results;

	public ResultTreeBuilder(List<TestResult> results) {
		this.results = results;
	}

	public ResultTree buildTree() {
		ResultTree tree = new ResultTree();
		// The builder is an inner instance bound to this tree, so every add fills the same tree
		// that is returned.
		ResultTree.Builder builder = tree.new Builder();
		for (TestResult r : results) {
			try {
				builder.add(r);
			} catch (Exception e) {
				throw new RuntimeException("I can't believe this happened");
			}
		}
		return tree;
	}
}
