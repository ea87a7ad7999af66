/*
 * Callback contract for loading data. Success goes to onCallBackData with a FROM_ code saying
 * where the data came from, and failure goes to onCallBackErr with an ERR_ code. Source codes run
 * 1 to 7 and error codes start at 10, so the two ranges never overlap.
 */
package com.garlavik.framework.dataFaceLoadView.faceDomain.interfacesDomain;

import org.json.JSONObject;

/**
 * 加载数据的时候的回调
 */
public interface FaceCallBack<Data, Err> {
    final public int FROM_HTTP = 1;
    final public int FROM_HTTP_304 = 1 << 1;
    final public int FROM_HTTP_ERR_DB_CACHE = 3;
    final public int FROM_DB_CACHE = 1 << 2;
    final public int FROM_FILE = 5;
    final public int FROM_CACHE = 6;
    final public int FROM_DOMAIN = 7;
    /**
     * The names follow codes 1 to 7 in order, so code c sits at index c - 1; for example,
     * FROM_DB_CACHE is 1 << 2 = 4, so its name is at index 3.
     */
    final public String[] fromNames = new String[]{
            "from_http"
            , "from_http_304"
            , "from_http_err_db_cache"
            , "from_db_cache"
            , "from_file"
            , "from_cache"
            , "from_domain"};

    final static public int ERR_JSON = 10;
    final static public int ERR_JSON_null = ERR_JSON + 1;

    final static public int ERR_http_no_url = 20;
    final static public int ERR_http_link = 21;
    final static public int ERR_http_link_time_out = 22;
    final static public int ERR_http_server = 23;
    final static public int ERR_http_url_pram = 24;
    final static public int ERR_no_net = 40;
    final static public int ERR_Load_setting = 51;
    final static public int ERR_clone = 50;

    final static public int ERR_key_back = 60;
    final static public int ERR_loaded_all = 61;

    final static public int ERR_DB = 70;

    public boolean onCallBackData(int from, Data datas, JSONObject js);

    public boolean onCallBackErr(int errCode, Err err);


}
