/*
 * Polls one url and keeps its body in DataPollingCache, keyed by that url, for getData to read
 * back. checkAndInitialize can seed the cache from a bundled asset so data exists before the first
 * fetch. doPolling issues a conditional, gzip-capable GET and stores a new body together with its
 * Last-Modified value.
 */
package com.garlavik.framework.polling;

import android.content.res.AssetManager;

import com.garlavik.framework.app.Application;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.beans.DataPollingCache;
import com.garlavik.framework.util.ScheduleTaskExecutor;
import com.garlavik.framework.util.StringUtil;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DataUrlPolling extends AbstractPolling {
    public String url;

    public String initAssetsFile;

    public DataUrlPolling() {
        super();
    }

    public DataUrlPolling(ScheduleTaskExecutor taskExecutor, Long interval) {
        super(taskExecutor, interval);
    }

    @Override
    public Object getData(Object... params) {
        // params are ignored; the result is whatever the cache holds for url, which may be the
        // asset seed or the last stored response.
        return DataPollingCache.getInstance().load(url);
    }

    @Override
    protected boolean checkAndInitialize() {
        // Returns false only when it had to seed, including when reading the asset failed; with no
        // asset configured or data already cached it returns true.
        if(!StringUtil.isEmpty(initAssetsFile)) {
            String data = DataPollingCache.getInstance().load(url);
            if(StringUtil.isEmpty(data)) {
                AssetManager am = Application.getInstance().getAssets();
                try {
                    InputStream inputStream = am.open(initAssetsFile);
                    String initData = StringUtil.getFromStream(inputStream);
                    DataPollingCache.getInstance().save(url, initData);
                } catch (Exception e) {
                    LogUtil.w(e);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    protected Object doPolling() throws Exception {
        DefaultHttpClient httpClient = NetworkService.getInstance().getHttpClient();
        HttpGet request = new HttpGet(url);
        request.addHeader("Accept-Encoding", "gzip");
        String lastModified = DataPollingCache.getInstance().getLastModifiedGMT(url);
        LogUtil.i("========== last modified: " + lastModified);
        // Sending the cached Last-Modified value lets the server answer without a body when
        // nothing changed; that answer is not 200 and leads to a null result.
        if(!StringUtil.isEmpty(lastModified)) {
            request.addHeader("If-Modified-Since", lastModified);
        }

        HttpResponse response = httpClient.execute(request);
        int status = response.getStatusLine().getStatusCode();
        String result = null;
        if(HttpStatus.SC_OK == status) {
            HttpEntity entity = response.getEntity();
            InputStream in = null;
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            // The body is unzipped only when the server declares gzip; otherwise EntityUtils
            // decodes it as text.
            if(contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
                in = new GZIPInputStream(entity.getContent());
                result = StringUtil.getFromStream(in);
            } else {
                result = EntityUtils.toString(entity);
            }

            Header lastModifiedHeader = response.getFirstHeader("Last-Modified");
            Header expires = response.getFirstHeader("Expires");
            // A 200 response without Last-Modified is returned to the handler but not written to
            // the cache, so getData keeps serving the older value.
            if(lastModifiedHeader != null) {
                lastModified = lastModifiedHeader.getValue();
                DataPollingCache.getInstance().save(url, result, lastModified, null);
            }

            LogUtil.i("================= data url polling result: " + result + " last modified: " + lastModified);
        } else {
            LogUtil.i("============= no update, status code: " + status);
        }

        return result;
    }
}
