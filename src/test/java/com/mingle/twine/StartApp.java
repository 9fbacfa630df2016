package com.mingle.twine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.gson.JsonObject;
import android.support.design.widget.TabLayout;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.twine.activities.MainActivity;
import com.mingle.twine.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): runs the app in its host, Robolectric, against the backend replacement, from
 * the launcher activity; prints the activity on screen with its texts and saves a screenshot.
 * -Dstart.seed=true first creates a user and three others with photos and stores that session;
 * -Dstart.tab=N then shows tab N of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Seed.backend();
        TwineApplication app = (TwineApplication) RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property; anything but "true" skips seeding.
        if (Boolean.getBoolean("start.seed")) {
            JsonObject me = Seed.user("Alex", "male", "female");
            Seed.photo(me, "alex.jpg");
            for (String name : new String[]{"Bea", "Cleo", "Dana"}) {
                Seed.photo(Seed.user(name, "female", "male"), name.toLowerCase() + ".jpg");
            }
            Seed.signIn(app, me);
        }
        Host.prepare(app);
        // Runs for 6000 ms unless -Dstart.millis overrides it.
        Activity shown = Host.run(SplashScreenActivity.class, null, Long.getLong("start.millis", 6000));
        if (shown instanceof MainActivity && Integer.getInteger("start.tab") != null) {
            // -Dstart.tab=0..3: the tab a user taps (Meet, Rooms, Inbox, Me)
            ((TabLayout) shown.findViewById(R.id.mainTabs)).getTabAt(Integer.getInteger("start.tab")).select();
            // Keeps the looper running for 3 s of wall time so that the tab's requests can fill
            // it.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                TestUtil.waitFor(() -> true);
                Thread.sleep(50);
            }
        }
        // -Dstart.job=SignUp.guest,... : the taps a user makes from there (src/test/java/com/mingle/twine/jobs)
        for (String job : System.getProperty("start.job", "").split(",")) {
            if (!job.isEmpty()) {
                // "SignUp.guest" resolves to static SignUpJobs.guest(Activity). Each job returns
                // the activity the next job receives. A job without a dot throws
                // ArrayIndexOutOfBoundsException.
                String[] name = job.split("\\.");
                shown = (Activity) Class.forName("com.mingle.twine.jobs." + name[0] + "Jobs")
                        .getMethod(name[1], Activity.class).invoke(null, shown);
                System.out.println("Done: " + job);
            }
        }
        System.out.println("On screen: " + shown.getClass().getName());
        for (String text : Host.texts(shown)) {
            System.out.println("  " + text);
        }
        try {
            View root = shown.getWindow().getDecorView();
            // At least 1×1, because createBitmap rejects a zero size when the view was never laid
            // out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } catch (Throwable t) {
            System.out.println("No screenshot: " + t);
        }
    }
}
