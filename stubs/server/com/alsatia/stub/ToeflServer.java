/*
 * startFromSetting reads the content file, builds one server and keeps it in a static field, and
 * content hands that object out for changes. handle turns each exchange into per-request fields
 * (query map, body or multipart parts, Range start) and passes them to the first route. That route
 * answers the public and account paths and checks the bearer token. It then hands the signed-in
 * user to the second route, whose endpoints read and grow a state object created lazily on that
 * user. handle is synchronized, so these fields and maps are only touched by one request at a
 * time. Each reply is a [status, body] pair: byte arrays go out raw, Strings as HTML and anything
 * else as JSON.
 */
package com.alsatia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the app's back end: a small HTTP server on loopback that keeps its state in memory
 * and loads its content from stubs/data/server.json. The SMS gateway can't be had: a "sent" code is
 * printed, and GET /sms/last?phone= reads it back, as the phone's inbox would. GET
 * /test/expireTokens makes every access token expired.
 */
public class ToeflServer {
    public static final String APPSECRET = "alsatia-toefl-app";
    private static ToeflServer running;

    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> validateTokens = new HashMap<>();
    private final Map<String, String[]> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Random random = new Random();
    private final Map<String, byte[]> files = new HashMap<>();
    private byte[] uploadedFile;
    private final Map<String, String> uploadedFields = new HashMap<>();
    private long rangeStart;

    public ToeflServer(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject().deepCopy();
            users.put(user.get("userId").getAsString(), user);
        }
    }

    /** Starts the server at the address of the setting "toefl.server", once per machine. */
    public static synchronized void startFromSetting() throws IOException {
        if (running != null) {
            return;
        }
        URI uri = URI.create(System.getProperty("toefl.server", "http://127.0.0.1:18080"));
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/server.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        ToeflServer server = new ToeflServer(data);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            http.createContext("/", server::handle);
            http.start();
        } catch (BindException e) {
            // Another class loader of this JVM, or the start command, already serves it.
        }
        running = server;
    }

    /** The content the running server answers from, for a try or a test to change. */
    public static JsonObject content() {
        return running.data;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        byte[] raw = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String body = "";
        uploadedFile = null;
        uploadedFields.clear();
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the start of a "bytes=N-" Range is read; an end, as in bytes=0-99, is ignored,
        // which HTTP does not allow a server to do when it answers 206.
        rangeStart = range != null && range.startsWith("bytes=") ? Long.parseLong(range.substring(6, range.indexOf('-'))) : 0;
        if (contentType.startsWith("multipart/form-data")) {
            uploadedFile = multipartFile(raw, contentType.substring(contentType.indexOf("boundary=") + 9));
        } else {
            body = new String(raw, StandardCharsets.UTF_8);
        }
        Object[] reply;
        try {
            reply = route(ex.getRequestMethod(), path, query, body, ex.getRequestHeaders().getFirst("Authorization"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(400, 10000, "请求错误");
        }
        byte[] out;
        String type;
        if (reply[1] instanceof byte[]) {
            out = (byte[]) reply[1];
            type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
        } else {
            out = reply[1].toString().getBytes(StandardCharsets.UTF_8);
            type = reply[1] instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders((Integer) reply[0], out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The bytes of the part named "file" of a multipart body; its other parts go to uploadedFields. */
    private byte[] multipartFile(byte[] raw, String boundary) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (int part = text.indexOf("name=\""); part >= 0; part = text.indexOf("name=\"", part + 6)) {
            String name = text.substring(part + 6, text.indexOf('"', part + 6));
            int start = text.indexOf("\r\n\r\n", part) + 4;
            int end = text.indexOf("\r\n--" + boundary, start);
            if (name.equals("file")) {
                file = java.util.Arrays.copyOfRange(raw, start, end);
            } else {
                uploadedFields.put(name, new String(raw, start, end - start, StandardCharsets.UTF_8));
            }
            part = end;
        }
        return file;
    }

    Object[] route(String method, String path, Map<String, String> query, String body, String auth) {
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "/Protocol/UserAgreement":
                return new Object[]{200, data.get("agreement").getAsString()};
            case "/pages/course":
            case "/pages/article":
            case "/pages/activity":
                return new Object[]{200, data.getAsJsonObject("pages").get(path.substring(7)).getAsString()};
            case "/sms/last":
                JsonObject sms = new JsonObject();
                sms.addProperty("code", codes.get(query.get("phone")));
                return ok(sms);
            case "/test/expireTokens":
                // Lets a try or a test see an access token run out without waiting for it.
                for (String[] token : accessTokens.values()) {
                    token[1] = "0";
                }
                return ok(new JsonObject());
            case "/account/loginByAccount":
                return loginByAccount(in);
            case "/account/sendValidateCode":
                return sendValidateCode(in);
            case "/account/loginByValidateCode": {
                String phone = in.get("CellPhone").getAsString();
                if (!checkCode(phone, in.get("ValidateCode").getAsString())) {
                    return error(400, 10003, "验证码错误");
                }
                JsonObject user = userByPhone(phone);
                return user == null ? error(400, 10004, "手机号未注册") : ok(login(user));
            }
            case "/account/checkValidateCode": {
                String phone = in.get("CellPhone").getAsString();
                if (!checkCode(phone, in.get("ValidateCode").getAsString())) {
                    return error(400, 10003, "验证码错误");
                }
                String token = UUID.randomUUID().toString();
                validateTokens.put(token, phone);
                JsonObject out = new JsonObject();
                out.addProperty("validateToken", token);
                return ok(out);
            }
            case "/account/register": {
                String phone = validateTokens.remove(in.get("ValidateToken").getAsString());
                if (phone == null || userByPhone(phone) != null) {
                    return error(400, 10005, "注册失败");
                }
                JsonObject user = new JsonObject();
                user.addProperty("userId", "u" + (1000 + users.size() + 1));
                user.addProperty("phone", phone);
                user.addProperty("userName", phone);
                user.addProperty("password", in.get("Password").getAsString());
                user.addProperty("avatar", "");
                users.put(user.get("userId").getAsString(), user);
                return ok(login(user));
            }
            case "/account/resetPassword": {
                String phone = validateTokens.remove(in.get("ValidateToken").getAsString());
                JsonObject user = phone == null ? null : userByPhone(phone);
                if (user == null) {
                    return error(400, 10006, "重置失败");
                }
                user.addProperty("password", in.get("UserPwd").getAsString());
                return ok(new JsonObject());
            }
            case "/account/getAccessToken": {
                String userId = refreshTokens.get(query.get("refreshToken"));
                if (userId == null) {
                    return error(401, 10401, "请重新登录");
                }
                JsonObject out = new JsonObject();
                out.addProperty("accessToken", newAccessToken(userId));
                out.addProperty("expires", data.get("accessTokenSeconds").getAsInt());
                return ok(out);
            }
            default:
                if (path.startsWith("/files/")) {
                    return file(path.substring(7));
                }
                String[] token = auth == null ? null : accessTokens.get(auth.replaceFirst("^Bearer ", ""));
                if (token == null) {
                    return error(401, 10401, "请先登录");
                }
                if (Long.parseLong(token[1]) < System.currentTimeMillis()) {
                    return error(401, 10460, "access token expired");
                }
                return route(method, path, query, in, users.get(token[0]));
        }
    }

    /** The endpoints that need a signed-in user. */
    Object[] route(String method, String path, Map<String, String> query, JsonObject in, JsonObject user) {
        JsonObject state = state(user);
        switch (path) {
            case "/examPlanInfo/findExamPlanInfo":
                return ok(envelope(profile(user)));
            case "/examPlanInfo/saveExamPlanInfo":
                for (String key : in.keySet()) {
                    state.getAsJsonObject("plan").add(key, in.get(key));
                }
                return ok(envelope(profile(user)));
            case "/examPlanInfo/addWordsStudyDuration":
                state.addProperty("wordsStudyDuration", state.get("wordsStudyDuration").getAsLong()
                        + in.get("wordsStudyDuration").getAsLong());
                return ok(new JsonObject());
            case "/home":
                return ok(envelope(home(user, state)));
            case "/enrollActivities/saveClickAction":
                state.getAsJsonArray("clicks").add(in);
                return ok(new JsonObject());
            case "/enrollActivities/findClickActions":
                return ok(state.getAsJsonArray("clicks"));
            case "/apps/checkVersion":
                return ok(envelope(appInfo()));
            case "/account/userInfo":
                return ok(account(user));
            case "/account/uploadAvatar": {
                if (uploadedFile == null) {
                    return error(400, 10008, "没有图片");
                }
                String name = "avatars/" + UUID.randomUUID() + ".png";
                files.put(name, uploadedFile);
                user.addProperty("avatar", "https://api.example/files/" + name);
                return ok(account(user));
            }
            case "/account/saveNickname":
                user.addProperty("userName", in.get("userName").getAsString());
                return ok(account(user));
            case "/infos/findExamMemoryArticles":
                return ok(envelope(articleGroups(data.getAsJsonArray("memories"), page(query))));
            case "/infos/findExamAnalysisArticles":
                return ok(envelope(articleGroups(data.getAsJsonArray("analysis"), page(query))));
            case "/infos/findJiJingArticles":
                return ok(envelope(jiJing(page(query))));
            case "/tpo/reading/findPassages":
                return ok(envelope(practiceList("reading", query, state)));
            case "/tpo/listening/findListenings":
                return ok(envelope(practiceList("listening", query, state)));
            case "/tpo/speaking/findSpeakingTasks":
                return ok(envelope(practiceList("speaking", query, state)));
            case "/tpo/writing/findWritings":
                return ok(envelope(practiceList("writing", query, state)));
            case "/tpo/reading/findQuestions":
                return practiceItem("reading", query.get("id"), user, state, "userReadingQuestID");
            case "/tpo/reading/saveUserAnswer":
                return saveAnswer(state, in, "userReadingID");
            case "/tpo/listening/findQuestions":
                return practiceItem("listening", query.get("id"), user, state, "userListeningQuestID");
            case "/tpo/listening/saveUserAnswer":
                return saveAnswer(state, in, "userListeningQuestID");
            case "/tpo/writing/findWriting":
                return writingTask(query.get("id"), user, state);
            case "/tpo/writing/saveUserAnswer": {
                String itemId = in.get("userWritingID").getAsString().split(":")[1];
                JsonObject saved = answers(state).has(itemId) ? answers(state).getAsJsonObject(itemId) : new JsonObject();
                long total = (saved.has("costTime") ? saved.get("costTime").getAsLong() : 0) + in.get("costTime").getAsLong();
                saved.add("userAnswer", in.get("userAnswer"));
                saved.addProperty("costTime", total);
                saved.addProperty("currStatus", Math.max(in.get("currStatus").getAsInt(),
                        saved.has("currStatus") ? saved.get("currStatus").getAsInt() : 0));
                answers(state).add(itemId, saved);
                return ok(new JsonObject());
            }
            case "/tpo/speaking/getUploadParam": {
                JsonObject param = new JsonObject();
                param.addProperty("uploadUrl", "https://api.example/tpo/speaking/uploadRecording");
                JsonArray fields = new JsonArray();
                JsonObject field = new JsonObject();
                field.addProperty("key", "userSpeakingTaskID");
                field.addProperty("value", query.get("userSpeakingTaskID"));
                fields.add(field);
                param.add("params", fields);
                return ok(envelope(param));
            }
            case "/tpo/speaking/uploadRecording": {
                String task = uploadedFields.get("userSpeakingTaskID");
                if (uploadedFile == null || task == null) {
                    return error(400, 10008, "没有录音");
                }
                files.put("recordings/" + user.get("userId").getAsString() + "/" + task, uploadedFile);
                JsonObject out = new JsonObject();
                out.addProperty("url", "https://api.example/files/recordings/" + user.get("userId").getAsString() + "/" + task);
                return ok(out);
            }
            case "/wordBooks/findUserWordBooks":
                return ok(userWordBooks(user));
            default:
                if (path.startsWith("/wordBooks/")) {
                    return wordBook(path);
                }
                return error(404, 404, "not found: " + path);
        }
    }

    /** An uploaded file, or one of stubs/data/files. */
    private Object[] file(String name) {
        if (files.containsKey(name)) {
            return new Object[]{200, files.get(name)};
        }
        try {
            byte[] all = Files.readAllBytes(Paths.get("stubs/data/files", name));
            // A 206 reply here sends no Content-Range header, though HTTP requires one on partial
            // replies. A start at or past the file's end gives the whole file with 200, where HTTP
            // answers 416.
            if (rangeStart > 0 && rangeStart < all.length) {
                return new Object[]{206, java.util.Arrays.copyOfRange(all, (int) rangeStart, all.length)};
            }
            return new Object[]{200, all};
        } catch (IOException e) {
            return error(404, 404, "not found: " + name);
        }
    }

    /**
     * One page of a module's papers after the filters, each item with the user's progress, and
     * the filters' values.
     */
    private JsonObject practiceList(String module, Map<String, String> query, JsonObject state) {
        JsonObject practice = data.getAsJsonObject("practice").getAsJsonObject(module);
        JsonArray papers = new JsonArray();
        JsonArray all = practice.getAsJsonArray("papers");
        for (int p = 0; p < all.size(); p++) {
            if (query.containsKey("tpoRange") && !inRange(practice, query.get("tpoRange"), p + 1)) {
                continue;
            }
            JsonObject paper = all.get(p).getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement e : paper.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (matches(practice, item, query)) {
                    items.add(listItem(practice, item, state));
                }
            }
            if (items.size() > 0) {
                JsonObject out = new JsonObject();
                out.addProperty("sysPaperID", paper.get("sysPaperID").getAsString());
                out.addProperty("sysPaperName", paper.get("sysPaperName").getAsString());
                out.add("sysReadingPassages", items);
                papers.add(out);
            }
        }
        int size = data.get("practicePageSize").getAsInt();
        int from = (page(query) - 1) * size;
        JsonArray pageOut = new JsonArray();
        for (int i = from; i < Math.min(papers.size(), from + size); i++) {
            pageOut.add(papers.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("hasMoreData", from + size < papers.size() ? 1 : 0);
        body.add("papers", pageOut);
        body.add("tpoRangs", practice.get("tpoRangs"));
        body.add("difficulties", practice.get("difficulties"));
        body.add("topics", practice.get("topics"));
        return body;
    }

    private static boolean inRange(JsonObject practice, String rangeId, int paperNumber) {
        for (JsonElement e : practice.getAsJsonArray("tpoRangs")) {
            JsonObject range = e.getAsJsonObject();
            if (range.get("id").getAsString().equals(rangeId)) {
                return paperNumber >= range.get("from").getAsInt() && paperNumber <= range.get("to").getAsInt();
            }
        }
        return false;
    }

    private static boolean matches(JsonObject practice, JsonObject item, Map<String, String> query) {
        if (query.containsKey("difficulty") && !query.get("difficulty").equals(item.get("difficulty").getAsString())) {
            return false;
        }
        List<String> topics = new ArrayList<>();
        for (JsonElement t : item.getAsJsonArray("topics")) {
            topics.add(t.getAsString());
        }
        if (query.containsKey("topicChild")) {
            return topics.contains(query.get("topicChild"));
        }
        if (query.containsKey("topic")) {
            for (JsonElement e : practice.getAsJsonArray("topics")) {
                JsonObject topic = e.getAsJsonObject();
                if (topic.get("id").getAsString().equals(query.get("topic"))) {
                    if (topics.contains(topic.get("id").getAsString())) {
                        return true;
                    }
                    for (JsonElement c : topic.getAsJsonArray("children")) {
                        if (topics.contains(c.getAsJsonObject().get("id").getAsString())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return true;
    }

    /** An item as the list shows it: its topics' names, and the progress of the user's answers. */
    private JsonObject listItem(JsonObject practice, JsonObject item, JsonObject state) {
        JsonObject out = new JsonObject();
        out.addProperty("id", item.get("id").getAsString());
        out.addProperty("name", item.get("name").getAsString());
        out.addProperty("difficulty", item.get("difficulty").getAsInt());
        JsonArray topics = new JsonArray();
        for (JsonElement t : item.getAsJsonArray("topics")) {
            JsonObject topic = new JsonObject();
            topic.addProperty("id", t.getAsString());
            topic.addProperty("sysTopicName", topicName(practice, t.getAsString()));
            topics.add(topic);
        }
        out.add("sysTopics", topics);
        JsonArray questions = item.has("questions") ? item.getAsJsonArray("questions") : new JsonArray();
        int answered = 0;
        for (JsonElement q : questions) {
            if (answers(state).has(q.getAsJsonObject().get("id").getAsString())) {
                answered++;
            }
        }
        int status = answered == 0 ? 0 : answered < questions.size() ? 1 : 2;
        if (answers(state).has(item.get("id").getAsString())) {
            status = answers(state).getAsJsonObject(item.get("id").getAsString()).get("currStatus").getAsInt();
        }
        out.addProperty("finishedStatus", status);
        out.addProperty("currQuestIdx", answered + 1);
        out.addProperty("totalQuest", questions.size());
        return out;
    }

    private static String topicName(JsonObject practice, String id) {
        for (JsonElement e : practice.getAsJsonArray("topics")) {
            JsonObject topic = e.getAsJsonObject();
            if (topic.get("id").getAsString().equals(id)) {
                return topic.get("sysTopicName").getAsString();
            }
            for (JsonElement c : topic.getAsJsonArray("children")) {
                if (c.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return c.getAsJsonObject().get("sysTopicName").getAsString();
                }
            }
        }
        return id;
    }

    /**
     * One item's questions for the user, with the answers saved so far, where to go on from and
     * the time used.
     */
    private Object[] practiceItem(String module, String id, JsonObject user, JsonObject state, String userIdKey) {
        for (JsonElement paper : data.getAsJsonObject("practice").getAsJsonObject(module).getAsJsonArray("papers")) {
            for (JsonElement e : paper.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (!item.get("id").getAsString().equals(id)) {
                    continue;
                }
                JsonObject out = item.deepCopy();
                out.remove("topics");
                int answered = 0;
                long used = 0;
                for (JsonElement q : out.getAsJsonArray("questions")) {
                    JsonObject question = q.getAsJsonObject();
                    String questionId = question.remove("id").getAsString();
                    question.addProperty(userIdKey, user.get("userId").getAsString() + ":" + questionId);
                    if (answers(state).has(questionId)) {
                        JsonObject answer = answers(state).getAsJsonObject(questionId);
                        question.add("userAnswer", answer.get("userAnswer"));
                        used += answer.get("costTime").getAsLong();
                        answered++;
                    }
                }
                out.addProperty("currQuestIdx", answered + 1);
                out.addProperty("usedTime", used);
                return ok(envelope(out));
            }
        }
        return error(404, 404, "not found: " + id);
    }

    /** A writing task with the user's draft, its total time and whether it was submitted. */
    private Object[] writingTask(String id, JsonObject user, JsonObject state) {
        for (JsonElement paper : data.getAsJsonObject("practice").getAsJsonObject("writing").getAsJsonArray("papers")) {
            for (JsonElement e : paper.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("id").getAsString().equals(id)) {
                    JsonObject out = item.getAsJsonObject("task").deepCopy();
                    out.addProperty("userWritingID", user.get("userId").getAsString() + ":" + id);
                    JsonObject saved = answers(state).has(id) ? answers(state).getAsJsonObject(id) : new JsonObject();
                    out.add("userAnswer", saved.get("userAnswer"));
                    out.addProperty("costTime", saved.has("costTime") ? saved.get("costTime").getAsInt() : 0);
                    out.addProperty("currStatus", saved.has("currStatus") ? saved.get("currStatus").getAsInt() : 0);
                    return ok(envelope(out));
                }
            }
        }
        return error(404, 404, "not found: " + id);
    }

    /** The user's saved answers, by question id (or, for writing, by task id). */
    private JsonObject answers(JsonObject state) {
        if (!state.has("answers")) {
            state.add("answers", new JsonObject());
        }
        return state.getAsJsonObject("answers");
    }

    /** Saves one answer; the user's question id is "userId:questionId". */
    private Object[] saveAnswer(JsonObject state, JsonObject in, String idKey) {
        String questionId = in.get(idKey).getAsString().split(":")[1];
        JsonObject answer = new JsonObject();
        answer.add("userAnswer", in.get("userAnswer"));
        answer.add("costTime", in.get("costTime"));
        answers(state).add(questionId, answer);
        return ok(new JsonObject());
    }

    /** What the server keeps for each user. */
    private JsonObject state(JsonObject user) {
        if (!user.has("state")) {
            JsonObject state = new JsonObject();
            JsonObject plan = user.has("plan") ? user.getAsJsonObject("plan").deepCopy() : new JsonObject();
            state.add("plan", plan);
            state.addProperty("wordsStudyDuration", 0);
            state.add("clicks", new JsonArray());
            user.add("state", state);
        }
        return user.getAsJsonObject("state");
    }

    /** The study profile: the plan, the course page and the name and avatar. */
    private JsonObject profile(JsonObject user) {
        JsonObject plan = state(user).getAsJsonObject("plan");
        JsonObject out = new JsonObject();
        out.addProperty("userName", user.get("userName").getAsString());
        out.addProperty("avatar", user.get("avatar").getAsString());
        out.addProperty("targetScore", plan.has("targetScore") ? plan.get("targetScore").getAsInt() : -1);
        int examDate = plan.has("examDate") ? plan.get("examDate").getAsInt() : 0;
        out.addProperty("examDate", examDate);
        out.addProperty("examDays", examDate > 0 ? (int) ((examDate * 1000L - System.currentTimeMillis()) / 86400000L) : -1);
        out.addProperty("showCourse", user.has("showCourse") ? user.get("showCourse").getAsInt() : 0);
        out.addProperty("courseUrl", data.get("courseUrl").getAsString());
        return out;
    }

    private JsonObject account(JsonObject user) {
        JsonObject out = new JsonObject();
        out.addProperty("userName", user.get("userName").getAsString());
        out.addProperty("avatar", user.get("avatar").getAsString());
        return out;
    }

    private JsonObject home(JsonObject user, JsonObject state) {
        long studyTime = state.get("wordsStudyDuration").getAsLong();
        for (Map.Entry<String, JsonElement> answer : answers(state).entrySet()) {
            studyTime += answer.getValue().getAsJsonObject().get("costTime").getAsLong();
        }
        int practiceCount = 0;
        for (Map.Entry<String, JsonElement> module : data.getAsJsonObject("practice").entrySet()) {
            for (JsonElement paper : module.getValue().getAsJsonObject().getAsJsonArray("papers")) {
                for (JsonElement item : paper.getAsJsonObject().getAsJsonArray("items")) {
                    if (listItem(module.getValue().getAsJsonObject(), item.getAsJsonObject(), state).get("finishedStatus").getAsInt() == 2) {
                        practiceCount++;
                    }
                }
            }
        }
        int words = 0;
        String progress = "";
        for (JsonElement e : books(user)) {
            JsonObject book = e.getAsJsonObject();
            words += book.get("TotalWords").getAsInt() * book.get("Progress").getAsInt() / 100;
            if (book.get("WordBookType").getAsInt() == 17) {
                progress = book.get("Progress").getAsInt() + "%";
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("hasStudyData", studyTime + practiceCount + words > 0 ? 1 : 0);
        out.addProperty("studyTime", studyTime);
        out.addProperty("practiceCount", practiceCount);
        out.addProperty("wordsCount", words);
        out.addProperty("practiceTip", data.getAsJsonObject("home").get("practiceTip").getAsString());
        JsonObject wordbook = new JsonObject();
        wordbook.addProperty("progress", progress);
        out.add("wordbook", wordbook);
        out.add("enrollActivities", data.getAsJsonObject("home").get("enrollActivities"));
        return out;
    }

    private JsonObject appInfo() {
        JsonObject info = data.getAsJsonObject("appInfo").deepCopy();
        info.addProperty("downloadUrl", "https://api.example/files/" + info.get("apk").getAsString());
        return info;
    }

    private static int page(Map<String, String> query) {
        return query.containsKey("pageIndex") ? Integer.parseInt(query.get("pageIndex")) : 1;
    }

    private int pageSize() {
        return data.get("pageSize").getAsInt();
    }

    /** One page of dated articles, grouped by their dates again. */
    private JsonObject articleGroups(JsonArray groups, int page) {
        JsonArray flat = new JsonArray();
        for (JsonElement g : groups) {
            for (JsonElement a : g.getAsJsonObject().getAsJsonArray("articles")) {
                JsonObject article = a.getAsJsonObject().deepCopy();
                article.addProperty("examDateStr", g.getAsJsonObject().get("examDateStr").getAsString());
                flat.add(article);
            }
        }
        JsonArray out = new JsonArray();
        int from = (page - 1) * pageSize();
        for (int i = from; i < Math.min(flat.size(), from + pageSize()); i++) {
            JsonObject article = flat.get(i).getAsJsonObject();
            String date = article.get("examDateStr").getAsString();
            JsonObject last = out.size() > 0 ? out.get(out.size() - 1).getAsJsonObject() : null;
            if (last == null || !last.get("examDateStr").getAsString().equals(date)) {
                last = new JsonObject();
                last.addProperty("examDateStr", date);
                last.add("articles", new JsonArray());
                out.add(last);
            }
            last.getAsJsonArray("articles").add(article);
        }
        JsonObject body = new JsonObject();
        body.addProperty("hasMoreData", from + pageSize() < flat.size() ? 1 : 0);
        body.add("articleDatas", out);
        return body;
    }

    private JsonObject jiJing(int page) {
        JsonObject jiJing = data.getAsJsonObject("jijing");
        JsonArray articles = jiJing.getAsJsonArray("articles");
        JsonArray out = new JsonArray();
        int from = (page - 1) * pageSize();
        for (int i = from; i < Math.min(articles.size(), from + pageSize()); i++) {
            out.add(articles.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("enrollActivity", jiJing.get("enrollActivity"));
        body.add("articles", out);
        return body;
    }

    private JsonArray books(JsonObject user) {
        JsonArray out = new JsonArray();
        if (user.has("wordBooks")) {
            for (JsonElement id : user.getAsJsonArray("wordBooks")) {
                JsonObject book = data.getAsJsonObject("wordBooks").getAsJsonObject(id.getAsString()).deepCopy();
                book.addProperty("UserID", user.get("userId").getAsString());
                book.addProperty("UserWordBookID", id.getAsString());
                out.add(book);
            }
        }
        return out;
    }

    private JsonObject userWordBooks(JsonObject user) {
        JsonObject out = new JsonObject();
        out.add("UserWordBookList", books(user));
        return out;
    }

    /** wordBooks/{id}/findTasks and wordBooks/{id}/getFaStatInP2. */
    private Object[] wordBook(String path) {
        String[] parts = path.split("/");
        JsonObject book = parts.length == 4 ? data.getAsJsonObject("wordBooks").getAsJsonObject(parts[2]) : null;
        if (book == null || !book.has(parts[3])) {
            return error(404, 404, "not found: " + path);
        }
        return ok(book.get(parts[3]));
    }

    private static JsonObject envelope(JsonElement body) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.add("data", body);
        return out;
    }

    private Object[] loginByAccount(JsonObject in) {
        String credential = in.get("UserCredential").getAsString();
        for (JsonObject user : users.values()) {
            if ((credential.equals(user.get("phone").getAsString()) || credential.equals(user.get("userName").getAsString()))
                    && in.get("Password").getAsString().equals(user.get("password").getAsString())) {
                return ok(login(user));
            }
        }
        return error(400, 10001, "账号或密码错误");
    }

    private Object[] sendValidateCode(JsonObject in) {
        String phone = in.get("CellPhone").getAsString();
        int type = in.get("Type").getAsInt();
        String sign = md5(phone + type + APPSECRET + in.get("TimeStamp").getAsLong());
        if (!sign.equals(in.get("Sign").getAsString())) {
            return error(400, 10002, "签名错误");
        }
        if (type == 2 && userByPhone(phone) != null) {
            return error(400, 10007, "手机号已注册");
        }
        if (type != 2 && userByPhone(phone) == null) {
            return error(400, 10004, "手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS stand-in] code for " + phone + ": " + code);
        return ok(new JsonObject());
    }

    private boolean checkCode(String phone, String code) {
        return code.equals(codes.get(phone));
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject user : users.values()) {
            if (phone.equals(user.get("phone").getAsString())) {
                return user;
            }
        }
        return null;
    }

    private JsonObject login(JsonObject user) {
        String userId = user.get("userId").getAsString();
        String refresh = UUID.randomUUID().toString();
        refreshTokens.put(refresh, userId);
        JsonObject out = new JsonObject();
        out.addProperty("accessToken", newAccessToken(userId));
        out.addProperty("refreshToken", refresh);
        out.addProperty("expires", data.get("accessTokenSeconds").getAsInt());
        out.addProperty("refreshExpires", data.get("refreshTokenSeconds").getAsInt());
        out.addProperty("userId", userId);
        out.addProperty("userName", user.get("userName").getAsString());
        out.addProperty("avatar", user.get("avatar").getAsString());
        return out;
    }

    private String newAccessToken(String userId) {
        String token = UUID.randomUUID().toString();
        long expires = System.currentTimeMillis() + data.get("accessTokenSeconds").getAsLong() * 1000;
        accessTokens.put(token, new String[]{userId, String.valueOf(expires)});
        return token;
    }

    static Object[] ok(JsonElement body) {
        return new Object[]{200, body};
    }

    static Object[] error(int status, int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        return new Object[]{status, out};
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

}
