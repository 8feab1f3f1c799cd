/*
 * Reports one test's lifecycle to a JUnit RunNotifier under a fixed Description. start, finish and
 * cancel fire the started, finished and ignored events, and a ValueMismatchException becomes an
 * assumption failure. report unpacks a MultipleFailureException by calling itself on each part, so
 * nested ones are flattened and each leaf throwable fires its own test failure.
 */
package errors;

import assertion.support.ValueMismatchException;

import org.junit.runner.Description;

import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;

import org.junit.runners.model.MultipleFailureException;

public class ErrorReporter {

	public final RunNotifier eventBus;

	public final Description key;

	public ErrorReporter (RunNotifier bus, Description key) {
		this.eventBus = bus;
		this.key = key;
	}

	public void onEvent(ValueMismatchException e) {
    	eventBus.fireTestAssumptionFailed(new Failure(key, e));
    }

	//结果报告（存在多重失败）
	public void report(Throwable error) {
		if (error instanceof MultipleFailureException) {
            reportAll((MultipleFailureException) error);
        } else {
            Failure res = new Failure(key, error);
            eventBus.fireTestFailure(res);
        }
    }

	public final void reportAll(MultipleFailureException multipleFailures) {
		for (Throwable e : multipleFailures.getFailures()) {
			report(e);
		}
	}

	public void start() {
		eventBus.fireTestStarted(key);
	}

	public void finish() {
		eventBus.fireTestFinished(key);
	}

	public void cancel() {
		eventBus.fireTestIgnored(key);
	}

}
