package app.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.Test;

public class SchedulerPluginsTest {

    @Test
    public void withoutHooksSchedulersPassThrough() {
        Scheduler io = Schedulers.io();
        assertSame(io, SchedulerPlugins.createScheduler(() -> io));
        assertSame(io, SchedulerPlugins.applyReturnHook(io));
    }

    @Test
    public void nullSchedulerIsRefused() {
        try {
            SchedulerPlugins.applyReturnHook(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("scheduler == null", e.getMessage());
        }
    }

    @Test
    public void callableReturningNullIsRefused() {
        try {
            SchedulerPlugins.createScheduler(() -> null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Scheduler Callable returned null", e.getMessage());
        }
    }
}
