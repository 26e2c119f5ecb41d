package com.taltario.apteam.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Drives FollowOutMain's pages under Robolectric: waits with the clock running, finds the page on screen and its views. */
public final class Screen {
    private final FollowOutMain activity;

    public Screen(FollowOutMain activity) {
        this.activity = activity;
    }

    /** Runs the main looper, the clock going on (the pages' waits), until probe holds. */
    public void until(Callable<Boolean> probe) {
        for (int i = 0; i < 6000; i++) {
            try {
                if (Boolean.TRUE.equals(probe.call())) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out on " + activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** The page on screen once it is of this type, with its view. */
    public <T extends Fragment> T page(Class<T> type) {
        until(() -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            return type.isInstance(page) && page.getView() != null;
        });
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(Class<? extends Fragment> type, int id) {
        return (V) page(type).getView().findViewById(id);
    }

    /** An entry of the options menu, opened as a user does: from the action bar, which has to show. */
    public void menu(int id) {
        if (!activity.getSupportActionBar().isShowing()) {
            throw new AssertionError("no action bar over " + activity.getSupportFragmentManager().findFragmentById(R.id.container));
        }
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void click(Class<? extends Fragment> type, int id) {
        view(type, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
