/*
 * Switches between network configurations and formats parameter lists. init must run before
 * getNetwork, which returns null until then. The parse methods turn a ParamBuilder's list into a
 * GET URL or a JSON object string.
 */
package com.garlavik.hongbao.config;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口地址入口：选择正式或测试网络配置，拼接GET地址
 */
public class Tao800API {

    private static BaseNetwork network;

    // 根据 AppSetting 选择测试环境或正式环境
    public static void init() {
        if (AppSetting.NETWORK_PROPERTIES_TEST_ENVIRONMENT == 1) {
            network = new TestNetwork();
        } else {
            network = new OfficialNetwork();
        }
    }

    public static BaseNetwork getNetwork() {
        return network;
    }

    /**
     * 把参数（URL编码）拼到地址后面，地址已有'?'时用'&'连接
     */
    public static String parseGetUrl(List<NameValuePair> params, String baseUrl) {
        if (params == null || params.isEmpty()) {
            return baseUrl;
        }
        StringBuilder url = new StringBuilder(baseUrl);
        // Three cases: "/p" becomes "/p?a=1", "/p?x=2" becomes "/p?x=2&a=1", and "/p?" becomes
        // "/p?a=1" with no extra separator.
        if (baseUrl.indexOf("?") > -1) {
            if (!baseUrl.endsWith("?")) {
                url.append("&");
            }
        } else {
            url.append("?");
        }
        url.append(URLEncodedUtils.format(params, Consts.UTF_8));
        return url.toString();
    }

    /**
     * 把参数转成JSON对象字符串，回传给页面的JS
     */
    public static String parseBackJsonValue(List<NameValuePair> params) {
        // LinkedHashMap keeps the parameter order in the JSON text; a repeated name keeps only its
        // last value.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (NameValuePair pair : params) {
            map.put(pair.getName(), pair.getValue());
        }
        return new JSONObject(map).toString();
    }
}
