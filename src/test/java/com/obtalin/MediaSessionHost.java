/*
 * Replaces the system's media session service with in-process proxies. The Manager shadow gives
 * each MediaSessionManager an ISessionManager proxy whose createSession builds a new Session. A
 * Session is a pair of dynamic proxies sharing its flags, metadata, state and queue: one the app's
 * MediaSession talks to, the other the one its controllers talk to. Every Controller shadow joins
 * a static list, and a session's setMetadata or setPlaybackState pushes the new value to the
 * controllers whose token binder is that session's controller proxy. Robolectric's resetter
 * empties the list between tests.
 */
package com.obtalin;

import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.media.MediaMetadata;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's media session service, as Android's system server is one: a session's controller hands the
 * session its commands and transport calls, and the session hands its controllers its metadata and state.
 * Robolectric alone answers both sides with empty stand-ins. Named in robolectric.properties.
 */
public final class MediaSessionHost {

    /**
     * Controller calls whose session callback does not follow the on-plus-name pattern;
     * sendCommand reaches onCommand, not onSendCommand.
     */
    private static final Map<String, String> CALLBACKS = Map.of("sendCommand", "onCommand",
            "skipToQueueItem", "onSkipToTrack", "sendCustomAction", "onCustomAction");

    private MediaSessionHost() {
    }

    /** Session manager whose sessions are {@link Session}s. */
    @Implements(MediaSessionManager.class)
    public static class Manager extends ShadowMediaSessionManager {
        @RealObject
        private MediaSessionManager real;

        @Implementation
        @Override
        protected void __constructor__(Context context) {
            super.__constructor__(context);
            // The manager's mService field gets a proxy where only createSession answers, with the
            // new session's ISession proxy; every other call gets null or a zero.
            ReflectionHelpers.setField(real, "mService", proxy(ISessionManager.class, (m, a) ->
                    m.getName().equals("createSession") ? new Session((String) a[0], (ISessionCallback) a[1]).session : null));
        }
    }

    /** A controller that its session's metadata and state reach. */
    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        private ISessionController binder;

        @Implementation
        @Override
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            // The token's binder is its session's controller proxy, kept so a session can find
            // this controller by identity.
            binder = ReflectionHelpers.callInstanceMethod(token, "getBinder");
            // Only forget() removes entries, so a controller keeps receiving its session's updates
            // until Robolectric resets.
            Session.controllers.add(this);
        }

        @Resetter
        public static void forget() {
            Session.controllers.clear();
        }
    }

    private static final class Session {
        /**
         * Copy-on-write: a controller built while a push walks the list does not disturb that
         * loop.
         */
        static final List<Controller> controllers = new CopyOnWriteArrayList<>();
        final Object session;
        final ISessionController controller;
        long flags;
        MediaMetadata metadata;
        PlaybackState state;
        List<MediaSession.QueueItem> queue;

        Session(String pkg, ISessionCallback callback) {
            controller = proxy(ISessionController.class, (m, a) -> {
                switch (m.getName()) {
                    case "getFlags": return flags;
                    case "getMetadata": return metadata;
                    case "getPlaybackState": return state;
                    case "getPackageName": return pkg;
                    // The queue is wrapped in the ParceledListSlice the interface returns; with no
                    // queue set, null.
                    case "getQueue": return queue == null ? null : new ParceledListSlice<>(queue);
                    default: break;
                }
                // A controller's play call maps to onPlay; the loop below picks every callback of
                // that name with two parameters more than the call had.
                String name = CALLBACKS.getOrDefault(m.getName(),
                        "on" + Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1));
                for (Method target : ISessionCallback.class.getMethods()) {
                    // The call's first argument must be the caller's package, a String; the
                    // callback takes package, pid and uid before the rest, hence the two extra
                    // parameters.
                    if (target.getName().equals(name) && target.getParameterCount() == a.length + 2
                            && a.length > 0 && a[0] instanceof String) {
                        Object[] args = new Object[a.length + 2];
                        args[0] = a[0];
                        args[1] = Process.myPid();
                        args[2] = Process.myUid();
                        // For a call (pkg, p, q) the callback gets (pkg, pid, uid, p, q): a[1]
                        // onward is copied from index 3 on.
                        System.arraycopy(a, 1, args, 3, a.length - 1);
                        target.invoke(callback, args);
                    }
                }
                // A call with no matching callback, or without a leading String, is dropped.
                return null;
            });
            session = proxy(android.media.session.ISession.class, (m, a) -> {
                switch (m.getName()) {
                    case "getController": return controller;
                    // The session writes its queue through this binder, and the lambda stores each
                    // list it receives.
                    case "getBinderForSetQueue": return new ParcelableListBinder<>(MediaSession.QueueItem.class, q -> queue = q);
                    case "resetQueue": queue = null; break;
                    // The Integer argument is unboxed and widened into the long field.
                    case "setFlags": flags = (Integer) a[0]; break;
                    case "setMetadata":
                        metadata = (MediaMetadata) a[0];
                        for (Controller c : controllers) {
                            // Identity comparison: only controllers built from this session's
                            // token get the update.
                            if (c.binder == controller) {
                                c.setMetadata(metadata);
                                // Setting the shadow's value first means the controller's getter
                                // already returns the new metadata when its callbacks run.
                                c.executeOnMetadataChanged(metadata);
                            }
                        }
                        break;
                    case "setPlaybackState":
                        state = (PlaybackState) a[0];
                        for (Controller c : controllers) {
                            if (c.binder == controller) {
                                // As with metadata, the state is stored on the controller before
                                // its callbacks run.
                                c.setPlaybackState(state);
                                c.executeOnPlaybackStateChanged(state);
                            }
                        }
                        break;
                    default: break;
                }
                return null;
            });
        }
    }

    interface Call {
        Object on(Method m, Object[] a) throws Exception;
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Call call) {
        IBinder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            // Reflection passes null for a method without arguments; an empty array lets handlers
            // use a.length.
            Object[] args = a == null ? new Object[0] : a;
            if (m.getDeclaringClass() == Object.class) {
                // equals is identity, hashCode the identity hash, and toString the interface's
                // simple name.
                return m.getName().equals("equals") ? p == args[0] : m.getName().equals("hashCode")
                        ? System.identityHashCode(p) : type.getSimpleName();
            }
            if (m.getName().equals("asBinder")) {
                return binder;
            }
            Object r = call.on(m, args);
            // Returning null from a method with a primitive return type would throw on unboxing,
            // so the type's zero is read from a new one-element array: for an int method,
            // Array.newInstance(int.class, 1) holds 0, and 0 is returned.
            return r != null || !m.getReturnType().isPrimitive() || m.getReturnType() == void.class ? r
                    : java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(m.getReturnType(), 1), 0);
        });
    }
}
