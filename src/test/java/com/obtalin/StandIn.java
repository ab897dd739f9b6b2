package com.obtalin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braderix.login.LoginWay;
import com.database.RcDatabase;
import com.obtalin.activity.AccountLoginActivity;
import com.obtalin.activity.MainActivity;
import com.obtalin.controller.LoginController;
import com.obtalin.im.IMProtoControler;
import com.obtalin.im.utils.ChatMsgHelper;
import com.obtalin.im.utils.IMFriendsManager;
import com.obtalin.manager.ActivityManager;
import com.obtalin.manager.UserInfoManager;
import com.obtalin.util.StrCacheManager;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.alravex.dplayer.DPlayer;
import de.greenrobot.event.EventBus;
import stubs.server.StandInServer;

/**
 * Test support: starts the stand-in server once and points the app's one setting at it, runs the main
 * looper (100 ms of the app's clock a step) until a condition holds, and starts an activity the app asked for as Android would.
 * Each test runs the app as a new process ({@link NewProcess}, {@link MainQueue}).
 */
public final class StandIn {

    /**
     * Started lazily by server() and shared by every test class in the same JVM; this class never
     * stops it.
     */
    private static StandInServer server;

    private StandIn() {
    }

    /**
     * Synchronized so that two callers cannot both see null and start two servers.
     */
    public static synchronized StandInServer server() throws java.io.IOException {
        if (server == null) {
            // Port 0 lets the server choose a free port, so the real URL and chat port are known
            // only after start and are published from the server's own answers.
            server = StandInServer.start(0);
            System.setProperty("api.url", server.baseUrl());
            System.setProperty("improto.port", String.valueOf(server.imPort()));
        }
        return server;
    }

    /** Waits up to 60 s of real time: a loaded machine (two cores, or two builds at once) answers slower than a phone. */
    public static void await(String what, BooleanSupplier done) {
        await(what, 60, done);
    }

    /** Waits up to the given seconds of real time (a whole song sung in real time takes longer than the usual 60). */
    public static void await(String what, int seconds, BooleanSupplier done) {
        // The deadline is real wall-clock time, while each step moves the app's clock on by 100
        // ms. A 60 s wait makes at most about 60000 / 20 = 3000 passes, so the app can see up to
        // roughly 300 s of its own time, and less when the looper work itself is slow.
        long end = System.currentTimeMillis() + seconds * 1000L;
        // The condition is checked before the first step, so a condition that already holds
        // returns without moving the looper at all.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idleFor runs every main-looper task due within the next 100 ms of the shadow clock,
            // delayed ones included, so the app's timers fire without any real waiting.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives background threads (network, database) time to finish
                // and post their results before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the next activity that {@code from} asked for, or returns null when it asked for none. */
    public static Activity follow(Activity from) {
        // Each call consumes the intent it returns, so two calls start two different activities or
        // return null. The activity's own record is checked first; intents started from a
        // non-activity context are recorded on the Application, which is the fallback.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
        }
        // An implicit intent without a component counts as no request: it is consumed but nothing
        // is started.
        if (next == null || next.getComponent() == null) {
            return null;
        }
        try {
            // The named class must be an Activity subclass on the test classpath; otherwise
            // asSubclass throws ClassCastException, and an unknown name becomes an AssertionError.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The started intent is passed on so the new activity sees its extras and data;
            // setup() takes it through create, start, post-create, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The system photo picker, then the crop screen the app opens where it crops: answers the picker that {@code screen}
     * opened with a 300x200 picture (a content link with its type, as the picker hands one) and hands the crop's result back.
     */
    public static void pickPicture(Activity screen, boolean crops) throws IOException {
        // A real PNG is written into the screen's cache directory so that the FileProvider link
        // below resolves to a file that exists.
        File picture = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // Waits until the screen has started the picker for a result; other for-result intents it
        // started in the meantime are consumed and skipped.
        Intent picker = startedForResult(shadow, "the photo picker", i -> MediaStore.ACTION_PICK_IMAGES.equals(i.getAction()));
        // The reply is RESULT_OK with a content URI from the app's file provider, which is what
        // the screen's result handler receives from a real picker.
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(screen, "app.alravex.fileprovider", picture)));
        // Without cropping, the picker's answer is all the screen waits for.
        if (!crops) {
            return;
        }
        // The crop request is recognised by uCrop's input-URI extra rather than by its component.
        // It is then run as a real UCropActivity, and the result code and intent that activity set
        // are handed back unchanged.
        Intent crop = startedForResult(shadow, "the crop screen", i -> i.hasExtra(UCrop.EXTRA_INPUT_URI));
        ShadowActivity cropped = Shadows.shadowOf(Robolectric.buildActivity(UCropActivity.class, crop).setup().get());
        shadow.receiveResult(crop, cropped.getResultCode(), cropped.getResultIntent());
    }

    /**
     * Polls through await and returns the first for-result intent that which accepts, discarding
     * the ones it rejects. The one-element array holds the match across passes, because a lambda
     * can capture only effectively final locals.
     */
    private static Intent startedForResult(ShadowActivity shadow, String what, Predicate<Intent> which) {
        Intent[] found = new Intent[1];
        await(what, () -> {
            // The loop stops either when a match is stored or when no recorded intent is left; a
            // rejected intent sets found[0] back to null, so the search goes on.
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadow.getNextStartedActivityForResult()) != null; ) {
                found[0] = which.test(i.intent) ? i.intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The row at position, once the list is laid out on a phone's screen. */
    public static View row(RecyclerView list, int position) {
        // Measuring and laying out at 1080x1920 makes the RecyclerView create and bind the rows
        // that fit. For a position outside that screen, findViewHolderForAdapterPosition returns
        // null and this method throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs in on the account login screen, as a user types it, and returns the main screen that follows. */
    public static MainActivity signIn(String account, String password) {
        // The fields are filled with setText and the button is clicked, so the login runs through
        // the screen's own click handler and request path.
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // Each pass calls follow, which starts and consumes whatever the login screen asked for
        // next. Only a MainActivity ends the wait, so the cast below cannot fail.
        Activity[] next = new Activity[1];
        // The login waits its turn behind the app's other requests (four run at a time), which take long on a busy machine.
        await("the main screen", () -> (next[0] = follow(login)) instanceof MainActivity);
        return (MainActivity) next[0];
    }

    /**
     * Before each test, as a new process on a fresh install: the app starts again on the test's own Application
     * (its own files, settings and database), with no screens (nor their event subscriptions), player, media
     * controllers, file links, chat session, chats, friends, user infos, login or font size of an earlier test. Named in META-INF/services.
     */
    public static final class NewProcess implements TestEnvironmentLifecyclePlugin {
        /**
         * Robolectric calls this before each test's Application is created. Clearing the static
         * singletons makes the app build them again against the new Application instead of reusing
         * objects tied to the earlier test's context and files.
         */
        @Override
        public void onSetupApplicationState() {
            AppApplication.application = null;
            Configure.instance = null;
            // The static activity list is cleared on its own, separately from dropping the
            // manager, so screens of the earlier test are not carried into this one.
            ActivityManager.activities.clear();
            ActivityManager.instance = null;
            DPlayer.instance = null;
            RcDatabase.instance = null;
            ChatMsgHelper.instance = null;
            IMFriendsManager.instance = null;
            StrCacheManager.instance = null;
            UserInfoManager.instance = null;
            LoginController.instance = null;
            LoginWay.WAY_CACHE.clear();
            AppFontManager.instance = null;
            MediaSessionHost.Controller.forget();
            // FileProvider keeps a static cache of path rules keyed by authority; an empty map
            // makes links resolve against the new test's directories.
            ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
            // The static field is read directly instead of through a getter, so only an instance
            // that already exists is touched, and it is logged out to end the earlier chat
            // session.
            IMProtoControler chat = ReflectionHelpers.getStaticField(IMProtoControler.class, "instance");
            if (chat != null) {
                chat.logout();
            }
            // defaultInstance is read directly as well, so a bus is not created here just to be
            // cleared.
            EventBus bus = ReflectionHelpers.getStaticField(EventBus.class, "defaultInstance");
            // Without a bus there are no subscribers, and the empty map keeps the loop below from
            // running.
            Map<Object, ?> subscribers = bus == null ? Map.of() : ReflectionHelpers.getField(bus, "typesBySubscriber");
            if (bus != null) {
                // A main-thread event the ended test posted was dropped with its looper; the poster would wait for it forever.
                ReflectionHelpers.setField(ReflectionHelpers.getField(bus, "mainThreadPoster"), "handlerActive", false);
            }
            // Iterates over a copy because unregister removes entries from the map being read.
            // Only activities, fragments and views are unregistered; every other subscriber stays
            // on the bus.
            for (Object screen : new ArrayList<>(subscribers.keySet())) {
                if (screen instanceof Activity || screen instanceof Fragment || screen instanceof View) {
                    bus.unregister(screen);
                }
            }
        }
    }

    /**
     * Between two tests no app runs: what the threads of the ended test post to the main looper then (a late
     * network reply) is lost as with an ended process, instead of running in the next test's set-up, where no
     * app exists. Named in robolectric.properties.
     */
    @Implements(value = MessageQueue.class, isInAndroidSdk = false)
    public static class MainQueue extends ShadowPausedMessageQueue {
        /**
         * The real queue this shadow stands behind. Every MessageQueue uses this shadow, so the
         * check below compares it with the main looper's queue.
         */
        @RealObject
        private MessageQueue queue;

        @Implementation
        @Override
        protected boolean enqueueMessage(Message msg, long when) {
            // A message is dropped only when all three conditions hold: no activity thread exists
            // (the gap between tests), the target is the main queue, and the poster is another
            // thread. The false result reaches the poster as the return value of its send call.
            // Posts made from the main thread itself, and posts to other loopers, go through
            // unchanged.
            if (RuntimeEnvironment.getActivityThread() == null && queue == Looper.getMainLooper().getQueue()
                    && Thread.currentThread() != Looper.getMainLooper().getThread()) {
                return false;
            }
            return super.enqueueMessage(msg, when);
        }
    }
}
