/*
 * Runs several location sources at once and reports only the first fix. The caller sets types and
 * a listener through the chained setters, then submit builds one MLocate per type and starts each
 * with the same inner listener. The first callback sets mLocated, stops every source under the
 * mLocates lock and then forwards the location; later callbacks return early. A listener must be
 * set before submit, because it is called without a null check.
 */
package com.garlavik.framework.location;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位服务：用选定的方式同时定位，第一个结果交给监听并停止所有定位
 */
public class MLocationService {

    private Context mContext;
    /**
     * Empty by default, so submit without setLocateTypes starts nothing and the listener never
     * fires.
     */
    private MLocateFactory.LocateType[] mLocateTypes = new MLocateFactory.LocateType[0];
    private MLocationListener mListener;
    private final List<MLocate> mLocates = new ArrayList<MLocate>();
    /**
     * Read and written only under the mLocates lock; once true it is never reset, so one service
     * delivers at most one location.
     */
    private boolean mLocated;

    private MLocationService(Context context) {
        this.mContext = context;
    }

    public static MLocationService create(Context context) {
        return new MLocationService(context);
    }

    public MLocationService setLocateTypes(MLocateFactory.LocateType... types) {
        this.mLocateTypes = types;
        return this;
    }

    public MLocationService setMLocationListener(MLocationListener listener) {
        this.mListener = listener;
        return this;
    }

    public void submit() {
        synchronized (mLocates) {
            for (MLocateFactory.LocateType type : mLocateTypes) {
                mLocates.add(MLocateFactory.createLocate(mContext, type));
            }
        }
        // Sources are started from a copy of the list without holding the lock, so a callback,
        // which takes the lock, is never held up by this loop.
        for (MLocate locate : new ArrayList<MLocate>(mLocates)) {
            locate.startLocate(new MLocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    synchronized (mLocates) {
                        // 只取第一个结果
                        if (mLocated) {
                            return;
                        }
                        mLocated = true;
                        for (MLocate l : mLocates) {
                            l.stopLocate();
                        }
                    }
                    // Called after the lock is released, so the user's listener cannot hold up the
                    // other sources' callbacks.
                    mListener.onLocationChanged(location);
                }
            });
        }
    }
}
