package com.taltario.apteam.smarthome.entry;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.ServiceHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.cloud.CloudServer;

/**
 * The host's part for the start and the account screens: the cloud stand-in, the app's services
 * with their binders registered, FollowOutMain launched, and each EntryActivity it starts for a
 * result built from its intent, its result handed back as Android would.
 */
public final class EntryHost {
    public final CloudServer cloud;
    public final TrackService service;
    public final ActivityController<FollowOutMain> main;
    public EntryActivity entry;
    private Intent entryIntent;
    private final Set<Dialog> seen = new HashSet<>();

    public EntryHost() throws Exception {
        cloud = ServiceHost.cloud();
        service = ServiceHost.bindServices();
        // On a phone Firebase's token refresh (MyFirebaseInstanceIdService) passes the push token on;
        // no Firebase runs here, so the host hands the token in the way TravelService takes it (pauseTag).
        service.setCategory("fcm-token");
        main = Robolectric.buildActivity(FollowOutMain.class).setup();
        openEntry();
    }

    /** Builds the EntryActivity that FollowOutMain started for a result. */
    public EntryActivity openEntry() {
        entryIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        entry = Robolectric.buildActivity(EntryActivity.class, entryIntent).setup().get();
        idle();
        return entry;
    }

    /** Waits for EntryActivity to finish and hands its result to FollowOutMain. */
    public void returnResult() {
        await(() -> entry.isFinishing());
        shadowOf(main.get()).receiveResult(entryIntent, shadowOf(entry).getResultCode(),
                shadowOf(entry).getResultIntent());
        idle();
    }

    /** Drops this test's clients from TrackerService: the next test's services are new. */
    public void close() throws Exception {
        service.unregisterCallback(EntryActivity.class.getName());
        service.unregisterCallback(FollowOutMain.class.getName());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until probe gives a non-null, non-false value. */
    public static <T> T await(Callable<T> probe) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                T value = probe.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** A view of the given page of EntryActivity, once that page is on screen. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(Class<? extends Fragment> page, int id) {
        Fragment shown = await(() -> {
            Fragment f = entry.getSupportFragmentManager().findFragmentByTag(page.toString());
            return f != null && f.isResumed() ? f : null;
        });
        return (V) shown.getView().findViewById(id);
    }

    public void click(Class<? extends Fragment> page, int id) {
        view(page, id).performClick();
        idle();
    }

    public void type(Class<? extends Fragment> page, int id, String text) {
        this.<TextView>view(page, id).setText(text);
    }

    /** The next dialog shown (not seen before). */
    public Dialog dialog() {
        Dialog d = await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && !seen.contains(latest) ? latest : null;
        });
        seen.add(d);
        return d;
    }

    /** Waits for the next alert, checks its title, and taps its OK. */
    public void confirm(int title) {
        AlertDialog alert = (AlertDialog) dialog();
        if (!entry.getString(title).contentEquals(shadowOf(alert).getTitle())) {
            throw new AssertionError("alert: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
        }
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The texts of the visible TextViews and Buttons under view, one a line. */
    public static String screen(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
