package com.alsatia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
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

    public static void main(String[] args) throws IOException {
        startFromSetting();
        System.out.println("replacement server on " + System.getProperty("toefl.server", "http://127.0.0.1:18080"));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String body = read(ex.getRequestBody());
        Object[] reply;
        try {
            reply = route(ex.getRequestMethod(), path, query, body, ex.getRequestHeaders().getFirst("Authorization"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(400, 10000, "请求错误");
        }
        byte[] out = reply[1].toString().getBytes(StandardCharsets.UTF_8);
        String type = reply[1] instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders((Integer) reply[0], out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    Object[] route(String method, String path, Map<String, String> query, String body, String auth) {
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "/Protocol/UserAgreement":
                return new Object[]{200, data.get("agreement").getAsString()};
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
        return error(404, 404, "not found: " + path);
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

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
