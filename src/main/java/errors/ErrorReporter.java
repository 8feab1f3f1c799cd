package errors;

import assertion.support.ValueMismatchException;

import transaction.TransactionKey;

import notification.EventBus;
import notification.TestResult;

import failures.MultipleFailures;

/**
 * Turns test outcomes for one transaction key into events on the bus.
 */
public class ErrorReporter {

	public final EventBus eventBus;

	public final TransactionKey key;

	public ErrorReporter (EventBus bus, TransactionKey key) {
		this.eventBus = bus;
		this.key = key;
	}

	/**
	 * Value mismatches go out through postEvent, not postFailure.
	 */
	public void onEvent(ValueMismatchException e) {
    	eventBus.postEvent(new TestResult(key, e));
    }

	//结果报告（存在多重失败）
	public void report(Throwable error) {
		// A MultipleFailures is unpacked and each failure posted separately; nested ones are
		// flattened by the recursion through reportAll.
		if (error instanceof MultipleFailures) {
            reportAll((MultipleFailures) error);
        } else {
            TestResult res = new TestResult(key, error);
            eventBus.postFailure(res);
        }
    }

	public final void reportAll(MultipleFailures multipleFailures) {
		for (Throwable e : multipleFailures.getFailures()) {
			report(e);
		}
	}

	public void start() {
		eventBus.postStarted(key);
	}

	public void finish() {
		eventBus.postFinished(key);
	}

	public void cancel() {
		eventBus.postCancelled(key);
	}

}
