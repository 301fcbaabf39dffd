/*
 * Holds one forum module's state: the fixed id and server url from the app config, plus two parts
 * the ForumManager fills in later, the forum config from /config and the signed-in user from
 * /user. The supports checks and isRestricted read false until a config has loaded. isSignedIn
 * depends only on whether a user object is set.
 */
package com.wellaren.model.forum;

import org.json.JSONObject;

/** One forum module: its server, the forum's config once loaded, and the signed-in user. */
public final class ForumModuleStore {
    public final long id;
    public String url;
    public ForumConfig forumConfig;
    public User user;

    public ForumModuleStore(long id, String url) {
        this.id = id;
        this.url = url;
    }

    public static final class ForumConfig {
        /**
         * Kept as the server's text. In the tests, "1" shows the sign-up row or the people row to
         * guests and "0" hides it.
         */
        public String signUpEnabled;
        public String membersVisible;
        public boolean guestSearch;
        public boolean messages;
        public boolean conversations;
        public boolean restricted;

        public ForumConfig(JSONObject json) {
            signUpEnabled = json.optString("signUpEnabled", null);
            membersVisible = json.optString("membersVisible", null);
            guestSearch = json.optBoolean("guestSearch");
            messages = json.optBoolean("messages");
            conversations = json.optBoolean("conversations");
            restricted = json.optBoolean("restricted");
        }
    }

    public static final class User {
        public String userId;
        public String userName;
        public String avatarUrl;

        public User(JSONObject json) {
            // Absent keys become null; loadUser builds a User only when name is present.
            userId = json.optString("id", null);
            userName = json.optString("name", null);
            avatarUrl = json.optString("avatar", null);
        }
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean supportsGuestSearch() {
        return forumConfig != null && forumConfig.guestSearch;
    }

    public boolean supportsMessages() {
        return forumConfig != null && forumConfig.messages;
    }

    public boolean supportsConversations() {
        return forumConfig != null && forumConfig.conversations;
    }

    public boolean isRestricted() {
        return forumConfig != null && forumConfig.restricted;
    }
}
