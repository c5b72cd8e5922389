package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Host part (Robolectric lacks it): bindService reaches the app's real service. The first bind
 * creates the service named by the intent, one instance an application as on a device, and the
 * connection gets its onBind binder, posted on the main looper as Robolectric posts it. And a
 * broadcast reaches its receivers as a copy that went through a Parcel, as the system delivers it,
 * not as the sender's own objects. Registered for every test in
 * src/test/resources/robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class BoundServices extends ShadowContextImpl {

    /** The services of the current test's application; a new application starts with none. */
    private static final Map<String, Service> SERVICES = new HashMap<>();
    private static Application application;

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName name = intent.getComponent();
        if (name != null) {
            if (application != RuntimeEnvironment.getApplication()) {
                application = RuntimeEnvironment.getApplication();
                SERVICES.clear();
            }
            // The service is created whatever the flags say, even without BIND_AUTO_CREATE. On a
            // device, that flag missing leaves a service that isn't running uncreated.
            Service service = SERVICES.computeIfAbsent(name.getClassName(), BoundServices::create);
            // onBind runs on every bind here, whereas Android calls it once per intent and hands
            // later clients the same binder.
            Shadows.shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        }
        return super.bindService(intent, connection, flags);
    }

    private static Service create(String className) {
        try {
            return Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            super.sendBroadcast(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }
}
