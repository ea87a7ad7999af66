/*
 * Fetches a remote config document, optionally turns it into an app-update prompt, and copies
 * feature flags from its "tips" array into static fields on Tao800Application. checkBackgroundDate
 * has to run first because it stores the Activity in mContext, which getUpdateBuilder,
 * checkHongBaoUpdate and showUpdateDialog all read for strings, toasts and dialogs. partnerList is
 * shared static state: checkHongBaoUpdate fills it, the dialog checkbox can add or remove a second
 * builder, and the positive button hands every entry to UpdateService. updateBefore stands apart
 * and only registers a database-upgrade hook that resets two preference values.
 */
package com.garlavik.hongbao.util;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.view.animation.Animation;
import android.widget.CompoundButton;

import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.net.NetworkService;
import com.garlavik.framework.store.DB.Database;
import com.garlavik.framework.store.DB.DatabaseManager;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.update.RemoteStableVersion;
import com.garlavik.framework.update.UpdateBuilder;
import com.garlavik.framework.update.UpdateService;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.R;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Tao800API;
import com.garlavik.hongbao.db.TaoBaoCookieTable;
import com.garlavik.hongbao.views.UpdateDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {

    /**
     * isByHand controls whether a "no update" toast appears, and isCheckUpdate controls whether
     * the version check runs at all. The tips in the same response are applied either way.
     */
    public static void checkBackgroundDate(final Activity context , final boolean isByHand , final boolean isCheckUpdate){
        // mContext is static, so a later call replaces it, and a response still pending from an
        // earlier call will then use the newer Activity.
        mContext = context;
        ParamBuilder pb = new ParamBuilder();
        pb.append("platform", "android");
        pb.append("trackid", AppConfig.PARTNER_ID);
        pb.append("product", "hongbao");
        pb.append("cityid",Zhe800Util.getCityId());
        LogUtil.d("------update Url-------" + Tao800API.parseGetUrl(pb.getParamList() , "http://m.api.example/api/checkconfig/v3"));

        // The callback acts only on HTTP 200. Any other status is dropped without logging.
        NetworkService.getInstance().get(Tao800API.parseGetUrl(pb.getParamList(), "http://m.api.example/api/checkconfig/v3"), new NetworkService.ICallback() {
            @Override
            public void onResponse(int status, String jsonString) {
                if (status == HttpStatus.SC_OK) {
                    try {
                        // The version check runs before the JSON is parsed here, so a malformed
                        // body can still reach checkHongBaoUpdate. Only the tips step is then
                        // skipped, with a logged warning.
                        if (isCheckUpdate) {
                            checkHongBaoUpdate(jsonString , isByHand);
                        }
                        JSONObject jObj = new JSONObject(jsonString);
                        checkAbout(jObj);
                    } catch (JSONException e) {
                        LogUtil.w(e);
                    }
                }
            }
        });
    }

    /**
     * Index 0 always holds the main app's builder. showUpdateDialog reads its description and
     * mustUpdate flag, and any optional second builder is appended after it.
     */
    private static List<UpdateBuilder> partnerList = new ArrayList<UpdateBuilder>();
    private static Activity mContext;

    private static final int POS_TUAN = 0;
    private static final int POS_ZHE = 1;

    private static final String TUAN800_NAME = "tuan800.apk";
    private static final String ZHE800_NAME = "zhe800.apk";

    private static SoundPool soundPool;
    private static Animation shake;

    /**
     * Fills an UpdateBuilder with notification layout ids, messages and the install file name. The
     * two branches differ only in layout, progress bar id and file name. Any other pos yields a
     * builder with no partner set. mContext must already be set.
     */
    private static UpdateBuilder getUpdateBuilder(int pos , RemoteStableVersion.Partner partner){
        UpdateBuilder builder =new UpdateBuilder();
        switch (pos){
            case POS_TUAN:
                builder.notifyLayout = R.layout.tuan800_download_notification;
                builder.progressBarId = R.id.tuan_down_pb;
                builder.notificationTvId = R.id.down_tv;
                builder.imageViewId = R.id.down_img;
                builder.imageId= R.drawable.icon;
                builder.iconId=R.drawable.icon;
                builder.downloadStr=mContext.getString(R.string.downloading);
                builder.failMsg=mContext.getString(R.string.update_failure);
                builder.successMsg=mContext.getString(R.string.update_success);
                builder.installFileName=TUAN800_NAME;
                builder.setPartner(partner);
                break;
            case POS_ZHE:
                builder.notifyLayout = R.layout.download_notification;
                builder.progressBarId = R.id.down_pb;
                builder.notificationTvId = R.id.down_tv;
                builder.imageViewId = R.id.down_img;
                builder.imageId= R.drawable.icon;
                builder.iconId=R.drawable.icon;
                builder.downloadStr= mContext.getString(R.string.downloading);
                builder.failMsg=mContext.getString(R.string.update_failure);
                builder.successMsg=mContext.getString(R.string.update_success);
                builder.installFileName=ZHE800_NAME;
                builder.setPartner(partner);
                break;
        }
        return builder;
    }

    public static void checkHongBaoUpdate(String jsonString , boolean isWarn){
        // A null partner is handled as "no newer version". Only a non-null one leads to a dialog.
        RemoteStableVersion.Partner hongbaoPartner = UpdateService.getInstance().checkVersionSync(jsonString);

        if(hongbaoPartner != null) {
            // Clearing first keeps repeated checks from stacking stale builders, so index 0 stays
            // this check's result.
            if (!Zhe800Util.isEmpty(partnerList)) {
                partnerList.clear();
            }

            partnerList.add(getUpdateBuilder(POS_ZHE, hongbaoPartner ));
            // A null tuan builder means the checkbox branch is skipped, so isNew has no effect on
            // this path. isWarn becomes the dialog's isCheckUpdate.
            showUpdateDialog(null,false,isWarn);
        }else{
            if(isWarn){
                Zhe800Util.showToast(mContext , "当前已经是最新版本");
            }
        }
    }

    /**
     * When partnerList is empty the method shows a toast only if isCheckUpdate is true. When
     * called from checkHongBaoUpdate the list always has one entry.
     */
    private static void showUpdateDialog(final UpdateBuilder tuanUpdateBuilder , final boolean isNew,final boolean isCheckUpdate){
        final UpdateDialog dialog = new UpdateDialog(mContext);
        if (!Zhe800Util.isEmpty(partnerList)) {
            // The server text carries literal backslash-n pairs. For example, "a\\nb" becomes "a",
            // a line break, then "b".
            dialog.setDescriptionText(partnerList.get(0).partner.description.replace("\\n", "\n"));
            // A forced update hides the no-update tip and blocks back-button dismissal, so the
            // user has to press one of the two buttons.
            if(partnerList.get(0).partner.mustUpdate){
                dialog.hideNoUpdateTip();
                dialog.setCancelable(false);
            }
            if (tuanUpdateBuilder != null) {
                if(isNew){
                    dialog.setCheckBoxUpdateText("同时安装团800");
                }else{
                    dialog.setCheckBoxUpdateText("同时升级团800");
                }
                // The box directly edits the list the positive button iterates. Unchecking removes
                // the tuan builder and leaves index 0 untouched.
                dialog.setUpdateCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            partnerList.add(tuanUpdateBuilder);
                        } else {
                            partnerList.remove(tuanUpdateBuilder);
                        }
                    }
                });
                // The listener is attached before the box is checked, so any change event from
                // setUpdateChecked reaches it.
                dialog.setUpdateChecked(true);
            }
            dialog.setOnPositiveListener(new UpdateDialog.OnDialogClick() {
                @Override
                public void onPositiveClick() {
                    LogUtil.d("---------------size---------- = "+partnerList.size());
                    // Downloads are queued in list order, main app first.
                    for(UpdateBuilder builder : partnerList){
                        UpdateService.getInstance().preDownload(mContext , builder);
                    }
                    // For a forced update the Activity closes once downloads are queued.
                    if(partnerList.get(0).partner.mustUpdate){
                        mContext.finish();
                    }
                }

                @Override
                public void onNegativeClick() {
                    if(dialog.isNoNoticeCheck()){
                        //当不再提示按钮被选中时,记住当前的版号
                        PreferencesUtils.putString("no_update_notice_tag",
                                Tao800Application.getInstance().getVersionName());
                    }
                    // Declining a forced update also closes the Activity, so the user cannot go on
                    // with the old version.
                    if(partnerList.get(0).partner.mustUpdate){
                        mContext.finish();
                    }
                }
            });
            // A dialog tied to a finishing Activity can fail to show, so it is skipped in that
            // case.
            if(!mContext.isFinishing()){
                dialog.show();
            }
        }else{
            if(isCheckUpdate){
                Zhe800Util.showToast(mContext , "当前已经是最新版本");
            }
        }
    }

    /**
     * On an upgrade of the default database, "has_guide" is set to an empty string and
     * "has_add_91" to "true".
     */
    public static void updateBefore(){
        DatabaseManager.getInstance().openDatabase(AppConfig.DEFAULT_DATABASE).setOnUpgradeListener(new Database.DatabaseOnUpgradeListener() {
            @Override
            public void onUpgrade(SQLiteDatabase sqLiteDatabase) {
                PreferencesUtils.putString("has_guide", "");
                PreferencesUtils.putString("has_add_91", "true");
            }
        });
    }

    /**
     * Each entry is checked against every key on its own. If a key appears twice, the later
     * entry's value wins. A missing or empty "tips" array changes nothing.
     */
    public static void checkAbout(JSONObject object) {
        try {
            JSONArray jsonArray = object.optJSONArray("tips");
            if (jsonArray == null || jsonArray.length() == 0) {
                return;
            }
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                if ("tao800.closelogin.url".equals(jsonObject.optString("key"))) {
                    final String contentUrl = jsonObject.optString("content");
                    // The login is flagged closed only when the content differs from the default
                    // login URL. A matching URL leaves any earlier flag and URL as they were,
                    // without resetting them.
                    if(!"http://passport.example/sso/partner_login/taobao".equals(contentUrl)){
                        Tao800Application.IsTaoBaoLoginClose = true;
                        Tao800Application.TaoBaoCloseUrl = contentUrl;
                    }

                }
                if ("tao800.deals.comingsoon".equals(jsonObject.optString("key"))) {
                    Tao800Application.IsBoutiqueComingSoon = jsonObject.optBoolean("content");
                    // The broadcast is sent whenever this key is present, even if the value did
                    // not change, so receivers can re-read IsBoutiqueComingSoon.
                    Intent intent=new Intent();
                    intent.setAction(Tao800Application.COMING_SOON_ACTION);
                    Tao800Application.getInstance().sendBroadcast(intent);
                }
                if ("tao800.deals.begintime".equals(jsonObject.optString("key"))) {
                    // optInt gives 0 when content is missing or not numeric.
                    Tao800Application.IsBoutiqueBegin = jsonObject.optInt("content");
                }

                if ("tao800.firstorder.rebate".equals(jsonObject.optString("key"))) {
                    // optBoolean gives false when content is missing and also accepts the strings
                    // "true" or "false". For example, content "TRUE" sets the flag to true.
                    Tao800Application.isFirstReBate = jsonObject.optBoolean("content");
                }

                if ("tao800.firstorder.rebate.url".equals(jsonObject.optString("key"))) {
                    Tao800Application.firstRebateUrl = jsonObject.optString("content");
                }

                if ("tao800.image.statistics".equals(jsonObject.optString("key"))) {
                    Tao800Application.statistics = jsonObject.optBoolean("content");
                }

                if ("tao800.click.to.origin".equals(jsonObject.optString("key"))){
                    Tao800Application.isErrorChange = jsonObject.optBoolean("content");
                }

                if ("tao800.deals.user.define.url".equals(jsonObject.optString("key"))) {
                    Tao800Application.isNativeDealWebView = jsonObject.optBoolean("content");
                }

                if ("tao800.shangcheng.checkconfig.a".equals(jsonObject.optString("key"))) {
                    String taobaoData = jsonObject.optString("content");
                    // Content that StringUtil.isNull rejects is not saved, so earlier cookie data
                    // stays.
                    if(!StringUtil.isNull(taobaoData)){
                        TaoBaoCookieTable.getInstance().saveCookieData(taobaoData);
                    }
                }

            }
        } catch (JSONException e) {
            // A JSON failure ends the loop early. Keys applied before the failure keep their new
            // values, and later ones are not applied.
            LogUtil.w(e);
        }
    }
}
