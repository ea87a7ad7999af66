/*
 * Reloads site information from the network and publishes it through the static
 * Tao800Application.mTaobaoSite field. The field is cleared on the UI thread before the request,
 * so readers see null until a result arrives. The request runs synchronously in doInBackground.
 * Back on the UI thread, the first element of the returned JSON array becomes the Site, and one
 * timestamp is written both to preferences and to the table save.
 */
package com.garlavik.hongbao.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.beans.Site;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.db.TaoBaoSiteTable;

import org.json.JSONArray;
import org.json.JSONException;

// 加载站点信息任务
public class SiteFilterTask extends AsyncTask<Void, Void, String> {

    private ParamBuilder mParams;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Tao800Application.mTaobaoSite = null;
    }

    @Override
    protected String doInBackground(Void... params) {
        String json = null;
        try {
            // Any network exception is logged and yields null, which onPostExecute treats like an
            // empty response.
            json = NetworkService.getInstance().getSync(Tao800API.parseGetUrl(null,Tao800API.getNetwork().LOAD_SITE_INFO));
        } catch (Exception e) {
            LogUtil.w(e);
        }
        return json;
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                // An empty array, an empty response or a JSON error leaves the field null, as
                // onPreExecute set it.
                if (jsonArray.length() != 0) {
                    Tao800Application.mTaobaoSite = new Site(jsonArray.getJSONObject(0));
                    if (Tao800Application.mTaobaoSite != null) {
                        // A single time string is used for both stores, so the preference value
                        // matches the time passed to the table save.
                        String time = String.valueOf(System.currentTimeMillis());
                        PreferencesUtils.putString("site_save_time", time);
                        TaoBaoSiteTable.getInstance().save(time, Tao800Application.mTaobaoSite);
                    }
                }
            } catch (JSONException e) {
                LogUtil.w(e);
            }
        }
    }

}
