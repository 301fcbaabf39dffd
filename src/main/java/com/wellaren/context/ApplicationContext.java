/*
 * Builds the app-wide state once at start-up. It parses assets/config.json into a Config of theme
 * colours and forum modules, then hands that module list to a ForumManager and opens the
 * Preferences. Screens reach all three through the public fields, which are set before any
 * activity is created.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.ForumManager;
import com.wellaren.model.forum.ForumModuleStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: reads the theme and the forum modules from assets/config.json, and holds the
 * forum manager and the preferences for the screens.
 */
public class ApplicationContext extends Application {
    public Config config;
    public ForumManager forumManager;
    public Preferences preferences;

    public static final class Config {
        public Theme theme = new Theme();
        public List<ForumModuleStore> forumModules = new ArrayList<>();
    }

    public static final class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        config = new Config();
        // A missing key, a wrong type or an unreadable asset stops start-up with an
        // IllegalStateException, and no defaults are filled in.
        try (InputStream in = getAssets().open("config.json")) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject theme = json.getJSONObject("theme");
            config.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
            config.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
            JSONArray modules = json.getJSONArray("forumModules");
            for (int i = 0; i < modules.length(); i++) {
                JSONObject module = modules.getJSONObject(i);
                config.forumModules.add(new ForumModuleStore(module.getLong("id"), module.getString("url")));
            }
        } catch (Exception exception) {
            throw new IllegalStateException("assets/config.json cannot be read", exception);
        }
        // The manager keys the very ForumModuleStore objects the config lists, so a later change
        // to a module's url through config reaches every request for it.
        forumManager = new ForumManager(config.forumModules);
        preferences = new Preferences(this);
    }
}
