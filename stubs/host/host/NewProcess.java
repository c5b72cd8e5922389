/*
 * Before each test's application is set up, resets ProcessLifecycleOwner's counters, flags and
 * registry by reflection to the state a fresh process starts with.
 */
package host;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part (Robolectric lacks it): each test's application starts in a new process, but
 * Robolectric keeps one JVM, so the process-wide ProcessLifecycleOwner would keep the activities
 * an earlier test left started and the observers of earlier applications. Before each
 * application is created this gives it a new process's owner state: no activity started, no
 * observer, not yet created (the provider that HostStandIns.install creates attaches it).
 * Registered in src/test/resources/META-INF/services.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        LifecycleOwner owner = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ReflectionHelpers.setField(owner, "mRegistry", new LifecycleRegistry(owner));
    }
}
