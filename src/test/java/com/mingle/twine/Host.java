package com.mingle.twine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mingle.inbox.services.InboxService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the phone does for the app under Robolectric: it grants the permissions the user would,
 * connects the bound inbox service, starts the activities the app asks for (the one beneath stops
 * until they close) and runs the main looper.
 */
public final class Host {
    /** The activity that each one shown by follow covers: it is stopped until that one closes. */
    private static final Map<Activity, Activity> covered = new WeakHashMap<>();

    private Host() {
    }

    public static void prepare(Application app) throws Exception {
        // A fresh event bus for this run of the app (the library keeps one per process).
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The app was made before the settings pointed at the backend replacement: its clients are built again.
        ((TwineApplication) app).getRetrofitHelper().init();
        ((TwineApplication) app).getInboxManager().initConnector();
        // These are granted up front, so runtime permission checks pass without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        InboxService service = Robolectric.buildService(InboxService.class).create().get();
        // Once this is set, bindService for InboxService connects the app to this instance's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InboxService.class), service.onBind(null));
    }

    /** Starts the activity, then follows each activity it starts, until the screen settles or the class is shown. */
    public static Activity run(Class<? extends Activity> first, Class<? extends Activity> until, long millis) throws Exception {
        return follow(Robolectric.buildActivity(first).setup().get(), until, millis);
    }

    /** From the activity on screen, follows each activity it starts until the screen settles or the class is shown. */
    public static Activity follow(Activity current, Class<? extends Activity> until, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // With until null, only the deadline ends the loop, so it runs for the full millis.
        while (System.currentTimeMillis() < end && (until == null || !until.isInstance(current))) {
            TestUtil.waitFor(() -> true);
            Intent next = shadowOf(current).getNextStartedActivity();
            // An intent with no component is taken off the queue and dropped, so such launches are
            // never followed.
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // The Activity's own Instrumentation, read by reflection.
                Instrumentation i = ReflectionHelpers.getField(current, "mInstrumentation");
                // The order follows the platform: the old activity pauses, the new one is created,
                // started and resumed, and only then does the old one stop.
                i.callActivityOnPause(current);
                Activity shown = Robolectric.buildActivity(cls, next).setup().get();
                i.callActivityOnStop(current);
                // Weak keys, so an activity that is never closed does not keep itself or the one
                // beneath it alive.
                covered.put(shown, current);
                current = shown;
            } else {
                // Polls every 20 ms until the deadline.
                Thread.sleep(20);
            }
        }
        return current;
    }

    /**
     * What the phone does after finish(): the activity pauses, the one it covered comes back (restarted, started and
     * resumed), and only then the closed one stops and is destroyed.
     */
    public static void close(Activity closed) throws Exception {
        Instrumentation i = ReflectionHelpers.getField(closed, "mInstrumentation");
        i.callActivityOnPause(closed);
        Activity back = covered.remove(closed);
        // A covered activity that is already finishing is not brought back.
        if (back != null && !back.isFinishing()) {
            i.callActivityOnRestart(back);
            i.callActivityOnStart(back);
            i.callActivityOnResume(back);
        }
        // The closed activity stops only after the covered one has resumed, which is the platform
        // order.
        i.callActivityOnStop(closed);
        i.callActivityOnDestroy(closed);
        TestUtil.waitFor(() -> true);
    }

    /** The texts a user sees on the activity, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree. Parents are read before their
        // children, and empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
