/*
 * Stand-in for the Facebook Graph API (graph.facebook.com, any API version) for the calls that the app's Facebook
 * tasks make: the user with its pages and groups (me, fields with nested fields), page access tokens, live videos
 * (create on a user, page or group; read status, permalink, live views, reactions by kind with summaries, video;
 * go live now; end), the user's scheduled live videos, comments (paged with cursors), the video's picture, category
 * and privacy, and thumbnail uploads. It keeps what it is sent and answers with the Graph API's JSON or its error
 * object. Tokens are checked: a user's token acts for the user and the groups it belongs to, a page's token (which
 * only the page's admin can read) for the page. A scheduled live video goes live at its planned start time, and
 * only a live video can be ended. Users, pages, groups and what the audience does (comments, reactions, viewers)
 * are added by whoever runs it. It listens over HTTPS on port 443 of this machine (the hosts file sends
 * graph.facebook.com there) with a certificate made at start, which this JVM is made to trust.
 */
package facebookgraph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import tls.LocalCertificate;

import javax.net.ssl.SSLContext;

/**
 * All state sits in the nodes and tokens maps and the id counter. The public setup methods are
 * synchronized, and handle takes the same lock around its routing, so requests and calls from the
 * test side never interleave on a node.
 */
public class GraphServer implements HttpHandler {
    public static final String[] REACTION_TYPES = {"LIKE", "LOVE", "HAHA", "WOW", "SAD", "ANGRY", "THANKFUL"};

    /** A user, page or group, or a live video or its video: its id, its properties and what hangs on it. */
    public static class Node {
        /**
         * A decimal string taken from the shared counter, and also this node's key in nodes.
         */
        public final String id;
        /**
         * One of "user", "page", "group", "video" or "live_video", as set where the node is made;
         * routing and read branch on it.
         */
        public final String kind;
        public final JSONObject properties = new JSONObject();
        /**
         * Kept in the order added, because listComments uses the list index as its cursor:
         * removing or reordering entries shifts every cursor already handed out.
         */
        public final List<JSONObject> comments = new ArrayList<>();
        /**
         * One entry per reaction, holding only its type; read counts them and returns no
         * per-reaction data.
         */
        public final List<String> reactions = new ArrayList<>();
        /**
         * For a page this holds its admin, for a group its members, and for a live video the user
         * who created it. Both read's accounts and groups edges and its access_token check look
         * here.
         */
        final List<String> members = new ArrayList<>();
        /**
         * Id of the user, page or group the video or live video was created on; update and
         * uploadThumbnail check publish rights against that node, and listLiveVideos matches on
         * it.
         */
        public String owner;
        /**
         * Set only for users and pages; the tokens map points each token back to this node's id.
         */
        String token;
        /**
         * Raw bytes of an uploaded thumbnail; while it is null, picture serves a generated grey
         * square.
         */
        byte[] thumbnail;

        Node(String id, String kind) {
            this.id = id;
            this.kind = kind;
        }

        /**
         * Gives null when the property is absent; a non-string value such as live_views comes back
         * as its text, so 0 gives "0".
         */
        public String get(String name) {
            return properties.optString(name, null);
        }
    }

    private final HttpsServer server;
    /**
     * One counter serves node ids, comment id suffixes, stream key suffixes and fbtrace ids, so no
     * two of them get the same number; the first node made gets id "100000000000001".
     */
    private final AtomicLong ids = new AtomicLong(100000000000000L);
    /**
     * Insertion order, so live video lists and the accounts and groups edges come out in creation
     * order.
     */
    private final Map<String, Node> nodes = new LinkedHashMap<>();
    /**
     * Maps an access token to a node id, for users and pages only; a group is reached through a
     * member user's token.
     */
    private final Map<String, String> tokens = new HashMap<>();

    private GraphServer(int port) throws Exception {
        SSLContext context = LocalCertificate.forHosts("graph.facebook.com");
        // Bound to the loopback address only; a backlog of 0 lets the system pick its default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        // One context covers every path; handle does all the routing itself.
        server.createContext("/", this);
        server.start();
    }

    /** Listens on port 443 of this machine, where the hosts file sends graph.facebook.com. */
    public static GraphServer start() throws Exception {
        return new GraphServer(443);
    }

    public void stop() {
        server.stop(0);
    }

    // ---- who is there

    public synchronized Node addUser(String name, String email, String token) throws JSONException {
        // A second user added with the same token takes that token over, since tokens.put replaces
        // the earlier mapping.
        Node user = newNode("user");
        user.properties.put("name", name);
        user.properties.put("email", email);
        user.token = token;
        tokens.put(token, user.id);
        return user;
    }

    /** A page that the user administers; its token is made here and given only to its admin. */
    public synchronized Node addPage(Node admin, String name) throws JSONException {
        Node page = newNode("page");
        page.properties.put("name", name);
        // The admin goes into members, which lets read return the page's access_token to that user
        // and list the page under the user's accounts.
        page.members.add(admin.id);
        // For example, a page with id 100000000000004 gets token "EAAP100000000000004".
        page.token = "EAAP" + page.id;
        tokens.put(page.token, page.id);
        return page;
    }

    public synchronized Node addGroup(Node member, String name) throws JSONException {
        Node group = newNode("group");
        group.properties.put("name", name);
        // A group gets no token, so requests on it use a member's user token; canPublishTo lets
        // any member create live videos there.
        group.members.add(member.id);
        return group;
    }

    public synchronized Node node(String id) {
        // Null for an unknown id.
        return nodes.get(id);
    }

    /**
     * This does not call goLiveIfDue, so a scheduled video past its start time still shows
     * SCHEDULED_LIVE here until some request reads or updates it.
     */
    public synchronized List<Node> liveVideos() {
        List<Node> found = new ArrayList<>();
        for (Node node : nodes.values()) {
            if (node.kind.equals("live_video")) {
                found.add(node);
            }
        }
        return found;
    }

    // ---- what the audience does

    public synchronized void addComment(String liveVideoId, String fromId, String fromName, String message) {
        JSONObject comment = new JSONObject();
        try {
            // For example, on live video 100000000000007 with the counter at 100000000000011, the
            // comment id is "100000000000007_100000000000012".
            comment.put("id", liveVideoId + "_" + ids.incrementAndGet());
            comment.put("from", new JSONObject().put("id", fromId).put("name", fromName));
            comment.put("message", message);
            comment.put("created_time", time(System.currentTimeMillis()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // An unknown live video id makes nodes.get return null, and this line then throws a
        // NullPointerException; the node's kind is not checked.
        nodes.get(liveVideoId).comments.add(comment);
    }

    public synchronized void addReaction(String liveVideoId, String type) {
        // read filters types with equals, so a reaction counts under type(LIKE) only when it is
        // stored as exactly "LIKE".
        nodes.get(liveVideoId).reactions.add(type);
    }

    public synchronized void setLiveViews(String liveVideoId, int viewers) {
        try {
            // Stored as a number, so read returns it as a JSON number; ending the live video
            // resets it to 0.
            nodes.get(liveVideoId).properties.put("live_views", viewers);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            // Query fields are read first and body fields are put over them, so a field sent in
            // both places takes the body's value.
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(readBody(exchange));
            // Strips any /v<digits>.<digits> prefix and the outer slashes, so "/me/accounts/"
            // becomes "me/accounts".
            String path = exchange.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+", "").replaceAll("^/|/$", "");
            // A "method" field overrides the HTTP verb, so GET ...?method=post is handled as a
            // POST.
            String method = params.containsKey("method") ? params.get("method").toUpperCase(Locale.ROOT) : exchange.getRequestMethod();
            synchronized (this) {
                // Checked before the token lookup, so pictures need no token; "me/picture" looks
                // up a node named "me", finds none and answers 404.
                if (path.endsWith("/picture") && method.equals("GET")) {
                    picture(exchange, nodes.get(path.split("/")[0]));
                    return;
                }
                // A missing access_token gives tokens.get(null), which a HashMap answers with
                // null, so the request fails here just like one with an unknown token.
                Node viewer = nodes.get(tokens.get(params.get("access_token")));
                if (viewer == null) {
                    error(exchange, 400, 190, "OAuthException", "Invalid OAuth access token.");
                    return;
                }
                String[] segments = path.split("/");
                // "me" is whoever the token belongs to, so with a page token it means the page.
                Node node = segments[0].equals("me") ? viewer : nodes.get(segments[0]);
                if (node == null) {
                    error(exchange, 400, 100, "GraphMethodException", "Unsupported get request. Object with ID '" + segments[0]
                            + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation");
                } else if (segments.length == 1 && method.equals("GET")) {
                    // Without a fields parameter only the id is returned, since read always adds
                    // it.
                    respond(exchange, read(node, viewer, params.containsKey("fields") ? params.get("fields") : "id"));
                } else if (segments.length == 1 && method.equals("POST")) {
                    update(exchange, node, viewer, params);
                } else if (segments.length == 2 && segments[1].equals("live_videos") && method.equals("POST")) {
                    createLiveVideo(exchange, node, viewer, params);
                } else if (segments.length == 2 && segments[1].equals("video_broadcasts") && method.equals("GET")) {
                    listLiveVideos(exchange, node, viewer, params.get("fields"));
                } else if (segments.length == 2 && segments[1].equals("comments") && method.equals("GET")) {
                    listComments(exchange, node, viewer, params);
                } else if (segments.length == 2 && segments[1].equals("thumbnails") && method.equals("POST")) {
                    uploadThumbnail(exchange, node, viewer, params);
                } else {
                    // Also covers every path with three or more segments and any verb not listed
                    // for a path.
                    error(exchange, 400, 2500, "OAuthException", "Unknown path components: /" + path);
                }
            }
        } catch (JSONException | RuntimeException | IOException e) {
            e.printStackTrace();
            error(exchange, 500, 1, "OAuthException", "An unknown error has occurred.");
        } finally {
            // Closed in every case, including the early returns above.
            exchange.close();
        }
    }

    private void createLiveVideo(HttpExchange exchange, Node target, Node viewer, Map<String, String> params) throws IOException, JSONException {
        // A user may create only on itself, a page only with the page's token, and a group by any
        // member; anything else is refused with 403.
        if (!canPublishTo(target, viewer)) {
            error(exchange, 403, 200, "OAuthException", "(#200) Insufficient permission to post to target on behalf of the viewer");
            return;
        }
        // Without a status the live video is created UNPUBLISHED.
        String status = params.containsKey("status") ? params.get("status") : "UNPUBLISHED";
        if (!status.equals("SCHEDULED_LIVE") && !status.equals("SCHEDULED_UNPUBLISHED") && !status.equals("UNPUBLISHED")
                && !status.equals("LIVE_NOW")) {
            error(exchange, 400, 100, "OAuthException", "(#100) Param status must be one of {LIVE_NOW, SCHEDULED_UNPUBLISHED, SCHEDULED_LIVE, UNPUBLISHED}");
            return;
        }
        Node video = newNode("video");
        video.owner = target.id;
        // privacy is a JSON string such as {"value":"SELF"}. Only its value is kept, defaulting to
        // EVERYONE, and allow and deny are always stored empty.
        JSONObject privacy = params.containsKey("privacy") ? new JSONObject(params.get("privacy")) : new JSONObject().put("value", "EVERYONE");
        video.properties.put("privacy", new JSONObject().put("value", privacy.optString("value", "EVERYONE")).put("allow", "").put("deny", ""));
        video.properties.put("content_category", "OTHER");
        // A relative address, "/<owner id>/videos/<video id>/", which the live video copies below.
        video.properties.put("permalink_url", "/" + target.id + "/videos/" + video.id + "/");

        // Made after its video, so its id is the larger of the two.
        Node live = newNode("live_video");
        live.owner = target.id;
        // For example, live id 100000000000007 with next counter value 100000000000008 gives
        // "FB-100000000000007-0-Ab5af3107a4008", since 100000000000008 is 5af3107a4008 in
        // lower-case hex.
        String key = "FB-" + live.id + "-0-Ab" + Long.toHexString(ids.incrementAndGet());
        live.properties.put("title", params.containsKey("title") ? params.get("title") : "");
        live.properties.put("description", params.containsKey("description") ? params.get("description") : "");
        // LIVE_NOW is stored as LIVE; the other three statuses are stored as sent.
        live.properties.put("status", status.equals("LIVE_NOW") ? "LIVE" : status);
        // on the port of the ingest server of runs and tests (nginx-rtmp, README), where the hosts file sends the name
        live.properties.put("stream_url", "rtmp://live-api-s.facebook.com:1935/rtmp/" + key);
        live.properties.put("secure_stream_url", "rtmps://live-api-s.facebook.com:443/rtmp/" + key);
        live.properties.put("permalink_url", video.get("permalink_url"));
        live.properties.put("creation_time", time(System.currentTimeMillis()));
        // planned_start_time arrives in seconds since the epoch and is kept in milliseconds. It is
        // stored for every status, but only a SCHEDULED_LIVE video acts on it, in goLiveIfDue.
        long planned = params.containsKey("planned_start_time") ? Long.parseLong(params.get("planned_start_time")) * 1000 : System.currentTimeMillis();
        live.properties.put("planned_start_time", time(planned));
        live.properties.put("video", video.id);
        live.properties.put("live_views", 0);
        // Records the creator in members; the publish checks go by the owner instead.
        live.members.add(viewer.id);
        // The answer carries only the id and the two stream addresses; other fields need a GET.
        respond(exchange, new JSONObject().put("id", live.id).put("stream_url", live.get("stream_url"))
                .put("secure_stream_url", live.get("secure_stream_url")));
    }

    private void update(HttpExchange exchange, Node node, Node viewer, Map<String, String> params) throws IOException, JSONException {
        // Only live videos can be edited, and the viewer needs publish rights on the live video's
        // owner, as in createLiveVideo.
        if (!node.kind.equals("live_video") || !canPublishTo(nodes.get(node.owner), viewer)) {
            error(exchange, 403, 200, "OAuthException", "(#200) Insufficient privileges to edit the given object");
            return;
        }
        // Runs first, so a scheduled video past its start time counts as LIVE and can be ended in
        // the same request.
        goLiveIfDue(node);
        // Only the exact string "true" ends the video.
        if ("true".equals(params.get("end_live_video"))) {
            if (!node.get("status").equals("LIVE")) {
                error(exchange, 400, 100, "OAuthException", "(#100) Can only end running live videos");
                return;
            }
            // After ending, the status is VOD and views drop to 0; a second end request then fails
            // the LIVE check above.
            node.properties.put("status", "VOD");
            node.properties.put("live_views", 0);
        }
        // If one request both ends the video and asks for LIVE_NOW, the end is kept and the answer
        // is this error, because the status is already VOD.
        if ("LIVE_NOW".equals(params.get("status"))) {
            if (!node.get("status").startsWith("SCHEDULED") && !node.get("status").equals("UNPUBLISHED")) {
                error(exchange, 400, 100, "OAuthException", "(#100) Only scheduled or unpublished live videos can go live");
                return;
            }
            node.properties.put("status", "LIVE");
        }
        // Applied only after both status checks pass, so a refused request changes no title or
        // description.
        for (String field : new String[]{"title", "description"}) {
            if (params.containsKey(field)) {
                node.properties.put(field, params.get(field));
            }
        }
        respond(exchange, new JSONObject().put("id", node.id));
    }

    /**
     * Entries go through read, so statuses are brought up to date; the list is filtered only by
     * owner, and the viewer is passed on for access_token checks.
     */
    private void listLiveVideos(HttpExchange exchange, Node owner, Node viewer, String fields) throws IOException, JSONException {
        JSONArray data = new JSONArray();
        for (Node node : nodes.values()) {
            if (node.kind.equals("live_video") && owner.id.equals(node.owner)) {
                data.put(read(node, viewer, fields != null ? fields : "id,status"));
            }
        }
        respond(exchange, new JSONObject().put("data", data));
    }

    private void listComments(HttpExchange exchange, Node node, Node viewer, Map<String, String> params) throws IOException, JSONException {
        // The after cursor is a plain list index. For example, with 30 comments and limit 25, the
        // first call returns indexes 0 to 24 with after "25", the next returns 25 to 29 with after
        // "30", and a call with after "30" returns empty data and no paging object.
        int from = params.containsKey("after") && !params.get("after").isEmpty() ? Integer.parseInt(params.get("after")) : 0;
        int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 25;
        JSONObject answer = new JSONObject().put("data", page(node.comments, from, limit));
        int to = Math.min(node.comments.size(), from + limit);
        // An empty page carries no cursors.
        if (to > from) {
            answer.put("paging", new JSONObject().put("cursors", new JSONObject().put("before", Integer.toString(from))
                    .put("after", Integer.toString(to))));
        }
        respond(exchange, answer);
    }

    private void uploadThumbnail(HttpExchange exchange, Node video, Node viewer, Map<String, String> params) throws IOException, JSONException {
        // The target must be the video node named in a live video's video field, not the live
        // video itself, and rights are checked on its owner.
        if (!video.kind.equals("video") || !canPublishTo(nodes.get(video.owner), viewer)) {
            error(exchange, 403, 200, "OAuthException", "(#200) Insufficient privileges to edit the given object");
        } else if (!params.containsKey("source")) {
            error(exchange, 400, 100, "OAuthException", "(#100) The thumbnail file is missing");
        } else {
            // readBody keeps the source part as ISO-8859-1 text, one char per byte, so encoding it
            // back the same way restores the uploaded bytes unchanged.
            video.thumbnail = params.get("source").getBytes(StandardCharsets.ISO_8859_1);
            // From here on, read returns this address for picture, and picture serves the stored
            // bytes.
            video.properties.put("picture", "https://graph.facebook.com/" + video.id + "/picture");
            respond(exchange, new JSONObject().put("success", true));
        }
    }

    /** A picture is public: a video's uploaded thumbnail, else the default picture (a grey square). */
    private void picture(HttpExchange exchange, Node node) throws IOException {
        if (node == null) {
            error(exchange, 404, 100, "GraphMethodException", "Unsupported get request.");
            return;
        }
        byte[] image = node.thumbnail;
        if (image == null) {
            // Drawn anew on each request for a node without a thumbnail, which covers users,
            // pages, groups and live videos.
            java.awt.image.BufferedImage square = new java.awt.image.BufferedImage(50, 50, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = square.createGraphics();
            g.setColor(java.awt.Color.GRAY);
            g.fillRect(0, 0, 50, 50);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(square, "png", png);
            image = png.toByteArray();
        }
        // Uploaded bytes are labelled JPEG whatever their actual format.
        exchange.getResponseHeaders().set("Content-Type", node.thumbnail == null ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, image.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(image);
        }
    }

    // ---- reading nodes with the fields syntax: a,b{c,d},reactions.type(LIKE).limit(0).summary(total_count).as(x)

    private JSONObject read(Node node, Node viewer, String fields) throws JSONException {
        // Applied on every read, so a scheduled video turns LIVE the first time it is read after
        // its start time.
        goLiveIfDue(node);
        // The id is always included, whether asked for or not.
        JSONObject result = new JSONObject().put("id", node.id);
        for (String field : splitTop(fields)) {
            // The name is the text before the first '.' or '{'; for
            // "reactions.type(LOVE).summary(total_count).as(love)" it is "reactions".
            String name = field.replaceAll("[.{].*$", "");
            // For "accounts{id,name,access_token}" the nested list is "id,name,access_token",
            // which is read again for each page found.
            String nested = field.contains("{") ? field.substring(field.indexOf('{') + 1, field.lastIndexOf('}')) : null;
            // Modifiers come only from the part before '{'. The example above gives type=LOVE,
            // summary=total_count and as=love, so the result key is "love".
            Map<String, String> modifiers = modifiers(field.contains("{") ? field.substring(0, field.indexOf('{')) : field);
            String key = modifiers.containsKey("as") ? modifiers.get("as") : name;
            if (name.equals("picture")) {
                // Falls back to this node's /picture address when no thumbnail has been uploaded.
                String picture = node.properties.optString("picture", "https://graph.facebook.com/" + node.id + "/picture");
                // a video's picture is its thumbnail's address; a profile's is an object
                result.put(key, node.kind.equals("video") ? picture
                        : new JSONObject().put("data", new JSONObject().put("url", picture).put("is_silhouette", false)));
            } else if (name.equals("access_token")) {
                // Given only to the node itself or one of its members, so a page's admin sees it
                // and other users get no such key at all.
                if (node.token != null && (node.id.equals(viewer.id) || node.members.contains(viewer.id))) {
                    result.put(key, node.token);
                }
            } else if (name.equals("accounts") || name.equals("groups")) {
                JSONArray data = new JSONArray();
                for (Node other : nodes.values()) {
                    // Picks the pages or groups that list this node as a member. Nested reads use
                    // the same viewer, so an admin reading accounts{access_token} gets each page's
                    // token.
                    if (other.kind.equals(name.equals("accounts") ? "page" : "group") && other.members.contains(node.id)) {
                        data.put(read(other, viewer, nested != null ? nested : "id,name"));
                    }
                }
                result.put(key, new JSONObject().put("data", data));
            } else if (name.equals("reactions")) {
                int count = 0;
                for (String type : node.reactions) {
                    // For example, with LIKE, LIKE and LOVE stored, type(LIKE) counts 2 and no
                    // type counts 3.
                    count += modifiers.containsKey("type") && !modifiers.get("type").equals(type) ? 0 : 1;
                }
                // The data array is always empty and a limit modifier is ignored; the count
                // appears only with summary(total_count), and viewer_reaction is always NONE.
                JSONObject edge = new JSONObject().put("data", new JSONArray());
                if ("total_count".equals(modifiers.get("summary"))) {
                    edge.put("summary", new JSONObject().put("total_count", count).put("viewer_reaction", "NONE"));
                }
                result.put(key, edge);
            } else if (name.equals("video") && node.properties.has("video")) {
                // The video is given as an object holding only its id.
                result.put(key, new JSONObject().put("id", node.get("video")));
            } else if (node.properties.has(name)) {
                // Any other stored property is copied, and a field the node lacks is left out with
                // no error.
                result.put(key, node.properties.get(name));
            }
        }
        return result;
    }

    private static List<String> splitTop(String fields) {
        List<String> parts = new ArrayList<>();
        // Depth counts both braces and parentheses, so commas inside {..} or (..) do not split;
        // "id,accounts{id,name},reactions.type(LIKE)" gives three parts.
        int depth = 0;
        StringBuilder part = new StringBuilder();
        for (char c : fields.toCharArray()) {
            depth += c == '{' || c == '(' ? 1 : c == '}' || c == ')' ? -1 : 0;
            if (c == ',' && depth == 0) {
                parts.add(part.toString().trim());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // A trailing comma adds no empty part, but an empty part between two commas is kept as "",
        // and read then finds nothing for it.
        if (part.length() > 0) {
            parts.add(part.toString().trim());
        }
        return parts;
    }

    private static Map<String, String> modifiers(String field) {
        Map<String, String> modifiers = new HashMap<>();
        String[] calls = field.split("\\.");
        // Starts at 1 because the first piece is the field name.
        for (int i = 1; i < calls.length; i++) {
            int open = calls[i].indexOf('(');
            // Only pieces shaped name(value) count, and a later piece with the same name replaces
            // the earlier one.
            if (open > 0 && calls[i].endsWith(")")) {
                modifiers.put(calls[i].substring(0, open), calls[i].substring(open + 1, calls[i].length() - 1));
            }
        }
        return modifiers;
    }

    // ---- rules

    private boolean canPublishTo(Node target, Node viewer) {
        // A null target, such as an owner id that no node has, is refused.
        if (target == null) {
            return false;
        }
        if (target.kind.equals("group")) {
            return target.members.contains(viewer.id);
        }
        // For a user or page the token must be that node's own, so a user cannot publish to a page
        // with the user token.
        return target.id.equals(viewer.id);
    }

    /** A scheduled live video is live from its planned start time. */
    private void goLiveIfDue(Node node) throws JSONException {
        // Only SCHEDULED_LIVE advances; SCHEDULED_UNPUBLISHED waits for an explicit LIVE_NOW. No
        // timer runs this: it happens only from read and update.
        if (node.kind.equals("live_video") && node.get("status").equals("SCHEDULED_LIVE")
                && parseTime(node.get("planned_start_time")) <= System.currentTimeMillis()) {
            node.properties.put("status", "LIVE");
        }
    }

    private Node newNode(String kind) {
        // Registered in nodes at once, before the caller fills in properties.
        Node node = new Node(Long.toString(ids.incrementAndGet()), kind);
        nodes.put(node.id, node);
        return node;
    }

    private static JSONArray page(List<JSONObject> list, int from, int limit) {
        JSONArray data = new JSONArray();
        // A from past the end gives an empty array.
        for (int i = from; i < Math.min(list.size(), from + limit); i++) {
            data.put(list.get(i));
        }
        return data;
    }

    private static String time(long millis) {
        // SimpleDateFormat is not thread-safe, and a new one per call shares nothing between
        // threads. With UTC the offset is written "+0000", and milliseconds are dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static long parseTime(String text) {
        // The "+0000" offset that time writes is parsed by Z, so no time zone needs setting here.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            return format.parse(text).getTime();
        } catch (java.text.ParseException e) {
            // Reached only for text not in time's format; planned_start_time is always written by
            // time in createLiveVideo.
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP plumbing

    private void respond(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, body.toString());
    }

    private void error(HttpExchange exchange, int status, int code, String type, String message) throws IOException {
        try {
            // Follows the Graph API's error shape; fbtrace_id is "A" plus the next counter value,
            // so each error gets a distinct one.
            send(exchange, status, new JSONObject().put("error", new JSONObject().put("message", message).put("type", type)
                    .put("code", code).put("fbtrace_id", "A" + ids.incrementAndGet())).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form fields of a POST, url-encoded (maybe gzipped) or multipart; binary parts are kept as ISO-8859-1 text. */
    private static Map<String, String> readBody(HttpExchange exchange) throws IOException {
        byte[] raw = readAll(exchange.getRequestBody());
        // Only an exact "gzip" Content-Encoding is unpacked.
        if (raw.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            raw = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(raw);
        // ISO-8859-1 maps every byte to one char, so binary parts survive the split on the
        // boundary.
        String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            // The boundary is everything after "boundary=", prefixed with the "--" that opens each
            // delimiter in the body.
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                // The preamble and the closing "--" piece have no header block and are skipped.
                if (headerEnd > 0 && name > 0 && name < headerEnd) {
                    // Each part's value ends with the CRLF before the next delimiter, which is
                    // removed here.
                    String value = part.substring(headerEnd + 4);
                    fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                            value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // Text fields are turned back into bytes and decoded as UTF-8, so non-ASCII titles
                // read right; source stays one char per byte for uploadThumbnail.
                if (!field.getKey().equals("source")) {
                    field.setValue(new String(field.getValue().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            // Form bodies are percent-decoded as UTF-8, the same as the query string.
            fields.putAll(parseForm(new String(bytes.toByteArray(), StandardCharsets.UTF_8)));
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> fields = new HashMap<>();
        // With no query string raw is null, and the map stays empty.
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or an empty name are skipped; a repeated name keeps its last
                // value, and '+' decodes to a space.
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }
}
