package forum.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the forum server that ForumManager talks to, which can't be had here: an HTTP
 * server on a free loopback port holding one forum read from a JSON file (config, members,
 * threads with their posts, who is online, sessions). It answers GET /config, GET /statistics
 * (every count computed from the forum, refused to a guest of a restricted forum), GET /user (the
 * member of the session in the Cookie and X-Forum-Token headers), POST /signout (ends that
 * session), and GET /files/NAME (a file beside the forum file, such as an avatar).
 */
public final class ForumServer {
    private final JSONObject forum;
    private final File folder;
    private final HttpServer server;

    public ForumServer(File forumFile) throws IOException, JSONException {
        forum = new JSONObject(new String(Files.readAllBytes(forumFile.toPath()), StandardCharsets.UTF_8));
        folder = forumFile.getAbsoluteFile().getParentFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/files/")) {
                body = Files.readAllBytes(new File(folder, new File(path).getName()).toPath());
            } else {
                JSONObject answer;
                int session = session(exchange);
                JSONObject member = session < 0 ? null : member(forum.getJSONArray("sessions").getJSONObject(session).getString("member"));
                if (path.equals("/config")) {
                    answer = forum.getJSONObject("config");
                } else if (path.equals("/statistics")) {
                    answer = statistics(member);
                } else if (path.equals("/user") && member != null) {
                    answer = new JSONObject().put("id", member.getString("id")).put("name", member.getString("name"))
                        .put("avatar", member.has("avatar") ? url() + "/files/" + member.getString("avatar") : "");
                } else if (path.equals("/user")) {
                    status = 401;
                    answer = new JSONObject().put("message", "Not signed in");
                } else if (path.equals("/signout") && exchange.getRequestMethod().equals("POST")) {
                    if (session >= 0) {
                        forum.getJSONArray("sessions").remove(session);
                    }
                    answer = new JSONObject().put("success", session >= 0);
                } else {
                    status = 404;
                    answer = new JSONObject().put("message", "No such page");
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException | JSONException exception) {
            status = 500;
            body = String.valueOf(exception).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The index of the session whose cookie and token the request carries, or -1. */
    private int session(HttpExchange exchange) throws JSONException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = exchange.getRequestHeaders().getFirst("X-Forum-Token");
        JSONArray sessions = forum.optJSONArray("sessions");
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            if (("session=" + session.getString("cookie")).equals(cookie) && session.getString("token").equals(token)) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject member(String id) throws JSONException {
        JSONArray members = forum.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("id").equals(id)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    /** Each count that the forum's data holds; a part that the file lacks gives no count. */
    private JSONObject statistics(JSONObject member) throws JSONException {
        if (forum.getJSONObject("config").optBoolean("restricted") && member == null) {
            return new JSONObject().put("success", false).put("message", "This forum is open to members only");
        }
        JSONObject data = new JSONObject();
        JSONArray threads = forum.optJSONArray("threads");
        JSONArray members = forum.optJSONArray("members");
        Set<String> authors = new HashSet<>();
        if (threads != null) {
            long posts = 0;
            for (int i = 0; i < threads.length(); i++) {
                JSONArray threadPosts = threads.getJSONObject(i).getJSONArray("posts");
                posts += threadPosts.length();
                for (int j = 0; j < threadPosts.length(); j++) {
                    authors.add(threadPosts.getJSONObject(j).getString("author"));
                }
            }
            data.put("totalThreads", threads.length()).put("totalPosts", posts);
        }
        if (members != null) {
            data.put("totalMembers", members.length());
        }
        if (members != null && threads != null) {
            int active = 0;
            for (int i = 0; i < members.length(); i++) {
                active += authors.contains(members.getJSONObject(i).getString("id")) ? 1 : 0;
            }
            data.put("activeMembers", active);
        }
        JSONObject online = forum.optJSONObject("online");
        if (online != null) {
            long guests = online.getLong("guests");
            data.put("guestOnline", guests).put("totalOnline", online.getJSONArray("members").length() + guests);
        }
        return new JSONObject().put("success", true).put("data", data);
    }
}
