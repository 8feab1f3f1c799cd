/*
 * Supplies JUnit Computer policies that run tests concurrently by giving ParentRunner instances a
 * scheduler backed by a cached thread pool. JUnit's Computer.getSuite builds the top-level suite
 * and asks getRunner for each test class. wrapSingle therefore runs the children of each class
 * runner in parallel, while wrapMulti runs the class runners inside the suite in parallel.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.runner.Runner;

import org.junit.runners.ParentRunner;

import org.junit.runners.model.InitializationError;
import org.junit.runners.model.RunnerBuilder;
import org.junit.runners.model.RunnerScheduler;

public class ExecutorPolicy extends org.junit.runner.Computer {
    public final boolean wrapMulti;
    public final boolean wrapSingle;

    public ExecutorPolicy(boolean wrapMulti, boolean wrapSingle) {
        super();
        this.wrapMulti = wrapMulti;
        this.wrapSingle = wrapSingle;
    }

    /**
     * Concurrency inside each test class only; the suite still runs its classes one after another.
     */
    public static org.junit.runner.Computer createSingle() {
        return new ExecutorPolicy(false, true);
    }

    /**
     * Concurrency across test classes only; each class runs its own children in sequence.
     */
    public static org.junit.runner.Computer createMulti() {
        return new ExecutorPolicy(true, false);
    }

    /**
     * Only ParentRunner instances get an executor; anything else is returned unchanged. Each call creates
     * its own cached thread pool.
     */
    public static Runner wrapWithExecutor(Runner ds) {
        if (ds instanceof ParentRunner) {
            ParentRunner teeKernel = (ParentRunner) ds;
            teeKernel.setScheduler(new RunnerScheduler() {
                public final ExecutorService executor = Executors.newCachedThreadPool();

                @Override
                public void schedule(Runnable task) {
                    // Submission returns at once, so the runner hands over every child before any
                    // has to finish.
                    executor.submit(task);
                }

                @Override
                public void finished() {
                    // ParentRunner calls finished after scheduling all children. shutdown refuses
                    // new work and the unbounded wait blocks until the queued tests end. An
                    // interrupt ends the wait early and is only printed.
                    try {
                        executor.shutdown();
                        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace(System.err);
                    }
                }
            });
        }
        return ds;
    }

    @Override
    public Runner getRunner(RunnerBuilder host, Class<?> type) throws Throwable {
        Runner ds = host.runnerForClass(type);
        if (wrapSingle) {
            ds = wrapWithExecutor(ds);
        }
        return ds;
    }

    @Override
    public Runner getSuite(RunnerBuilder host, Class<?>[] types) throws InitializationError {
        Runner dss = super.getSuite(host, types);
        if (wrapMulti) {
            dss = wrapWithExecutor(dss);
        }
        return dss;
    }
}
