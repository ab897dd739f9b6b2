/*
 * Drives the app end to end inside one Robolectric test: starts the local server through StandIn,
 * launches the activity the package manager names as launcher, and lets settle() run the main
 * looper until no further activity starts. Each host.steps entry is then applied to the current
 * screen and followed by another settle(), so every click or typed text yields a printed screen
 * and a screenshot. The shots counter numbers screenshots across the whole run, so the files sort
 * in the order they were taken.
 */
package com.obtalin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's host, as Android would run it: Robolectric creates the Application from the manifest, this
 * launches the launcher activity with the launcher's intent, runs the looper through the splash, follows each
 * activity that is started, and for each screen prints its name and visible texts and saves a screenshot in
 * target/screens. -Dhost.steps="click:btn_account;type:account=aria;type:password=aria-pass;click:login" acts as a
 * user on the screen showing (view ids by name). The app talks to the local stand-in server.
 * Run: mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private int shots;

    @Test
    public void run() throws Exception {
        StandIn.server();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class to build is read from the launch intent's component, and the same intent is
        // handed to the activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through its start-up callbacks to resumed and visible before
        // settle() follows it.
        Activity screen = settle(Robolectric.buildActivity(type, launch).setup().get());
        String steps = System.getProperty("host.steps", "");
        // With "click:login;type:password=x", the first piece gives kind click and id name login,
        // the second kind type, id name password and text x; empty pieces, as from an empty
        // property or a trailing ';', are skipped, while a piece without ':' throws.
        for (String step : steps.split(";")) {
            if (step.isEmpty()) {
                continue;
            }
            String[] kv = step.split(":", 2);
            String[] target = kv[1].split("=", 2);
            // Ids are looked up by name among the app's resources, so a step names a view as its
            // layout does, without the R.id prefix.
            View view = screen.findViewById(screen.getResources().getIdentifier(target[0], "id", screen.getPackageName()));
            System.out.println("host: " + step);
            // A kind other than click or type is printed and otherwise ignored.
            if (kv[0].equals("click")) {
                view.performClick();
            } else if (kv[0].equals("type")) {
                ((TextView) view).setText(target[1]);
            }
            // settle() may return another activity that the step started, and the next step acts
            // on that one.
            screen = settle(screen);
        }
    }

    /** Runs the looper and follows started activities until the screen stays; shows it. */
    private Activity settle(Activity screen) throws Exception {
        while (true) {
            // One round advances the main looper's clock 50 times 100 ms, five seconds of app
            // time, with a short real sleep between ticks so work on other threads can post back.
            for (int i = 0; i < 50; i++) {
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            show(screen);
            // A non-null result is the activity that was started, which gets its own round; null
            // ends the loop with this screen.
            Activity next = StandIn.follow(screen);
            if (next == null) {
                return screen;
            }
            screen = next;
        }
    }

    private void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("host: screen " + screen.getClass().getName() + (screen.isFinishing() ? " (finishing)" : "") + " " + texts);
        // Measuring and laying out at a fixed 480 by 800 before drawing gives every screenshot the
        // same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The third shot of an activity class Main becomes 03-Main.png; %02d keeps up to 99 shots
        // sorting by name.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, screen.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: screenshot " + file);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not looked at.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text are listed;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
