/*
 * Static helpers for a coupon app: they format prices, discounts and file sizes, check text input,
 * add query parameters to share and web links, and clear cookies and cached tables. Two stored
 * preferences link the methods. saveInviteCode writes "invite_code", and concatMid and
 * shareConcatMid read it to add mId. checkOldUser writes "new_user_check" as a millisecond
 * timestamp or the marker "-1", and isOldUesr reads that marker to set the utype parameter in the
 * three-argument generaCPSUrl.
 */
package com.garlavik.hongbao.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Paint;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavik.framework.analytics.Analytics;
import com.garlavik.framework.analytics.IAnalyticsInfo;
import com.garlavik.framework.app.Application;
import com.garlavik.framework.app.devInfo.DeviceInfo;
import com.garlavik.framework.app.devInfo.ScreenUtil;
import com.garlavik.framework.app.oSinfo.AppConfig;
import com.garlavik.framework.auth.Session2;
import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.store.DB.DatabaseManager;
import com.garlavik.framework.store.sharePer.PreferencesUtils;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.Tao800Application;
import com.garlavik.hongbao.config.ParamBuilder;
import com.garlavik.hongbao.config.Settings;
import com.garlavik.hongbao.staticKey.AnalyticsInfo;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Zhe800Util
{
	/**
	 * Treats the four-character text "null" the same as null or empty.
	 */
	public static boolean isNull(String str) {
		return TextUtils.isEmpty(str) || "null".equals(str);
	}

	// 显示短时间文字提示
	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

    /**
     * The List overload is picked for List arguments, so an empty list counts as empty here and
     * not as one element.
     */
    public static <T> boolean isEmpty(List<T> collection){
        return collection == null || collection.isEmpty();
    }

    /**
     * Checks only how many arguments there are: no arguments or a null array gives true, but one
     * empty string still gives false.
     */
    public static boolean isEmpty(Object... objects){
        return objects == null || objects.length <= 0;
    }

	public static void setPaintFlags(TextView textView) {
		// ORing with the current flags adds strike-through and keeps any flags already set.
		textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * Ten times the price ratio, to one decimal, with a trailing ".0" removed: (45, 90) gives 5.0,
	 * shown as "5", and (30, 90) gives "3.3"; either price being zero gives "".
	 */
	public static String getDiscount(float newPrice, float oldprice) {
		DecimalFormat df = new DecimalFormat("0.0");
		String zhe = "";
		if (newPrice != 0 && oldprice != 0) {
			zhe = df.format(10 * newPrice / oldprice);
			if (zhe != null && zhe.endsWith(".0")) {
				zhe = zhe.substring(0, zhe.length() - 2);
			}
		}
		return zhe;
	}

	public static String getPrice(float price) {
		// Divides by 100 and drops the decimal part when it is whole: 1200 gives "12" and 1250
		// gives "12.5".
		float mPrice = price / 100;
		return (mPrice == (int) mPrice) ? String.valueOf((int) mPrice)
				: String.valueOf(mPrice);
	}

	public static String filterStr(String url, String suffix) {
		String result = url;
		if (StringUtil.isEmpty(url))
			result = "";
		else {
			// Cuts the suffix only when its last occurrence runs to the end of url and starts
			// after index 0: ("a.jpg", ".jpg") gives "a", but ("a.jpg.bak", ".jpg") comes back
			// unchanged.
			int index = url.lastIndexOf(suffix);
			if (index > 0)
				if (url.substring(index, url.length()).equals(suffix))
					result = url.substring(0, index);
		}
		return result;
	}

	public static String filterTopStr(String url, String suffix) {
		String result = url;
		// Only suffix is checked for emptiness here; an empty suffix gives "" whatever url holds.
		if (StringUtil.isEmpty(suffix))
			result = "";
		else {
			int index = url.indexOf(suffix);
			if (index > 0) {
				result = url.substring(0, index);
			}
		}
		return result;
	}

	public static void sendShareSuccessBroadcast() {
		// Sent to the whole app; receivers must register for this exact action string.
		Intent intent = new Intent("app_share_success_flag");
		Application.getInstance().sendBroadcast(intent);
	}

	public static String shareConcatMid(String oldshareUrl) {
		if (TextUtils.isEmpty(oldshareUrl))
			return "";
		StringBuilder sb = new StringBuilder(oldshareUrl);
		// Picks the separator from the trimmed URL: a trailing "?" needs none, an existing query
		// needs "&", and no "?" at all needs "?".
		if (oldshareUrl.contains("?")) {
			if (oldshareUrl.trim().indexOf("?") != oldshareUrl.trim().length() - 1) {
				sb.append("&");
			}
		} else {
			sb.append("?");
		}
		// An invite code that was never saved is whatever PreferencesUtils returns for a missing
		// key.
		sb.append("mId=").append(PreferencesUtils.getString("invite_code"));
		return sb.toString();
	}

	/**
	 * CPS联盟 分享出去的url
	 * 
	 * @param url
	 * @return
	 */
	public static String generaCPSUrl(String url, String dealId) {
		if (TextUtils.isEmpty(url))
			return "";
		if (TextUtils.isEmpty(dealId))
			return url;
		// The parameters are built first and the URL is put in front at 167, so the separator
		// always comes right after the original address.
		StringBuilder sb = new StringBuilder();
		if (url.indexOf("?") > -1) {
			if (!url.endsWith("?")) {
				sb.append("&");
			}
		} else {
			sb.append("?");
		}
		sb.append("type=").append("web").append("&sjs=1")
				.append("&platform=").append("android").append("&source=")
				.append("hongbao_app").append("&version=")
				.append(Tao800Application.getInstance().getVersionName()).append("&channelId=")
				.append(AppConfig.PARTNER_ID).append("&deviceId=")
				.append(DeviceInfo.getDeviceId()).append("&dealId=")
				.append(dealId);
		sb.append("&sid=").append("t").append(DeviceInfo.getDeviceId());
		sb.insert(0, url);
		// The text always holds a query by now, so the "&mId=" that concatMid appends is well
		// formed.
		return concatMid(sb.toString());
	}
	

	/**
	 * CPS联盟 分享出去的url
	 * 
	 * @param cType
	 *            来源类型
	 * @param url
	 * @return
	 */
	public static String generaCPSUrl(String url, String dealId, String cType) {

		if (TextUtils.isEmpty(url))
			return "";
		if (TextUtils.isEmpty(dealId))
			return url;
		StringBuilder sb = new StringBuilder();
		if (url.indexOf("?") > -1) {
			if (!url.endsWith("?")) {
				sb.append("&");
			}
		} else {
			sb.append("?");
		}
		// Same as the two-argument form, plus source type, city, screen size, user type and list
		// version; utype is 0 when isOldUesr is true and 1 otherwise.
		sb.append("type=").append("web").append("&sjs=1")
				.append("&platform=").append("android").append("&source=")
				.append("hongbao_app").append("&version=")
				.append(Tao800Application.getInstance().getVersionName()).append("&channelId=")
				.append(AppConfig.PARTNER_ID).append("&deviceId=")
				.append(DeviceInfo.getDeviceId()).append("&dealId=")
				.append(dealId).append("&cType=").append(cType)
				.append("&cityId=").append(getCityId()).append("&resolution=")
				.append(ScreenUtil.WIDTH + "x" + ScreenUtil.HEIGHT)
				.append("&utype=").append(isOldUesr() ? 0 : 1)
				.append("&listVersion=").append(Tao800Application.exposeVersion);

		sb.append("&sid=").append("t").append(DeviceInfo.getDeviceId());
		sb.insert(0, url);
		return concatMid(sb.toString());
	}
	
	/**
	 * 拼接参数 mid
	 * 
	 * @param oldUrl
	 * @return
	 */
	public static String concatMid(String oldUrl) {
		if (TextUtils.isEmpty(oldUrl)) {
			return "";
		} else {
			// Always joins with "&", so the caller must pass a URL that already has a query
			// string.
			return oldUrl.concat("&mId=").concat(
					PreferencesUtils.getString("invite_code"));
		}
	}

	public static String getCityId() {
		// When no city is set, it starts Settings.initCity() but still returns the default "1" for
		// this call.
		if (Settings.city == null
				|| TextUtils.isEmpty(Settings.city.id)
				|| "null".equals(Settings.city.id)) {
			Settings.initCity();
			return "1";
		} else {
			return Settings.city.id;
		}
	}

	public static PackageInfo getTuan800Info(){
		PackageInfo packageInfo = null;
		 
		try {  
			// Returns null when that package is not installed, because the lookup exception is
			// caught and logged.
			packageInfo = Application.getInstance().getPackageManager().getPackageInfo("com.tuan800.android.pad", 0);  
		} catch (Exception e) {  
			LogUtil.w(e);
		}
		
		if(packageInfo != null){
			LogUtil.d("--------tuan800--------" + packageInfo.versionCode);
		}
		return packageInfo;
	}
	 

	// 登录成功操作params
	public static void saveInviteCode(String loginMsg) {
		LogUtil.d("------login msg-----" + loginMsg);
		try {
			JSONObject obj = new JSONObject(loginMsg);
			String invite_code = obj.optString("invite_code");
			if (obj.optJSONObject("partner_login_info") != null) {
				JSONObject partner_login_info = obj
						.optJSONObject("partner_login_info");

				partner_login_info.optString("access_token");
				int partner_type = partner_login_info.optInt("partner_type");
				partner_login_info.optString("expires_at");
				if (4 == partner_type) {
					partner_login_info.has("partner_api");
					partner_login_info.has("password_setted");
					partner_login_info.has("merged_phone_number");
				}
			}

			// Of the whole reply, only invite_code is stored, and only when it is not empty, so an
			// empty value keeps the code saved earlier; JSON that fails to parse stores nothing.
			if (!TextUtils.isEmpty(invite_code)) {
				PreferencesUtils.putString("invite_code",
						invite_code);
			}
		} catch (JSONException e) {
           LogUtil.w(e);
		}
	}

	public static void checkOldUser() {
		String userCheckTime = PreferencesUtils
				.getString("new_user_check");// 上次检测用户时间
		// An empty value or the "-1" marker means nothing left to check; any other value is the
		// time of the last check in milliseconds.
		if (!TextUtils.isEmpty(userCheckTime) && !"-1".equals(userCheckTime)) {
			// A timestamp in the future makes the difference negative and skips every branch.
			if (System.currentTimeMillis() - Long.parseLong(userCheckTime) >= 0) {
				if (DateUtil.isCurrentDay(userCheckTime)) {// 上次检测时间为今天
					if (Session2.isLogin()) {// 该用户是老用户
						PreferencesUtils.putString(
								"new_user_check", "-1");
					}
				} else {// 上次检测时间不是今天
					// A logged-in user is marked old at once, whether the last check was today or
					// earlier.
					if (Session2.isLogin()) {// 该用户是老用户
						PreferencesUtils.putString(
								"new_user_check", "-1");
					} else {
						// One week is 7*24*3600*1000 = 604,800,000 ms, which fits in an int. A
						// guest last checked less than a week ago is marked old; past a week the
						// timestamp is reset to now.
						if (System.currentTimeMillis()
								- Long.parseLong(userCheckTime) > 0
								&& System.currentTimeMillis()
										- Long.parseLong(userCheckTime) < 7 * 24 * 3600 * 1000) {// 如果检测的时间小于一周
							PreferencesUtils.putString(
									"new_user_check", "-1");
						} else if (System.currentTimeMillis()
								- Long.parseLong(userCheckTime) > 7 * 24 * 3600 * 1000) {// 如果检测时间大于一周
							PreferencesUtils.putString(
									"new_user_check",
									String.valueOf(System.currentTimeMillis()));
						}
					}
				}
			}
		}
	}

	public static boolean isOldUesr() {
		// Only the exact marker "-1" counts as old; a timestamp or a missing value counts as new.
		boolean result = false;
		String userCheckTime = PreferencesUtils
				.getString("new_user_check");
		if (!TextUtils.isEmpty(userCheckTime)) {
			if ("-1".equals(userCheckTime)) {// 老用户
				result = true;
			} else {// 新用户
				result = false;
			}

		} else {// 新用户
			result = false;
		}
		return result;
	}
	public static boolean isQQ(String qq) {
		// matches() needs the whole string to fit: 5 to 15 digits with no leading zero, so "10001"
		// passes and "01234" fails.
		Pattern p = Pattern.compile("[1-9][0-9]{4,14}");
		Matcher m = p.matcher(qq);
		return m.matches();
	}
	public static boolean isMobilePhone(String tel) {
		// Spaces and hyphens are removed first, so "138-0013-8000" becomes eleven digits starting
		// with 1 and passes.
		if (tel.contains(" ")) {
			tel = tel.replaceAll(" ", "");
		}
		if (tel.contains("-")) {
			tel = tel.replaceAll("-", "");
		}

		Pattern p = Pattern.compile("(1)\\d{10}$");
		Matcher m = p.matcher(tel);
		return m.matches();
	}
	public static boolean isPostCode(String postcode) {
		boolean is = false;
		// By default \p{Digit} means ASCII 0-9, so this accepts exactly six of those digits.
		Pattern p = Pattern.compile("\\p{Digit}{6}");
		Matcher m = p.matcher(postcode);
		if (m.matches()) {
			is = true;
		}
		return is;
	}
	public static boolean isEmail(String str) {
		Pattern p1 = Pattern.compile("\\w+@(\\w+\\.)+[a-z]{2,}");
		Matcher m = p1.matcher(str);
		return m.matches();
	}
	public static void initAnalytics() {
		final IAnalyticsInfo analyticsInfo = Analytics.getAnalyticsInfo();
		// Installs the app's analytics info only when none is set, so repeated calls keep the
		// first one.
		if (analyticsInfo == null) {
			Analytics.setAnalyticsInfo(new AnalyticsInfo(
					Tao800Application.getInstance()));
		}
	}
	public static void getAppParam(ParamBuilder params) {

		// Appends to the caller's builder and returns nothing; the caller sends the result.
		params.append("productkey", "hongbao");
		params.append("version", Tao800Application.getInstance().getVersionName());
		params.append("channelid", AppConfig.PARTNER_ID);
	}
    public static String getStandardUrlForAction(String url){
        if (!TextUtils.isEmpty(url)) {
            StringBuilder standardUrl = new StringBuilder(url);
            // Uses the same separator rule as generaCPSUrl, without trimming.
            if (url.indexOf("?") > -1) {
                if (!url.endsWith("?")) {
                    standardUrl.append("&");
                }
            } else {
                standardUrl.append("?");
            }
            standardUrl.append("Platform").append("=").append("Android");
            standardUrl.append("&Source").append("=").append("hongbao");
            standardUrl.append("&app").append("=")
                    .append("hongbao");
            standardUrl.append("&version").append("=")
                    .append(Tao800Application.getInstance().getVersionName());
            standardUrl.append("&channelId").append("=")
                    .append(AppConfig.PARTNER_ID);
            // deviceId and userId are added only when known, so the number of parameters varies
            // with login state.
            if (!StringUtil.isEmpty(DeviceInfo.getDeviceId())) {
                standardUrl.append("&deviceId").append("=")
                        .append(DeviceInfo.getDeviceId());
            }
            if (Session2.getLoginUser()!=null) {
                standardUrl.append("&userId").append("=")
                        .append(Session2.getLoginUser().getId());
            }
            url = standardUrl.toString();
        }
        // An empty or null url comes back as given.
        return url;
    }

    /**
     * clean db cache data
     */
	public static void cleanCache() {
		try {
			// delete all cache
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(AppConfig.DEFAULT_DATABASE)
					.getDb();

			// Deletes every row in both tables but keeps the tables; if the first delete throws,
			// the second one never runs.
			String sql = "DELETE FROM dpc";
			db.execSQL(sql);

			sql = "DELETE FROM image";
			db.execSQL(sql);
		} catch (SQLiteException e) {
            LogUtil.w(e);
		}
	}

    /**
     * 删除cookie缓存
     */
	public static void removeCookie() {
		// CookieSyncManager.getInstance() throws unless createInstance has been called first, so
		// this call must come before the sync at 432.
		CookieSyncManager.createInstance(Tao800Application.getInstance());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

    /**
     * 通过文件字节转换为文件大小
     * @param lSize
     * @return
     */
	public static String formatFileSize(long lSize) {
		String fileSizeString = null;
		if (lSize >= 1024 * 1024) {
			// The decimal point's position sets the cut, which keeps two decimals by cutting, not
			// rounding: 1536 bytes is 1.5, padded to "1.5000", cut to "1.50", and gives "1.50K".
			int pointIndex = String.valueOf((lSize / (1024 * 1024.0f))).indexOf(
					".");
			// The "000" padding keeps substring in range when the float prints with fewer than two
			// decimals, such as "5.0" for exactly 5 MB.
			fileSizeString = ((lSize / (1024 * 1024.0f)) + "000").substring(0,
					pointIndex + 3)
					+ "M";
		} else if (lSize >= 1024) {
			int pointIndex = String.valueOf((lSize / 1024.0f)).indexOf(".");
			fileSizeString = ((lSize / 1024.0f) + "000").substring(0,
					pointIndex + 3)
					+ "K";
		} else if (lSize < 1024) {
			// Anything below 1024, negative sizes included, is shown in plain bytes.
			fileSizeString = Long.toString(lSize) + "B";
		}
		return fileSizeString;
	}


    public static void initUserInfo() {
        // Resetting user info here means only clearing WebView cookies.
        Zhe800Util.removeCookie();
    }

    public static void hideSoftInputMethod(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 设备信息，以 "|" 分隔：设备类型|系统版本|品牌 型号|应用名|应用版本|网络类型|设备号|分辨率
     * @param activity
     * @return
     */
    public static String getMobilePhoneInfo(Activity activity){

        StringBuilder sb = new StringBuilder();
        sb.append("android|");//device type

        sb.append(Build.VERSION.RELEASE+"|");//os version

        sb.append(Build.BRAND+" "+Build.MODEL+"|");//device brand and model

        sb.append("hongbao|");//app name

        try {
            String app_version = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 ).versionName;
            // A failed or null version lookup leaves out the whole version field and its
            // separator, so the list then has one field fewer than the doc comment shows.
            if(app_version != null){
                sb.append(app_version+"|");//app version
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("get app version failed" );
        }

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        String type;
        // Unlisted network codes report the same "NETWORK_UNKNOW" as NETWORK_TYPE_UNKNOWN.
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                type = "NETWORK_TYPE_GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                type = "NETWORK_TYPE_EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = "NETWORK_TYPE_CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = "NETWORK_TYPE_1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                type = "NETWORK_TYPE_HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                type = "NETWORK_TYPE_HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                type = "NETWORK_TYPE_HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "NETWORK_TYPE_LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = "NETWORK_TYPE_UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                type = "NETWORK_UNKNOW";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = "NETWORK_TYPE_HSPAP";
                break;
            default:
                type = "NETWORK_UNKNOW";
                break;
        }
        sb.append(type+"|");//Network Type
        // A null device id is written as the text "null", because string concatenation turns null
        // into that word.
        sb.append(tm.getDeviceId()+"|");//Device Id

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        sb.append(dm.widthPixels);
        sb.append("x");
        sb.append(dm.heightPixels);//Resolution

        return sb.toString();
    }

    public static void showConfirmDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The message is shown as the title; the one button only closes the dialog.
        builder.setTitle(message);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
