/*
 * Fetches one page of a list over HTTP on the calling thread. produce() checks the URL and the
 * network, adds page and per_page to the list params, builds the GET URL and calls
 * NetworkService.getSync. Every failure calls onCallBackErr exactly once with its own code and
 * returns false; success passes the raw body to onCallBackData as FROM_HTTP and returns true.
 * LoadForViewManager_A calls it from a thread-pool task, which keeps the blocking request off the
 * UI thread. The singleton holds no state.
 */
package com.garlavik.framework.dataFaceLoadView.faceProcess.net;

import com.garlavik.framework.app.oSinfo.SuNetEvn;
import com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain.FaceCallBack;
import com.garlavik.framework.dataFaceLoadView.faceDomain.util.LoadCursorSetting;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.config.FaceHttpParamBuilder;
import com.garlavik.hongbao.config.Tao800API;

import org.apache.http.NameValuePair;

import java.io.InterruptedIOException;
import java.net.UnknownHostException;

/**
 * 列表的GET请求：在当前（线程池）线程同步请求一页，把原始内容或错误码交给回调
 */
public class FaceHttpLoadForAbsViewGetProducer {

    private static FaceHttpLoadForAbsViewGetProducer instance;

    private FaceHttpLoadForAbsViewGetProducer() {
    }

    public static synchronized FaceHttpLoadForAbsViewGetProducer getInstance() {
        if (instance == null) {
            instance = new FaceHttpLoadForAbsViewGetProducer();
        }
        return instance;
    }

    /**
     * 请求setting当前页，成功时回调 onCallBackData(FROM_HTTP, body, null)，失败时回调错误码
     */
    public boolean produce(LoadCursorSetting mLoadSetting, FaceCallBack mFaceCallBack) {
        // An empty URL is rejected before the network check and reported as ERR_http_no_url.
        if (StringUtil.isEmpty(mLoadSetting.getUrl())) {
            mFaceCallBack.onCallBackErr(FaceCallBack.ERR_http_no_url, new IllegalArgumentException("没有请求地址"));
            return false;
        }
        // isHasNet() asks ConnectivityManager now, so a connection that was just lost fails at
        // once with ERR_no_net instead of waiting for a timeout.
        if (!SuNetEvn.getInstance().isHasNet()) {
            mFaceCallBack.onCallBackErr(FaceCallBack.ERR_no_net, new Exception("没有网络"));
            return false;
        }
        String url = Tao800API.parseGetUrl(getPageParams(mLoadSetting).getParamList(), mLoadSetting.getUrl());
        String body;
        try {
            body = NetworkService.getInstance().getSync(url);
        } catch (UnknownHostException e) {
            LogUtil.w(e, url);
            mFaceCallBack.onCallBackErr(FaceCallBack.ERR_http_link, e);
            return false;
        } catch (InterruptedIOException e) {
            // 连接或读取超时
            LogUtil.w(e, url);
            // SocketTimeoutException is a subclass of InterruptedIOException, so connect and read
            // timeouts are caught here.
            mFaceCallBack.onCallBackErr(FaceCallBack.ERR_http_link_time_out, e);
            return false;
        } catch (Exception e) {
            // The two specific catches have to stay above this one; any other failure is reported
            // as ERR_http_link, the same code as an unknown host.
            LogUtil.w(e, url);
            mFaceCallBack.onCallBackErr(FaceCallBack.ERR_http_link, e);
            return false;
        }
        // getSync 只在200时返回内容
        if (body == null) {
            mFaceCallBack.onCallBackErr(FaceCallBack.ERR_http_server, new Exception("服务器错误 " + url));
            return false;
        }
        mFaceCallBack.onCallBackData(FaceCallBack.FROM_HTTP, body, null);
        return true;
    }

    /**
     * 列表参数加上分页：page（从1开始）与 per_page（每页条数），同名参数以分页为准
     */
    private FaceHttpParamBuilder getPageParams(LoadCursorSetting mLoadSetting) {
        // A new builder is filled, so the cursor's own params never gain paging keys and one
        // page's values do not carry over to the next request.
        FaceHttpParamBuilder param = new FaceHttpParamBuilder();
        for (NameValuePair pair : mLoadSetting.getParams().getParamList()) {
            param.put(pair.getName(), pair.getValue());
        }
        // Example: params {cat:5} with pageNo 2 and MustEverTimeNumber 20 yield cat=5, page=2 and
        // per_page=20.
        param.put("page", mLoadSetting.getPageNo());
        param.put("per_page", mLoadSetting.MustEverTimeNumber);
        return param;
    }
}
