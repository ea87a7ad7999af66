package com.garlavik.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * 服务端替身收到的一次请求：Host、路径、参数（查询串加表单体）、cookie，以及写回应答。
 */
final class Call {

    final HttpExchange exchange;
    final String method;
    final String host;
    final String path;
    private final Map<String, String> params = new HashMap<>();

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        method = exchange.getRequestMethod();
        String h = exchange.getRequestHeaders().getFirst("Host");
        h = h == null ? "" : h.toLowerCase(Locale.ROOT);
        int colon = h.indexOf(':');
        host = colon < 0 ? h : h.substring(0, colon);
        path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(method) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
            byte[] body = exchange.getRequestBody().readAllBytes();
            parse(new String(body, StandardCharsets.ISO_8859_1), charsetOf(type));
        }
    }

    // 表单的字符集取自 Content-Type，没写时按 UTF-8
    private static Charset charsetOf(String type) {
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                return Charset.forName(part.substring("charset=".length()).replace("\"", ""));
            }
        }
        return StandardCharsets.UTF_8;
    }

    private void parse(String encoded, Charset charset) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset);
            params.put(key, value);
        }
    }

    // 全部参数的副本
    Map<String, String> params() {
        return new HashMap<>(params);
    }

    // 参数值，没有时为 null
    String get(String key) {
        return params.get(key);
    }

    int getInt(String key, int def) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    // 当前页：page 从 1 起，per_page 默认 20
    <T> List<T> page(List<T> all) {
        int from = Math.min(all.size(), (Math.max(1, getInt("page", 1)) - 1) * perPage());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + perPage())));
    }

    boolean hasNext(List<?> all) {
        return Math.max(1, getInt("page", 1)) * perPage() < all.size();
    }

    private int perPage() {
        return Math.max(1, getInt("per_page", 20));
    }

    // Cookie 头里某个 cookie 的值；应用可能把 "; domain=...; path=..." 也一起带上，只取第一段
    String cookie(String name) {
        List<String> lines = exchange.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList());
        for (String line : lines) {
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(name + "=")) {
                    return part.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    void setCookie(String value) {
        exchange.getResponseHeaders().add("Set-Cookie", value);
    }

    // 写 JSON 应答；请求声明接受 gzip 时压缩
    void json(int status, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.toLowerCase(Locale.ROOT).contains("gzip")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(bytes);
            }
            bytes = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        send(status, "application/json; charset=utf-8", bytes);
    }

    void send(int status, String contentType, byte[] body) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
