/*
 * Reads the six forum counts from the data object of a statistics answer. count leaves a field
 * null when its key is absent, so a screen can drop that row.
 */
package com.wellaren.data.forum;

import org.json.JSONException;
import org.json.JSONObject;

/** The forum's counts; a count that the server did not give stays null. */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;

    public ForumStatistics(JSONObject json) throws JSONException {
        totalThreads = count(json, "totalThreads");
        totalPosts = count(json, "totalPosts");
        totalMembers = count(json, "totalMembers");
        activeMembers = count(json, "activeMembers");
        totalOnline = count(json, "totalOnline");
        guestOnline = count(json, "guestOnline");
    }

    private static Long count(JSONObject json, String name) throws JSONException {
        // A present key whose value is not a number throws JSONException rather than becoming
        // null.
        return json.has(name) ? json.getLong(name) : null;
    }
}
