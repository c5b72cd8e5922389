package app.scheduler;

import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

/**
 * Static hooks that can wrap scheduler creation and each scheduler handed out. With no hook set,
 * calls pass straight through.
 */
public abstract class SchedulerPlugins {

    private static volatile Function<Object, Object> initHook;
    private static volatile Function<Object, Object> returnedHook;

    static Object applyHook(Function<Object, Object> f, Object t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    /**
     * The hook receives the Callable itself, not its result, and a null from the hook is rejected.
     */
    static Scheduler applyHookToCallable(Function<Object, Object> f, Callable<Scheduler> s) {
        Scheduler result = (Scheduler) applyHook(f, s);
        if (result == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    /**
     * The null check sits inside the try, so its exception also goes through ExceptionHelper.wrapOrThrow, like any
     * failure of call().
     */
    static Scheduler callAndCheck(Callable<Scheduler> s) {
        try {
            Scheduler result = s.call();
            if (result == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return result;
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    public static Scheduler createScheduler(Callable<Scheduler> s) {
        if (s == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Read the volatile hook once, so a concurrent change cannot come between the null check
        // and the call.
        Function<Object, Object> f = initHook;
        if (f == null) {
            return callAndCheck(s);
        }
        return applyHookToCallable(f, s);
    }

    public static Scheduler applyReturnHook(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        Function<Object, Object> f = returnedHook;
        if (f == null) {
            return scheduler;
        }
        return (Scheduler) applyHook(f, scheduler);
    }
}
