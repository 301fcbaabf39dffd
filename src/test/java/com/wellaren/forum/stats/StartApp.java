/*
 * Runs the app under Robolectric against a forum server started from stubs/forum.json, then prints
 * the visible text of the launcher activity. The server is started first so that it is already
 * listening when the activity starts, and it is stopped only after the text has been printed.
 */
package com.wellaren.forum.stats;

import android.app.Activity;
import android.content.Intent;

import com.free.gift.cards.xot_wupfvugnjqulyexw.R;

import forum.server.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app as its host would (mvn test -Dtest=StartApp): the forum stand-in on
 * stubs/forum.json, then MainActivity from the manifest's launcher intent; prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ForumServer server = ForumHost.serve(new File("stubs/forum.json"));
        // A package with no launcher activity gives null here, which then fails on the next line.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = ForumHost.start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch, R.id.card_forum);
        System.out.println(ForumHost.text(activity.getWindow().getDecorView()));
        server.stop();
    }
}
