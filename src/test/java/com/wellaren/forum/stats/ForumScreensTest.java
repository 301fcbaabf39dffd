/*
 * Drives the account screen of MainActivity and the statistics screen of ForumStatisticsActivity
 * against a ForumServer running the test forum, each started as the app starts it. The tests check
 * card text, the screens and extras that rows open, toasts, menu items and theme colours. Each
 * test alters a key or two of ForumHost.forum and serves it through a helper, which also records
 * the server for stopServer. Module 1 is taken to be the config's first module, the one serve
 * points at the server.
 */
package com.wellaren.forum.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.gift.cards.xot_wupfvugnjqulyexw.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModuleStore;

import forum.server.ForumServer;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.view.CardViewNative;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Both screens against the forum stand-in, started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest {
    /**
     * The Robolectric application, whose onCreate has already read config.json and built the
     * manager and the preferences.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * The same object the screens load into, so tests can read its user after a sign-out.
     */
    private final ForumModuleStore module = app.forumManager.getModule(1);
    private ForumServer server;

    /**
     * Stops the last server a helper recorded; a test that serves twice stops the first server
     * itself.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns once either the statistics card or the empty view is shown.
     */
    private Activity statistics(JSONObject forum) throws Exception {
        server = ForumHost.serve(forum);
        Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        return ForumHost.start(ForumStatisticsActivity.class, intent, R.id.card_statistics_stats, R.id.empty);
    }

    private MainActivity account(JSONObject forum, boolean sessionStored) throws Exception {
        server = ForumHost.serve(forum);
        // Stored before the activity starts, because the account screen restores a stored session
        // on its first load.
        if (sessionStored) {
            app.preferences.setForumCookie(module, "c7");
            app.preferences.setForumToken(module, "t7");
        }
        // A null intent, as from the launcher; the wait ends when the forum card shows.
        return ForumHost.start(MainActivity.class, null, R.id.card_forum);
    }

    private static ForumAccountFragment fragment(MainActivity activity) {
        // MainActivity adds the account fragment to the content view, so it is found under that
        // id.
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String cards(Activity activity) {
        // Account card text followed by forum card text.
        return ForumHost.text(activity.findViewById(R.id.card_account)) + ForumHost.text(activity.findViewById(R.id.card_forum));
    }

    private static void refreshNavigation(MainActivity activity) {
        activity.refreshNavigation();
        // Idling lets a menu rebuild posted to the main thread run before the test reads the menu.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int iconOf(MenuItem item) {
        // The drawable resource the icon was created from, as Robolectric's shadow records it.
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    @Test
    public void statisticsShowGroupedCountsCutLongValuesAndToastThemWhole() throws Exception {
        Activity activity = statistics(ForumHost.forum());
        ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        // Online is 10^18 guests plus 2 members. Long values are grouped with commas and cut to
        // their first 19 characters followed by "...".
        assertEquals("Statistics\nThreads\n2\nPosts\n3\nMembers\n2\nActive members\n1\nOnline\n1,000,000,000,000,0...\n"
            + "Guests online\n1,000,000,000,000,0...\n", ForumHost.text(card));
        // Child 0 is the header and children 1 to 6 are the rows in order, so child 5 is Online;
        // its toast shows the whole value.
        card.getChildAt(5).performClick();
        assertEquals("1,000,000,000,000,000,002", ShadowToast.getTextOfLatestToast());
        // One second of looper time after the load, the progress view must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void statisticsKeepOnlyTheCountsTheServerGave() throws Exception {
        JSONObject forum = ForumHost.forum();
        // Without the online object neither online count is given, so those two rows are dropped
        // rather than shown empty.
        forum.remove("online");
        Activity activity = statistics(forum);
        assertEquals("Statistics\nThreads\n2\nPosts\n3\nMembers\n2\nActive members\n1\n", ForumHost.text(activity.findViewById(R.id.card_statistics_stats)));
    }

    @Test
    public void aRefusalToastsTheServersMessageAndAnUnreachableServerStaysSilent() throws Exception {
        JSONObject forum = ForumHost.forum();
        // A restricted forum refuses the statistics to a guest; the screen shows the empty view
        // and toasts the server's message.
        forum.getJSONObject("config").put("restricted", true);
        Activity activity = statistics(forum);
        View empty = activity.findViewById(R.id.empty);
        assertTrue(empty.isShown());
        assertFalse(activity.findViewById(R.id.card_statistics_stats).isShown());
        assertEquals("This forum is open to members only", ShadowToast.getTextOfLatestToast());
        // With the server gone the reload fails. Hiding the empty view first lets the wait see the
        // reload's own result.
        server.stop();
        empty.setVisibility(View.GONE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        ForumHost.waitUntil(empty::isShown);
        // Still one toast, so a server that cannot be reached brings up the empty view without a
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void refreshAndResult111ReloadOnlyOnceTheLoadHasFinished() throws Exception {
        Activity activity = statistics(ForumHost.forum());
        CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
        View progress = activity.findViewById(R.id.progress);
        Card first = card.getCard();
        // The first refresh starts a load and shows the progress view.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Hidden by hand so the next check can tell whether a second refresh restarted the load.
        progress.setVisibility(View.GONE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // A refresh while a load is running does nothing, so the view stays hidden.
        assertEquals(View.GONE, progress.getVisibility());
        // Each finished load puts a new Card object on the view, so a changed reference marks a
        // reload.
        ForumHost.waitUntil(() -> card.getCard() != first);
        Card second = card.getCard();
        Intent intent = new Intent(app, ForumSignInActivity.class);
        ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content).startActivityForResult(intent, 111);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        ForumHost.waitUntil(() -> card.getCard() != second);

        // The account screen's refresh likewise swaps its card once that reload finishes.
        MainActivity main = ForumHost.start(MainActivity.class, null, R.id.card_forum);
        CardViewNative accountCard = main.findViewById(R.id.card_account);
        Card shown = accountCard.getCard();
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        ForumHost.waitUntil(() -> accountCard.getCard() != shown);
    }

    @Test
    public void signedOutCardsOfferSignInSignUpPeopleAndStatistics() throws Exception {
        MainActivity activity = account(ForumHost.forum(), false);
        // A guest with signUpEnabled and membersVisible at "1" sees Sign in, Sign up and People.
        assertEquals("Account\nSign in\nSign up\nForum\nPeople\nStatistics\n", cards(activity));
        ViewGroup card = activity.findViewById(R.id.card_account);
        ImageView avatar = card.findViewById(R.id.card_header_ico);
        // Without a user, the header shows the light default avatar.
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // Child 1 is Sign in and child 2 is Sign up, below the header at child 0.
        card.getChildAt(1).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        card.getChildAt(2).performClick();
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Sign in uses request code 3 and sign-up uses 7, each carrying module 1.
        assertEquals(3, signIn.requestCode);
        assertEquals(1L, signIn.intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
        assertEquals(1L, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void guestsSeeSignUpAndPeopleOnlyWhenTheConfigSaysOne() throws Exception {
        JSONObject forum = ForumHost.forum();
        // Both keys at "0" hide Sign up and People from a guest.
        forum.getJSONObject("config").put("signUpEnabled", "0").put("membersVisible", "0");
        assertEquals("Account\nSign in\nForum\nStatistics\n", cards(account(forum, false)));
    }

    @Test
    public void signedInUsersSeePeopleAndTheRowsTheForumOffers() throws Exception {
        JSONObject forum = ForumHost.forum();
        // membersVisible at "0" does not hide People from a signed-in user, while messages and
        // conversations at false drop their rows.
        forum.getJSONObject("config").put("membersVisible", "0").put("messages", false).put("conversations", false);
        assertEquals("Tess\nProfile\nSign out\nForum\nPeople\nStatistics\n", cards(account(forum, true)));
    }

    @Test
    public void aRestrictedForumHidesPeopleEvenFromSignedInUsers() throws Exception {
        JSONObject forum = ForumHost.forum();
        // restricted hides People, while Statistics stays.
        forum.getJSONObject("config").put("restricted", true);
        assertEquals("Tess\nMessages\nConversations\nProfile\nSign out\nForum\nStatistics\n", cards(account(forum, true)));
    }

    @Test
    public void aStoredSessionIsRestoredAndItsMemberShown() throws Exception {
        MainActivity activity = account(ForumHost.forum(), true);
        // The stored session c7 belongs to member 7, Tess, so her name heads the card with every
        // signed-in row.
        assertEquals("Tess\nMessages\nConversations\nProfile\nSign out\nForum\nPeople\nStatistics\n", cards(activity));
        // The screen copied the stored cookie and token into the manager.
        assertEquals("c7", app.forumManager.sessionCookie);
        assertEquals("t7", app.forumManager.sessionToken);
        ImageView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // The avatar comes separately from the cards, so the test waits for a bitmap to replace
        // the header drawable.
        ForumHost.waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void rowsOpenTheirScreensForTheModule() throws Exception {
        MainActivity activity = account(ForumHost.forum(), true);
        ViewGroup account = activity.findViewById(R.id.card_account);
        ViewGroup forum = activity.findViewById(R.id.card_forum);
        // Messages and Conversations are account rows 1 and 2 and Profile is row 3; People and
        // Statistics are forum rows 1 and 2. Rows are paired with screens by index.
        View[] rows = {account.getChildAt(1), account.getChildAt(2), forum.getChildAt(1), forum.getChildAt(2), account.getChildAt(3)};
        Class<?>[] screens = {ForumMessageActivity.class, ForumConversationActivity.class, ForumPeopleActivity.class, ForumStatisticsActivity.class, ForumProfileActivity.class};
        Intent intent = null;
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            intent = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        }
        // After the loop, intent is Profile's, which also carries the signed-in user's name and
        // id.
        assertEquals("Tess", intent.getStringExtra("ARG_USER_NAME"));
        assertEquals("7", intent.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void signOutAsksAndYesEndsTheSessionHereAndOnTheServer() throws Exception {
        JSONObject forum = ForumHost.forum();
        // A second session, c8 for member 8, is used by the second half of the test.
        forum.getJSONArray("sessions").put(new JSONObject("{cookie: 'c8', token: 't8', member: '8'}"));
        MainActivity activity = account(forum, true);
        ForumAccountFragment fragment = fragment(activity);
        // Builds the menu so that searchMenuItem is set; a signed-in user sees it even though
        // guestSearch is false.
        refreshNavigation(activity);
        MenuItem search = fragment.searchMenuItem;
        assertTrue(search.isVisible());
        // Child 4 is Sign out, after the header, Messages, Conversations and Profile.
        View signOut = ((ViewGroup) activity.findViewById(R.id.card_account)).getChildAt(4);
        signOut.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dismisses the question and keeps the user signed in.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(module.isSignedIn());
        signOut.performClick();
        // Yes, once the looper has run, leaves the module without a user and the preferences
        // without a cookie or token.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(module.user);
        assertNull(app.preferences.getForumCookie(module));
        assertNull(app.preferences.getForumToken(module));
        // The manager's session is cleared and the menu is rebuilt with a new search item, hidden
        // again for a guest.
        ForumHost.waitUntil(() -> app.forumManager.sessionCookie == null && fragment.searchMenuItem != search);
        assertFalse(fragment.searchMenuItem.isVisible());
        // Sending the old session again finds no user, so the server ended it as well.
        app.forumManager.setSession("c7", "t7");
        app.forumManager.loadUser(1);
        assertNull(module.user);

        // In a host other than MainActivity, sign-out works the same.
        app.forumManager.setSession(null, null);
        // A plain AppCompatActivity has no refreshNavigation, and the stored session here is
        // member 8's.
        app.preferences.setForumCookie(module, "c8");
        app.preferences.setForumToken(module, "t8");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ForumAccountFragment hosted = new ForumAccountFragment();
        hosted.setArguments(fragment.getArguments());
        // commitNow attaches the fragment before the wait begins.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hosted).commitNow();
        ForumHost.waitUntil(() -> host.findViewById(R.id.card_account).isShown());
        ((ViewGroup) host.findViewById(R.id.card_account)).getChildAt(4).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(module.user);
        ForumHost.waitUntil(() -> app.forumManager.sessionCookie == null);
    }

    @Test
    public void guestSearchShowsTheSearchWhoseQueryOpensTheSearchScreen() throws Exception {
        JSONObject forum = ForumHost.forum();
        // guestSearch lets a signed-out user see the search item.
        forum.getJSONObject("config").put("guestSearch", true);
        MainActivity activity = account(forum, false);
        refreshNavigation(activity);
        MenuItem search = fragment(activity).searchMenuItem;
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("kittens", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("kittens", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void darkThemeTakesDarkLayoutsAndIconsContrastWithTheActionBar() throws Exception {
        // Set before the activity starts, since each screen takes its colours from the theme.
        app.config.theme.PrimaryBgColor = "DARK";
        app.config.theme.ActionBarBgColor = "#263238";
        MainActivity activity = account(ForumHost.forum(), true);
        View card = activity.findViewById(R.id.card_account);
        // DARK gives a dark page behind the cards and light row labels.
        assertEquals(0xFF212121, ((ColorDrawable) ((View) card.getParent()).getBackground()).getColor());
        assertEquals(0xFFEEEEEE, ((TextView) card.findViewById(R.id.row_label)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.theme_dark_title), ((TextView) card.findViewById(R.id.card_header_title)).getCurrentTextColor());
        refreshNavigation(activity);
        // #263238 weighs (38*299+50*587+56*114)/1000 = 47 in ColorUtils.getContrastColor, below
        // 128, so the icons are white.
        assertEquals(R.drawable.ic_search_white_24dp, iconOf(fragment(activity).searchMenuItem));
        assertEquals(R.drawable.ic_refresh_white_24dp, iconOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh)));

        // Lowercase dark gets the light page and title, unlike DARK.
        app.config.theme.PrimaryBgColor = "dark";
        app.config.theme.ActionBarBgColor = "#FFEB3B";
        // Stopped here because statistics serves again and replaces server, and stopServer stops
        // only that second one.
        server.stop();
        Activity statistics = statistics(ForumHost.forum());
        View statisticsCard = statistics.findViewById(R.id.card_statistics_stats);
        assertEquals(0xFFFAFAFA, ((ColorDrawable) ((View) statisticsCard.getParent()).getBackground()).getColor());
        assertEquals(app.getColor(R.color.theme_light_title), ((TextView) statisticsCard.findViewById(R.id.card_header_title)).getCurrentTextColor());
        // #FFEB3B weighs (255*299+235*587+59*114)/1000 = 220, at least 128, so the icon is black.
        assertEquals(R.drawable.ic_refresh_black_24dp, iconOf(shadowOf(statistics).getOptionsMenu().findItem(R.id.menu_refresh)));
    }
}
