package com.taltario.apteam.smarthome;

import com.taltario.apteam.smarthome.entry.EntryHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README, "Start"): the cloud stand-in, the app's services with their binders, then
 * FollowOutMain launched under Robolectric; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        EntryHost host = new EntryHost();
        System.out.println("cloud stand-in: " + host.cloud.url());
        System.out.println("FollowOutMain started " + host.entry.getClass().getSimpleName()
                + " (isLogin=" + host.entry.getIntent().getBooleanExtra("isLogin", false) + "); the screen shows:");
        System.out.print(EntryHost.screen(host.entry.getWindow().getDecorView()));
        host.close();
    }
}
