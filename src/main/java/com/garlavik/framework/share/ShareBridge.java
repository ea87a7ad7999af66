/*
 * Sends form and multipart POST requests over HttpURLConnection and returns the response text.
 * open prepares a POST connection with 20 s timeouts, each httpPost writes its body, and read
 * returns the body of the success or error stream as UTF-8 and then disconnects. encodeUrl builds
 * the form body and can also be called on its own. Both httpPost methods close the output stream
 * before read, so the whole request is written before the status is asked for.
 */
package com.garlavik.framework.share;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 微博开放接口的请求：拼参数串，表单 POST，带图片文件的 multipart POST；返回应答内容
 */
public class ShareBridge {

    private static final int TIMEOUT = 20 * 1000;
    /**
     * The multipart body separates parts with "--" plus this string and ends with this string
     * followed by "--", so it must not occur inside any part's content.
     */
    private static final String BOUNDARY = "----ShareBridgeBoundary7d4a6d158c9";
    // 上传图片文件的表单字段名（新浪 statuses/upload 为 pic）
    private static final String FILE_FIELD = "pic";

    /**
     * 拼成 k=v&k2=v2（UTF-8 编码，没有前导 ?）；值为 null 的参数不带
     */
    public static String encodeUrl(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are skipped; e.g. a="x y", b=null, c="1" gives a=x+y&c=1, with pairs
                // in the map's iteration order.
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always supported by Java, so this cannot happen in practice; rethrowing
            // unchecked keeps IOException out of the signature.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * 表单 POST，返回应答内容；出错的应答（非 2xx）也返回内容，里面有接口的错误码
     */
    public String httpPost(String url, Map<String, String> params) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        // The body is exactly the encodeUrl string, with no leading '?'.
        out.write(encodeUrl(params).getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    /**
     * multipart POST：参数各为一段，filePath 的文件放在 pic 段里
     */
    public String httpPost(String url, Map<String, String> params, String filePath) throws IOException {
        HttpURLConnection conn = open(url);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // Each part has its own Content-Disposition and a text/plain UTF-8 type, and ends with
            // CRLF before the next boundary.
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        File file = new File(filePath);
        // The type is guessed from the file extension, e.g. photo.png gives image/png; an unknown
        // extension falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                + "\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // The leading CRLF ends the file content, and the trailing "--" marks the final boundary.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // setDoOutput(true) is needed before getOutputStream can be called.
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        return conn;
    }

    // 应答内容按 UTF-8 读出；错误应答读错误流
    private String read(HttpURLConnection conn) throws IOException {
        try {
            // getResponseCode waits for the status line; for 400 and above the body is on the
            // error stream, which may be null, giving a null result, while 3xx is read from the
            // normal stream.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                copy(in, body);
            } finally {
                in.close();
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            // Runs in finally, so the connection is released even when reading fails.
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
