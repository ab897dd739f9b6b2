/*
 * Robolectric shadow of Instrumentation with two hooks. Before the application's onCreate it
 * registers the billing service with the package manager. On each bindService it resolves the
 * intent and, for a service class it can load, registers a ServiceBinder as the binder Robolectric
 * hands the connection. The real service is built only on the binder's first query or transaction,
 * and every later call reuses the binder its onBind returned.
 */
package com.obtalin;

import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The host's part of binding a service, as Android does: a bind to a service of the app's manifest gets the
 * binder that the real service's onBind returns (the service is made on the binder's first use). Robolectric
 * alone hands the caller no binder. The app starts on a device with the Play Store's billing service
 * ({@link PlayStoreBilling}). Named in robolectric.properties.
 */
@Implements(Instrumentation.class)
public class HostInstrumentation extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) {
        // Registering first means the app can already find the billing service while its own
        // onCreate runs.
        PlayStoreBilling.install(app);
        app.onCreate();
    }

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        // An intent that resolves to nothing goes on unchanged to Robolectric's default bind.
        if (info != null && info.serviceInfo != null) {
            try {
                Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                // Registered for this intent before super runs, so the default bind then delivers
                // this binder to the connection.
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        intent, intent.getComponent(), new ServiceBinder(type, intent));
            } catch (ClassNotFoundException e) {
                // A manifest name with no class on the classpath stops the test instead of binding
                // nothing.
                throw new IllegalStateException(e);
            }
        }
        return super.bindService(intent, connection, flags);
    }

    static final class ServiceBinder extends Binder {
        private final Class<? extends Service> type;
        private final Intent intent;
        /**
         * Cached, so one service instance answers every call made through this binder.
         */
        private IBinder binder;

        ServiceBinder(Class<? extends Service> type, Intent intent) {
            this.type = type;
            this.intent = intent;
        }

        private IBinder binder() {
            if (binder == null) {
                // create() runs the service's onCreate before onBind, as on a device.
                binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
            }
            return binder;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Forwarding the local-interface query lets a caller that checks for one get the
            // service's own object, as in a same-process bind.
            return binder().queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other transactions go to the real binder, so a proxy built over this one still
            // reaches the service's onTransact.
            return binder().transact(code, data, reply, flags);
        }
    }
}
