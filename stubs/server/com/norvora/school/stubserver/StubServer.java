/*
 * Fakes the app's backend over HTTP. start reads the data file into one JsonObject with this
 * server's base URL written in. handle parses each request's query, form or multipart parameters.
 * route passes caller.php to call (JSON) or html (exercise and game pages) and sends other paths
 * to file. Each caller.php call and each generated file runs inside synchronized(state), so the
 * pool's threads take turns on the state and on nextId. Any refusal is a Fail, which handle turns
 * into a failure answer with its HTTP code. Keys beginning with an underscore stay server-side,
 * since pub and all drop them.
 */
package com.norvora.school.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's server, which can't be had: one JDK HTTP server on a free 127.0.0.1 port
 * that answers caller.php by its page and task, refresh_session.php, geolocation2 and
 * oauth2/v2/token, and serves the files that its answers point at (covers, photos, story zips with
 * page pictures and narration, voice messages, worksheet PDFs, uploads). Its state is a fresh copy
 * of stubs/server/data.json (or the file named by the system property "stubserver.data") at each
 * start; every answer is computed from the request and that state. geolocation2 answers the system
 * property "stubserver.country", else the data file's country. "stubserver.log" prints each call.
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Group 1 picks the drawing size and the text source, group 2 is the name, e.g.
     * "covers/12.png" gives "covers" and "12"; .+ also accepts slashes, so "photos/a/b.png"
     * matches with name "a/b".
     */
    private static final Pattern IMAGE = Pattern.compile("(covers|photos|icons)/(.+)\\.png");

    private final HttpServer http;
    private final String base;
    /**
     * Mutated in place by the calls and used as the lock that serialises caller.php calls and file
     * generation.
     */
    private final JsonObject state;
    /** Uploaded files by path under the base, e.g. "photos/1-2001.jpg". */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /**
     * Shared by new account ids, bookmark ids and upload file names; it is only changed inside
     * caller.php calls, which hold the state lock.
     */
    private int nextId = 2000;

    private StubServer(HttpServer http, JsonObject state, String base) {
        this.http = http;
        this.state = state;
        this.base = base;
    }

    /** Starts a server with a fresh copy of the data file on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Each URL the server hands out starts with this base, including the ones written into the
        // data file below.
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // A relative path is resolved against the working directory, so the default only works
        // when the JVM starts at the project root.
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"))),
                StandardCharsets.UTF_8);
        // Every literal "{base}" in the raw text is replaced before parsing, so stored cover,
        // photo and lesson URLs point at this instance's port.
        JsonObject state = JsonParser.parseString(data.replace("{base}", base)).getAsJsonObject();
        // Each account in the data file needs _createdDaysAgo; a missing one makes get() return
        // null and start fails.
        for (JsonElement e : state.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date(System.currentTimeMillis() - a.get("_createdDaysAgo").getAsLong() * 86400000L));
            a.addProperty("createddate", created);
            a.addProperty("lastlogindate", created);
            a.addProperty("lastupdate", created);
        }
        StubServer server = new StubServer(http, state, base);
        // One context on "/" receives every path; route does the dispatching.
        http.createContext("/", server::handle);
        // Daemon threads let a test JVM exit even when stop() is never called.
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return server;
    }

    /** The server's base, e.g. "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return base;
    }

    /** The live state (the data file's layout); read it while no call is running. */
    public JsonObject state() {
        return state;
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges in progress.
        http.stop(0);
    }

    // ------------------------------------------------------------------ HTTP

    private static final class Answer {
        /**
         * An answer whose body is empty is sent with no content at all (see handle).
         */
        final int code;
        final String type;
        final byte[] body;

        Answer(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** A refusal: the HTTP code and a JSON (or HTML) reason. */
    private static final class Fail extends RuntimeException {
        /**
         * Unchecked, so it can be thrown from inside the lambdas given to find and all and still
         * reach handle.
         */
        final int code;

        Fail(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        boolean html = false;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            // Query parameters go in first, so a form or multipart field of the same name
            // overwrites them.
            parseForm(ex.getRequestURI().getRawQuery(), p);
            // Read before the body is parsed, so only a query-string format=html makes a refusal
            // an HTML page; route itself also sees a format sent in the body.
            html = "html".equals(p.get("format"));
            // The whole body is read before any answer is sent, even for paths that ignore it.
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type, p, files);
            }
            answer = route(ex.getRequestURI().getPath(), p, files);
        } catch (Fail f) {
            answer = html ? page(f.code, "Sorry", f.getMessage(), "")
                    : json(f.code, obj("result", "failed", "reason", f.getMessage()));
        } catch (RuntimeException e) {
            answer = json(500, obj("result", "failed", "reason", String.valueOf(e)));
        }
        // Boolean.getBoolean is true only when the system property equals "true" (case ignored).
        if (Boolean.getBoolean("stubserver.log")) {
            System.out.println("stub " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + answer.code);
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        // For HttpExchange, -1 means no body, while 0 would mean a chunked body of unknown length,
        // hence the special case for empty answers.
        ex.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
        if (answer.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer.body);
            }
        }
        ex.close();
    }

    /**
     * "a=1&b&c=x+y%21" gives a → "1", b → "" and c → "x y!"; a repeated key keeps its last value.
     */
    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to p, parts with a file name to files, both by part name. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        // "multipart/form-data; boundary=XyZ" gives the delimiter "--XyZ"; quotes around the value
        // are dropped.
        byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        // The closing delimiter "--XyZ--" has '-' right after the boundary, which ends the loop;
        // the +2 skips the CRLF after each delimiter.
        while (at >= 0 && at + boundary.length + 2 <= body.length && body[at + boundary.length] != '-') {
            int start = at + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            // A part's headers end at the first blank line after its delimiter.
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            // A part with no later delimiter or no header end stops parsing; the parts read before
            // it are kept.
            if (next < 0 || headEnd < 0) {
                return;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            // Stops 2 bytes short of the next delimiter, leaving out the CRLF that precedes it.
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            // Takes the first name="…" in the headers; filename="…" contains the same text, so the
            // part name is whichever comes first, name= in the usual Content-Disposition order.
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                // Parts with a file name keep their raw bytes; other parts are decoded as UTF-8
                // text.
                if (head.contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Answer route(String path, Map<String, String> p, Map<String, byte[]> files) {
        switch (path) {
            case "/caller.php":
                // Both the JSON and HTML forms run one call at a time, so read-modify-write steps
                // on state and nextId never interleave.
                synchronized (state) {
                    return "html".equals(p.get("format")) ? html(p) : json(200, call(p, files));
                }
            case "/refresh_session.php":
                // 200 with an empty body, which handle sends with length -1.
                return new Answer(200, "text/plain", new byte[0]);
            case "/geolocation2":
                // Reads settings without the state lock; the "stubserver.country" property, when
                // set, wins over the data file.
                return json(200, obj("country", System.getProperty("stubserver.country", s(state.getAsJsonObject("settings"), "country"))));
            case "/oauth2/v2/token":
                // The code may come in the query or a form body; without it the answer is a 400.
                if (p("code", p).isEmpty()) {
                    throw new Fail(400, "no code");
                }
                // Tokens come from the code's hashCode, so the same code always gives the same
                // tokens, e.g. "abc" (hash 0x17862) gives "at-17862" and "rt-17862"; expires_in is
                // sent as the string "3600".
                return json(200, obj("access_token", "at-" + Integer.toHexString(p.get("code").hashCode()), "token_type", "Bearer",
                        "expires_in", "3600", "refresh_token", "rt-" + Integer.toHexString(p.get("code").hashCode())));
            default:
                // The leading slash is dropped, so "/covers/12.png" is looked up as
                // "covers/12.png".
                return file(path.substring(1));
        }
    }

    // ------------------------------------------------------------------ caller.php

    private JsonElement call(Map<String, String> p, Map<String, byte[]> files) {
        String page = p("page", p);
        String task = p("task", p);
        // A missing page or task is "", so such a request falls to the default and gets a 404
        // naming "/task" or "page/".
        switch (page + "/" + task) {
            // Arriving and accounts
            case "user/login": {
                // un matches username or email ignoring case; an empty un never matches.
                JsonObject a = find("accounts", x -> !p("un", p).isEmpty() && (p("un", p).equalsIgnoreCase(s(x, "username"))
                        || p("un", p).equalsIgnoreCase(s(x, "email"))));
                // The password is also compared ignoring case; an unknown name and a wrong
                // password give the same 401. Accounts made by createAccount have an empty _pwd,
                // so they log in with an empty or missing pwd.
                if (a == null || !s(a, "_pwd").equalsIgnoreCase(p("pwd", p))) {
                    throw new Fail(401, "wrong username or password");
                }
                return loggedIn(a);
            }
            case "user/checkToken": {
                // Tokens must match exactly, case included.
                JsonObject a = find("accounts", x -> !p("token", p).isEmpty() && p("token", p).equals(s(x, "token")));
                if (a == null) {
                    throw new Fail(401, "unknown token");
                }
                return loggedIn(a);
            }
            case "user/loginUsername": {
                // Matches the username only and asks for no password.
                JsonObject a = find("accounts", x -> !p("un", p).isEmpty() && p("un", p).equalsIgnoreCase(s(x, "username")));
                if (a == null) {
                    throw new Fail(401, "unknown username");
                }
                return loggedIn(a);
            }
            case "user/forgotPass": {
                JsonObject a = find("accounts", x -> !p("eml", p).isEmpty() && p("eml", p).equalsIgnoreCase(s(x, "email")));
                // The request is only recorded for a known email; an unknown one gets "failed"
                // rather than an HTTP error.
                if (a != null) {
                    arr("requests").add(obj("kind", "password", "uid", s(a, "userid"), "email", p("eml", p), "date", now()));
                }
                return obj("result", a != null ? "success" : "failed");
            }
            case "user/createFreeAccount": {
                // A further child of the same parent (the source id that the app sends, or the
                // parent's email) goes on that parent's subscription; a first child starts one.
                String source = p("deviceid", p);
                JsonObject parent = find("accounts", x -> p("eml", p).equalsIgnoreCase(s(x, "email")));
                // A subscription found by source id wins over the parent's own one.
                JsonObject sub = find("subscriptions", x -> !source.isEmpty() && source.equals(s(x, "sourceid")));
                if (sub == null && parent != null) {
                    sub = find("subscriptions", x -> s(x, "subid").equals(s(parent, "subid")));
                }
                return createAccount(p, source, sub);
            }
            case "user/createPaidAccount": {
                // An unknown subid is a 404; sub is never null afterwards, so createAccount does
                // not use the source passed from the parameter "deviced".
                JsonObject sub = find("subscriptions", x -> s(x, "subid").equals(p("subid", p)));
                if (sub == null) {
                    throw new Fail(404, "unknown subscription");
                }
                return createAccount(p, p("deviced", p), sub);
            }
            case "user/checkSubAvailability":
                return subscription(p("uid", p), p("subid", p));
            case "user/updateSubStatus":
                // What the app's billing service reports: "if" is true while free, false for an
                // active Premium entitlement. Recorded on the subscription and its accounts.
                for (JsonElement e : arr("subscriptions")) {
                    // Subscriptions keep free as a JSON boolean, accounts as "1" or "0"; any value
                    // of "if" other than "true" means not free.
                    if (s(e.getAsJsonObject(), "subid").equals(p("subid", p))) {
                        e.getAsJsonObject().addProperty("free", p("if", p).equals("true"));
                    }
                }
                for (JsonElement e : arr("accounts")) {
                    // An empty subid changes no account; an unknown one changes nothing and the
                    // answer is still "success".
                    if (!p("subid", p).isEmpty() && s(e.getAsJsonObject(), "subid").equals(p("subid", p))) {
                        e.getAsJsonObject().addProperty("free", p("if", p).equals("true") ? "1" : "0");
                    }
                }
                return obj("result", "success");
            case "device/registertokenuser": {
                JsonObject a = account(p("u", p));
                // The account keeps only the latest token, while deviceTokens gets a new entry on
                // each call, repeats included.
                a.addProperty("devicetoken", p("t", p));
                arr("deviceTokens").add(obj("uid", s(a, "userid"), "token", p("t", p)));
                return obj("result", "success");
            }
            case "user/updateFreeAccount": {
                JsonObject a = account(p("uid", p));
                int age;
                try {
                    age = Integer.parseInt(p("age", p));
                } catch (NumberFormatException e) {
                    // A missing or non-numeric age becomes -1, which fails the check below.
                    age = -1;
                }
                if (p("fn", p).trim().isEmpty() || age < 0) {
                    return obj("result", "failed", "fname", "", "birthdate", "", "image", "");
                }
                // Only the exact locale ar_AE writes firstnamear; any other writes firstnameen,
                // and firstname is always set.
                boolean arabic = p("lcl", p).equals("ar_AE");
                a.addProperty("firstname", p("fn", p));
                a.addProperty(arabic ? "firstnamear" : "firstnameen", p("fn", p));
                a.addProperty("locale", p("lcl", p).isEmpty() ? "en_US" : p("lcl", p));
                // Age 7 gives 1 January of the year seven years back, as an ISO date.
                a.addProperty("birthdate", LocalDate.now().minusYears(age).withDayOfYear(1).toString());
                a.addProperty("photo", photo(a, p("enc", p)));
                return obj("result", "success", "fname", s(a, "firstname"), "birthdate", s(a, "birthdate"), "image", s(a, "photo"));
            }
            case "user/completeProfile": {
                JsonObject a = account(p("uid", p));
                // dob is stored as sent, with no format check; a failed answer still carries the
                // current photo.
                if (!email(p("eml", p)) || p("dob", p).isEmpty()) {
                    return obj("result", "failed", "image", s(a, "photo"));
                }
                a.addProperty("email", p("eml", p));
                a.addProperty("birthdate", p("dob", p));
                a.addProperty("photo", photo(a, p("enc", p)));
                return obj("result", "success", "image", s(a, "photo"));
            }
            case "user/completeProfileanonymous": {
                JsonObject a = account(p("uid", p));
                if (p("fn", p).trim().isEmpty() || p("ln", p).trim().isEmpty() || p("dob", p).isEmpty()
                        || !(email(p("eml", p)) || p("tel", p).replaceAll("\\D", "").length() >= 6)) {
                    return obj("result", "failed", "image", s(a, "photo"));
                }
                // Both email and phone are stored as sent, even when only one of them passed the
                // check.
                for (String[] f : new String[][]{{"firstname", "fn"}, {"firstnameen", "fn"}, {"lastname", "ln"}, {"lastnameen", "ln"},
                        {"email", "eml"}, {"birthdate", "dob"}, {"mobile", "tel"}}) {
                    a.addProperty(f[0], p(f[1], p));
                }
                a.addProperty("photo", photo(a, p("enc", p)));
                return obj("result", "success", "image", s(a, "photo"));
            }
            case "user/sendWrongfulDeactivation": {
                JsonObject a = account(p("uid", p));
                if (!email(p("eml", p))) {
                    return obj("result", "failed");
                }
                arr("requests").add(obj("kind", "reactivation", "uid", s(a, "userid"), "email", p("eml", p), "date", now()));
                return obj("result", "success");
            }
            case "user/upgradeFreeAccount2":
            case "user/restoreAccount": {
                // The store's purchase can't be verified here, so it is only recorded and the
                // account comes back as it is: only the app's report (updateSubStatus) changes it.
                JsonObject a = account(p("uid", p));
                // Each call is appended, so repeated restores of the same purchase each leave an
                // entry; pid, tid and subid are stored unchecked.
                arr("purchases").add(obj("task", task, "uid", s(a, "userid"), "pid", p("pid", p), "tid", p("tid", p),
                        "subid", p("subid", p), "verified", false, "date", now()));
                return pub(a);
            }
            case "user/checkAdEligibility": {
                JsonObject a = account(p("uid", p));
                // contains compares JSON strings, so eligibleCountries must list codes as strings;
                // an account also needs actualfree "1", which createAccount always sets.
                boolean eligible = contains(state.getAsJsonObject("settings").getAsJsonArray("eligibleCountries"), p("cc", p))
                        && s(a, "actualfree").equals("1");
                // Each account needs _choiceSet (createAccount sets it to false); without it get()
                // is null and the call ends in a 500.
                return obj("uid", s(a, "userid"), "country", p("cc", p), "eligible", String.valueOf(eligible),
                        "choiceSet", String.valueOf(a.get("_choiceSet").getAsBoolean()), "adEnabled", s(a, "adenabled"),
                        "msg", eligible ? "" : "not eligible in " + p("cc", p));
            }
            case "user/setAdsChoice": {
                // Unlike account(), an unknown user gets a "failed" status instead of a 404.
                JsonObject a = find("accounts", x -> s(x, "userid").equals(p("uid", p)));
                if (a == null) {
                    return obj("status", "failed", "msg", "unknown account");
                }
                // Any ae other than "true" stores "false"; the flag marks that a choice has been
                // made.
                a.addProperty("adenabled", String.valueOf(p("ae", p).equals("true")));
                a.addProperty("_choiceSet", true);
                return obj("status", "success", "msg", "");
            }
            case "user/getInterestsGroup":
                return choices("interests", account(p("uid", p)), "interests", null);
            case "user/setInterestsGroup": {
                JsonObject a = account(p("u", p));
                // E.g. i="3,9,3" with only interest 3 known stores "3"; success is "false" when no
                // known id remains.
                a.addProperty("interests", known("interests", p("i", p)));
                return obj("success", String.valueOf(!s(a, "interests").isEmpty()), "interests", s(a, "interests"));
            }
            case "user/getSensitivities":
                return choices("sensitivities", account(p("uid", p)), "sensitivities", "icons/sensitivity-");
            case "user/setSensitivities": {
                JsonObject a = account(p("u", p));
                // "-1" is stored as it is, without filtering; success is "true" in every case.
                a.addProperty("sensitivities", p("s", p).equals("-1") ? "-1" : known("sensitivities", p("s", p)));
                return obj("success", "true", "sensitivities", s(a, "sensitivities"));
            }
            case "user/checkyos":
                return obj("result", "success", "yos", s(account(p("u", p)), "_yos"));
            case "user/updateyos":
                return setting(account(p("u", p)), "_yos", p("yos", p));
            case "user/updatelevel":
                // t=yos writes _yos, any other t writes _level; the answer reports _yos either
                // way.
                return setting(account(p("u", p)), p("t", p).equals("yos") ? "_yos" : "_level", p("l", p));

            // Stories
            case "read/stories": {
                JsonObject a = account(p("uid", p));
                JsonArray out = new JsonArray();
                for (JsonElement b : arr("books")) {
                    // Every book comes back, each with this account's read, recorded and solved
                    // marks.
                    out.add(book(b.getAsJsonObject(), a));
                }
                return out;
            }
            case "user/getCategories":
                return categories(account(p("uid", p)));
            case "read/getRelated": {
                JsonObject b = item("story", p("sid", p));
                List<String> related = new ArrayList<>();
                for (JsonElement c : arr("categories")) {
                    List<String> ids = ids(s(c.getAsJsonObject(), "catbooks"));
                    // Shelf "0" is skipped; the other shelves holding the story add their books in
                    // order, without the story itself or duplicates.
                    if (!s(c.getAsJsonObject(), "id").equals("0") && ids.contains(s(b, "id"))) {
                        for (String id : ids) {
                            if (!id.equals(s(b, "id")) && !related.contains(id)) {
                                related.add(id);
                            }
                        }
                    }
                }
                return obj("id", "-2", "key", "related", "labelen", "Related stories", "labelar", "قصص ذات صلة",
                        "catbooks", String.join(",", related));
            }
            case "read/checkSeries": {
                JsonObject b = item("story", p("sid", p));
                // The first series whose catbooks holds the story; none gives an empty object.
                JsonObject series = find("series", x -> ids(s(x, "catbooks")).contains(s(b, "id")));
                return series == null ? new JsonObject() : pub(series);
            }
            case "read/logRecommendationClick":
                arr("recommendationClicks").add(obj("uid", s(account(p("uid", p)), "userid"), "bid", p("bid", p), "rid", p("rid", p), "date", now()));
                return obj("result", "success");
            case "read/pages":
                return pages(item("story", p("itemid", p)));
            case "read/questions2":
                return questions(item("story", p("itemid", p)));
            case "user/getUserBookBookmarks": {
                JsonObject a = account(p("u", p));
                // The story id is taken as sent and not checked against the books.
                return all("bookmarks", x -> s(x, "userid").equals(s(a, "userid")) && s(x, "storyid").equals(p("b", p)));
            }
            case "user/addBookmark": {
                JsonObject a = account(p("u", p));
                JsonObject b = item("story", p("b", p));
                // An existing bookmark is reused only when e is non-empty and matches this user's
                // eventid; otherwise a new one is made, with the same nextId value as both eid and
                // eventid.
                JsonObject bm = find("bookmarks", x -> !p("e", p).isEmpty() && s(x, "eventid").equals(p("e", p))
                        && s(x, "userid").equals(s(a, "userid")));
                if (bm == null) {
                    String id = String.valueOf(nextId++);
                    bm = obj("eid", id, "eventid", id, "userid", s(a, "userid"), "storyid", s(b, "id"), "storyscore", "0", "art", "story", "result", true);
                    arr("bookmarks").add(bm);
                }
                // A non-numeric bmpage becomes 0; the stored object itself is answered, and it has
                // no underscore keys.
                bm.addProperty("bmpage", number(p("bmpage", p)));
                bm.addProperty("timeofreadingstart", p("st", p));
                bm.addProperty("timeofreading", p("et", p));
                return bm;
            }
            case "user/deleteBookmark": {
                // Found by eventid alone, with no user check; the answer is the remaining
                // bookmarks of that user and story.
                JsonObject bm = find("bookmarks", x -> s(x, "eventid").equals(p("e", p)));
                if (bm == null) {
                    throw new Fail(404, "unknown bookmark");
                }
                arr("bookmarks").remove(bm);
                return all("bookmarks", x -> s(x, "userid").equals(s(bm, "userid")) && s(x, "storyid").equals(s(bm, "storyid")));
            }
            case "user/readingRecording": {
                JsonObject a = account(p("uid", p));
                JsonObject b = item("story", p("sid", p));
                // The file must come as the multipart part "uploadedfile"; a missing or empty one
                // gives "false" and records nothing.
                byte[] recording = files.get("uploadedfile");
                if (recording == null || recording.length == 0) {
                    return obj("result", "false");
                }
                // E.g. user 2001 reading story 5 with nextId 2002 gives
                // "recordings/2001-5-2002.m4a", which file() later serves as audio/mp4.
                String path = "recordings/" + s(a, "userid") + "-" + s(b, "id") + "-" + nextId++ + ".m4a";
                uploads.put(path, recording);
                arr("recordings").add(obj("uid", s(a, "userid"), "sid", s(b, "id"), "url", base + path, "date", now()));
                return obj("result", "true");
            }
            case "story/liking": {
                JsonObject a = account(p("uid", p));
                arr("ratings").add(obj("uid", s(a, "userid"), "sid", s(item("story", p("sid", p)), "id"),
                        "action", p("action", p), "reasons", p("reasons", p), "date", now()));
                return obj("result", "success");
            }
            case "story/submitreview":
            case "lesson/submitreview":
            case "play/submitreview": {
                JsonObject a = account(p("uid", p));
                // item looks up the list from the page (story → books, lesson → lessons, play →
                // games), so an unknown item is a 404 before the text check.
                JsonObject it = item(page, p("sid", p));
                if (p("reviewText", p).trim().isEmpty()) {
                    return obj("result", "failed");
                }
                // The language comes from the account's locale, not the request, and
                // read/getComments filters on it.
                arr("comments").add(obj("_type", page.equals("story") ? "story" : page, "_item", s(it, "id"),
                        "_lang", s(a, "locale").startsWith("ar") ? "ar" : "en", "comment", p("reviewText", p),
                        "commenter", s(a, "firstname"), "date", LocalDate.now().toString()));
                return obj("result", "success");
            }
            case "read/getComments":
                // An empty lng reads the English comments.
                return comments("story", s(item("story", p("sid", p)), "id"), p("lng", p));
            case "lesson/getComments":
                return comments("lesson", s(item("lesson", p("lid", p)), "id"), p("lng", p));
            case "play/getComments":
                return comments("play", s(item("play", p("gid", p)), "id"), p("lng", p));
            case "user/favoriteItem":
            case "user/unfavoriteItem": {
                JsonObject a = account(p("u", p));
                // t names the kind (see kind); an unknown item gives "failed" and changes nothing.
                if (find(kind(p("t", p)), x -> s(x, "id").equals(p("fid", p))) == null) {
                    return obj("result", "failed");
                }
                JsonObject fav = find("favorites", x -> s(x, "uid").equals(s(a, "userid")) && s(x, "id").equals(p("fid", p))
                        && s(x, "type").equals(p("t", p)));
                // Favouriting twice adds no duplicate, and unfavouriting a missing favourite still
                // answers "success".
                if (task.equals("favoriteItem") && fav == null) {
                    arr("favorites").add(obj("uid", s(a, "userid"), "id", p("fid", p), "type", p("t", p)));
                } else if (task.equals("unfavoriteItem") && fav != null) {
                    arr("favorites").remove(fav);
                }
                return obj("result", "success");
            }
            case "user/getFavorites": {
                JsonObject a = account(p("uid", p));
                JsonArray out = new JsonArray();
                for (JsonElement e : all("favorites", x -> s(x, "uid").equals(s(a, "userid")))) {
                    String type = s(e.getAsJsonObject(), "type");
                    // item throws a 404 for a favourite whose item no longer exists, failing the
                    // whole list.
                    JsonObject it = item(type, s(e.getAsJsonObject(), "id"));
                    out.add(obj("id", s(it, "id"), "title", s(it, "title"), "itemtype", type,
                            "cover", type.equals("lesson") ? s(it, "puburl") : type.equals("game") ? base + "covers/game-" + s(it, "id") + ".png"
                                    : base + "covers/" + s(it, "id") + ".png"));
                }
                return out;
            }

            // Quiz, exercises, goals, leaderboard, achievements
            case "user/updateProgress": {
                JsonObject a = account(p("u", p));
                JsonObject b = item("story", p("fs", p));
                int score = number(p("ss", p));
                int best = -1;
                // best stays -1 when the account never had progress on this book, in the data file
                // or from earlier calls.
                for (JsonElement e : all("progress", x -> s(x, "uid").equals(s(a, "userid")) && s(x, "bid").equals(s(b, "id")))) {
                    best = Math.max(best, e.getAsJsonObject().get("score").getAsInt());
                }
                // Gems are given only on the first attempt; pscore grows only by the gain over the
                // best, e.g. scores 70, 90, 80 give gems 70, 0, 0 and pscore +70, +20, +0.
                int gems = best < 0 ? score : 0;
                arr("progress").add(obj("uid", s(a, "userid"), "bid", s(b, "id"), "score", score, "st", p("st", p),
                        "et", p("et", p), "rid", p("rid", p)));
                add(a, "pscore", Math.max(0, score - Math.max(0, best)));
                // Gems wait in _pendingGems until collectGem moves them into the balance.
                a.addProperty("_pendingGems", a.get("_pendingGems").getAsInt() + gems);
                return obj("result", "success", "giveGems", String.valueOf(gems), "score", s(a, "score"), "escore", s(a, "escore"));
            }
            case "user/collectGem": {
                JsonObject a = account(p("u", p));
                // E.g. 70 pending and gems=100 grants 70; a non-numeric gems reads as 0 and fails.
                int grant = Math.min(number(p("gems", p)), a.get("_pendingGems").getAsInt());
                if (grant <= 0) {
                    return obj("result", "failed", "reason", "no gems to collect", "balance", String.valueOf(gems(a)));
                }
                a.addProperty("_pendingGems", a.get("_pendingGems").getAsInt() - grant);
                a.addProperty("_gems", gems(a) + grant);
                return obj("result", "success", "reason", "", "balance", String.valueOf(gems(a)));
            }
            case "user/checkStoryAchievements": {
                JsonObject a = account(p("u", p));
                // Called only to give a 404 for an unknown book.
                item("story", p("bid", p));
                List<String> read = new ArrayList<>();
                for (JsonElement e : all("progress", x -> s(x, "uid").equals(s(a, "userid")))) {
                    if (!read.contains(s(e.getAsJsonObject(), "bid"))) {
                        read.add(s(e.getAsJsonObject(), "bid"));
                    }
                }
                // Counts distinct books that have progress, not attempts.
                return earn(a, "story", read.size(), p("lng", p));
            }
            case "user/checkExerciseAchievements": {
                JsonObject a = account(p("u", p));
                // Counts each correct answer, repeats of the same question included.
                return earn(a, "exercise", all("exerciseAnswers", x -> s(x, "uid").equals(s(a, "userid")) && x.get("ok").getAsBoolean()).size(), p("lng", p));
            }
            case "user/getAchievements": {
                JsonObject a = account(p("uid", p));
                JsonArray out = new JsonArray();
                for (JsonElement e : all("earned", x -> s(x, "uid").equals(s(a, "userid")))) {
                    // Titles follow the account's locale, not a lng parameter.
                    out.add(achievement(find("achievements", x -> s(x, "aid").equals(s(e.getAsJsonObject(), "aid"))),
                            s(a, "locale").startsWith("ar") ? "ar" : "en"));
                }
                return out;
            }
            case "user/getGoals": {
                JsonObject a = account(p("uid", p));
                JsonArray out = new JsonArray();
                for (JsonElement e : arr("goals")) {
                    JsonObject g = pub(e.getAsJsonObject());
                    // goalProgress stores a zero entry on first lookup, so reading the goals
                    // writes to state.
                    JsonObject progress = goalProgress(a, s(g, "id"));
                    int right = progress.get("right").getAsInt();
                    int wrong = progress.get("wrong").getAsInt();
                    g.addProperty("right", String.valueOf(right));
                    g.addProperty("wrong", String.valueOf(wrong));
                    g.addProperty("excount", String.valueOf(right + wrong));
                    g.addProperty("redeemed", String.valueOf(progress.get("redeemed").getAsInt()));
                    out.add(g);
                }
                return out;
            }
            case "user/collectDiamond": {
                JsonObject a = account(p("u", p));
                JsonObject g = find("goals", x -> s(x, "id").equals(p("gid", p)));
                if (g == null) {
                    return obj("result", "failed", "reason", "unknown goal", "balance", String.valueOf(gems(a)));
                }
                JsonObject progress = goalProgress(a, s(g, "id"));
                float right = progress.get("right").getAsInt();
                float done = right + progress.get("wrong").getAsInt();
                int redeemed = progress.get("redeemed").getAsInt();
                // E.g. 3 right, 1 wrong and reward 10 give round(7.5 − 0) = 8; after redeeming 5
                // it is round(2.5) = 3. A reward that is not a number throws and gives a 500.
                long collectable = done == 0 ? 0 : Math.round(right / done * Float.parseFloat(s(g, "reward")) - redeemed);
                int points = number(p("p", p));
                // A missing or non-numeric p reads as 0 and fails.
                if (points < 1 || points > collectable) {
                    return obj("result", "failed", "reason", "only " + collectable + " to collect", "balance", String.valueOf(gems(a)));
                }
                progress.addProperty("redeemed", redeemed + points);
                a.addProperty("_gems", gems(a) + points);
                return obj("result", "success", "reason", "", "balance", String.valueOf(gems(a)));
            }
            case "user/getLeaderboard": {
                account(p("uid", p));
                List<JsonObject> board = new ArrayList<>();
                // All enabled accounts with a first name, across classes and schools.
                for (JsonElement e : all("accounts", x -> s(x, "enabled").equals("1") && !s(x, "firstname").isEmpty())) {
                    JsonObject a = e.getAsJsonObject();
                    board.add(obj("fname", name(a, p("lng", p)), "photo", s(a, "photo"), "score", s(a, "score"),
                            "escore", s(a, "escore"), "pscore", s(a, "pscore")));
                }
                // Highest score first; List.sort keeps ties in account order.
                board.sort((x, y) -> number(s(y, "score")) - number(s(x, "score")));
                return GSON.toJsonTree(board);
            }
            case "play/getGameLeaderboard": {
                account(p("uid", p));
                JsonObject game = item("game", p("gid", p));
                List<JsonObject> board = new ArrayList<>();
                // One row per recorded score, so an account appears once for each round it played.
                for (JsonElement e : all("gameScores", x -> s(x, "gid").equals(s(game, "id")))) {
                    JsonObject a = find("accounts", x -> s(x, "userid").equals(s(e.getAsJsonObject(), "uid")));
                    board.add(obj("fname", name(a, p("lng", p)), "photo", s(a, "photo"), "score", s(e.getAsJsonObject(), "score"),
                            "escore", s(a, "escore"), "pscore", s(a, "pscore")));
                }
                board.sort((x, y) -> number(s(y, "score")) - number(s(x, "score")));
                return GSON.toJsonTree(board);
            }

            // Lessons, games, worksheets
            case "lesson/getUserVideos":
                account(p("uid", p));
                // Every lesson; the account is only checked to exist.
                return all("lessons", x -> true);
            case "lesson/videoById":
                return pub(item("lesson", p("id", p)));
            case "user/getGems": {
                JsonObject a = account(p("u", p));
                return obj("gems", String.valueOf(gems(a)), "userid", s(a, "userid"));
            }
            case "play/getGames": {
                JsonObject a = account(p("u", p));
                JsonArray out = new JsonArray();
                for (JsonElement g : arr("games")) {
                    out.add(game(g.getAsJsonObject(), a));
                }
                return out;
            }
            case "play/gameById":
                // No user comes with this call, so only a game without a price counts as unlocked.
                return game(item("game", p("id", p)), null);
            case "play/getUserScore": {
                JsonObject a = account(p("u", p));
                return obj("result", "success", "score", String.valueOf(bestScore(s(a, "userid"), s(item("game", p("gid", p)), "id"))));
            }
            case "user/unlockGames": {
                JsonObject a = account(p("u", p));
                JsonObject g = find("games", x -> s(x, "id").equals(p("g", p)));
                if (g == null) {
                    return obj("result", "failed", "reason", "unknown game", "balance", String.valueOf(gems(a)));
                }
                // Games that are free or already bought succeed without charging.
                if (unlocked(g, a)) {
                    return obj("result", "success", "reason", "already unlocked", "balance", String.valueOf(gems(a)));
                }
                int price = number(s(g, "price"));
                if (gems(a) < price) {
                    return obj("result", "failed", "reason", "needs " + price + " gems, has " + gems(a), "balance", String.valueOf(gems(a)));
                }
                a.addProperty("_gems", gems(a) - price);
                // _games must exist on the account (createAccount makes it empty); ids are added
                // as strings, which contains() relies on.
                a.getAsJsonArray("_games").add(s(g, "id"));
                return obj("result", "success", "reason", "", "balance", String.valueOf(gems(a)));
            }
            case "read/getWorksheets": {
                JsonObject a = account(p("uid", p));
                JsonArray out = new JsonArray();
                // An empty sid lists every worksheet.
                for (JsonElement w : all("worksheets", x -> p("sid", p).isEmpty() || s(x, "sid").equals(p("sid", p)))) {
                    out.add(worksheet(w.getAsJsonObject(), a));
                }
                return out;
            }
            case "read/getWorksheet": {
                JsonArray out = new JsonArray();
                out.add(worksheet(item("worksheet", p("wsid", p)), account(p("uid", p))));
                return out;
            }
            case "read/douploadws": {
                JsonObject a = account(p("uid", p));
                JsonObject w = item("worksheet", p("wsid", p));
                byte[] image = decode(p("ws", p));
                if (image.length == 0) {
                    return obj("result", "failed");
                }
                // E.g. "solutions/2001-4-2005.png" when the decoded bytes start as a PNG, else
                // .jpg.
                String path = "solutions/" + s(a, "userid") + "-" + s(w, "id") + "-" + nextId++ + (png(image) ? ".png" : ".jpg");
                uploads.put(path, image);
                arr("solutions").add(obj("uid", s(a, "userid"), "wsid", s(w, "id"), "url", base + path, "date", now()));
                return obj("result", "success");
            }

            // Home: assignments, notifications, search
            case "user/getAssignments":
                return assignments(account(p("uid", p)), p("m", p));
            case "user/getNotifications": {
                JsonObject a = account(p("u", p));
                List<JsonObject> list = new ArrayList<>();
                // Notifications of the account's class (when it has one) or addressed to the
                // account itself.
                for (JsonElement e : all("notifications", x -> (!s(a, "classid").isEmpty() && s(x, "classid").equals(s(a, "classid")))
                        || s(x, "userid").equals(s(a, "userid")))) {
                    list.add(e.getAsJsonObject());
                }
                // Newest first by string order, which holds while timestamps share one zero-padded
                // format.
                list.sort((x, y) -> s(y, "timestamp").compareTo(s(x, "timestamp")));
                return GSON.toJsonTree(list);
            }
            case "user/messageread": {
                JsonObject n = find("notifications", x -> s(x.getAsJsonObject("object"), "messageid").equals(p("mid", p)));
                if (n == null) {
                    throw new Fail(404, "unknown message");
                }
                // _read starts with an underscore, so pub and all never show it in answers.
                n.addProperty("_read", true);
                return obj("result", "success", "messageid", p("mid", p));
            }
            case "search/getCategories": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : arr("searchCategories")) {
                    list.add(pub(e.getAsJsonObject()));
                }
                // Ascending by ordering; a missing or non-numeric one counts as 0.
                list.sort((x, y) -> number(s(x, "ordering")) - number(s(y, "ordering")));
                return GSON.toJsonTree(list);
            }
            case "search/stories": {
                JsonObject c = find("searchCategories", x -> s(x, "key").equals(p("c", p)));
                if (c == null) {
                    throw new Fail(404, "unknown search category");
                }
                // _cat links the search category to a shelf; with no such shelf every book is
                // searched.
                JsonObject shelf = find("categories", x -> s(x, "id").equals(s(c, "_cat")));
                List<String> found = new ArrayList<>();
                for (JsonElement e : arr("books")) {
                    JsonObject b = e.getAsJsonObject();
                    if ((shelf == null || ids(s(shelf, "catbooks")).contains(s(b, "id")))
                            && matches(p("kwd", p), s(b, "title"), s(b, "description"), s(b, "author"))) {
                        found.add(s(b, "id"));
                    }
                }
                JsonArray out = new JsonArray();
                // The matches come back as one shelf under the category's ids, or an empty array
                // when none match.
                if (!found.isEmpty()) {
                    out.add(obj("id", s(c, "id"), "key", s(c, "key"), "labelen", s(c, "labelen"), "labelar", s(c, "labelar"),
                            "catbooks", String.join(",", found)));
                }
                return out;
            }
            case "search/lessons":
                // The category only has to exist; lessons are filtered by keyword alone.
                if (find("searchCategories", x -> s(x, "key").equals(p("c", p))) == null) {
                    throw new Fail(404, "unknown search category");
                }
                return all("lessons", x -> matches(p("kwd", p), s(x, "title"), s(x, "topic"), s(x, "labelen")));
            default:
                throw new Fail(404, "unknown call " + page + "/" + task);
        }
    }

    // ------------------------------------------------------------------ answers built from state

    /** A login's answer: the account as the app keeps it. */
    private JsonObject loggedIn(JsonObject a) {
        // Updates the stored account before the copy is made, so the answer shows the new login
        // time.
        a.addProperty("lastlogindate", now());
        return pub(a);
    }

    /** A new child's account, on that subscription while it has seats, or on a new one of its own. */
    private JsonObject createAccount(Map<String, String> p, String source, JsonObject sub) {
        String email = p("eml", p);
        // The email is checked before the seat count, so an invalid email is a 400 even on a full
        // subscription.
        if (!email(email)) {
            throw new Fail(400, "invalid email");
        }
        // Only an existing subscription is checked; a new one starts with settings.freeSeats seats
        // and free true.
        if (sub != null && available(sub) <= 0) {
            throw new Fail(403, "no more accounts can be created on this subscription");
        }
        String id = String.valueOf(nextId++);
        if (sub == null) {
            sub = obj("subid", "sub-" + id, "source", "device", "sourceid", source, "seats",
                    state.getAsJsonObject("settings").get("freeSeats").getAsInt(), "free", true);
            arr("subscriptions").add(sub);
        }
        // The parent's email is the first child's username; a further child's has its id added.
        String username = find("accounts", x -> email.equalsIgnoreCase(s(x, "username"))) == null
                ? email : email.replace("@", "." + id + "@");
        // The token joins the id with the hex hash of email plus id, so it differs per account.
        JsonObject a = obj("userid", id, "username", username, "token", "tok-" + id + "-" + Integer.toHexString((email + id).hashCode()),
                "firstname", p("fn", p), "lastname", p("ln", p), "firstnameen", p("fn", p), "lastnameen", p("ln", p),
                "firstnamear", "", "lastnamear", "", "email", email, "mobile", "", "birthdate", "", "gender", "",
                "photo", base + "photos/profile.png", "logo", "", "enabled", "1", "schoolid", "35", "classid", "", "usertypecode", "3",
                "locale", p("l", p).isEmpty() ? "en_US" : p("l", p), "interests", "", "sensitivities", "",
                // The account follows its subscription's reported status; actualfree stays, as only
                // a verified store purchase could change it, and this server verifies none.
                "free", sub.get("free").getAsBoolean() ? "1" : "0", "actualfree", "1", "subid", s(sub, "subid"), "adenabled", "false",
                "score", "0", "escore", "0", "pscore", "0", "ssotoken", "", "notes", "", "createdby", "", "devicetoken", "",
                "createddate", now(), "lastlogindate", now(), "lastupdate", now(),
                "_pwd", "", "_createdDaysAgo", 0, "_gems", 0, "_pendingGems", 0, "_yos", "", "_level", "",
                "_choiceSet", false, "_games", new JsonArray());
        arr("accounts").add(a);
        return pub(a);
    }

    private JsonObject subscription(String uid, String subid) {
        // Order: the given subid, then the account's own subscription, then a new one.
        JsonObject sub = find("subscriptions", x -> !subid.isEmpty() && s(x, "subid").equals(subid));
        JsonObject a = find("accounts", x -> s(x, "userid").equals(uid));
        if (sub == null && a != null) {
            sub = find("subscriptions", x -> !s(a, "subid").isEmpty() && s(x, "subid").equals(s(a, "subid")));
        }
        if (sub == null) {
            // A subscription id the server has not seen (the app makes one per device) starts a
            // free one with the default seats.
            if (subid.isEmpty() || subid.equals("-1")) {
                // "" and "-1" never create a subscription and stay a 404.
                throw new Fail(404, "unknown subscription");
            }
            sub = obj("subid", subid, "source", "device", "sourceid", subid,
                    "seats", state.getAsJsonObject("settings").get("freeSeats").getAsInt(), "free", true);
            arr("subscriptions").add(sub);
        }
        return obj("uniguid", s(sub, "subid"), "source", s(sub, "source"), "sourceid", s(sub, "sourceid"),
                "available", available(sub), "free", sub.get("free").getAsBoolean());
    }

    private int available(JsonObject sub) {
        // Seats minus the accounts on it, e.g. 3 seats with 1 account gives 2; it goes negative
        // when the data holds more accounts than seats.
        return sub.get("seats").getAsInt() - all("accounts", x -> s(x, "subid").equals(s(sub, "subid"))).size();
    }

    /** Interests or sensitivities, each marked as the account has chosen it. */
    private JsonArray choices(String list, JsonObject a, String field, String icons) {
        List<String> chosen = ids(s(a, field));
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(list)) {
            JsonObject c = pub(e.getAsJsonObject());
            c.addProperty("isSelected", chosen.contains(s(c, "id")) ? "1" : "0");
            if (icons != null) {
                // Only sensitivities get icons, e.g. id 4 gives base + "icons/sensitivity-4.png",
                // which file() draws with that sensitivity's English name.
                c.addProperty("icon", base + icons + s(c, "id") + ".png");
            }
            out.add(c);
        }
        return out;
    }

    /** The ids of the comma list that the list holds, in the given order. */
    private String known(String list, String given) {
        List<String> out = new ArrayList<>();
        for (String id : ids(given)) {
            if (find(list, x -> s(x, "id").equals(id)) != null && !out.contains(id)) {
                out.add(id);
            }
        }
        return String.join(",", out);
    }

    /**
     * A blank value fails and changes nothing.
     */
    private JsonObject setting(JsonObject a, String key, String value) {
        if (value.trim().isEmpty()) {
            return obj("result", "failed");
        }
        a.addProperty(key, value);
        return obj("result", "success", "yos", s(a, "_yos"));
    }

    /** A book in the Books model, with the account's read, recorded and solved marks. */
    private JsonObject book(JsonObject b, JsonObject a) {
        String id = s(b, "id");
        // A null account gives uid "", so no marks are set.
        String uid = a == null ? "" : s(a, "userid");
        JsonObject o = obj("id", id, "title", s(b, "title"), "cover", base + "covers/" + id + ".png", "rating", s(b, "rating"),
                "user-age", s(b, "user-age"), "description", s(b, "description"), "pdfurl", "", "author", s(b, "author"),
                "narrator", s(b, "narrator"), "publisher", s(b, "publisher"),
                "default-audio-behaviour", s(b, "default-audio-behaviour"), "default-text-behaviour", s(b, "default-text-behaviour"),
                "pages", String.valueOf(b.getAsJsonArray("pages").size()),
                "read", mark(all("progress", x -> s(x, "uid").equals(uid) && s(x, "bid").equals(id))),
                "recorded", mark(all("recordings", x -> s(x, "uid").equals(uid) && s(x, "sid").equals(id))),
                "solved", mark(all("exerciseAnswers", x -> s(x, "uid").equals(uid) && s(x, "sid").equals(id))),
                "pubdate", s(b, "pubdate"));
        return o;
    }

    private static String mark(JsonArray found) {
        return found.size() > 0 ? "1" : "0";
    }

    /** The shelves, then a recommended one: unread books of the account's interests, else any unread. */
    private JsonArray categories(JsonObject a) {
        JsonArray out = new JsonArray();
        List<String> interesting = new ArrayList<>();
        List<String> unread = new ArrayList<>();
        for (JsonElement e : arr("categories")) {
            JsonObject c = e.getAsJsonObject();
            out.add(pub(c));
            for (String id : ids(s(c, "catbooks"))) {
                // Searches all progress for each book on each shelf, so the cost grows with
                // shelves × books × progress entries.
                boolean read = all("progress", x -> s(x, "uid").equals(s(a, "userid")) && s(x, "bid").equals(id)).size() > 0;
                if (!read && !unread.contains(id)) {
                    unread.add(id);
                }
                // A book is of interest when the shelf holding it has an id in the account's
                // interests, e.g. interests "2" with shelf 2 holding books 5 (read) and 6 gives
                // "6".
                if (!read && ids(s(a, "interests")).contains(s(c, "id")) && !interesting.contains(id)) {
                    interesting.add(id);
                }
            }
        }
        List<String> recommended = interesting.isEmpty() ? unread : interesting;
        if (!recommended.isEmpty()) {
            // Added only when some book is unread; recomid ends with the list's length.
            out.add(obj("id", "-1", "key", "recommended", "labelen", "Recommended for you", "labelar", "مقترحة لك",
                    "catbooks", String.join(",", recommended), "recomid", "rec-" + s(a, "userid") + "-" + recommended.size()));
        }
        return out;
    }

    /** The pages of a story: picture and narration named after the page, as the story's zip holds them. */
    private JsonArray pages(JsonObject b) {
        JsonArray out = new JsonArray();
        JsonArray texts = b.getAsJsonArray("pages");
        for (int i = 0; i < texts.size(); i++) {
            // Pages count from 1, and file() serves these paths as the page picture and tone.
            String path = base + "stories/" + s(b, "id") + "/p" + (i + 1);
            // story-id is parsed as an int, so a non-numeric book id makes this call fail with a
            // 500.
            out.add(obj("story-id", Integer.parseInt(s(b, "id")), "order", i + 1, "script", texts.get(i).getAsString(),
                    "image-path", path + ".png", "audio-path", path + ".wav", "highlight-timing", ""));
        }
        return out;
    }

    private JsonArray questions(JsonObject b) {
        JsonArray out = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonArray answers = new JsonArray();
            JsonArray texts = q.getAsJsonArray("answers");
            for (int i = 0; i < texts.size(); i++) {
                // correct is a 0-based index (correct 1 marks the second answer), while audio file
                // names count from 1.
                answers.add(obj("text", texts.get(i).getAsString(), "iscorrect", i == q.get("correct").getAsInt() ? "1" : "0",
                        "audio", base + "audio/q" + s(q, "id") + "a" + (i + 1) + ".wav"));
            }
            out.add(obj("questionid", s(q, "id"), "title", s(q, "title"), "qaudio", base + "audio/q" + s(q, "id") + ".wav",
                    "photo", base + "covers/q" + s(q, "id") + ".png", "answers", answers));
        }
        return out;
    }

    private JsonArray comments(String type, String id, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all("comments", x -> s(x, "_type").equals(type) && s(x, "_item").equals(id)
                && s(x, "_lang").equals(lang.isEmpty() ? "en" : lang))) {
            out.add(pub(e.getAsJsonObject()));
        }
        return out;
    }

    /** Records and answers the achievements of kind that count has just reached. */
    private JsonArray earn(JsonObject a, String kind, int count, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("achievements")) {
            JsonObject ach = e.getAsJsonObject();
            // Only achievements of this kind whose _count has been reached and that this user has
            // not yet earned; a repeated call therefore answers an empty array.
            if (s(ach, "_kind").equals(kind) && ach.get("_count").getAsInt() <= count
                    && find("earned", x -> s(x, "uid").equals(s(a, "userid")) && s(x, "aid").equals(s(ach, "aid"))) == null) {
                arr("earned").add(obj("uid", s(a, "userid"), "aid", s(ach, "aid"), "date", LocalDate.now().toString()));
                out.add(achievement(ach, lang));
            }
        }
        return out;
    }

    private static JsonObject achievement(JsonObject ach, String lang) {
        // Any lang other than "ar" gives the English _titleen and _descen fields.
        String l = "ar".equals(lang) ? "ar" : "en";
        return obj("aid", s(ach, "aid"), "icon", s(ach, "icon"), "title", s(ach, "_title" + l), "desc", s(ach, "_desc" + l));
    }

    /** The account's progress on a goal, made (all zero) when it has none yet. */
    private JsonObject goalProgress(JsonObject a, String gid) {
        // The stored object is returned, so callers that change right, wrong or redeemed change
        // the state directly.
        JsonObject progress = find("goalProgress", x -> s(x, "uid").equals(s(a, "userid")) && s(x, "gid").equals(gid));
        if (progress == null) {
            progress = obj("uid", s(a, "userid"), "gid", gid, "right", 0, "wrong", 0, "redeemed", 0);
            arr("goalProgress").add(progress);
        }
        return progress;
    }

    private JsonObject game(JsonObject g, JsonObject a) {
        int max = 0;
        // maxscore is the best score of any account, not just the caller's.
        for (JsonElement e : all("gameScores", x -> s(x, "gid").equals(s(g, "id")))) {
            max = Math.max(max, e.getAsJsonObject().get("score").getAsInt());
        }
        return obj("id", s(g, "id"), "title", s(g, "title"), "desc", s(g, "desc"), "cover", base + "covers/game-" + s(g, "id") + ".png",
                "price", s(g, "price"), "unlocked", unlocked(g, a) ? "1" : "0", "maxscore", String.valueOf(max));
    }

    private static boolean unlocked(JsonObject g, JsonObject a) {
        // A price of 0, missing or non-numeric counts as free; without an account only free games
        // are unlocked.
        return number(s(g, "price")) == 0 || (a != null && contains(a.getAsJsonArray("_games"), s(g, "id")));
    }

    private int bestScore(String uid, String gid) {
        // 0 when the account has no score for the game.
        int best = 0;
        for (JsonElement e : all("gameScores", x -> s(x, "uid").equals(uid) && s(x, "gid").equals(gid))) {
            best = Math.max(best, e.getAsJsonObject().get("score").getAsInt());
        }
        return best;
    }

    /** A worksheet: its PDF, and the account's last uploaded solution ("" when none). */
    private JsonObject worksheet(JsonObject w, JsonObject a) {
        String solved = "";
        // Later uploads come later in the list, so the last one wins.
        for (JsonElement e : all("solutions", x -> s(x, "uid").equals(s(a, "userid")) && s(x, "wsid").equals(s(w, "id")))) {
            solved = s(e.getAsJsonObject(), "url");
        }
        return obj("id", s(w, "id"), "title", s(w, "title"), "cover", base + "covers/ws-" + s(w, "id") + ".png",
                "link", base + "worksheets/" + s(w, "id") + ".pdf", "solved", solved);
    }

    /**
     * The class's assignments under a header: "current" gives those not done yet, any other mode
     * those done (a story quizzed, exercises answered, a worksheet solution uploaded).
     */
    private JsonArray assignments(JsonObject a, String mode) {
        JsonArray out = new JsonArray();
        // The header always comes first; an account with no class gets only the header.
        out.add(obj("id", "0", "type", "header", "articleType", "header", "text", mode.equals("current") ? "Given by your teacher" : "Done"));
        for (JsonElement e : all("assignments", x -> !s(a, "classid").isEmpty() && s(x, "classid").equals(s(a, "classid")))) {
            JsonObject as = pub(e.getAsJsonObject());
            String type = s(as, "articleType");
            String id = s(as, "articleId");
            String uid = s(a, "userid");
            boolean done;
            switch (type) {
                case "story":
                    as.add("story", book(item("story", id), a));
                    done = all("progress", x -> s(x, "uid").equals(uid) && s(x, "bid").equals(id)).size() > 0;
                    break;
                case "exercise": {
                    JsonObject ex = pub(item("exercise", id));
                    ex.addProperty("cover", base.replaceFirst("^https?:", "") + "covers/ex-" + id + ".png");
                    as.add("exercise", ex);
                    // An exercise is done once any answer on its storyid has been recorded, right
                    // or wrong.
                    done = all("exerciseAnswers", x -> s(x, "uid").equals(uid) && s(x, "sid").equals(s(ex, "storyid"))).size() > 0;
                    break;
                }
                case "worksheet":
                    as.add("worksheet", worksheet(item("worksheet", id), a));
                    done = !s(as.getAsJsonObject("worksheet"), "solved").isEmpty();
                    break;
                default:
                    as.add("lesson", pub(item("lesson", id)));
                    // Lessons are never done, so they only show in "current".
                    done = false;
            }
            as.addProperty("type", "teacher");
            // "current" keeps the entries not done; any other mode keeps the done ones.
            if (done != mode.equals("current")) {
                out.add(as);
            }
        }
        return out;
    }

    private static String name(JsonObject a, String lang) {
        String ar = s(a, "firstnamear");
        return "ar".equals(lang) && !ar.isEmpty() ? ar : s(a, "firstname");
    }

    /** Saves a Base64 photo for the account and gives its URL; without one an avatar drawn from the name. */
    private String photo(JsonObject a, String base64) {
        byte[] image = decode(base64);
        if (image.length == 0) {
            // Without a valid image the photo stays as it is, except that the default profile.png
            // becomes this account's drawn avatar.
            return s(a, "photo").contains("profile.png") ? base + "photos/avatar-" + s(a, "userid") + ".png" : s(a, "photo");
        }
        String path = "photos/" + s(a, "userid") + "-" + nextId++ + (png(image) ? ".png" : ".jpg");
        uploads.put(path, image);
        return base + path;
    }

    private static byte[] decode(String base64) {
        try {
            // The MIME decoder with whitespace removed also takes line-wrapped Base64; malformed
            // input and "" give no bytes.
            return Base64.getMimeDecoder().decode(base64.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private static boolean png(byte[] data) {
        // Looks for the letters PNG in bytes 1–3, where a PNG signature has them; anything else is
        // treated as JPEG.
        return data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
    }

    // ------------------------------------------------------------------ web pages (format=html)

    /**
     * The exercise pages (a book's by sid, a goal's by gid, a lesson's by lid) ask the questions of
     * the matching stories one at a time; each answer is recorded. The game page plays rounds that
     * raise the account's score.
     */
    private Answer html(Map<String, String> p) {
        String task = p("task", p);
        // Both page kinds need a known account.
        JsonObject a = account(p("uid", p));
        String uid = s(a, "userid");
        if (p("page", p).equals("play")) {
            JsonObject g = item("game", p("id", p));
            if (!unlocked(g, a)) {
                return page(403, s(g, "title"), "This game is locked. Unlock it with " + s(g, "price") + " gems.", "");
            }
            if (task.equals("score")) {
                // Each round stores best + 10, so the best goes 0 → 10 → 20 and escore rises by 1
                // per round.
                arr("gameScores").add(obj("uid", uid, "gid", s(g, "id"), "score", bestScore(uid, s(g, "id")) + 10));
                add(a, "escore", 1);
            }
            return page(200, s(g, "title"), "Your best score: " + bestScore(uid, s(g, "id")),
                    "<a id=\"round\" href=\"" + link(p, "task", "score") + "\">Play a round</a>");
        }
        // Any page other than play is an exercise page; the key is chosen by presence, gid before
        // lid before sid, even when the value is empty.
        String key = p.containsKey("gid") ? "gid" : p.containsKey("lid") ? "lid" : "sid";
        List<JsonObject> books = new ArrayList<>();
        if (key.equals("sid")) {
            books.add(item("story", p("sid", p)));
        } else {
            String cat = key.equals("gid") ? s(item("goal", p("gid", p)), "catid") : s(item("lesson", p("lid", p)), "cid");
            JsonObject shelf = find("categories", x -> s(x, "id").equals(cat));
            // A goal or lesson whose shelf is missing has no questions and goes straight to the
            // finished page.
            for (String id : ids(shelf == null ? "" : s(shelf, "catbooks"))) {
                books.add(item("story", id));
            }
        }
        List<JsonObject[]> questions = new ArrayList<>();
        for (JsonObject b : books) {
            for (JsonElement q : b.getAsJsonArray("questions")) {
                questions.add(new JsonObject[]{b, q.getAsJsonObject()});
            }
        }
        // A missing q starts at the first question.
        int at = number(p("q", p));
        // Each request with task=answer records again, so reloading an answer link adds a second
        // entry.
        if (task.equals("answer") && at < questions.size()) {
            boolean ok = p("ok", p).equals("1");
            arr("exerciseAnswers").add(obj("uid", uid, "sid", s(questions.get(at)[0], "id"), "gid", p("gid", p),
                    "lid", p("lid", p), "qid", s(questions.get(at)[1], "id"), "ok", ok, "date", now()));
            if (ok) {
                add(a, "escore", 1);
            }
            // Right and wrong are tallied for goal pages only.
            if (key.equals("gid")) {
                JsonObject progress = goalProgress(a, p("gid", p));
                String side = ok ? "right" : "wrong";
                progress.addProperty(side, progress.get(side).getAsInt() + 1);
            }
            at++;
        }
        if (at >= questions.size()) {
            // Counts the account's correct answers across all exercises, not just this page's.
            int right = all("exerciseAnswers", x -> s(x, "uid").equals(uid) && x.get("ok").getAsBoolean()).size();
            return page(200, "Well done!", "You have " + right + " right answers so far.", "");
        }
        JsonObject q = questions.get(at)[1];
        StringBuilder links = new StringBuilder();
        JsonArray answers = q.getAsJsonArray("answers");
        for (int i = 0; i < answers.size(); i++) {
            // Only the correct answer's link carries ok=1.
            links.append("<p><a class=\"answer\" href=\"").append(link(p, "task", "answer", "q", String.valueOf(at),
                    "ok", i == q.get("correct").getAsInt() ? "1" : "0")).append("\">").append(escape(answers.get(i).getAsString())).append("</a></p>");
        }
        return page(200, s(questions.get(at)[0], "title") + " (" + (at + 1) + "/" + questions.size() + ")", s(q, "title"), links.toString());
    }

    /** caller.php with p's parameters, some replaced. */
    private static String link(Map<String, String> p, String... replace) {
        Map<String, String> q = new HashMap<>(p);
        for (int i = 0; i < replace.length; i += 2) {
            q.put(replace[i], replace[i + 1]);
        }
        StringBuilder out = new StringBuilder("caller.php?");
        // Only these keys are carried, in this order, joined by "&amp;" because the link goes into
        // an href; e.g. page=play, format=html, uid=7, id=3 with task=score gives
        // "caller.php?page=play&amp;task=score&amp;format=html&amp;uid=7&amp;id=3".
        for (String k : new String[]{"page", "task", "format", "uid", "sid", "gid", "lid", "id", "q", "ok"}) {
            if (q.containsKey(k)) {
                out.append(k).append('=').append(java.net.URLEncoder.encode(q.get(k), StandardCharsets.UTF_8)).append("&amp;");
            }
        }
        // Drops the trailing "&amp;" (5 characters).
        return out.substring(0, out.length() - 5);
    }

    private static Answer page(int code, String title, String text, String body) {
        // Title and text are escaped, while body goes in as given, so callers escape what they put
        // there.
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body>"
                + "<h1>" + escape(title) + "</h1><p>" + escape(text) + "</p>" + body + "</body></html>";
        return new Answer(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        // & is replaced first so the entities added after it are not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ files

    /**
     * Uploads as they came; otherwise covers, photos and icons (PNG), stories/ID/app2.zip and its
     * pages' pictures and narration, audio/NAME.wav tones, worksheets/ID.pdf and class/ID pages.
     */
    private Answer file(String path) {
        // Read outside the lock, since uploads is a concurrent map; anything not .png or .jpg is
        // one of the .m4a recordings.
        byte[] upload = uploads.get(path);
        if (upload != null) {
            return new Answer(200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "audio/mp4", upload);
        }
        String[] seg = path.split("/");
        Matcher image = IMAGE.matcher(path);
        // Generation reads state (items, titles, notifications), so it takes the same lock as the
        // calls.
        synchronized (state) {
            if (image.matches()) {
                // Covers are 300×400 and the rest 200×200, coloured from the name, so the same
                // path always looks the same.
                return new Answer(200, "image/png", StubFiles.png(image.group(1).equals("covers") ? 300 : 200,
                        image.group(1).equals("covers") ? 400 : 200, StubFiles.colour(image.group(2)), imageText(image.group(1), image.group(2))));
            }
            if (seg.length == 3 && seg[0].equals("stories")) {
                // An unknown story is a 404.
                JsonObject b = item("story", seg[1]);
                if (seg[2].equals("app2.zip")) {
                    List<Object[]> entries = new ArrayList<>();
                    for (int n = 1; n <= b.getAsJsonArray("pages").size(); n++) {
                        entries.add(new Object[]{"story" + s(b, "id") + "/i" + s(b, "id") + "_p" + n + ".png", pagePicture(b, n)});
                        // Page n plays 330 + 55n Hz for 2 s, e.g. page 1 is 385 Hz and page 3 is
                        // 495 Hz, the same tone as pN.wav below.
                        entries.add(new Object[]{"story" + s(b, "id") + "/a" + s(b, "id") + "_p" + n + ".wav", StubFiles.wav(330 + 55 * n, 2)});
                    }
                    return new Answer(200, "application/zip", StubFiles.zip(entries));
                }
                Matcher m = Pattern.compile("p(\\d+)\\.(png|wav)").matcher(seg[2]);
                int n = m.matches() ? Integer.parseInt(m.group(1)) : 0;
                // A name that is not pN.png or pN.wav, or a page outside 1 to the page count,
                // falls through to the 404 at the end.
                if (n >= 1 && n <= b.getAsJsonArray("pages").size()) {
                    return m.group(2).equals("png") ? new Answer(200, "image/png", pagePicture(b, n))
                            : new Answer(200, "audio/wav", StubFiles.wav(330 + 55 * n, 2));
                }
            }
            if (seg.length == 2 && seg[0].equals("audio") && seg[1].endsWith(".wav")) {
                // hashCode % 400 lies between −399 and 399, so the pitch is 440 to 839 Hz and
                // fixed per name.
                return new Answer(200, "audio/wav", StubFiles.wav(440 + Math.abs(seg[1].hashCode() % 400), 1.5));
            }
            if (seg.length == 2 && seg[0].equals("worksheets") && seg[1].endsWith(".pdf")) {
                JsonObject w = item("worksheet", seg[1].replace(".pdf", ""));
                JsonObject b = find("books", x -> s(x, "id").equals(s(w, "sid")));
                // The second line names the worksheet's book, or "you" when sid names none.
                return new Answer(200, "application/pdf", StubFiles.pdf(s(w, "title"), "A worksheet for " + (b == null ? "you" : s(b, "title"))));
            }
            if (seg.length == 2 && seg[0].equals("class")) {
                // class/ID shows the notification whose object has that messageid as an HTML page.
                JsonObject n = find("notifications", x -> s(x.getAsJsonObject("object"), "messageid").equals(seg[1]));
                if (n != null) {
                    JsonObject o = n.getAsJsonObject("object");
                    return page(200, s(o, "message"), s(o, "teachername") + ", " + s(n, "timestamp"), "");
                }
            }
        }
        // The refusal is JSON unless the query had format=html.
        throw new Fail(404, "no file " + path);
    }

    private byte[] pagePicture(JsonObject b, int n) {
        // The picture is coloured from title plus page number and shows that page's text.
        return StubFiles.png(640, 480, StubFiles.colour(s(b, "title") + n), b.getAsJsonArray("pages").get(n - 1).getAsString());
    }

    /** The words on a generated picture: the title of what it shows, else its name. */
    private String imageText(String folder, String name) {
        // "" comes last, so the game-, ws- and ex- prefixes are tried before a plain story id,
        // e.g. "ws-4" gives worksheet 4's title.
        String[][] kinds = {{"game-", "game"}, {"ws-", "worksheet"}, {"ex-", "exercise"}, {"", "story"}};
        if (folder.equals("covers")) {
            // E.g. "q12" gives the title of the question with id 12 in any book.
            if (name.matches("q\\d+")) {
                for (JsonElement b : arr("books")) {
                    for (JsonElement q : b.getAsJsonObject().getAsJsonArray("questions")) {
                        if (("q" + s(q.getAsJsonObject(), "id")).equals(name)) {
                            return s(q.getAsJsonObject(), "title");
                        }
                    }
                }
            }
            for (String[] k : kinds) {
                if (name.startsWith(k[0])) {
                    JsonObject it = find(kind(k[1]), x -> s(x, "id").equals(name.substring(k[0].length())));
                    if (it != null) {
                        return s(it, "title");
                    }
                }
            }
        }
        if (folder.equals("photos")) {
            JsonObject a = find("accounts", x -> name.equalsIgnoreCase(s(x, "username")) || name.equals("avatar-" + s(x, "userid")));
            // Shows the first letter of the account's first name; "profile" shows "?", any other
            // name its own text.
            return a != null && !s(a, "firstname").isEmpty() ? s(a, "firstname").substring(0, 1) : name.equals("profile") ? "?" : name;
        }
        if (folder.equals("icons")) {
            JsonObject sens = find("sensitivities", x -> ("sensitivity-" + s(x, "id")).equals(name));
            return sens != null ? s(sens, "nameen") : name;
        }
        return name;
    }

    // ------------------------------------------------------------------ state helpers

    private JsonArray arr(String name) {
        // Creates a missing list in state, so lookups see an empty list and later appends are
        // kept.
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    private JsonObject find(String list, Predicate<JsonObject> test) {
        for (JsonElement e : arr(list)) {
            if (test.test(e.getAsJsonObject())) {
                // Gives the stored object itself, so changes to it change the state.
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The matching entries, without their server-only (_) keys. */
    private JsonArray all(String list, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(list)) {
            if (test.test(e.getAsJsonObject())) {
                // Deep copies, so the answers cannot change the state.
                out.add(pub(e.getAsJsonObject()));
            }
        }
        return out;
    }

    private JsonObject account(String id) {
        JsonObject a = find("accounts", x -> s(x, "userid").equals(id));
        if (a == null) {
            // E.g. "unknown account 42", as a 404.
            throw new Fail(404, "unknown account " + id);
        }
        return a;
    }

    /** The list that holds a kind of item, as the calls name it (story, lesson, game or play...). */
    private static String kind(String type) {
        switch (type) {
            case "lesson":
                return "lessons";
            case "game":
            case "play":
                return "games";
            case "worksheet":
                return "worksheets";
            case "exercise":
                return "exercises";
            case "goal":
                return "goals";
            default:
                // "story", "" and any unknown type fall to books.
                return "books";
        }
    }

    private JsonObject item(String type, String id) {
        JsonObject it = find(kind(type), x -> s(x, "id").equals(id));
        if (it == null) {
            // E.g. item("story", "9") with no such book gives a 404 "unknown story 9".
            throw new Fail(404, "unknown " + type + " " + id);
        }
        return it;
    }

    private static int gems(JsonObject a) {
        // Every account needs _gems; createAccount starts it at 0.
        return a.get("_gems").getAsInt();
    }

    /** Adds to one of the account's score fields and keeps score = pscore + escore. */
    private static void add(JsonObject a, String field, int points) {
        // Fields are stored as strings, e.g. pscore "20", escore "5" and add(a, "escore", 1) give
        // escore "6" and score "26".
        a.addProperty(field, String.valueOf(number(s(a, field)) + points));
        a.addProperty("score", String.valueOf(number(s(a, "pscore")) + number(s(a, "escore"))));
    }

    private static JsonObject pub(JsonObject o) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                out.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return out;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            // kv holds name/value pairs, so its length must be even; numbers and booleans keep
            // their JSON type, elements go in as they are, and anything else becomes a string,
            // null included as "null".
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        // Missing keys and JSON null give ""; numbers and booleans come back as their text.
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static String p(String key, Map<String, String> p) {
        // A missing parameter is "", so callers never see null.
        return p.getOrDefault(key, "");
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        // Trims and drops empty ids, e.g. " 3, ,5" gives ["3", "5"].
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    private static boolean contains(JsonArray array, String value) {
        // Compares as JSON strings: a number 5 in the array does not equal "5".
        return array != null && array.contains(new JsonPrimitive(value));
    }

    private static int number(String s) {
        try {
            // Trims first; anything that is not an integer, e.g. "4.5" or "", gives 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean email(String s) {
        return s.matches("[^@\\s;]+@[^@\\s;]+\\.[^@\\s;]+");
    }

    private static boolean matches(String keyword, String... texts) {
        for (String text : texts) {
            // Case ignored with Locale.ROOT, so the result does not depend on the JVM's default
            // locale.
            if (text.toLowerCase(Locale.ROOT).contains(keyword.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    private static String now() {
        // Uses the JVM's local time zone, as do the dates set in start.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static Answer json(int code, JsonElement body) {
        // Serialised with the server's non-escaping Gson and sent as UTF-8.
        return new Answer(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
