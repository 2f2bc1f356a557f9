/*
 * StubServer: a local stand-in for every server the app talks to, so that runs and tests need no
 * outside address. It serves, on 127.0.0.1 only, from the JSON files in stubs/data and the plain
 * files in stubs/media:
 *   - the app's content API                (B + "api/1.0/...")
 *   - the YouTube Data API v3 calls used    (B + "youtube/v3/...")
 *   - the ad server of the bundled ad SDK   (B + "ads/...", in place of the SDK's ad server host)
 *   - Countly analytics                     (B + "countly/...")
 *   - images, video and the speed test file (B + "media/<file>")
 *   - the web portal                        (B + "web/", "web/login", "web/logout", "web/popup")
 * where B = "http://127.0.0.1:<port>/". Strings "{base}" in the data files become B when served.
 *
 * Start: java stubs/server/StubServer.java [port]   (from the repo root; default port 8642;
 *        data dir stubs/data, or -Dstub.data=DIR; media dir is DIR/../media)
 * Tests: stubs.StubServer s = stubs.StubServer.start(0, new File("stubs/data")); s.port(); s.stop();
 *
 * Every request is recorded. GET B+"_requests" answers the record as a JSON array of
 * {"method","path" (raw path and query),"body"}; B+"_requests?clear=1" answers it and empties it.
 *
 * App content API (parameters sit in the last path segment, "k=v&k=v", no '?'):
 *   GET content/ (channel list), content/{id}, advertising/id_canal=N, contenido_task/id_canal=N,
 *   categoria_task/id_canal=&proveedor=&id_Categoria=&cuenta=&easytvapp=,
 *   video_task/id_canal=&proveedor=&id_Video=&cuenta=&easytvapp=,
 *   contenido_premium_app/categorias/id_canal=N, contenido_premium_app/id_categoria=C&cuenta=E;
 *   POST purchase/ {cuenta, contenido_premium, ...} stores the purchase and answers 201 {}.
 *   A premium item's "adquirido" is true when it is free (precio null) or when a purchase
 *   POSTed in this run holds it for the "cuenta" asked about.
 *   Unknown ids answer 404 {"error": message}; bad parameters 400 {"error": message}.
 *
 * YouTube: channels (forUsername | id, part snippet/contentDetails), playlists (channelId),
 *   playlistItems (playlistId; "UU..." is a channel's uploads, newest first), search (q and/or
 *   channelId, order=date or data order). maxResults default 5, at most 50; pageToken "PT<offset>";
 *   nextPageToken absent on the last page. Unknown playlist or channel, or a bad pageToken:
 *   {"error":{"code":404|400,"message":...,"errors":[{"reason":...}]}}.
 *
 * Ad server (JSON read by the ad SDK; ItemType remote names are the "type" strings below):
 *   GET  ads/ad/req?app=&placement=&deviceid=[&type=featured][&sessionId=][&pageToken=N]
 *        -> ad {"id","type":"video|interstitial|engagement|discovery_center|featured",
 *               "expirationDate":"EEE MMM dd HH:mm:ss z yyyy" (Locale.UK, GMT),"items":[item],
 *               "mainItem":item,"featured":item?,"nextPageToken":url?,"textColors","cardColors",
 *               "countdown":{"enabled","seconds"}?,"duration"?,"videoConfig"?,"currencyUrl"?}
 *        item: {"type":"appstore|content",title,description,rating,genres,imageUrl,backgroundUrl,
 *               iconUrl,price,reviewCount,contactType?,mediaUrl?,action{type:link|image|product},
 *               link,"impressionUrl","clickUrl","trackingUrl"} (tracking URLs: ads/track/...)
 *        nextPageToken (discovery center pages) is a full URL: the same request with &pageToken=N.
 *   GET  ads/ct/rec/{appId}/{placement}[?videoId=] -> {"id","type":"content","expirationDate",
 *               "items":[{type:"content",title,description,imageUrl,videoId,videoUrl,...}]}
 *   GET  ads/track/{adId}/{event}/{item}  -> {}   (marks the ad as shown: its reward is due)
 *   GET  ads/currency/{adId}  (the ad's "currencyUrl", a poll cursor)
 *        -> {"status":true,"currency","mediaName","amount"} once a track URL of the ad was hit,
 *           else {"status":false}
 *   POST ads/app/inst/{appId}?deviceid=, ads/app/err/{appId}, ads/ad/info/{appId},
 *        ads/ct/evt/{appId}; GET ads/ad/cnv/{encoded url}?app=&deviceid=  -> {}
 *   any  ads/app/sess/{appId} -> {"sessionId":"s<N>"}
 *   Errors {"error":{"code":int,"message":str}}:
 *        code 1 = NO_ADS (HTTP 200; placement without an ad, or no featured unit),
 *        code 2 = INVALID_REQUEST (HTTP 400; missing app/placement or bad pageToken),
 *        code 3 = NOT_FOUND (HTTP 404; unknown ad id or path).
 *
 *   Placements are the strings the SDK sends (ads.json "placements": VIDEO_START video with a
 *   reward, VIDEO_END interstitial, STAGE_OPEN engagement with a reward, MAIN_MENU
 *   discovery_center in pages of 6 with a featured unit, APP_CLOSE interstitial expiring after 3 s;
 *   any other, e.g. STORE_OPEN, gets NO_ADS). Recommendations: ads.json "recommendations".
 *
 * Countly: any request under countly/ -> {"result":"Success"}.
 *
 * Data: channels.json (Canal list), content.json (advertising, categories with premium items,
 * keyed by canal id), youtube.json (channels, playlists, videos), ads.json, web/*.html.
 * They are read once at start; purchases and served ads are kept in memory only.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    public static final int NO_ADS = 1, INVALID_REQUEST = 2, NOT_FOUND = 3;

    private final HttpServer http;
    private final ExecutorService pool;
    private final File dataDir, mediaDir;
    private final String base;
    private final List<Object> channels;
    private final Map<String, Object> content, youtube, ads;
    private final List<Object> recorded = Collections.synchronizedList(new ArrayList<>());
    private final List<String[]> purchases = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Served> served = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    /** One ad or recommendation answer handed out, for tracking and the currency poll. */
    static class Served {
        final Map<String, Object> reward;
        final String mediaName;
        volatile boolean shown;

        Served(Map<String, Object> reward, String mediaName) {
            this.reward = reward;
            this.mediaName = mediaName;
        }
    }

    /** Status, content type and body of one answer. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        StubServer s = start(port, new File(System.getProperty("stub.data", "stubs/data")));
        System.out.println("StubServer serving " + s.dataDir + " at " + s.base);
    }

    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        this.mediaDir = new File(this.dataDir.getParentFile(), "media");
        channels = (List<Object>) load("channels.json");
        content = (Map<String, Object>) load("content.json");
        youtube = (Map<String, Object>) load("youtube.json");
        ads = (Map<String, Object>) load("ads.json");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + port() + "/";
    }

    private Object load(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String rawPath = uri.getRawPath();
            String path = uri.getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = query(uri.getRawQuery());
            if (path.equals("/_requests")) {
                List<Object> copy;
                synchronized (recorded) {
                    copy = new ArrayList<>(recorded);
                    if ("1".equals(q.get("clear"))) recorded.clear();
                }
                reply = json(200, copy);
            } else {
                Map<String, Object> rec = new LinkedHashMap<>();
                rec.put("method", method);
                rec.put("path", rawPath + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
                rec.put("body", body);
                recorded.add(rec);
                if (path.startsWith("/api/1.0/")) reply = api(method, path.substring(9), body);
                else if (path.startsWith("/youtube/v3/")) reply = youtube(path.substring(12), q);
                else if (path.startsWith("/ads/")) reply = ads(rawPath.substring(5), q);
                else if (path.equals("/countly") || path.startsWith("/countly/")) reply = json(200, obj("result", "Success"));
                else if (path.startsWith("/media/")) reply = media(path.substring(7));
                else if (path.equals("/web") || path.startsWith("/web/")) reply = web(path.substring(4));
                else reply = json(404, obj("error", "No such path: " + path));
            }
        } catch (RuntimeException e) {
            reply = json(500, obj("error", String.valueOf(e)));
        }
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head) ex.getResponseBody().write(reply.body);
        ex.close();
    }

    // ---------------------------------------------------------------- app content API

    private Reply api(String method, String p, String body) {
        int slash = p.indexOf('/');
        String head = slash < 0 ? p : p.substring(0, slash);
        String rest = slash < 0 ? "" : p.substring(slash + 1);
        if (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
        if (head.equals("purchase")) {
            return method.equals("POST") ? purchase(body) : json(405, obj("error", "POST only"));
        }
        if (!method.equals("GET") && !method.equals("HEAD")) return json(405, obj("error", "GET only"));
        if (head.equals("content")) {
            if (rest.isEmpty()) return json(200, channels);
            Map<String, Object> canal = canal(rest);
            return canal == null ? notFound("canal " + rest) : json(200, canal);
        }
        boolean byCategory = head.equals("contenido_premium_app") && !rest.startsWith("categorias/");
        if (head.equals("contenido_premium_app") && !byCategory) rest = rest.substring("categorias/".length());
        Map<String, String> a = params(rest);
        String cuenta = a.get("cuenta");
        if (byCategory) {  // contenido_premium_app/id_categoria=C&cuenta=E -> that category's items
            for (Object c : channels) {
                for (Object cat : categories(str(map(c).get("id")))) {
                    if (str(map(cat).get("id")).equals(a.get("id_categoria"))) return json(200, items(map(cat), cuenta));
                }
            }
            return notFound("categoria " + a.get("id_categoria"));
        }
        String id = a.get("id_canal");
        if (canal(id) == null) return notFound("canal " + id);
        List<Object> out = new ArrayList<>();
        switch (head) {
            case "advertising":
                Object adv = map(content.get("advertising")).get(id);
                return json(200, adv == null ? out : adv);
            case "contenido_task":
                for (Object cat : categories(id)) out.add(without(map(cat), "videos"));
                return json(200, out);
            case "contenido_premium_app":  // contenido_premium_app/categorias/id_canal=N
                for (Object cat : categories(id)) {
                    if ("video".equals(map(cat).get("tipo"))) out.add(withItems(map(cat), null));
                }
                return json(200, out);
            case "categoria_task":
                for (Object cat : categories(id)) {
                    Map<String, Object> c = map(cat);
                    if (str(c.get("id")).equals(a.get("id_Categoria")) && sameProvider(c, a)) {
                        out.add(withItems(c, cuenta));
                        return json(200, out);
                    }
                }
                return notFound("categoria " + a.get("id_Categoria"));
            case "video_task":
                for (Object cat : categories(id)) {
                    for (Object item : items(map(cat), cuenta)) {
                        if (str(map(item).get("id")).equals(a.get("id_Video")) && sameProvider(map(item), a)) {
                            out.add(item);
                            return json(200, out);
                        }
                    }
                }
                return notFound("video " + a.get("id_Video"));
            default:
                return notFound(head);
        }
    }

    private Reply purchase(String body) {
        Map<String, Object> b;
        try {
            b = map(Json.parse(body));
        } catch (RuntimeException e) {
            return json(400, obj("error", "body is not a JSON object"));
        }
        String item = str(b.get("contenido_premium"));
        if (premium(item) == null) return notFound("contenido_premium " + item);
        purchases.add(new String[]{b.get("cuenta") == null ? "" : str(b.get("cuenta")), item});
        return json(201, new LinkedHashMap<>());
    }

    private Map<String, Object> canal(String id) {
        for (Object c : channels) if (str(map(c).get("id")).equals(id)) return map(c);
        return null;
    }

    private List<Object> categories(String canalId) {
        Object cats = map(content.get("categories")).get(canalId);
        return cats == null ? new ArrayList<>() : list(cats);
    }

    private Map<String, Object> premium(String id) {
        for (Object cats : map(content.get("categories")).values()) {
            for (Object cat : list(cats)) {
                for (Object item : list(map(cat).get("videos"))) if (str(map(item).get("id")).equals(id)) return map(item);
            }
        }
        return null;
    }

    private static boolean sameProvider(Map<String, Object> m, Map<String, String> a) {
        String p = a.get("proveedor");
        return p == null || p.isEmpty() || p.equals(str(m.get("proveedor")));
    }

    private Map<String, Object> withItems(Map<String, Object> cat, String cuenta) {
        Map<String, Object> c = new LinkedHashMap<>(cat);
        c.put("videos", items(cat, cuenta));
        return c;
    }

    /** The category's premium items, each with "adquirido" computed for cuenta. */
    private List<Object> items(Map<String, Object> cat, String cuenta) {
        List<Object> out = new ArrayList<>();
        for (Object v : list(cat.get("videos"))) {
            Map<String, Object> item = new LinkedHashMap<>(map(v));
            item.put("adquirido", item.get("precio") == null || bought(cuenta, str(item.get("id"))));
            out.add(item);
        }
        return out;
    }

    private boolean bought(String cuenta, String item) {
        if (cuenta == null || cuenta.isEmpty() || cuenta.equals("null")) return false;
        synchronized (purchases) {
            for (String[] p : purchases) if (p[0].equalsIgnoreCase(cuenta) && p[1].equals(item)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- YouTube Data API v3

    private Reply youtube(String what, Map<String, String> q) {
        // The key parameter is never read here, while the YouTube Data API rejects a request that
        // carries neither an API key nor an OAuth token.
        String part = q.getOrDefault("part", "snippet");
        int max = Math.max(0, Math.min(50, parseInt(q.get("maxResults"), 5)));
        List<Object> items = new ArrayList<>();
        switch (what) {
            case "channels": {
                String user = q.get("forUsername"), ids = q.get("id");
                if (user == null && ids == null) return ytError(400, "missingRequiredParameter", "No filter selected.");
                for (Object o : list(youtube.get("channels"))) {
                    Map<String, Object> ch = map(o);
                    boolean hit = user != null ? user.equalsIgnoreCase(str(ch.get("username")))
                            : List.of(ids.split(",")).contains(str(ch.get("id")));
                    if (!hit) continue;
                    Map<String, Object> item = obj("kind", "youtube#channel", "id", ch.get("id"));
                    if (part.contains("snippet")) item.put("snippet", obj("title", ch.get("title"),
                            "description", ch.get("description"), "thumbnails", thumbs(str(ch.get("image")))));
                    if (part.contains("contentDetails")) item.put("contentDetails",
                            obj("relatedPlaylists", obj("uploads", "UU" + str(ch.get("id")).substring(2))));
                    items.add(item);
                }
                return page("youtube#channelListResponse", items, max, q.get("pageToken"));
            }
            case "playlists": {
                String channelId = q.get("channelId");
                if (channelId == null) return ytError(400, "missingRequiredParameter", "No filter selected.");
                Map<String, Object> ch = ytChannel(channelId);
                if (ch == null) return ytError(404, "channelNotFound", "Channel not found: " + channelId);
                for (Object o : list(youtube.get("playlists"))) {
                    Map<String, Object> pl = map(o);
                    if (!channelId.equals(pl.get("channelId"))) continue;
                    List<Object> vids = list(pl.get("videos"));
                    String thumb = vids.isEmpty() ? "{base}media/no_thumbnail.png" : str(video(str(vids.get(0))).get("image"));
                    Map<String, Object> item = obj("kind", "youtube#playlist", "id", pl.get("id"));
                    if (part.contains("snippet")) item.put("snippet", obj("channelId", channelId,
                            "title", pl.get("title"), "description", pl.get("description"),
                            "thumbnails", thumbs(thumb), "channelTitle", ch.get("title")));
                    if (part.contains("contentDetails")) item.put("contentDetails", obj("itemCount", vids.size()));
                    items.add(item);
                }
                return page("youtube#playlistListResponse", items, max, q.get("pageToken"));
            }
            case "playlistItems": {
                String playlistId = q.get("playlistId");
                if (playlistId == null) return ytError(400, "missingRequiredParameter", "No filter selected.");
                List<Map<String, Object>> vids = playlistVideos(playlistId);
                if (vids == null) return ytError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
                for (int i = 0; i < vids.size(); i++) {
                    Map<String, Object> v = vids.get(i);
                    boolean hidden = Boolean.TRUE.equals(v.get("private"));
                    Map<String, Object> sn = obj("publishedAt", v.get("publishedAt"), "channelId", v.get("channelId"),
                            "title", hidden ? "Private video" : v.get("title"),
                            "description", hidden ? "This video is private." : v.get("description"));
                    if (!hidden) sn.put("thumbnails", thumbs(str(v.get("image"))));
                    sn.put("playlistId", playlistId);
                    sn.put("position", i);
                    sn.put("resourceId", obj("kind", "youtube#video", "videoId", v.get("id")));
                    // Real playlist item ids are opaque strings; here an id is the playlist id, a
                    // dot and the position in the list.
                    items.add(obj("kind", "youtube#playlistItem", "id", playlistId + "." + i, "snippet", sn));
                }
                return page("youtube#playlistItemListResponse", items, max, q.get("pageToken"));
            }
            case "search": {
                String channelId = q.get("channelId"), type = q.get("type");
                if (channelId != null && ytChannel(channelId) == null) return ytError(404, "channelNotFound", "Channel not found: " + channelId);
                // Unlike YouTube search, which can also return channels and playlists, this stub
                // returns only public videos whose title plus description contains every word of q
                // as a substring, ignoring case; an empty q splits to [""], which matches every
                // video, and a type without "video" gives no results.
                String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
                List<Map<String, Object>> hits = new ArrayList<>();
                for (Object o : list(youtube.get("videos"))) {
                    Map<String, Object> v = map(o);
                    if (Boolean.TRUE.equals(v.get("private")) || (type != null && !type.contains("video"))) continue;
                    if (channelId != null && !channelId.equals(v.get("channelId"))) continue;
                    String text = (v.get("title") + " " + v.get("description")).toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String w : words) all &= text.contains(w);
                    if (all) hits.add(v);
                }
                // Without order=date the hits keep youtube.json order, while the real search
                // defaults to order=relevance.
                if ("date".equals(q.get("order"))) hits.sort(Comparator.comparing((Map<String, Object> v) -> str(v.get("publishedAt"))).reversed());
                for (Map<String, Object> v : hits) {
                    items.add(obj("kind", "youtube#searchResult", "id", obj("kind", "youtube#video", "videoId", v.get("id")),
                            "snippet", obj("publishedAt", v.get("publishedAt"), "channelId", v.get("channelId"),
                                    "title", v.get("title"), "description", v.get("description"),
                                    "thumbnails", thumbs(str(v.get("image"))),
                                    "channelTitle", ytChannel(str(v.get("channelId"))).get("title"))));
                }
                return page("youtube#searchListResponse", items, max, q.get("pageToken"));
            }
            default:
                return ytError(404, "notFound", "Unknown resource: " + what);
        }
    }

    /** Videos of a playlist; "UU..." is the channel's public uploads, newest first; null if unknown. */
    private List<Map<String, Object>> playlistVideos(String playlistId) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (playlistId.startsWith("UU") && ytChannel("UC" + playlistId.substring(2)) != null) {
            for (Object o : list(youtube.get("videos"))) {
                Map<String, Object> v = map(o);
                if (v.get("channelId").equals("UC" + playlistId.substring(2)) && !Boolean.TRUE.equals(v.get("private"))) out.add(v);
            }
            out.sort(Comparator.comparing((Map<String, Object> v) -> str(v.get("publishedAt"))).reversed());
            return out;
        }
        for (Object o : list(youtube.get("playlists"))) {
            if (!playlistId.equals(map(o).get("id"))) continue;
            for (Object id : list(map(o).get("videos"))) out.add(video(str(id)));
            return out;
        }
        return null;
    }

    private Map<String, Object> ytChannel(String id) {
        for (Object o : list(youtube.get("channels"))) if (map(o).get("id").equals(id)) return map(o);
        return null;
    }

    private Map<String, Object> video(String id) {
        for (Object o : list(youtube.get("videos"))) if (map(o).get("id").equals(id)) return map(o);
        throw new IllegalStateException("youtube.json names an unknown video " + id);
    }

    private static Map<String, Object> thumbs(String url) {
        Map<String, Object> t = new LinkedHashMap<>();
        // Every size key gets the same url and no width or height, while the real API gives each
        // size its own image and its dimensions.
        for (String k : new String[]{"default", "medium", "high", "standard", "maxres"}) t.put(k, obj("url", url));
        return t;
    }

    private Reply page(String kind, List<Object> all, int max, String token) {
        int from = 0;
        if (token != null && !token.isEmpty()) {
            // Real page tokens are opaque strings; this stub only accepts "PT" plus an offset, so
            // maxResults 5 over 12 items pages through PT5 and PT10 with no token after the third
            // page, and any other token, or an offset past the end, answers 400 invalidPageToken.
            from = token.startsWith("PT") ? parseInt(token.substring(2), -1) : -1;
            if (from < 0 || from > all.size()) return ytError(400, "invalidPageToken", "The request specifies an invalid page token.");
        }
        int to = Math.min(all.size(), from + max);
        // The real API's list responses also carry an etag, which this stub never writes.
        Map<String, Object> out = obj("kind", kind);
        if (to < all.size()) out.put("nextPageToken", "PT" + to);
        if (from > 0) out.put("prevPageToken", "PT" + Math.max(0, from - max));
        out.put("pageInfo", obj("totalResults", all.size(), "resultsPerPage", max));
        out.put("items", new ArrayList<>(all.subList(from, to)));
        return json(200, out);
    }

    private Reply ytError(int code, String reason, String message) {
        return json(code, obj("error", obj("code", code, "message", message,
                "errors", List.of(obj("domain", "youtube", "reason", reason, "message", message)))));
    }

    // ---------------------------------------------------------------- ad server

    private Reply ads(String rawPath, Map<String, String> q) {
        List<String> s = new ArrayList<>();
        for (String seg : rawPath.split("/")) s.add(URLDecoder.decode(seg, StandardCharsets.UTF_8));
        String a = s.get(0), b = s.size() > 1 ? s.get(1) : "";
        if (a.equals("ad") && b.equals("req")) return adRequest(q);
        if (a.equals("ct") && b.equals("rec") && s.size() == 4) return recommendation(s.get(3), q.get("videoId"));
        if (a.equals("track") && s.size() >= 3) {
            Served sv = served.get(b);
            if (sv == null) return adError(404, NOT_FOUND, "Unknown ad " + b);
            sv.shown = true;
            return json(200, new LinkedHashMap<>());
        }
        if (a.equals("currency") && s.size() == 2) {
            Served sv = served.get(b);
            if (sv == null) return adError(404, NOT_FOUND, "Unknown ad " + b);
            if (!sv.shown || sv.reward == null) return json(200, obj("status", false));
            return json(200, obj("status", true, "currency", sv.reward.get("currency"), "mediaName", sv.mediaName,
                    "amount", sv.reward.get("amount")));
        }
        if (a.equals("app") && b.equals("sess") && s.size() == 3) return json(200, obj("sessionId", "s" + counter.incrementAndGet()));
        boolean known = (a.equals("app") && (b.equals("inst") || b.equals("err"))) || (a.equals("ad") && (b.equals("info") || b.equals("cnv")))
                || (a.equals("ct") && b.equals("evt"));
        if (known && s.size() == 3 && !s.get(2).isEmpty()) return json(200, new LinkedHashMap<>());
        if (known) return adError(400, INVALID_REQUEST, "Missing path segment");
        return adError(404, NOT_FOUND, "No such path: /ads/" + rawPath);
    }

    private Reply adRequest(Map<String, String> q) {
        String app = q.get("app"), placement = q.get("placement");
        if (app == null || placement == null) return adError(400, INVALID_REQUEST, "app and placement are required");
        Object d = map(ads.get("placements")).get(placement);
        if (d == null) return adError(200, NO_ADS, "No ads available for placement " + placement);
        Map<String, Object> def = map(d);
        String id = "a" + counter.incrementAndGet();
        boolean featured = "featured".equalsIgnoreCase(q.get("type"));
        if (featured && def.get("featured") == null) return adError(200, NO_ADS, "No featured unit for placement " + placement);
        Map<String, Object> ad = obj("id", id, "type", featured ? "featured" : def.get("type"),
                "expirationDate", expiry(def.get("ttlSeconds")));
        List<Object> all = featured ? List.of(def.get("featured")) : list(def.get("items"));
        if (!featured) {
            for (Map.Entry<String, Object> e : def.entrySet()) {
                if (!List.of("ttlSeconds", "reward", "pageSize", "items").contains(e.getKey())) ad.putIfAbsent(e.getKey(), e.getValue());
            }
            if (def.get("featured") != null) ad.put("featured", decorate(map(def.get("featured")), id, "featured"));
        }
        int size = def.get("pageSize") == null ? all.size() : parseInt(str(def.get("pageSize")), all.size());
        int from = parseInt(q.getOrDefault("pageToken", "0"), -1);
        if (from < 0 || from > all.size()) return adError(400, INVALID_REQUEST, "Bad pageToken");
        int to = Math.min(all.size(), from + size);
        List<Object> items = new ArrayList<>();
        for (int i = from; i < to; i++) items.add(decorate(map(all.get(i)), id, String.valueOf(i)));
        ad.put("items", items);
        if (!items.isEmpty()) ad.put("mainItem", items.get(0));
        if (to < all.size()) {
            ad.put("nextPageToken", base + "ads/ad/req?app=" + enc(app) + "&placement=" + enc(placement) + "&pageToken=" + to);
        }
        Map<String, Object> reward = featured || from > 0 || def.get("reward") == null ? null : map(def.get("reward"));
        if (reward != null) ad.put("currencyUrl", base + "ads/currency/" + id);
        served.put(id, new Served(reward, items.isEmpty() ? placement : str(map(items.get(0)).get("title"))));
        return json(200, ad);
    }

    private Reply recommendation(String placement, String videoId) {
        Object d = map(ads.get("recommendations")).get(placement);
        if (d == null) return adError(200, NO_ADS, "No content for placement " + placement);
        String id = "c" + counter.incrementAndGet();
        List<Object> items = new ArrayList<>();
        for (Object vid : list(map(d).get("videos"))) {
            if (str(vid).equals(videoId)) continue;
            Map<String, Object> v = video(str(vid));
            items.add(decorate(obj("type", "content", "title", v.get("title"), "description", v.get("description"),
                    "imageUrl", v.get("image"), "videoId", v.get("id"), "videoUrl", "{base}media/clip.mp4"), id, String.valueOf(items.size())));
        }
        served.put(id, new Served(null, placement));
        return json(200, obj("id", id, "type", "content", "expirationDate", expiry(map(d).get("ttlSeconds")), "items", items));
    }

    private Map<String, Object> decorate(Map<String, Object> item, String adId, String index) {
        Map<String, Object> out = new LinkedHashMap<>(item);
        String t = base + "ads/track/" + adId + "/";
        out.put("impressionUrl", t + "impression/" + index);
        out.put("clickUrl", t + "click/" + index);
        out.put("trackingUrl", t + "event/" + index);
        return out;
    }

    private static String expiry(Object ttlSeconds) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.UK);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        long ttl = ttlSeconds == null ? 3600 : parseInt(str(ttlSeconds), 3600);
        return f.format(new Date(System.currentTimeMillis() + ttl * 1000));
    }

    private Reply adError(int status, int code, String message) {
        return json(status, obj("error", obj("code", code, "message", message)));
    }

    // ---------------------------------------------------------------- media and web portal

    private Reply media(String name) {
        File f = new File(mediaDir, name);
        if (!name.matches("[A-Za-z0-9._-]+") || !f.isFile()) return new Reply(404, "text/plain", ("No media " + name).getBytes(StandardCharsets.UTF_8));
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        try {
            return new Reply(200, type, Files.readAllBytes(f.toPath()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private Reply web(String p) {
        String name = p.equals("") || p.equals("/") ? "index" : p.substring(1);
        File f = new File(new File(dataDir, "web"), name + ".html");
        if (!name.matches("[a-z]+") || !f.isFile()) return new Reply(404, "text/html; charset=utf-8", "<h1>Not found</h1>".getBytes(StandardCharsets.UTF_8));
        try {
            String html = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private Reply json(int status, Object value) {
        String text = Json.write(value).replace("{base}", base);
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private Reply notFound(String what) {
        return json(404, obj("error", "Not found: " + what));
    }

    /** Query string to a map; values URL-decoded. */
    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            m.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** "k=v&k=v" inside a path segment (already decoded, '+' kept as is). */
    private static Map<String, String> params(String segment) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : segment.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) m.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        return m;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A JSON value as text; whole numbers without a fraction. */
    private static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    private static Map<String, Object> without(Map<String, Object> m, String key) {
        Map<String, Object> c = new LinkedHashMap<>(m);
        c.remove(key);
        return c;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) throw j.fail("trailing text");
            return v;
        }

        private RuntimeException fail(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            ws();
            if (i >= s.length()) throw fail("end of text");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    if (s.charAt(i) != '"') throw fail("key expected");
                    String k = string();
                    ws();
                    if (s.charAt(i++) != ':') throw fail("':' expected");
                    m.put(k, value());
                    ws();
                    char e = s.charAt(i++);
                    if (e == '}') return m;
                    if (e != ',') throw fail("',' or '}' expected");
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    char e = s.charAt(i++);
                    if (e == ']') return l;
                    if (e != ',') throw fail("',' or ']' expected");
                }
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w.equals("true"));
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw fail("value expected");
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        private static void write(Object v, StringBuilder b) {
            if (v == null || v instanceof Boolean || v instanceof Number) {
                b.append(v);
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                for (int k = 0; k < ((List<?>) v).size(); k++) {
                    if (k > 0) b.append(',');
                    write(((List<?>) v).get(k), b);
                }
                b.append(']');
            } else {
                String t = v.toString();
                b.append('"');
                for (int k = 0; k < t.length(); k++) {
                    char c = t.charAt(k);
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
