/*
 * Loads network images for an ImageView or a listener. A hit in the shared LRU memory cache is
 * served at once; otherwise load() downloads and decodes on a three-thread pool, stores the bitmap
 * in the cache and posts the outcome back through mainHandler. The view path records the latest
 * url per view in viewUrls, so a late result for a recycled view is dropped. viewUrls is a plain
 * WeakHashMap read and written only on the main thread, which is why loadImage(url, view) must be
 * called there and why every callback is posted to the main looper.
 */
package com.garlavik.framework.image.image13;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.image.universalimageloader.core.assist.FailReason;
import com.garlavik.framework.image.universalimageloader.core.assist.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程 HTTP 下载解码，内存缓存，回调与显示都在主线程
 */
public class Image13lLoader {

    /**
     * At most three downloads run at once; further requests wait in the executor's queue.
     */
    private static final int THREAD_COUNT = 3;
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIME_OUT = 15000;

    /**
     * Created lazily by getInstance, so one loader and one cache serve the whole process.
     */
    private static Image13lLoader instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    /**
     * 每个 ImageView 最后一次请求的地址；列表复用时旧的结果不再显示到 View 上
     */
    private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

    private Image13lLoader() {
        // 最多用可用内存的 1/8，按 KB 计
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // Capacity and entry sizes must use the same unit, KB, or the 1/8 limit would not hold.
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The +1 makes every entry cost at least one unit, even a bitmap under 1 KB; e.g.
                // a 100x100 ARGB_8888 bitmap is 40000 bytes, 39 KB by integer division, and is
                // charged as 40.
                return bitmap.getByteCount() / 1024 + 1;
            }
        };
    }

    /**
     * Synchronized so two threads calling it for the first time at once cannot create two loaders
     * with two caches.
     */
    public static synchronized Image13lLoader getInstance() {
        if (instance == null) {
            instance = new Image13lLoader();
        }
        return instance;
    }

    /**
     * Shows the image in view; a cached one at once, otherwise the view is cleared until the download ends.
     * Call from the main thread.
     */
    public void loadImage(final String url, final ImageView view) {
        // Recorded before the cache check, so even a cache hit replaces any earlier pending url
        // for this view.
        viewUrls.put(view, url);
        // A null url skips the lookup, because LruCache rejects null keys.
        Bitmap cached = url == null ? null : memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Clearing the view keeps a recycled view from showing its previous image while the
        // download runs.
        view.setImageDrawable(null);
        load(url, new Callback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // The bitmap is shown only if this url is still the view's latest request; if the
                // view was reused for another url meanwhile, the result is kept only in the cache.
                if (url.equals(viewUrls.get(view))) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailed(Throwable cause) {
                // On failure the view stays empty; the cause is only logged.
                LogUtil.d("load image failed: " + url);
            }
        });
    }

    /**
     * Loads the image and reports to listener on the main thread; view is null in every callback.
     */
    public void loadImage(final String url, final ImageLoadingListener listener) {
        // The whole body is posted, so onLoadingStarted and a cache hit are reported on the main
        // thread even when this is called from another thread; onLoadingStarted therefore runs
        // after this method returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadingStarted(url, null);
                Bitmap cached = url == null ? null : memoryCache.get(url);
                if (cached != null) {
                    listener.onLoadingComplete(url, null, cached);
                    return;
                }
                load(url, new Callback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        listener.onLoadingComplete(url, null, bitmap);
                    }

                    @Override
                    public void onFailed(Throwable cause) {
                        // The cause is an IOException for undecodable data, any Exception thrown
                        // while downloading, or an OutOfMemoryError.
                        listener.onLoadingFailed(url, null, new FailReason(cause));
                    }
                });
            }
        });
    }

    /**
     * 内存紧张时先把缓存减到一半
     */
    public void flushCache() {
        // Evicts least recently used entries until the total charged size is at most half the
        // capacity in KB.
        memoryCache.trimToSize(memoryCache.maxSize() / 2);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    /**
     * Runs the download on the pool; exactly one of onLoaded or onFailed is then called, always on
     * the main thread.
     */
    private void load(final String url, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = download(url);
                    // BitmapFactory returns null for bytes it cannot decode; this is turned into
                    // an IOException so onFailed always gets a cause.
                    if (bitmap == null) {
                        error = new IOException("can not decode image: " + url);
                    } else {
                        // LruCache is thread-safe, so worker threads can add entries while the
                        // main thread reads.
                        memoryCache.put(url, bitmap);
                    }
                } catch (Exception e) {
                    LogUtil.w(e);
                    error = e;
                } catch (OutOfMemoryError e) {
                    // 解码大图内存不够时放掉缓存
                    memoryCache.evictAll();
                    // Caught separately because OutOfMemoryError is an Error, not an Exception.
                    error = e;
                }
                final Bitmap result = bitmap;
                final Throwable cause = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onLoaded(result);
                        } else {
                            callback.onFailed(cause);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        try {
            // Any status other than 200, e.g. 204 or 404, fails the load with the status code in
            // the message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode() + ": " + url);
            }
            InputStream in = conn.getInputStream();
            // The whole encoded image is buffered in memory before decoding, so the encoded bytes
            // and the decoded bitmap both need heap at the same time.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            byte[] data = out.toByteArray();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } finally {
            // Runs in finally, so the connection is released even when the status check throws.
            conn.disconnect();
        }
    }

    private interface Callback {
        void onLoaded(Bitmap bitmap);

        void onFailed(Throwable cause);
    }
}
