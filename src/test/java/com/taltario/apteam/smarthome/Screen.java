package com.taltario.apteam.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives FollowOutMain's pages under Robolectric: waits, finds the page on screen and its views, taps and presses as a user. */
public final class Screen {
    private final FollowOutMain activity;
    private final Duration step;

    /** Its waits run the clock on, 100 ms a step (the pages' own waits). */
    public Screen(FollowOutMain activity) {
        this(activity, Duration.ofMillis(100));
    }

    private Screen(FollowOutMain activity, Duration step) {
        this.activity = activity;
        this.step = step;
    }

    /**
     * Its waits keep the clock still: for pages that wait on the services' and stand-ins' threads
     * under time-outs, which a running clock would reach before the reply.
     */
    public static Screen still(FollowOutMain activity) {
        return new Screen(activity, Duration.ZERO);
    }

    /** Runs the main looper until probe gives a value (not null, not false), for up to 20 s. */
    public <T> T until(Callable<T> probe) {
        Throwable last = null;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            idle();
            try {
                T value = probe.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
            } catch (Exception | AssertionError e) {
                last = e;
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(step.isZero() ? 10 : 1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out on " + page() + "\n" + texts(activity.getWindow().getDecorView()), last);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Past the pages' double-tap guards (up to 1 s), with a layout pass. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** The page on screen now. */
    public Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The page on screen once it is of this type, resumed, with its view. */
    public <T extends Fragment> T page(Class<T> type) {
        return until(() -> {
            Fragment top = page();
            return type.isInstance(top) && top.isResumed() && top.getView() != null ? type.cast(top) : null;
        });
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(Class<? extends Fragment> type, int id) {
        return (V) page(type).getView().findViewById(id);
    }

    public String text(Class<? extends Fragment> type, int id) {
        return this.<TextView>view(type, id).getText().toString();
    }

    public void click(Class<? extends Fragment> type, int id) {
        view(type, id).performClick();
        idle();
    }

    /** The page's list once it has count rows. */
    public AdapterView<?> list(Class<? extends Fragment> type, int id, int count) {
        return until(() -> {
            AdapterView<?> list = view(type, id);
            return list.getAdapter() != null && list.getAdapter().getCount() == count ? list : null;
        });
    }

    /** Taps a row of the list, past the pages' double-tap guards. */
    public static void tap(AdapterView<?> list, int row) {
        settle();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** An entry of the options menu, opened as a user does: from the action bar, which has to show. */
    public void menu(int id) {
        if (!activity.getSupportActionBar().isShowing()) {
            throw new AssertionError("no action bar over " + page());
        }
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The showing dialog whose texts hold text, the newest if more do. */
    public Dialog dialog(String text) {
        return until(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i).isShowing() && texts(shown.get(i).getWindow().getDecorView()).contains(text)) {
                    return shown.get(i);
                }
            }
            return null;
        });
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog that shows text. */
    public void press(int text, int which) {
        press(dialog(activity.getString(text)), which);
    }

    public void press(String text, int which) {
        press(dialog(text), which);
    }

    public static void press(Dialog dialog, int which) {
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** The texts of the visible TextViews under view, each as "Class: text", one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof Button ? "Button" : view instanceof EditText ? "EditText" : "TextView")
                    .append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
