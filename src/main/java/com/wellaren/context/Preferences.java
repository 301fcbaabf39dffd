/*
 * Keeps each forum module's session cookie and token in the private "forum" shared preferences.
 * The keys are a prefix plus the module id, e.g. cookie_1 and token_1 for module 1.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModuleStore;

/** The session cookie and token kept for each forum module. */
public final class Preferences {
    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
    }

    public String getForumCookie(ForumModuleStore module) {
        // Null when nothing is stored for that module.
        return preferences.getString("cookie_" + module.id, null);
    }

    public String getForumToken(ForumModuleStore module) {
        return preferences.getString("token_" + module.id, null);
    }

    public void setForumCookie(ForumModuleStore module, String cookie) {
        // apply writes to disk in the background, but later reads in this process see the new
        // value at once.
        preferences.edit().putString("cookie_" + module.id, cookie).apply();
    }

    public void setForumToken(ForumModuleStore module, String token) {
        preferences.edit().putString("token_" + module.id, token).apply();
    }
}
