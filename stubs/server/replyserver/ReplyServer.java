// Stand-in for the maker's search and AI reply servers, which can't be had here. One HTTP server on
// 127.0.0.1 answers the two form POSTs that FloatKeyboard.getList and getAi send, checking the
// key (md5 of time + salt) and the token, and counting each token's AI replies against its quota.
package replyserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ReplyServer {
    private final HttpServer server;
    private final String salt;
    private final int quota;
    private final Map<String, Integer> used = new ConcurrentHashMap<>();
    private final List<String> phrases;

    /** Starts on a free port; each of the tokens may have quota AI replies. */
    public ReplyServer(String salt, int quota, String... tokens) throws IOException {
        this.salt = salt;
        this.quota = quota;
        for (String token : tokens) used.put(token, 0);
        phrases = Files.readAllLines(Paths.get("stubs/server/replyserver/phrases.txt"), StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/search", this::search);
        server.createContext("/ai", this::ai);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        JSONObject answer = new JSONObject();
        String token = exchange.getRequestHeaders().getFirst("token");
        if (!keyMatches(exchange)) {
            answer.put("code", -1);
            answer.put("data", "签名错误");
        } else if (!used.containsKey(token)) {
            answer.put("code", -100);
            answer.put("data", "请重新登录");
        } else if (used.get(token) >= quota) {
            answer.put("code", -10);
            answer.put("data", "次数已用完");
        } else {
            String keyword = form.getOrDefault("keyword", "");
            JSONArray data = new JSONArray();
            for (int i = 0; i < phrases.size(); i++) {
                if (sharesCharacter(phrases.get(i), keyword)) {
                    JSONObject item = new JSONObject();
                    item.put("id", i + 1);
                    item.put("content", phrases.get(i));
                    data.add(item);
                }
            }
            answer.put("code", 0);
            answer.put("data", data);
        }
        byte[] body = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void ai(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String token = exchange.getRequestHeaders().getFirst("token");
        if (!keyMatches(exchange) || !used.containsKey(token)) {
            exchange.sendResponseHeaders(keyMatches(exchange) ? 401 : 403, -1);
            exchange.close();
            return;
        }
        boolean spent = used.get(token) >= quota;
        String reply = spent ? "今天的免费次数已用完，开通VIP即可继续使用"
                : "（" + form.get("style") + "）关于“" + form.get("prompt") + "”，我也一直在想呢，下次见面好好聊聊吧~";
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < reply.length(); i++) {
                out.write(reply.substring(i, i + 1).getBytes(StandardCharsets.UTF_8));
                out.flush();
                Thread.sleep(20);
            }
            // Counted once sent, so that the search sent beside it still sees the quota unspent.
            if (!spent) used.merge(token, 1, Integer::sum);
        } catch (InterruptedException | IOException e) {
            // The panel hung up mid-reply: nothing more to send, and nothing counted.
        }
    }

    private boolean keyMatches(HttpExchange exchange) {
        String time = exchange.getRequestHeaders().getFirst("time");
        return md5(time + salt).equals(exchange.getRequestHeaders().getFirst("key"));
    }

    private static boolean sharesCharacter(String phrase, String keyword) {
        return keyword.codePoints().anyMatch(c -> Character.isLetterOrDigit(c) && phrase.indexOf(c) >= 0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
