/*
 * Adapts location updates to two abstract callbacks. Every update first goes to onLocated. A city
 * name is then taken from the location's extras and checked against CityTable, and a known city is
 * passed to onGeocoded as an MAddress.
 */
package com.garlavik.hongbao.listeners;

import android.location.Location;

import com.garlavik.framework.develop.LogUtil;
import com.garlavik.framework.location.MAddress;
import com.garlavik.framework.location.MLocationListener;
import com.garlavik.framework.util.StringUtil;
import com.garlavik.hongbao.db.CityTable;
import com.garlavik.hongbao.util.Zhe800Util;

public abstract class OnLocatedListener implements MLocationListener {

    @Override
    public void onLocationChanged(Location location) {
        // Runs before any null check, so onLocated also receives null locations.
        onLocated(location);
        if (location != null && location.getExtras() != null) {
            try {
                MAddress address = new MAddress();
                String baiduCity = location.getExtras().getString("city");
                String gaodeCity = location.getExtras().getString("desc");
                // The "city" extra wins when it is non-empty and goes through filterStr; otherwise
                // the "desc" extra goes through filterTopStr. Both calls use the character 市.
                address.locality = StringUtil.isEmpty(baiduCity) ? Zhe800Util.filterTopStr(gaodeCity, "市") : Zhe800Util.filterStr(baiduCity, "市");
                address.formattedAddress = location.getExtras().getString("desc");
                // Unknown locality names never reach onGeocoded, so subclasses only see cities
                // present in CityTable.
                if(CityTable.getInstance().getCityByName(address.locality) != null){
                    onGeocoded(address);
                }

            } catch (Exception e) {
                // Any exception while reading the extras or querying CityTable skips onGeocoded;
                // onLocated has already run by then.
                LogUtil.d("AMap address resolution fails");
            }
        }
    }

    protected abstract void onLocated(Location location);

    protected abstract void onGeocoded(MAddress address);

}
