package app.scheduler;

import java.util.concurrent.Callable;

import o6.e_2;

import s6.b_2;

import t6.d_2;

/**
 * Static hooks that can wrap scheduler creation and each scheduler handed out. With no hook set,
 * calls pass straight through.
 */
public abstract class SchedulerPlugins {

    private static volatile d_2 initHook;
    private static volatile d_2 returnedHook;

    static Object applyHook(d_2 f, Object t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw b_2.a(ex);
        }
    }

    /**
     * The hook receives the Callable itself, not its result, and a null from the hook is rejected.
     */
    static e_2 applyHookToCallable(d_2 f, Callable<e_2> s) {
        e_2 result = (e_2) applyHook(f, s);
        if (result == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    /**
     * The null check sits inside the try, so its exception also goes through b_2.a, like any
     * failure of call().
     */
    static e_2 callAndCheck(Callable<e_2> s) {
        try {
            e_2 result = s.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable ex) {
            throw b_2.a(ex);
        }
    }

    public static e_2 createScheduler(Callable<e_2> s) {
        if (s == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Read the volatile hook once, so a concurrent change cannot come between the null check
        // and the call.
        d_2 f = initHook;
        if (f == null) {
            return callAndCheck(s);
        }
        return applyHookToCallable(f, s);
    }

    public static e_2 applyReturnHook(e_2 scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        d_2 f = returnedHook;
        if (f == null) {
            return scheduler;
        }
        return (e_2) applyHook(f, scheduler);
    }
}
