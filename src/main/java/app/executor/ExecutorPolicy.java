package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import t50.l_2;

import w50.f_2;

import x50.e_2;
import x50.h_2;
import x50.i_2;

/**
 * wrapMulti and wrapSingle choose which of a() and b() attach an executor to their result.
 */
public class ExecutorPolicy extends t50.a_2 {
    public final boolean wrapMulti;
    public final boolean wrapSingle;

    public ExecutorPolicy(boolean wrapMulti, boolean wrapSingle) {
        super(0);
        this.wrapMulti = wrapMulti;
        this.wrapSingle = wrapSingle;
    }

    public static t50.a_2 createSingle() {
        return new ExecutorPolicy(false, true);
    }

    public static t50.a_2 createMulti() {
        return new ExecutorPolicy(true, false);
    }

    /**
     * Only f_2 instances get an executor; anything else is returned unchanged. Each call creates
     * its own cached thread pool.
     */
    public static l_2 wrapWithExecutor(l_2 ds) {
        if (ds instanceof f_2) {
            f_2 teeKernel = (f_2) ds;
            teeKernel.y(new i_2() {
                public final ExecutorService executor = Executors.newCachedThreadPool();

                @Override
                public void a(Runnable task) {
                    executor.submit(task);
                }

                @Override
                public void b() {
                    try {
                        executor.shutdown();
                        // Long.MAX_VALUE nanoseconds is roughly 292 years, so this waits until
                        // every submitted task ends.
                        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException e) {
                        // If interrupted, the pool stays shut down but running tasks are no longer
                        // awaited.
                        e.printStackTrace(System.err);
                    }
                }
            });
        }
        return ds;
    }

    @Override
    public l_2 a(h_2 host, Class<?> type) throws Throwable {
        l_2 ds = host.c(type);
        if (wrapSingle) {
            ds = wrapWithExecutor(ds);
        }
        return ds;
    }

    @Override
    public l_2 b(h_2 host, Class<?>[] types) throws e_2 {
        l_2 dss = super.b(host, types);
        if (wrapMulti) {
            dss = wrapWithExecutor(dss);
        }
        return dss;
    }
}
