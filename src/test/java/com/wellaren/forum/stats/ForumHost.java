/*
 * Helpers that run the app's screens under Robolectric against a ForumServer. serve starts a
 * server on a forum description and points the first configured module at it. start builds an
 * activity and waits for its first load, and waitUntil runs the paused main looper so that posted
 * results are delivered. text reads what a view shows back as plain lines.
 */
package com.wellaren.forum.stats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;

import forum.server.ForumServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** What the host does for the app under Robolectric: the forum stand-in, and waiting for loads. */
final class ForumHost {
    private ForumHost() {
    }

    /** Starts the forum stand-in on a forum file and points the app's forum module at it. */
    static ForumServer serve(File forumFile) throws Exception {
        // ForumManager holds these same module objects, so the new url is used by every later
        // request. It must be set before a screen starts loading.
        ForumServer server = new ForumServer(forumFile);
        ((ApplicationContext) RuntimeEnvironment.getApplication()).config.forumModules.get(0).url = server.url();
        return server;
    }

    /** The same, on a forum given as JSON, written beside the tests' avatar file. */
    static ForumServer serve(JSONObject forum) throws Exception {
        // A new name for each call, in the directory holding the test resource avatar.png, which
        // member 7's avatar names.
        File file = new File(ForumHost.class.getResource("/avatar.png").toURI()).getParentFile().toPath().resolve("forum-" + System.nanoTime() + ".json").toFile();
        Files.write(file.toPath(), forum.toString().getBytes(StandardCharsets.UTF_8));
        return serve(file);
    }

    /** The tests' forum: members 7 (signed in as c7, t7) and 8, three posts of 7, a crowd of guests. */
    static JSONObject forum() throws JSONException {
        // Lenient JSON as org.json accepts it. The statistics test expects 2 threads, 3 posts
        // (2+1), 2 members, 1 active member (only 7 posted) and 10^18 guests, which still fits in
        // a long.
        return new JSONObject("{config: {signUpEnabled: '1', membersVisible: '1', guestSearch: false, messages: true, conversations: true, restricted: false},"
            + " members: [{id: '7', name: 'Tess', avatar: 'avatar.png'}, {id: '8', name: 'Uli'}],"
            + " threads: [{posts: [{author: '7'}, {author: '7'}]}, {posts: [{author: '7'}]}],"
            + " online: {members: ['7', '8'], guests: 1000000000000000000}, sessions: [{cookie: 'c7', token: 't7', member: '7'}]}");
    }

    /** Starts an activity as the system would, and waits until its first load has shown a result. */
    static <T extends Activity> T start(Class<T> activityClass, Intent intent, int... resultViewIds) throws InterruptedException {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Each id must exist in the set-up activity; otherwise findViewById gives null and the
        // check throws.
        waitUntil(() -> Arrays.stream(resultViewIds).anyMatch(id -> activity.findViewById(id).isShown()));
        return activity;
    }

    /** Runs the main looper until the condition holds, as the app's main thread would. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds in all. Each pass checks the condition first, then runs the posted
        // main-thread work and sleeps 5 ms while background threads go on.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Work that BaseAsyncTask posts from its thread, such as onPostExecute, runs only
            // here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts shown below a view, one a line. */
    static String text(View view) {
        // isShown also needs every ancestor to be visible, so text under a hidden parent is left
        // out. An empty TextView adds nothing.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? text + "\n" : "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
