/*
 * Base Android application that publishes itself as a static singleton in onCreate, runs the
 * subclass's doBusyTransaction on the main thread, then starts a background thread that calls
 * doBackTransaction followed by checkService. It also holds one shared object behind synchronized
 * accessors and reads the package version code and name, comparing the code with a value saved in
 * preferences.
 */
package com.garlavik.framework.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garlavik.framework.store.sharePer.PreferencesUtils;

/**********************
 * Application的抽象类
 **********************/
public abstract class Application extends android.app.Application{

    private Object oo;
    protected static Application instance;
    public static Application getInstance(){
        return instance;
    }

    public void onCreate() {
        super.onCreate();

        // Set before any subclass hook runs, so those hooks and the background thread can already
        // reach getInstance().
        instance = this;

        doBusyTransaction();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                doBackTransaction();
                checkService();
            }
        });
        t.start();
    }

    public abstract void doBusyTransaction();
    public abstract void doBackTransaction();
    public abstract void checkService();

    public synchronized Object getOo() {
        return oo;
    }

    public synchronized void setOo(Object oo) {
        this.oo = oo;
    }

    /**
     * 获取当前版本code
     */
    public  int getVersionCode() {
        // Stays -1 if the package lookup fails.
        int v =-1;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            v = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return v;
    }
    /**
     * 获取当前版本号
     */
    public String getVersionName() {
        // Stays empty if the package lookup fails.
        String v="";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            v = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return v;
    }
    /**
     * 判断当前是否是新的版本
     */
    public boolean isNewVison(){

        int currentCode=getVersionCode();
        int savedCode=PreferencesUtils.getInteger("current_app_vison");

        // Any difference counts as a new version, so a downgrade also returns true.
        if (currentCode!=savedCode){
            return true;
        }else {
            return false;
        }
    }
    /**
     * 判断当前的版本号是否改变
     */
    public boolean getVersionCodeChaneged(){

        return false;
    }
}
