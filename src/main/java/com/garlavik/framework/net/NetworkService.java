/*
 * Provides one process-wide Apache HttpClient on a pooled connection manager, plus async GET and
 * POST that run on a cached daemon thread pool and deliver (status, body) to an ICallback on the
 * main looper. buildGet and buildPost assemble requests from an optional HttpRequester passed as
 * the first vararg; it supplies form params and a cookie and can receive the response headers.
 * Transport failures become the pseudo statuses 600, 601 and 602 instead of exceptions. The
 * synchronous variants return the body text only for status 200 and null otherwise.
 */
package com.garlavik.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.auth.SessionCookie;
import com.garlavik.framework.develop.LogUtil;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 全局共用的HTTP服务：异步请求在线程池中执行，结果回调到主线程
 */
public class NetworkService {

    // 网络异常
    public static final int STATUS_NETWORK_ERROR = 600;
    // 服务器地址解析失败
    public static final int STATUS_UNKNOWN_HOST = 601;
    // 连接超时
    public static final int STATUS_TIME_OUT = 602;

    /**
     * Defaults for every request: 20 s to connect and 30 s between reads, unless the request's own
     * params override them, as getTimeOut does.
     */
    private static final int CONNECT_TIMEOUT = 20 * 1000;
    private static final int SO_TIMEOUT = 30 * 1000;
    // getTimeOut 使用的较短超时
    private static final int SHORT_TIMEOUT = 8 * 1000;

    /**
     * Created lazily by the synchronized getInstance, so all callers share one client and its
     * connection pool.
     */
    private static NetworkService instance;

    private final DefaultHttpClient httpClient;
    private final ExecutorService threadPool;
    private final Handler mainHandler;

    /**
     * httpStatus is either the real HTTP status or one of the STATUS_ constants; body is null for
     * those constants but can be present for 4xx and 5xx, since execute reads any entity.
     */
    public interface ICallback {
        void onResponse(int httpStatus, String body);
    }

    private NetworkService() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpProtocolParams.setContentCharset(params, Consts.UTF_8.name());
        // 线程安全的连接池，多个线程共用一个客户端（及其CookieStore）
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        registry.register(new Scheme("https", 443, new TlsSocketFactory()));
        PoolingClientConnectionManager connManager = new PoolingClientConnectionManager(registry);
        // At most 20 pooled connections in total and 10 per host; a request beyond that waits for
        // a free connection, so every response entity must be read or consumed to release its
        // connection.
        connManager.setMaxTotal(20);
        connManager.setDefaultMaxPerRoute(10);
        httpClient = new DefaultHttpClient(connManager, params);

        // Unbounded cached pool: each concurrent request gets a thread and idle threads are
        // reused; daemon threads do not keep the process alive.
        threadPool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "NetworkService");
                t.setDaemon(true);
                return t;
            }
        });
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized NetworkService getInstance() {
        if (instance == null) {
            instance = new NetworkService();
        }
        return instance;
    }

    public DefaultHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * 当前网络类型："wifi"、"mobile"，无网络时返回null
     */
    public static String getNetMode() {
        // Needs the Application instance; any connected type other than wifi, e.g. ethernet, is
        // reported as "mobile".
        ConnectivityManager cm = (ConnectivityManager) Application.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    // 异步GET，extra[0] 为 HttpRequester（可选）
    public void get(String url, ICallback cb, Object... extra) {
        // Only the first vararg is read; if it is not an HttpRequester the cast throws
        // ClassCastException on the caller's thread.
        HttpRequester requester = getRequester(extra);
        execute(buildGet(url, requester), requester, cb);
    }

    // 异步GET，超时时间较短
    public void getTimeOut(String url, ICallback cb, Object... extra) {
        HttpRequester requester = getRequester(extra);
        HttpGet request = buildGet(url, requester);
        // Timeouts set on the request's own params apply to this request only, e.g. 8 s instead of
        // the 20 s connect and 30 s read defaults.
        HttpConnectionParams.setConnectionTimeout(request.getParams(), SHORT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(request.getParams(), SHORT_TIMEOUT);
        execute(request, requester, cb);
    }

    // 异步POST，表单参数取自 HttpRequester.getParams()
    public void post(String url, ICallback cb, Object... extra) {
        HttpRequester requester = getRequester(extra);
        execute(buildPost(url, requester), requester, cb);
    }

    // 同步GET，只有200时返回内容，否则返回null
    public String getSync(String url) throws Exception {
        // Blocks the calling thread; unlike postSync it adds no cookie, saves no headers and lets
        // IOException reach the caller.
        return readOk(httpClient.execute(new HttpGet(url)));
    }

    // 同步POST，只有200时返回内容；失败时返回null
    public String postSync(String url, HttpRequester requester) {
        try {
            // Runs on the caller's thread; only IOException is caught, so a RuntimeException
            // propagates.
            HttpResponse response = httpClient.execute(buildPost(url, requester));
            // Headers are saved for every status, before readOk checks for 200.
            saveHeaders(requester, response);
            return readOk(response);
        } catch (IOException e) {
            LogUtil.w(e, "postSync failed: " + url);
            return null;
        }
    }

    private static HttpRequester getRequester(Object... extra) {
        if (extra != null && extra.length > 0) {
            return (HttpRequester) extra[0];
        }
        return null;
    }

    private HttpGet buildGet(String url, HttpRequester requester) {
        HttpGet request = new HttpGet(url);
        addCookie(request, requester);
        return request;
    }

    private HttpPost buildPost(String url, HttpRequester requester) {
        HttpPost request = new HttpPost(url);
        addCookie(request, requester);
        // Without a requester or params, the POST is sent with no body.
        if (requester != null && requester.getParams() != null) {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            for (Map.Entry<String, Object> entry : requester.getParams().entrySet()) {
                Object value = entry.getValue();
                // Values are sent as toString(), e.g. 5 becomes "5"; a null value becomes a name
                // with no "=value" in the encoded form.
                pairs.add(new BasicNameValuePair(entry.getKey(), value == null ? null : value.toString()));
            }
            request.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
        }
        return request;
    }

    // Cookie值可能带有"; domain=...; path=..."，只发送第一个';'之前的部分
    private static void addCookie(HttpUriRequest request, HttpRequester requester) {
        if (requester == null || requester.getCookie() == null) {
            return;
        }
        SessionCookie cookie = requester.getCookie();
        String value = cookie.getValue();
        int end = value.indexOf(';');
        if (end > -1) {
            value = value.substring(0, end);
        }
        // Example: a cookie named sid with value " abc; path=/" is cut at ';' to " abc", trimmed,
        // and sent as "sid=abc".
        request.addHeader("Cookie", cookie.getName() + "=" + value.trim());
    }

    private static void saveHeaders(HttpRequester requester, HttpResponse response) {
        // Overwrites any headers saved from an earlier response on the same requester.
        if (requester != null && requester.isSaveHeaders()) {
            requester.setResponseHeaders(response.getAllHeaders());
        }
    }

    private static String readOk(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        // A non-200 entity is consumed rather than read so its pooled connection is released; a
        // 200 without an entity also yields null.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            EntityUtils.consume(entity);
            return null;
        }
        return entity == null ? null : EntityUtils.toString(entity, Consts.UTF_8);
    }

    // 在线程池中执行请求，结果（或 600/601/602）回调到主线程
    private void execute(final HttpUriRequest request, final HttpRequester requester, final ICallback cb) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String body = null;
                // Catch order matters: UnknownHostException and the two timeout exceptions are
                // IOExceptions, so they must come before the general branch or they would all be
                // reported as 600.
                try {
                    HttpResponse response = httpClient.execute(request);
                    // Every HTTP status, including 4xx and 5xx, is passed through with its body;
                    // only exceptions become 600 to 602.
                    status = response.getStatusLine().getStatusCode();
                    saveHeaders(requester, response);
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        // Reading the whole entity also returns the connection to the pool.
                        body = EntityUtils.toString(entity, Consts.UTF_8);
                    }
                } catch (UnknownHostException e) {
                    LogUtil.w(e, request.getURI().toString());
                    status = STATUS_UNKNOWN_HOST;
                } catch (ConnectTimeoutException | SocketTimeoutException e) {
                    LogUtil.w(e, request.getURI().toString());
                    status = STATUS_TIME_OUT;
                } catch (IOException | RuntimeException e) {
                    // 发不出去的请求（如地址没有主机）也回调网络异常，不让工作线程无声地退出
                    LogUtil.w(e, request.getURI().toString());
                    status = STATUS_NETWORK_ERROR;
                }
                final int httpStatus = status;
                final String result = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Always runs on the main thread, for failures too, with a null body for
                        // 600 to 602.
                        cb.onResponse(httpStatus, result);
                    }
                });
            }
        });
    }

    // https：JVM默认的SSL设置，并校验证书上的主机名
    private static class TlsSocketFactory implements SchemeLayeredSocketFactory {

        @Override
        public Socket createSocket(HttpParams params) {
            // A plain unconnected socket; TLS is layered on only after connectSocket has connected
            // it.
            return new Socket();
        }

        @Override
        public Socket connectSocket(Socket sock, InetSocketAddress remote, InetSocketAddress local,
                                    HttpParams params) throws IOException {
            if (local != null) {
                sock.bind(local);
            }
            // Connect and read timeouts are taken from the HttpParams passed in.
            sock.connect(remote, HttpConnectionParams.getConnectionTimeout(params));
            sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            // The host name passed on is the name the certificate is checked against in
            // createLayeredSocket.
            return createLayeredSocket(sock, remote.getHostName(), remote.getPort(), params);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params)
                throws IOException {
            // autoClose true means closing the TLS socket also closes the plain socket beneath it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                    .createSocket(socket, target, port, true);
            SSLParameters sslParams = ssl.getSSLParameters();
            // The HTTPS identification algorithm makes the handshake fail when the certificate
            // does not match target; the default SSLSocketFactory alone does not check the host
            // name.
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(sslParams);
            // Handshaking here makes certificate and host name errors surface as IOException while
            // connecting, not on the first read.
            ssl.startHandshake();
            return ssl;
        }

        @Override
        public boolean isSecure(Socket sock) {
            // Every socket this factory returns is TLS.
            return true;
        }
    }
}
