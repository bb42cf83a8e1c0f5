// Stands in for the mall's backends (mall XML files and images, the app backend "Gravitas", the beacon service,
// the cinema API and the web pages): one loopback HTTP server serving a data folder by path.
package com.dradavex.mcpclub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Paths (the same as the real URLs; the app swaps scheme, host and port only):
 * <pre>
 *   GET  /xml/...                                files: mall XML, floor-plan SVGs, images
 *   GET  /web/webpage/...                        files: web pages
 *   POST /web/api/{lang}/{name}                  Gravitas, form fields, data gravitas/{lang}.json
 *   *    /BeaconApi/BeaconWebService.svc/...     beacon service, data beacons/beacons.json
 *   POST /MCPAppAPI/{GetNowshowing|getmoviedetail}.aspx   cinema, data mcl/movies.json
 * </pre>
 * Files are looked up in each data folder in turn (so a test's folder can override the default one); a missing
 * "sc" file falls back to its "tc" twin. "${server}" in served text and JSON becomes this server's base URL.
 */
public final class MallServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private static final Set<String> GRAVITAS_CALLS = new HashSet<>(Arrays.asList("regDevice", "getLandingInfo",
            "getParkingRecord", "getCarParkVacancy", "getStickerList", "unseenSticker", "unlockSticker", "getVRList"));

    private final List<File> dataDirs;
    private HttpServer http;

    // Gravitas state, by device uuid
    private final Set<String> devices = new HashSet<>();
    private final Map<String, Set<String>> unlockedStickers = new HashMap<>();
    private final Map<String, Set<String>> seenStickers = new HashMap<>();
    // Beacon state: tokens to device ids, and every activation and redemption
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Tx> activations = new ArrayList<>();
    private final List<Tx> redemptions = new ArrayList<>();
    private int nextTransactionId = 1;

    /** One activation (with its detail record) or redemption of a beacon content by a device. */
    private static final class Tx {
        final String device, content, day = LocalDate.now().toString();
        final JsonObject detail;
        Tx(String device, String content, JsonObject detail) { this.device = device; this.content = content; this.detail = detail; }
    }

    /** A content of the beacon service, its category and (when looked up by sub-content id) the sub-content. */
    private static final class Hit {
        final String category; final JsonObject content, sub;
        Hit(String category, JsonObject content, JsonObject sub) { this.category = category; this.content = content; this.sub = sub; }
    }

    /** A refusal in the envelope of the API being served. */
    private static final class Refusal extends Exception {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    public MallServer(File... dataDirs) {
        this.dataDirs = Arrays.asList(dataDirs);
    }

    /** Starts on 127.0.0.1 at the given port (0 = a free port). */
    public MallServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.contains("..")) send(ex, 400, "text/plain", "bad path");
            else if (path.startsWith("/web/api/")) gravitas(ex, path.substring(9));
            else if (path.startsWith("/BeaconApi/BeaconWebService.svc/")) beacon(ex, path.substring(32));
            else if (path.startsWith("/MCPAppAPI/")) cinema(ex, path.substring(11).toLowerCase());
            else if (path.startsWith("/xml/") || path.startsWith("/web/webpage/")) staticFile(ex, path.substring(1));
            else send(ex, 404, "text/plain", "not found");
        } catch (FileNotFoundException e) {
            send(ex, 404, "text/plain", "not found: " + e.getMessage());
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString());
        } finally {
            ex.close();
        }
    }

    // ---- files ----

    private File file(String rel) throws FileNotFoundException {
        for (String name : rel.matches("(.*/)?sc(/.*|\\.json)") ? new String[]{rel, rel.replaceFirst("(^|/)sc(/|\\.json)", "$1tc$2")} : new String[]{rel}) {
            for (File dir : dataDirs) {
                File f = new File(dir, name);
                if (f.isFile()) return f;
            }
        }
        throw new FileNotFoundException(rel);
    }

    private String text(String rel) throws IOException {
        return new String(Files.readAllBytes(file(rel).toPath()), StandardCharsets.UTF_8).replace("${server}", baseUrl());
    }

    private JsonObject json(String rel) throws IOException {
        return new JsonParser().parse(text(rel)).getAsJsonObject();
    }

    private void staticFile(HttpExchange ex, String rel) throws IOException {
        if (!ex.getRequestMethod().equals("GET")) { send(ex, 405, "text/plain", "GET only"); return; }
        String ext = rel.substring(rel.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "xml": send(ex, 200, "text/xml; charset=utf-8", text(rel)); break;
            case "php": case "html": send(ex, 200, "text/html; charset=utf-8", text(rel)); break;
            case "svg": send(ex, 200, "image/svg+xml", text(rel)); break;
            default:
                String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
                send(ex, 200, type, Files.readAllBytes(file(rel).toPath()));
        }
    }

    // ---- Gravitas: POST /web/api/{lang}/{name}, form fields, {status, errorMsg, data} envelope ----

    private void gravitas(HttpExchange ex, String rest) throws IOException {
        String[] p = rest.split("/");
        if (p.length != 2 || !GRAVITAS_CALLS.contains(p[1]) || !ex.getRequestMethod().equals("POST")) { send(ex, 404, "text/plain", "not found"); return; }
        JsonObject d = json("gravitas/" + p[0] + ".json");
        JsonObject msg = d.getAsJsonObject("messages");
        Map<String, String> f = form(ex);
        String uuid = f.getOrDefault("uuid", "");
        if (uuid.isEmpty()) { sendGravitas(ex, "error", str(msg, "noDevice"), null); return; }
        JsonObject data = new JsonObject();
        switch (p[1]) {
            case "regDevice": {
                data.addProperty("isCreate", devices.add(uuid));
                if (d.has("minAppVersion") && compareVersions(f.getOrDefault("appVersion", "0"), str(d, "minAppVersion")) < 0)
                    data.add("alert", d.get("updateAlert"));
                break;
            }
            case "getLandingInfo": data = d.getAsJsonObject("landing"); break;
            case "getParkingRecord": {
                JsonObject record = parkingRecord(d, f.getOrDefault("octopusCardNo", ""));
                sendGravitas(ex, str(record, "status").equals("E1") ? "error" : "ok",
                        str(record, "status").equals("E1") ? str(msg, "parkingNotFound") : "", record);
                return;
            }
            case "getCarParkVacancy": data.add("SpaceList", d.get("carParks")); break;
            case "getStickerList": {
                JsonArray list = new JsonArray();
                for (JsonElement e : d.getAsJsonArray("stickers")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.remove("qrcode");
                    s.addProperty("isLocked", isLocked(uuid, e.getAsJsonObject()));
                    list.add(s);
                    seenStickers.computeIfAbsent(uuid, k -> new HashSet<>()).add(str(s, "stickerId"));
                }
                data.add("stickerList", list);
                break;
            }
            case "unseenSticker": {
                int unseen = 0;
                for (JsonElement e : d.getAsJsonArray("stickers"))
                    if (!seenStickers.getOrDefault(uuid, new HashSet<>()).contains(str(e.getAsJsonObject(), "stickerId"))) unseen++;
                data.addProperty("numOfUnseen", unseen);
                break;
            }
            case "unlockSticker": {
                JsonObject sticker = null;
                for (JsonElement e : d.getAsJsonArray("stickers"))
                    if (str(e.getAsJsonObject(), "stickerId").equals(f.get("stickerId"))) sticker = e.getAsJsonObject();
                if (sticker == null) { sendGravitas(ex, "error", str(msg, "stickerNotFound"), null); return; }
                if (isLocked(uuid, sticker) && !str(sticker, "qrcode").equals(f.get("qrcode"))) {
                    sendGravitas(ex, "error", str(msg, "wrongQrCode"), null);
                    return;
                }
                unlockedStickers.computeIfAbsent(uuid, k -> new HashSet<>()).add(str(sticker, "stickerId"));
                data.add("isUnlock", sticker.get("stickerId"));
                break;
            }
            default: data.add("vrList", d.get("vrList")); // getVRList
        }
        sendGravitas(ex, "ok", "", data);
    }

    private boolean isLocked(String uuid, JsonObject sticker) {
        return sticker.has("qrcode") && !unlockedStickers.getOrDefault(uuid, new HashSet<>()).contains(str(sticker, "stickerId"));
    }

    /** The record of a card: parked since "entryTime", or "parkedMinutes" before now; status E1 for an unknown card. */
    private static JsonObject parkingRecord(JsonObject d, String card) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject r = new JsonObject();
        r.addProperty("octopusCardNo", card);
        r.addProperty("systemTime", now.format(TIME));
        r.addProperty("status", "E1");
        for (JsonElement e : d.getAsJsonArray("parkingRecords")) {
            JsonObject rec = e.getAsJsonObject();
            if (!card.isEmpty() && str(rec, "octopusCardNo").equals(card)) {
                r.addProperty("entryTime", rec.has("entryTime") ? str(rec, "entryTime")
                        : now.minusMinutes(rec.get("parkedMinutes").getAsLong()).format(TIME));
                r.add("carparkId", rec.get("carparkId"));
                r.addProperty("status", rec.has("status") ? str(rec, "status") : "N1");
            }
        }
        return r;
    }

    private void sendGravitas(HttpExchange ex, String status, String errorMsg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", status.equals("ok") ? 0 : 1);
        o.addProperty("currentDateTime", LocalDateTime.now().format(TIME));
        o.addProperty("errorMsg", errorMsg);
        o.addProperty("status", status);
        o.add("data", data);
        sendJson(ex, o);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    // ---- beacon service: /BeaconApi/BeaconWebService.svc/..., {Success, ErrorCode, Message} ----

    private void beacon(HttpExchange ex, String rest) throws IOException {
        JsonObject d = json("beacons/beacons.json");
        JsonObject contents = d.getAsJsonObject("contents");
        String method = ex.getRequestMethod();
        boolean open = method.equals("GET") && (rest.equals("beacons") || rest.startsWith("contents"))
                || method.equals("POST") && rest.equals("devices");
        if (open) {
            // the fixed user-agent headers of BeaconsAPI
            String key = ex.getRequestHeaders().getFirst("User-Agent-Key");
            if (!"MCP_APP".equals(ex.getRequestHeaders().getFirst("User-Agent-Name")) || key == null
                    || d.has("userAgentKey") && !str(d, "userAgentKey").equals(key)) {
                sendBeaconError(ex, 401, "Invalid user agent");
                return;
            }
        }
        if (method.equals("POST") && rest.equals("devices")) {
            String device = str(body(ex), "DeviceIdentifier");
            if (device.isEmpty()) { sendBeaconError(ex, 400, "DeviceIdentifier is required"); return; }
            tokens.values().remove(device);
            String token = UUID.randomUUID().toString();
            tokens.put(token, device);
            JsonObject o = beaconOk();
            o.addProperty("AuthToken", token);
            o.addProperty("ValidFrom", LocalDateTime.now().format(ISO));
            o.addProperty("ValidThru", LocalDateTime.now().plusYears(1).format(ISO));
            o.add("BeaconDetectionDistance", d.get("detectionDistance"));
            sendJson(ex, o);
        } else if (method.equals("GET") && rest.equals("beacons")) {
            sendJson(ex, d.get("beacons"));
        } else if (method.equals("GET") && rest.equals("contents")) {
            JsonArray list = new JsonArray();
            for (String category : contents.keySet()) {
                JsonObject c = new JsonObject();
                c.addProperty("Category", category);
                c.add("LastModifiedDate", contents.getAsJsonObject(category).get("LastModifiedDate"));
                list.add(c);
            }
            sendJson(ex, list);
        } else if (method.equals("GET") && rest.startsWith("contents/") && contents.has(rest.substring(9))) {
            JsonObject o = beaconOk();
            o.addProperty("Category", rest.substring(9));
            o.add("Items", contents.getAsJsonObject(rest.substring(9)).get("Items"));
            sendJson(ex, o);
        } else if (rest.equals("settings") || rest.equals("transactions")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String device = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
            if (device == null) { sendBeaconError(ex, 401, "Invalid token"); return; }
            if (method.equals("GET") && rest.equals("settings")) {
                JsonObject o = beaconOk();
                o.add("BeaconMapUrl", d.get("mapUrl"));
                sendJson(ex, o);
            } else if (method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (JsonElement id : new JsonParser().parse(query(ex).getOrDefault("ids", "[]")).getAsJsonArray()) {
                    Hit hit = find(contents, id.getAsString(), false);
                    if (hit != null) list.add(transaction(device, hit.content));
                }
                sendJson(ex, list);
            } else {
                JsonObject o = beaconOk();
                o.addProperty("Success", true);
                try {
                    o.add("Details", doTransaction(device, contents, body(ex)));
                } catch (Refusal r) {
                    o.addProperty("Success", false);
                    o.addProperty("ErrorCode", r.code);
                    o.addProperty("Message", r.getMessage());
                    o.add("Details", null);
                }
                sendJson(ex, o);
            }
        } else {
            sendBeaconError(ex, 404, "No such operation");
        }
    }

    /** The device's counts for one content, as the app reads them. */
    private JsonObject transaction(String device, JsonObject content) {
        String id = str(content, "ContentId");
        JsonObject t = new JsonObject();
        t.addProperty("ContentId", id);
        for (String k : new String[]{"DisplayDateFrom", "DisplayDateThru", "UserQuota", "UserQuotaDaily"}) t.add(k, content.get(k));
        // the app shows TotalQuota as the stock left
        t.addProperty("TotalQuota", Math.max(0, content.get("TotalQuota").getAsInt() - count(redemptions, null, id, false)));
        t.addProperty("TotalActivated", count(activations, null, id, false));
        t.addProperty("UserActivated", count(activations, device, id, false));
        t.addProperty("UserActivatedDaily", count(activations, device, id, true));
        t.addProperty("TotalRedeemed", count(redemptions, null, id, false));
        t.addProperty("UserRedeemed", count(redemptions, device, id, false));
        t.addProperty("UserRedeemedDaily", count(redemptions, device, id, true));
        JsonArray details = new JsonArray();
        for (Tx tx : activations) if (tx.device.equals(device) && tx.content.equals(id)) details.add(tx.detail);
        t.add("Details", details);
        return t;
    }

    /**
     * {"Id": sub-content, "BeaconId": b} activates; {"Id": sub-content} collects an activated stamp;
     * {"Id": content, "RedeemCode": code} redeems with the merchant's code. Codes as APIManager.BeaconAPIException.
     */
    private JsonArray doTransaction(String device, JsonObject contents, JsonObject req) throws Refusal {
        String redeemCode = req.has("RedeemCode") ? str(req, "RedeemCode") : null;
        Hit hit = find(contents, str(req, "Id"), redeemCode == null);
        if (hit == null) throw new Refusal(257, "ITEM_NO_EXIST");
        String id = str(hit.content, "ContentId");
        String today = LocalDate.now().toString();
        if (today.compareTo(date(hit.content, "DisplayDateFrom", "0000")) < 0 || today.compareTo(date(hit.content, "DisplayDateThru", "9999")) > 0)
            throw new Refusal(4097, "OUTDATED");
        int userActivated = count(activations, device, id, false), userRedeemed = count(redemptions, device, id, false);
        int userQuota = hit.content.get("UserQuota").getAsInt();
        JsonArray details = new JsonArray();
        if (redeemCode != null) {
            if (!redeemCode.equals(str(hit.content, "RedeemCode"))) throw new Refusal(4112, "REDEMPTION_CODE_MISMATCH");
            if (userRedeemed >= userQuota || hit.category.equals("Coupons")
                    && count(redemptions, device, id, true) >= hit.content.get("UserQuotaDaily").getAsInt())
                throw new Refusal(260, "NO_REPEATED_TRANSACTION");
            if (count(redemptions, null, id, false) >= hit.content.get("TotalQuota").getAsInt()) throw new Refusal(4104, "NO_REDEMPTION_QUOTA_ALL");
            List<JsonObject> marked = new ArrayList<>();
            if (hit.category.equals("Coupons")) {
                JsonObject open = unredeemed(device, id, null);
                if (open == null) throw new Refusal(4128, "NOT_ACTIVATED");
                marked.add(open);
            } else if (hit.category.equals("Stamps")) {
                for (JsonElement sub : hit.content.getAsJsonArray("SubContents")) {
                    JsonObject open = unredeemed(device, id, str(sub.getAsJsonObject(), "SubContentId"));
                    if (open == null) throw new Refusal(258, "INSUFFICIENT_STAMPS_USER");
                    marked.add(open);
                }
            } else {
                throw new Refusal(257, "ITEM_NO_EXIST");
            }
            for (JsonObject m : marked) { m.addProperty("RedeemTime", LocalDateTime.now().format(ISO)); details.add(m); }
            redemptions.add(new Tx(device, id, null));
        } else if (req.has("BeaconId")) {
            if (!hit.sub.getAsJsonArray("AssocBeaconIds").contains(req.get("BeaconId"))) throw new Refusal(264, "BEACON_MISMATCH");
            String subId = str(hit.sub, "SubContentId");
            if (hit.category.equals("Coupons")) {
                if (userActivated > userRedeemed) throw new Refusal(260, "NO_REPEATED_TRANSACTION");
                if (count(activations, device, id, true) >= hit.content.get("UserQuotaDaily").getAsInt()) throw new Refusal(4098, "NO_ACTIVATION_QUOTA_DAILY");
                if (userActivated >= userQuota) throw new Refusal(4100, "NO_ACTIVATION_QUOTA_USER");
            } else if (hit.category.equals("Stamps")) {
                if (userRedeemed >= userQuota) throw new Refusal(4100, "NO_ACTIVATION_QUOTA_USER");
                int stamps = 0;
                for (Tx tx : activations) if (tx.device.equals(device) && str(tx.detail, "SubContentId").equals(subId)) stamps++;
                if (stamps > userRedeemed) throw new Refusal(260, "NO_REPEATED_TRANSACTION");
            } else if (userActivated > 0) {
                throw new Refusal(260, "NO_REPEATED_TRANSACTION");
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("TransactionId", "T" + nextTransactionId++);
            detail.addProperty("SubContentId", subId);
            detail.add("ActivatedByBeaconId", req.get("BeaconId"));
            detail.addProperty("ActivateTime", LocalDateTime.now().format(ISO));
            for (String k : new String[]{"CollectTime", "RedeemTime", "PushTime"}) detail.add(k, null);
            activations.add(new Tx(device, id, detail));
            details.add(detail);
        } else {
            JsonObject open = null;
            for (Tx tx : activations)
                if (open == null && tx.device.equals(device) && str(tx.detail, "SubContentId").equals(str(hit.sub, "SubContentId"))
                        && tx.detail.get("CollectTime").isJsonNull()) open = tx.detail;
            if (open == null) throw new Refusal(4128, "NOT_ACTIVATED");
            open.addProperty("CollectTime", LocalDateTime.now().format(ISO));
            details.add(open);
        }
        return details;
    }

    /** The device's oldest activation of the content (of one sub-content, if given) not yet redeemed. */
    private JsonObject unredeemed(String device, String content, String subId) {
        for (Tx tx : activations)
            if (tx.device.equals(device) && tx.content.equals(content) && tx.detail.get("RedeemTime").isJsonNull()
                    && (subId == null || str(tx.detail, "SubContentId").equals(subId))) return tx.detail;
        return null;
    }

    private static int count(List<Tx> list, String device, String content, boolean todayOnly) {
        int n = 0;
        for (Tx tx : list)
            if ((device == null || tx.device.equals(device)) && tx.content.equals(content)
                    && (!todayOnly || tx.day.equals(LocalDate.now().toString()))) n++;
        return n;
    }

    /** Finds a content by its ContentId, or by a SubContentId when bySub. */
    private static Hit find(JsonObject contents, String id, boolean bySub) {
        for (String category : contents.keySet())
            for (JsonElement e : contents.getAsJsonObject(category).getAsJsonArray("Items")) {
                JsonObject c = e.getAsJsonObject();
                if (!bySub && str(c, "ContentId").equals(id)) return new Hit(category, c, null);
                if (bySub) for (JsonElement s : c.getAsJsonArray("SubContents"))
                    if (str(s.getAsJsonObject(), "SubContentId").equals(id)) return new Hit(category, c, s.getAsJsonObject());
            }
        return null;
    }

    private static String date(JsonObject o, String key, String otherwise) {
        String s = str(o, key);
        return s.length() >= 10 ? s.substring(0, 10) : otherwise;
    }

    private static JsonObject beaconOk() {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", 0);
        o.addProperty("Message", "");
        return o;
    }

    private void sendBeaconError(HttpExchange ex, int httpStatus, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", httpStatus);
        o.addProperty("Message", message);
        send(ex, httpStatus, "application/json; charset=utf-8", GSON.toJson(o));
    }

    // ---- cinema: POST /MCPAppAPI/GetNowshowing.aspx and getmoviedetail.aspx, form fields, {error, msg} ----

    private void cinema(HttpExchange ex, String name) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) { send(ex, 405, "text/plain", "POST only"); return; }
        JsonObject d = json("mcl/movies.json");
        Map<String, String> f = form(ex);
        JsonObject o = new JsonObject();
        o.addProperty("error", "0");
        o.addProperty("msg", "");
        if (f.getOrDefault("api_user", "").isEmpty() || f.getOrDefault("api_password", "").isEmpty() || f.getOrDefault("did", "").isEmpty()) {
            o.addProperty("error", "1");
            o.add("msg", d.get("noLoginMsg"));
        } else if (name.equals("getnowshowing.aspx")) {
            o.add("list", d.get("movies"));
        } else if (name.equals("getmoviedetail.aspx")) {
            o.addProperty("error", "1");
            o.add("msg", d.get("notFoundMsg"));
            for (JsonElement e : d.getAsJsonArray("movies"))
                if (str(e.getAsJsonObject(), "movie_id").equals(f.get("movie_id"))) {
                    o = e.getAsJsonObject().deepCopy();
                    o.addProperty("error", "0");
                    o.addProperty("msg", "");
                }
        } else {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        sendJson(ex, o);
    }

    // ---- plumbing ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        JsonElement e = new JsonParser().parse(new String(readAll(ex), StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return decode(new String(readAll(ex), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        return decode(q == null ? "" : q);
    }

    private static Map<String, String> decode(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    private static void sendJson(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
