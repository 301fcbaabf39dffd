/*
 * Makes every forum call. Each method looks the module up by id, sends one HTTP request to the
 * module's url plus a path, and reads the whole body as one JSON object. A single cookie and token
 * serve all modules, and once set they go with every request. Results come back as a ServiceResult
 * or by filling the module's config and user.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.model.forum.ForumModuleStore;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to each forum module's server over HTTP, JSON answers, with the session's cookie and
 * token.
 */
public final class ForumManager {
    public String sessionCookie;
    public String sessionToken;
    /**
     * Keyed by module id, so a later module with the same id replaces an earlier one.
     */
    private final Map<Long, ForumModuleStore> modules = new HashMap<>();

    public ForumManager(List<ForumModuleStore> forumModules) {
        for (ForumModuleStore module : forumModules) {
            modules.put(module.id, module);
        }
    }

    public ForumModuleStore getModule(long moduleId) {
        // Null for an id that is not in the config; callers pass ids taken from it.
        return modules.get(moduleId);
    }

    public boolean hasSession() {
        // Only the cookie counts, so a token alone does not make a session.
        return sessionCookie != null;
    }

    public void setSession(String cookie, String token) {
        sessionCookie = cookie;
        sessionToken = token;
    }

    public void loadConfig(long moduleId) throws IOException, JSONException {
        ForumModuleStore module = getModule(moduleId);
        // Replaces the module's config whatever the answer holds, because ForumConfig turns
        // missing keys into null or false.
        module.forumConfig = new ForumModuleStore.ForumConfig(request(module, "GET", "/config"));
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        JSONObject json = request(getModule(moduleId), "GET", "/statistics");
        ServiceResult<ForumStatistics> result = new ServiceResult<>();
        // A missing or non-boolean success reads as false, and a missing message as null.
        result.success = json.optBoolean("success");
        result.message = json.optString("message", null);
        // The counts are parsed only when data is present, so a refusal leaves data null.
        if (json.has("data")) {
            result.data = new ForumStatistics(json.getJSONObject("data"));
        }
        return result;
    }

    /** The session's user, or none when there is no session or the server knows none. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        ForumModuleStore module = getModule(moduleId);
        // Without a cookie no request is sent and the user is cleared. With one, an answer that
        // has no name also clears it.
        JSONObject json = hasSession() ? request(module, "GET", "/user") : null;
        module.user = json != null && json.has("name") ? new ForumModuleStore.User(json) : null;
    }

    /** Ends the session on the server; false when the server did not. */
    public boolean signOut(long moduleId) {
        try {
            // Network and parse failures are logged and reported as false, so callers need no try.
            return request(getModule(moduleId), "POST", "/signout").optBoolean("success");
        } catch (IOException | JSONException exception) {
            ErrorLogger.log(exception);
            return false;
        }
    }

    private JSONObject request(ForumModuleStore module, String method, String path) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + path).openConnection();
        connection.setRequestMethod(method);
        // Ten seconds each to connect and to read; a timeout reaches the caller as an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (sessionCookie != null) {
            connection.setRequestProperty("Cookie", "session=" + sessionCookie);
        }
        if (sessionToken != null) {
            connection.setRequestProperty("X-Forum-Token", sessionToken);
        }
        // Answers with codes of 400 and up are read from the error stream, so the JSON message of
        // a server refusal still reaches the caller.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}
