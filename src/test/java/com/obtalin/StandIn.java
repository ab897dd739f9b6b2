package com.obtalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obtalin.activity.AccountLoginActivity;
import com.obtalin.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/**
 * Test support: starts the stand-in server once and points the app's one setting at it, runs the main
 * looper (100 ms of the app's clock a step) until a condition holds, and starts an activity the app asked for as Android would.
 */
public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    public static synchronized StandInServer server() throws java.io.IOException {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("api.url", server.baseUrl());
            System.setProperty("improto.port", String.valueOf(server.imPort()));
        }
        return server;
    }

    public static void await(String what, BooleanSupplier done) {
        await(what, 20, done);
    }

    /** Waits up to the given seconds of real time (a whole song sung in real time takes longer than the usual 20). */
    public static void await(String what, int seconds, BooleanSupplier done) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the next activity that {@code from} asked for, or returns null when it asked for none. */
    public static Activity follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
        }
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in on the account login screen, as a user types it, and returns the main screen that follows. */
    public static MainActivity signIn(String account, String password) {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        Activity[] next = new Activity[1];
        // The login waits its turn behind the app's other requests (four run at a time), which take long on a busy machine.
        await("the main screen", 60, () -> (next[0] = follow(login)) instanceof MainActivity);
        return (MainActivity) next[0];
    }
}
