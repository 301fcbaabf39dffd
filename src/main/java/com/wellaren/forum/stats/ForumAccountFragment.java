/*
 * Shows a forum module's account screen as two cards. One card holds account actions and the other
 * holds forum browse links, and taps on their rows open other forum activities. onActivityCreated
 * finds the module from the fragment arguments and starts LoadCardsTask. That task fills in
 * missing forum config and user data through the shared ForumManager, then rebuilds both cards
 * from the ForumModuleStore state. The refresh menu item and a result with request code 111 start
 * the same load again. Search submits open a search activity, and the sign-out row clears the
 * stored session before SignOutTask signs out through the manager.
 */
package com.wellaren.forum.stats;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.forum.ForumModuleStore;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.free.gift.cards.xot_wupfvugnjqulyexw.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment
extends BaseFragment
implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Application-wide context holding config, preferences and the ForumManager; it is assigned in
     * onCreate, so every later lifecycle step depends on onCreate having run first.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the arguments in onActivityCreated and passed to every launched forum activity and
     * to each ForumManager call.
     */
    protected long moduleId;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it, and that callback
     * is only registered in the branch where this item was found and made visible.
     */
    protected MenuItem searchMenuItem = null;
    private SearchView searchView;
    /**
     * Most recent load; the refresh handler compares its status with FINISHED so that two loads
     * never run at once from that menu item.
     */
    private LoadCardsTask loadTask;
    /**
     * Shared module state read by both cards and by the load; the sign-out dialog clears its user,
     * so the change is seen through this same object on the next build.
     */
    private ForumModuleStore forumAccount;
    private CardViewNative accountCardView;
    private CardViewNative forumCardView;
    /**
     * Intent extra key for the module id; other places in this class spell the same key as a
     * literal, so the two must stay equal.
     */
    private static final String ARG_MODULE_ID = "ARG_MODULE_ID";

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Declares an options menu so that onCreateOptionsMenu is called to add the refresh and
        // search items.
        this.setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext; any other
        // application class fails here with a ClassCastException.
        this.appContext = (ApplicationContext)this.getActivity().getApplicationContext();
    }

    /**
     * Chooses the layout by theme: any PrimaryBgColor other than exactly "DARK" gets the light
     * layout, and a null value throws on equals.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            return layoutInflater.inflate(R.layout.forum_account_dark, null);
        }
        return layoutInflater.inflate(R.layout.forum_account_light, null);
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Requires an arguments bundle; getLong returns 0 when the key is absent, and the module
        // found for that id is used without a null check throughout the class.
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.forumAccount = this.appContext.forumManager.getModule(this.moduleId);
        // Cards are looked up through the activity rather than getView(), so both ids must already
        // be in the activity's view hierarchy at this point.
        this.accountCardView = (CardViewNative)this.getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden until the first load completes and shows them.
        this.accountCardView.setVisibility(View.GONE);
        this.forumCardView = (CardViewNative)this.getActivity().findViewById(R.id.card_forum);
        this.forumCardView.setVisibility(View.GONE);
        this.loadTask = new LoadCardsTask();
        this.loadTask.execute(new Void[0]);
    }

    /**
     * Inflates the refresh and search items, then sets search visibility and icon colours; any
     * failure is logged and leaves the menu as inflated.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem menuItem = menu.findItem(R.id.menu_refresh);
            this.searchMenuItem = menu.findItem(R.id.menu_search);
            // Groups as (no guest search and not signed in) or (host is not MainActivity).
            // Example: a guest on a forum that supports guest search sees search inside
            // MainActivity, but the same guest in any other activity does not.
            if (!this.forumAccount.supportsGuestSearch() && !this.forumAccount.isSignedIn() || !(this.getActivity() instanceof MainActivity)) {
                this.searchMenuItem.setVisible(false);
            } else {
                this.searchMenuItem.setVisible(true);
                // The search view is fetched only in the visible branch, so searchView stays null
                // whenever search is hidden.
                this.searchView = (SearchView)this.searchMenuItem.getActionView();
                try {
                    this.searchView.setIconifiedByDefault(true);
                    this.searchView.setQueryHint((CharSequence)this.getString(R.string.search_hint));
                    // A null manager only skips attaching
                    // searchable info; the listeners are still set.
                    SearchManager searchManager = (SearchManager)this.appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo searchableInfo = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        this.searchView.setSearchableInfo(searchableInfo);
                    }
                    // Registering this fragment as both listeners sends submits to
                    // onQueryTextSubmit and close events to onClose.
                    this.searchView.setOnQueryTextListener(this);
                    this.searchView.setOnCloseListener(this);
                }
                catch (Exception exception) {
                    ErrorLogger.log(exception);
                }
                // White icons on dark action bars, black icons on light ones
                if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
                    menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    this.searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    this.searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        }
        catch (Exception exception) {
            ErrorLogger.log(exception);
        }
    }

    /**
     * Every item, handled or not, is still passed to the superclass, and its return value is what
     * this method returns.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_refresh: {
                // Only reload once the previous load has finished
                if (this.loadTask != null && this.loadTask.status != BaseAsyncTask.Status.FINISHED) break;
                this.loadTask = new LoadCardsTask();
                this.loadTask.execute(new Void[0]);
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload; any other code passes to the superclass and
        // leaves the cards as they are.
        if (requestCode == 111) {
            this.loadTask = new LoadCardsTask();
            this.loadTask.execute(new Void[0]);
        }
    }

    /**
     * Returning false lets the SearchView apply its own close behaviour.
     */
    public boolean onClose() {
        return false;
    }

    /**
     * Opens the search activity with the module id and the raw query, then collapses the search
     * item; returning true marks the submit as handled so the SearchView takes no default action.
     */
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent((Context)this.appContext, ForumSearchActivity.class);
        intent.putExtra(ARG_MODULE_ID, this.moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        this.getActivity().startActivity(intent);
        this.searchMenuItem.collapseActionView();
        return true;
    }

    /**
     * Returning false leaves text changes to the SearchView's default handling; no live filtering
     * happens here.
     */
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * One load cycle: onPreExecute shows the progress bar, doInBackground runs loadAccount, and
     * onPostExecute rebuilds both cards, shows them and fades the bar out. Each reload creates a
     * new instance.
     */
    private final class LoadCardsTask
    extends BaseAsyncTask {
        private LoadCardsTask() {
        }

        @Override
        protected final void onPreExecute() {
            // getView() is null when the fragment has no view yet; the resulting exception is
            // logged and the load goes on without a visible spinner.
            try {
                ((ProgressBar)ForumAccountFragment.this.getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            }
            catch (Exception exception) {
                ErrorLogger.log(exception);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Hands the Boolean from loadAccount to onPostExecute, which reads only Boolean.TRUE
            // as success.
            return this.loadAccount();
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object object) {
            // Skips all UI work when the fragment is no longer attached, since getString and
            // getActivity used by the cards need a host activity.
            if (ForumAccountFragment.this.isAdded()) {
                // A fresh card is built on each load, so its header and rows reflect the module
                // state at this moment.
                AccountCard accountCard = new AccountCard(ForumAccountFragment.this.appContext);
                accountCard.init();
                // The first load attaches the card with setCard; later loads swap in the new card
                // on the same view with replaceCard.
                if (ForumAccountFragment.this.accountCardView.getCard() == null) {
                    ForumAccountFragment.this.accountCardView.setCard(accountCard);
                } else {
                    ForumAccountFragment.this.accountCardView.replaceCard(accountCard);
                }
                ForumAccountFragment.this.accountCardView.setVisibility(View.VISIBLE);
                // Built after the account card with the same set-or-replace rule, so both views
                // are visible once any load ends.
                ForumBrowseCard forumBrowseCard = new ForumBrowseCard(ForumAccountFragment.this.appContext);
                forumBrowseCard.init();
                if (ForumAccountFragment.this.forumCardView.getCard() == null) {
                    ForumAccountFragment.this.forumCardView.setCard(forumBrowseCard);
                } else {
                    ForumAccountFragment.this.forumCardView.replaceCard(forumBrowseCard);
                }
                ForumAccountFragment.this.forumCardView.setVisibility(View.VISIBLE);
                // The cards are built either way; a failed load also says so, so they aren't taken for a
                // loaded account.
                if (!Boolean.TRUE.equals(object)) {
                    Toast.makeText((Context)ForumAccountFragment.this.getActivity(), R.string.load_failed, Toast.LENGTH_LONG).show();
                }
                try {
                    // The fade animation alone does not change visibility, so ProgressFadeListener
                    // hides the bar when the animation ends.
                    if (ForumAccountFragment.this.getView() != null) {
                        ProgressBar progressBar = (ProgressBar)ForumAccountFragment.this.getView().findViewById(R.id.progress);
                        Animation animation = AnimationUtils.loadAnimation((Context)ForumAccountFragment.this.getActivity(), (int)R.anim.fade_out_fast);
                        animation.setAnimationListener((Animation.AnimationListener)new ProgressFadeListener(progressBar));
                        progressBar.startAnimation(animation);
                    }
                }
                catch (Exception exception) {
                    ErrorLogger.log(exception);
                }
            }
        }

        /**
         * Fetches only what is missing: config when forumConfig is null, and the user when user is
         * null. Example: a module that has config but no user skips loadConfig and goes to session
         * setup and loadUser. Any exception is logged and becomes false, which makes onPostExecute
         * show the failure toast.
         */
        private Boolean loadAccount() {
            try {
                if (ForumAccountFragment.this.forumAccount.forumConfig == null) {
                    ForumAccountFragment.this.appContext.forumManager.loadConfig(ForumAccountFragment.this.moduleId);
                }
                if (ForumAccountFragment.this.forumAccount.user == null) {
                    // Restores the session from the stored cookie and token only when the manager
                    // has none, so a session already held in memory is not replaced.
                    if (!ForumAccountFragment.this.appContext.forumManager.hasSession()) {
                        String cookie = ForumAccountFragment.this.appContext.preferences.getForumCookie(ForumAccountFragment.this.forumAccount);
                        String token = ForumAccountFragment.this.appContext.preferences.getForumToken(ForumAccountFragment.this.forumAccount);
                        ForumAccountFragment.this.appContext.forumManager.setSession(cookie, token);
                    }
                    ForumAccountFragment.this.appContext.forumManager.loadUser(ForumAccountFragment.this.moduleId);
                }
                return true;
            }
            catch (Exception exception) {
                ErrorLogger.log(exception);
                return false;
            }
        }
    }

    /**
     * Signs the module out through ForumManager; the sign-out dialog starts it after the user and
     * stored credentials have been cleared.
     */
    private final class SignOutTask
    extends BaseAsyncTask {
        private boolean loaded;

        private SignOutTask() {
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground() {
            // The manager's session fields are cleared only after signOut returns, so that call
            // runs while the old session values are still set.
            this.loaded = ForumAccountFragment.this.appContext.forumManager.signOut(ForumAccountFragment.this.moduleId);
            ForumManager forumManager = ForumAccountFragment.this.appContext.forumManager;
            forumManager.sessionCookie = null;
            forumManager.sessionToken = null;
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object object) {
            try {
                if (!ForumAccountFragment.this.isAdded()) return;
            }
            catch (Exception exception) {
                ErrorLogger.log(exception);
            }
            return;
        }
    }

    /**
     * Browse card; its rows depend on forum config and sign-in state, and it shows forum-wide
     * links rather than account actions.
     */
    public final class ForumBrowseCard
    extends CardWithList {
        private List<ListObject> rows;

        public ForumBrowseCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // Only the title is set, so imageUrl stays empty and ForumBrowseHeader hides the
            // header icon.
            ForumBrowseHeader forumBrowseHeader = new ForumBrowseHeader(this.mContext);
            forumBrowseHeader.mTitle = ForumAccountFragment.this.getString(R.string.forum);
            return forumBrowseHeader;
        }

        @Override
        protected final void initCard() {
            // Passing false to setSwipeable here applies equally to both cards.
            this.setSwipeable(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // A new list on each build, so rows never carry over from an earlier load.
            this.rows = new ArrayList();
            ForumModuleStore forumModuleStore = ForumAccountFragment.this.forumAccount;
            // People needs loaded config, a module that is not restricted, and either members
            // visible ("1") or a signed-in user. Example: a guest on an unrestricted forum with
            // membersVisible "0" gets only the Statistics row, and signing in adds People above
            // it.
            boolean showPeople = forumModuleStore.forumConfig != null && !forumModuleStore.isRestricted() && (forumModuleStore.forumConfig.membersVisible != null && forumModuleStore.forumConfig.membersVisible.equals("1") || forumModuleStore.isSignedIn());
            if (showPeople) {
                ForumBrowseItem forumBrowseItem = new ForumBrowseItem(this);
                forumBrowseItem.label = ForumAccountFragment.this.getString(R.string.people);
                forumBrowseItem.action = "PEOPLE";
                forumBrowseItem.iconResId = R.drawable.ic_group_grey600_48dp;
                this.rows.add(forumBrowseItem);
            }
            // Statistics is added on every build and is always the last row.
            ForumBrowseItem forumBrowseItem = new ForumBrowseItem(this);
            forumBrowseItem.label = ForumAccountFragment.this.getString(R.string.statistics);
            forumBrowseItem.action = "STATISTICS";
            forumBrowseItem.iconResId = R.drawable.ic_view_list_grey600_18dp;
            this.rows.add(forumBrowseItem);
            return this.rows;
        }

        @Override
        public final int getChildLayoutId() {
            // Uses the same "DARK" test as onCreateView, so the rows match the screen layout.
            if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Binds one row. The value text is never assigned by initChildren(), so it stays null unless
         * set elsewhere.
         */
        @Override
        public final View setupChildView(ListObject listObject, View view) {
            TextView textView = (TextView)view.findViewById(R.id.row_label);
            TextView textView2 = (TextView)view.findViewById(R.id.row_value);
            ImageView imageView = (ImageView)view.findViewById(R.id.icon);
            // The cast holds because initChildren adds only ForumBrowseItem rows to this card.
            ForumBrowseItem forumBrowseItem = (ForumBrowseItem)listObject;
            textView.setText(forumBrowseItem.label);
            textView2.setText(forumBrowseItem.value);
            imageView.setImageResource(forumBrowseItem.iconResId);
            // Every icon gets the same fixed tint whatever the theme, so the theme changes only
            // the row layout.
            imageView.setColorFilter(Color.argb((int)200, (int)60, (int)178, (int)239));
            return view;
        }

        /**
         * Header for the browse card, using the same header layout as the account card; its title
         * comes from mTitle and its icon from imageUrl.
         */
        public final class ForumBrowseHeader
        extends CardHeader {
            public String imageUrl;

            public ForumBrowseHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                // A null view binds nothing; the icon and title views are each optional in the
                // layout and are skipped when absent.
                if (view != null) {
                    TextView textView;
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                    if (simpleDraweeView != null) {
                        // An empty or null URL hides the icon. Otherwise Fresco loads it, reusing
                        // the current controller through setOldController, and a parse or build
                        // failure is logged.
                        if (TextUtils.isEmpty((CharSequence)this.imageUrl)) {
                            simpleDraweeView.setVisibility(View.GONE);
                        } else {
                            try {
                                simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(simpleDraweeView.getController()).build());
                            }
                            catch (Exception exception) {
                                ErrorLogger.log(exception);
                            }
                        }
                    }
                    if ((textView = (TextView)view.findViewById(R.id.card_header_title)) != null) {
                        textView.setText(this.mTitle);
                        if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One browse row: action selects the activity opened on tap, label and iconResId are
         * shown, and value fills the secondary text.
         */
        public final class ForumBrowseItem
        extends DefaultListObject {
            public String label;
            public String value;
            public int iconResId;
            public String action;

            public ForumBrowseItem(Card card) {
                super(card);
                // The listener casts the tapped object back to ForumBrowseItem and compares action
                // with equals, so action must be set before a tap; unmatched actions do nothing.
                this.setOnItemClickListener(new OnItemClickListener(){

                    public final void onItemClick(ListObject listObject) {
                        ForumBrowseItem forumBrowseItem = (ForumBrowseItem)listObject;
                        if (forumBrowseItem.action.equals("STATISTICS")) {
                            Intent intent = new Intent((Context)ForumAccountFragment.this.appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        } else if (forumBrowseItem.action.equals("PEOPLE")) {
                            Intent intent = new Intent((Context)ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        }
                    }
                });
            }
        }

    }

    /**
     * Account card: rows for signing in or up when signed out, and for messaging, profile and
     * sign-out when signed in.
     */
    public final class AccountCard
    extends CardWithList {
        private List<ListObject> rows;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountCardHeader forumCardHeader = new AccountCardHeader(this.mContext);
            // Uses the user name and avatar only when signed in with a non-empty name, and relies
            // on user being non-null whenever isSignedIn() is true. Otherwise the generic title
            // with no URL makes the header fall back to the default avatar.
            if (ForumAccountFragment.this.forumAccount.isSignedIn() && !TextUtils.isEmpty((CharSequence)ForumAccountFragment.this.forumAccount.user.userName)) {
                forumCardHeader.mTitle = ForumAccountFragment.this.forumAccount.user.userName;
                forumCardHeader.imageUrl = ForumAccountFragment.this.forumAccount.user.avatarUrl;
            } else {
                forumCardHeader.mTitle = ForumAccountFragment.this.getString(R.string.account);
            }
            return forumCardHeader;
        }

        @Override
        protected final void initCard() {
            this.setSwipeable(false);
        }

        @Override
        protected final List<ListObject> initChildren() {
            // Rows appear in the order of these checks. Example: a guest on a forum with
            // signUpEnabled "1" gets Sign in and Sign up, while a signed-in user on a module with
            // conversations but no messages gets Conversations, Profile and Sign out.
            this.rows = new ArrayList();
            if (!ForumAccountFragment.this.forumAccount.isSignedIn()) {
                AccountActionItem accountActionItem = new AccountActionItem(this);
                accountActionItem.label = ForumAccountFragment.this.getString(R.string.sign_in);
                accountActionItem.action = "SIGNIN";
                accountActionItem.iconResId = R.drawable.ic_person_grey600_18dp;
                this.rows.add(accountActionItem);
            }
            // Sign up needs loaded config and the flag exactly "1"; a null config or null flag
            // hides the row.
            if (!ForumAccountFragment.this.forumAccount.isSignedIn() && ForumAccountFragment.this.forumAccount.forumConfig != null && ForumAccountFragment.this.forumAccount.forumConfig.signUpEnabled != null && ForumAccountFragment.this.forumAccount.forumConfig.signUpEnabled.equals("1")) {
                AccountActionItem accountActionItem2 = new AccountActionItem(this);
                accountActionItem2.label = ForumAccountFragment.this.getString(R.string.sign_up);
                accountActionItem2.action = "SIGNUP";
                accountActionItem2.iconResId = R.drawable.ic_person_grey600_18dp;
                this.rows.add(accountActionItem2);
            }
            if (ForumAccountFragment.this.forumAccount.isSignedIn() && ForumAccountFragment.this.forumAccount.supportsMessages()) {
                AccountActionItem accountActionItem3 = new AccountActionItem(this);
                accountActionItem3.label = ForumAccountFragment.this.getString(R.string.messages);
                accountActionItem3.action = "MESSAGE";
                accountActionItem3.iconResId = R.drawable.ic_message_grey600_18dp;
                this.rows.add(accountActionItem3);
            }
            if (ForumAccountFragment.this.forumAccount.isSignedIn() && ForumAccountFragment.this.forumAccount.supportsConversations()) {
                AccountActionItem accountActionItem4 = new AccountActionItem(this);
                accountActionItem4.label = ForumAccountFragment.this.getString(R.string.conversations);
                accountActionItem4.action = "CONVERSATION";
                accountActionItem4.iconResId = R.drawable.ic_message_grey600_18dp;
                this.rows.add(accountActionItem4);
            }
            if (ForumAccountFragment.this.forumAccount.isSignedIn()) {
                AccountActionItem accountActionItem5 = new AccountActionItem(this);
                accountActionItem5.label = ForumAccountFragment.this.getString(R.string.profile);
                accountActionItem5.action = "PROFILE";
                accountActionItem5.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                this.rows.add(accountActionItem5);
            }
            if (ForumAccountFragment.this.forumAccount.isSignedIn()) {
                AccountActionItem accountActionItem6 = new AccountActionItem(this);
                accountActionItem6.label = ForumAccountFragment.this.getString(R.string.sign_out);
                accountActionItem6.action = "SIGNOUT";
                accountActionItem6.iconResId = R.drawable.ic_person_grey600_18dp;
                this.rows.add(accountActionItem6);
            }
            return this.rows;
        }

        @Override
        public final int getChildLayoutId() {
            // Same theme test as the browse card, so both cards use matching row layouts.
            if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public final View setupChildView(ListObject listObject, View view) {
            TextView textView = (TextView)view.findViewById(R.id.row_label);
            TextView textView2 = (TextView)view.findViewById(R.id.row_value);
            ImageView imageView = (ImageView)view.findViewById(R.id.icon);
            // The cast holds because initChildren adds only AccountActionItem rows to this card.
            AccountActionItem accountActionItem = (AccountActionItem)listObject;
            textView.setText(accountActionItem.label);
            textView2.setText(accountActionItem.value);
            imageView.setImageResource(accountActionItem.iconResId);
            imageView.setColorFilter(Color.argb((int)200, (int)60, (int)178, (int)239));
            return view;
        }

        /**
         * Shares the browse header's layout, but an empty URL shows a themed default avatar
         * instead of hiding the icon, so the account header always shows an image.
         */
        public final class AccountCardHeader
        extends CardHeader {
            public String imageUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    TextView textView;
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
                    if (simpleDraweeView != null) {
                        // All image loads share one try; a malformed URL or a build failure is
                        // logged, and the title below is still bound.
                        try {
                            if (TextUtils.isEmpty((CharSequence)this.imageUrl)) {
                                // No avatar: fall back to the themed default image
                                if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                                    simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setAutoPlayAnimations(false).setOldController(simpleDraweeView.getController()).build());
                                } else {
                                    simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setAutoPlayAnimations(false).setOldController(simpleDraweeView.getController()).build());
                                }
                            } else {
                                simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(simpleDraweeView.getController()).build());
                            }
                        }
                        catch (Exception exception) {
                            ErrorLogger.log(exception);
                        }
                    }
                    if ((textView = (TextView)view.findViewById(R.id.card_header_title)) != null) {
                        textView.setText(this.mTitle);
                        if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * One account row: action picks what a tap does, label and iconResId are shown, and value
         * fills the secondary text.
         */
        public final class AccountActionItem
        extends DefaultListObject {
            public String label;
            public String value;
            public int iconResId;
            public String action;

            public AccountActionItem(Card card) {
                super(card);
                this.setOnItemClickListener(new OnItemClickListener(){

                    // Dispatches on an exact match of action; any action not listed here does
                    // nothing.
                    public final void onItemClick(ListObject listObject) {
                        AccountActionItem accountActionItem = (AccountActionItem)listObject;
                        if (accountActionItem.action.equals("MESSAGE")) {
                            Intent intent = new Intent((Context)ForumAccountFragment.this.appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        } else if (accountActionItem.action.equals("CONVERSATION")) {
                            Intent intent = new Intent((Context)ForumAccountFragment.this.appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        } else if (accountActionItem.action.equals("PEOPLE")) {
                            Intent intent = new Intent((Context)ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        } else if (accountActionItem.action.equals("SETTINGS")) {
                            Intent intent = new Intent((Context)ForumAccountFragment.this.appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivity(intent);
                        } else if (accountActionItem.action.equals("PROFILE")) {
                            // Re-checks sign-in at tap time, since the row was built earlier and
                            // the user fields are read here.
                            if (ForumAccountFragment.this.forumAccount.isSignedIn()) {
                                Intent intent = new Intent((Context)ForumAccountFragment.this.appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.forumAccount.user.userName);
                                intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.forumAccount.user.userId);
                                ForumAccountFragment.this.getActivity().startActivity(intent);
                            }
                        } else if (accountActionItem.action.equals("SIGNIN")) {
                            Intent intent = new Intent((Context)ForumAccountFragment.this.appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            // Sign-in and sign-up start for a result through the host activity,
                            // with request codes 3 and 7.
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                        } else if (accountActionItem.action.equals("SIGNUP")) {
                            Intent intent = new Intent((Context)ForumAccountFragment.this.appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                        } else if (accountActionItem.action.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the negative button has a null
                            // listener, so choosing no only dismisses the dialog.
                            new AlertDialog.Builder(ForumAccountFragment.this.getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt)).setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener(){

                                public final void onClick(DialogInterface dialog, int which) {
                                    // Clears the in-memory user and the stored cookie and token
                                    // before starting SignOutTask, so a later loadAccount finds no
                                    // user and no stored session values to restore.
                                    ForumAccountFragment.this.forumAccount.user = null;
                                    ForumAccountFragment.this.appContext.preferences.setForumCookie(ForumAccountFragment.this.forumAccount, null);
                                    ForumAccountFragment.this.appContext.preferences.setForumToken(ForumAccountFragment.this.forumAccount, null);
                                    new SignOutTask().execute(new Void[0]);
                                    // Only MainActivity shows the search item, so only it has a menu to refresh.
                                    if (ForumAccountFragment.this.getActivity() instanceof MainActivity) {
                                        ((MainActivity)ForumAccountFragment.this.getActivity()).refreshNavigation();
                                    }
                                }
                            }).setNegativeButton((CharSequence)ForumAccountFragment.this.getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }

    }

    /**
     * Hides the progress bar once the fade-out ends; a finished view animation does not change
     * visibility itself, so without this the bar would show again.
     */
    final class ProgressFadeListener
    implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public final void onAnimationStart(Animation animation) {
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

}
