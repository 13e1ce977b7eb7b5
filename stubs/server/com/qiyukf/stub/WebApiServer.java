/*
 * Stand-in for the customer-service web API server (not the real service): a small JDK HTTP
 * server on a loopback port that answers every path ServiceApi calls, with state in memory and
 * data from webapi-data.json beside it. Each answer is computed from the request: a user per
 * device, the CRM text decrypted with the private key matching the public key the SDK is given,
 * consultancies filtered by keyword, and a non-200 "code" for a request it can't serve.
 * Start it by hand: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=com.qiyukf.stub.WebApiServer (port 8080, or the first argument)
 */
package com.qiyukf.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WebApiServer {

    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final List<Map<String, String>> accessHistory = new ArrayList<>();
    private final List<Map<String, String>> records = new ArrayList<>();
    private final List<Map<String, String>> pulseReports = new ArrayList<>();

    private WebApiServer(int port) throws Exception {
        try (InputStream in = WebApiServer.class.getResourceAsStream("/webapi-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free loopback port. */
    public static WebApiServer start() throws Exception {
        return new WebApiServer(0);
    }

    public static void main(String[] args) throws Exception {
        WebApiServer server = new WebApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("web API stand-in at " + server.address());
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String crmPublicKey() {
        return data.optString("crmPublicKey");
    }

    /** The CRM text the user of this device was created with, as the server decrypted it. */
    public String crmOf(String deviceId) {
        JSONObject user = users.get(deviceId);
        return user == null ? null : user.optString("crm", null);
    }

    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public synchronized List<Map<String, String>> accessHistory() {
        return new ArrayList<>(accessHistory);
    }

    public synchronized List<Map<String, String>> records() {
        return new ArrayList<>(records);
    }

    public synchronized List<Map<String, String>> pulseReports() {
        return new ArrayList<>(pulseReports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        JSONObject json = new JSONObject();
        try {
            if (type != null && type.startsWith("application/json")) {
                json = new JSONObject(body);
            } else {
                params.putAll(parse(body));
            }
            if (path.equals("/mobileda/da.gif")) {
                int status = params.containsKey("ak") ? 200 : 400;
                if (status == 200) {
                    synchronized (this) {
                        records.add(params);
                    }
                }
                reply(exchange, status, "");
                return;
            }
            JSONObject answer = answer(path, params, json);
            reply(exchange, answer == null ? 404 : 200, answer == null ? "" : answer.toString());
        } catch (Exception e) {
            reply(exchange, 200, "{\"code\":500}");
        }
    }

    private JSONObject answer(String path, Map<String, String> params, JSONObject json) throws Exception {
        String appKey = first(params, "appKey", "appkey", "k");
        if (appKey == null && path.startsWith("/webapi/")) {
            return failure(400, "no appKey");
        }
        switch (path) {
            case "/webapi/user/v2/create.action":
                return createUser(appKey, json);
            case "/webapi/user/accesshistory.action":
                synchronized (this) {
                    accessHistory.add(params);
                }
                return success("result", new JSONObject());
            case "/webapi/sdk/user/message/history": {
                JSONArray messages = new JSONArray();
                for (Object message : list(data.getJSONArray("unreadMessages"))) {
                    if (((JSONObject) message).optString("deviceid").equals(params.get("deviceid"))) {
                        messages.put(message);
                    }
                }
                return success("result", messages);
            }
            case "/webapi/emoji/emojiPackage/user/get":
                return success("result", data.getJSONArray("userEmojiPackages"));
            case "/webapi/emoji/emojiPackage/map":
                return success("result", data.getJSONArray("emojiPackages"));
            case "/webapi/user/getLeaveCustomfield": {
                JSONArray fields = data.getJSONObject("leaveCustomFields").optJSONArray(params.get("groupid"));
                return success("result", fields == null ? new JSONArray() : fields);
            }
            case "/webapi/sdk/setting": {
                JSONObject setting = new JSONObject(data.getJSONObject("companySetting").toString());
                setting.put("lang", params.containsKey("lang") ? params.get("lang") : "zh_CN");
                return success("result", setting);
            }
            case "/webapi/openplatform/pre/inquiry/form/get":
                for (Object form : list(data.getJSONArray("preInquiryForms"))) {
                    if (String.valueOf(((JSONObject) form).getLong("id")).equals(params.get("formId"))) {
                        return success("result", form);
                    }
                }
                return failure(404, "no form " + params.get("formId"));
            case "/webapi/user/getPreSessionInfo":
                return success("result", new JSONObject().put("deviceId", params.get("deviceId"))
                        .put("foreignId", params.get("foreignId"))
                        .put("returning", users.containsKey(String.valueOf(params.get("deviceId")))));
            case "/webapi/user/consultancy/list": {
                String keyword = json.optString("keyword").toLowerCase();
                JSONArray matches = new JSONArray();
                for (Object item : list(data.getJSONArray("consultancies"))) {
                    if (((JSONObject) item).getString("name").toLowerCase().contains(keyword)) {
                        matches.put(item);
                    }
                }
                return success("result", new JSONObject().put("list", matches));
            }
            case "/nuwa/api/log/report":
                if (!params.containsKey("taskId") || !params.containsKey("status")) {
                    return failure(400, "no taskId");
                }
                synchronized (this) {
                    pulseReports.add(params);
                }
                return new JSONObject().put("code", 200);
            case "/webapi/user/video/protocol/check.action":
                return success("result", new JSONObject().put("protocolUrl",
                        data.getString("videoProtocolUrl") + "?appKey=" + appKey + "&deviceId=" + params.get("deviceId")));
            default:
                return null;
        }
    }

    private JSONObject createUser(String appKey, JSONObject request) throws Exception {
        String deviceId = request.optString("deviceid", null);
        if (deviceId == null) {
            return failure(400, "no deviceid");
        }
        JSONObject user = users.computeIfAbsent(deviceId, id -> new JSONObject());
        synchronized (user) {
            if (!user.has("accid")) {
                user.put("accid", "ysf_" + Integer.toHexString((appKey + "/" + deviceId).hashCode()))
                        .put("token", java.util.UUID.randomUUID().toString())
                        .put("push", data.optInt("push"))
                        .put("bid", appKey + "-" + users.size());
            }
            if (request.has("crminfo")) {
                user.put("crm", decryptCrm(request.getString("crminfo"), request.getString("sk")));
            }
        }
        JSONObject info = new JSONObject(user.toString());
        info.remove("crm");
        return success("info", info);
    }

    /** The CRM text: the RSA private key opens the AES key, the AES key (GCM) opens the text. */
    private String decryptCrm(String crmInfo, String sk) throws Exception {
        Base64.Decoder base64 = Base64.getDecoder();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(base64.decode(data.getString("crmPrivateKey")))));
        byte[] key = base64.decode(new String(rsa.doFinal(base64.decode(sk)), StandardCharsets.UTF_8));
        byte[] sealed = base64.decode(crmInfo);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, Arrays.copyOfRange(sealed, 0, 12)));
        return new String(aes.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
    }

    private static JSONObject success(String key, Object value) throws Exception {
        return new JSONObject().put("code", 200).put(key, value);
    }

    private static JSONObject failure(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static List<Object> list(JSONArray array) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.opt(i));
        }
        return items;
    }

    private static String first(Map<String, String> params, String... keys) {
        for (String key : keys) {
            if (params.get(key) != null) {
                return params.get(key);
            }
        }
        return null;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
